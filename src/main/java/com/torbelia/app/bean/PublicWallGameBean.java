/*
 * Serializable record for one game entry on the public wall, with text, link, icon, size, type and
 * time strings plus a list of screen strings. The string fields start empty and screen starts as
 * an empty ArrayList, so the getters return non-null values until a setter stores null.
 */
package com.torbelia.app.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PublicWallGameBean implements Serializable {

    public  String _id         =  "";
    public  String amount     =  "";
    public  String appname     =  "";
    public  String content     =  "";
    public  String desc     =  "";
    public  String durl     =  "";
    public  String fid     =  "";
    public  String fname     =  "";
    public  String game_icon     =  "";//每个手游的图标
    public  String game_size     =  "";//每个手游的大小
    public  String game_type     =  "";
    public  String post_url     =  "";
    /**
     * setScreen stores the caller's list reference and getScreen returns the live list, so the
     * bean and its callers share one list.
     */
    public List<String> screen = new ArrayList<String>();
    public  String stime     =  "";
    public  String style     =  "";
    public  String title     =  "";
    public  String feature     =  "";
    /**
     * PublicWallItemListBean sorts entries on this value through getTime, comparing it as a
     * string.
     */
    public  String time     =  "";

    public String get_id() {
		return _id;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setGame_type(String gameType) {
		game_type = gameType;
	}
    public String getAmount() {
		return amount;
	}


	public String getAppname() {
		return appname;
	}


	public String getContent() {
		return content;
	}


	public String getDesc() {
		return desc;
	}


	public String getDurl() {
		return durl;
	}


	public String getFid() {
		return fid;
	}


	public String getFname() {
		return fname;
	}


	public String getGame_icon() {
		return game_icon;
	}


	public String getGame_size() {
		return game_size;
	}


	public String getGame_type() {
		return game_type;
	}


	public String getPost_url() {
		return post_url;
	}


	public List<String> getScreen() {
		return screen;
	}


	public String getStime() {
		return stime;
	}


	public String getStyle() {
		return style;
	}


	public String getTitle() {
		return title;
	}


	public String getFeature() {
		return feature;
	}


	public void set_id(String _id) {
		this._id = _id;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public void setAppname(String appname) {
		this.appname = appname;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public void setDurl(String durl) {
		this.durl = durl;
	}

	public void setFid(String fid) {
		this.fid = fid;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public void setGame_icon(String gameIcon) {
		game_icon = gameIcon;
	}

	public void setGame_size(String gameSize) {
		game_size = gameSize;
	}



	public void setPost_url(String postUrl) {
		post_url = postUrl;
	}

	/**
	 * Replaces the list reference instead of copying it. Passing null here makes getScreen return
	 * null.
	 */
	public void setScreen(List<String> screen) {
		this.screen = screen;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setFeature(String feature) {
		this.feature = feature;
	}
}
