package com.torbelia.app.bean;

/**
 * A home page message (Public/GetHomeMsg). The parsers fill every declared field from the JSON
 * key of the same name, so the class declares exactly those fields.
 */
public class IndexMessageBean {

	public String content = "";
	public String time = "";

	public String getContent() {
		return content;
	}
}
