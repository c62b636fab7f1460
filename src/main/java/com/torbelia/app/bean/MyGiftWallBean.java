package com.torbelia.app.bean;

/**
 * A gift the user got (Gift/MyGift). The parser sets each declared field whose name is a key of
 * the JSON, so every field is a String.
 */
public class MyGiftWallBean {

	public String _id = "";
	public String title = "";
	public String code = "";
	public String desc = "";
	public String explain = "";
	public String stime = "";
	public String dtime = "";
	public String appurl = "";
	public String appsize = "";
	public String appname = "";
	public String applogo = "";

	public String get_id() {
		return _id;
	}

	public String getApplogo() {
		return applogo;
	}
}
