package com.torbelia.app.bean;

/**
 * A message to the user (Notice/GetMsg). The parser fills every declared field from the JSON key
 * of the same name, so the class declares exactly those fields. Unset fields hold the text
 * "null".
 */
public class MessagesBean {

	public String _id = "null";
	public String content = "null";
	public String desc = "null";
	public String status = "null";
	public String time = "null";
	public String type = "null";
	public String url = "null";

	public String getContent() {
		return content;
	}

	public String getDesc() {
		return desc;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void set_id(String _id) {
		this._id = _id;
	}
}
