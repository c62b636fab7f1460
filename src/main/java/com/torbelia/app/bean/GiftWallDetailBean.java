package com.torbelia.app.bean;

/**
 * One gift pack of a game (Gift/Info). The parsers set each declared field whose name is a key
 * of the JSON, so every field is a String. code stays "" until the user gets the gift.
 */
public class GiftWallDetailBean {

	public String _id = "";
	public String title = "";
	public String desc = "";
	public String explain = "";
	public String stime = "";
	public String dtime = "";
	public String ftime = "";
	public String num = "";
	public String cnum = "";
	public String code = "";
}
