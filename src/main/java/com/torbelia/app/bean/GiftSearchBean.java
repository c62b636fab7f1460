/*
 * Plain holder for one gift search result: app name, type, size, URL, logo, two time strings and
 * two count strings. Each value is a public String with a matching getter and setter. Because the
 * fields are public, callers can also read and write them directly.
 */
package com.torbelia.app.bean;

public class GiftSearchBean {
	
    /**
     * Every field starts as an empty string rather than null, so string methods called on an unset
     * field don't throw.
     */
    public  String _id         =  "";
    public  String appname     =  "";
    public  String apptype     =  "";
    public  String appsize     =  "";
    public  String appurl      =  "";
    public  String applogo     =  "";
    public  String time     	=  "";
    public  String ntime     =  "";
    public  String num     =  "";
    public  String giftnum     =  "";

	public String get_id() {
		return _id;
	}



	public void set_id(String _id) {
		this._id = _id;
	}

	public String getAppname() {
		return appname;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public String getApptype() {
		return apptype;
	}

	public void setApptype(String apptype) {
		this.apptype = apptype;
	}

	public String getAppsize() {
		return appsize;
	}

	public void setAppsize(String appsize) {
		this.appsize = appsize;
	}

	public String getAppurl() {
		return appurl;
	}

	public void setAppurl(String appurl) {
		this.appurl = appurl;
	}

	public String getApplogo() {
		return applogo;
	}

	public void setApplogo(String applogo) {
		this.applogo = applogo;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getNtime() {
		return ntime;
	}

	public void setNtime(String ntime) {
		this.ntime = ntime;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getGiftnum() {
		return giftnum;
	}

	public void setGiftnum(String giftnum) {
		this.giftnum = giftnum;
	}
	

}
