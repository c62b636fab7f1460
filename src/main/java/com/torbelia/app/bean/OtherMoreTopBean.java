/*
 * Holds four string values (hbtotal, maxhb, yesterdaymaxhb, curacts), each starting empty, with
 * plain getters and setters. No parsing or conversion is done here.
 */
package com.torbelia.app.bean;

public class OtherMoreTopBean {
	public String hbtotal = "";
	public String maxhb = "";
	public String yesterdaymaxhb = "";
	public String curacts = "";

	public String getHbtotal() {
		return hbtotal;
	}

	public void setHbtotal(String hbtotal) {
		this.hbtotal = hbtotal;
	}

	public String getMaxhb() {
		return maxhb;
	}

	public void setMaxhb(String maxhb) {
		this.maxhb = maxhb;
	}

	public String getYesterdaymaxhb() {
		return yesterdaymaxhb;
	}

	public void setYesterdaymaxhb(String yesterdaymaxhb) {
		this.yesterdaymaxhb = yesterdaymaxhb;
	}

	public String getCuracts() {
		return curacts;
	}

	public void setCuracts(String curacts) {
		this.curacts = curacts;
	}

}
