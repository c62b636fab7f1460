/*
 * Serializable reward-activity record split into two parts. The reply-level values (code, msg,
 * userId, isGetRewards, lastQstNum) live on the bean itself. The activity content lives in the
 * nested Data object, and most getters and setters forward to it. setData swaps that object, after
 * which every forwarding accessor works on the new one.
 */
package com.torbelia.app.bean;

import java.io.Serializable;
import java.util.List;

public class RewardActBean implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Created up front so the forwarding setters work before setData is called. If null is passed
	 * to setData, every forwarding accessor then throws.
	 */
	private Data data=new Data();
	private String code;
	private String msg;
	private String userId;
	/**
	 * Flags and counters are kept as strings, with "0" and "1" as their starting values.
	 */
	private String isGetRewards="0";
	private String lastQstNum="1";// 最后一个问题序号

	public String getNum() {
		return data.num;
	}

	public String get_id() {
		return data._id;
	}

	public String getAmount() {
		return data.amount;
	}

	public String getAppname() {
		return data.appname;
	}

	public String getCode() {
		return code;
	}

	public String getContent() {
		return data.content;
	}

	public Data getData() {
		return data;
	}

	public String getDesc() {
		return data.desc;
	}

	public String getDurl() {
		return data.durl;
	}

	public String getFeature() {
		return data.feature;
	}

	public String getFid() {
		return data.fid;
	}

	public String getGame_icon() {
		return data.game_icon;
	}

	public String getGame_size() {
		return data.game_size;
	}

	public String getGame_type() {
		return data.game_type;
	}

	public String getIsGetRewards() {
		return isGetRewards;
	}

	public String getLastQstNum() {
		return lastQstNum;
	}

	public String getMsg() {
		return msg;
	}

	/**
	 * Same value as getAppname, and setName writes the same field, so the two names always agree.
	 */
	public String getName() {
		return data.appname;
	}

	public String getPost_url() {
		return data.post_url;
	}

	public List<RewardActQuestionBean> getQst() {
		return data.qst;
	}

	public List<String> getScreen() {
		return data.screen;
	}

	/**
	 * RewardActListBean sorts on this value as a string, and a null stime throws there.
	 */
	public String getStime() {
		return data.stime;
	}

	public String getTitle() {
		return data.title;
	}

	public String getUrl() {
		return data.url;
	}

	public String getUserId() {
		return userId;
	}

	public void set_id(String _id) {
		this.data._id = _id;
	}

	public void setAmount(String amount) {
		this.data.amount = amount;
	}

	public void setAppname(String appname) {
		this.data.appname = appname;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setContent(String content) {
		this.data.content = content;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public void setDesc(String desc) {
		this.data.desc = desc;
	}

	public void setDurl(String durl) {
		this.data.durl = durl;
	}

	public void setFeature(String feature) {
		this.data.feature = feature;
	}

	public void setFid(String fid) {
		this.data.fid = fid;
	}

	public void setGame_icon(String game_icon) {
		this.data.game_icon = game_icon;
	}

	public void setGame_size(String game_size) {
		this.data.game_size = game_size;
	}

	public void setGame_type(String game_type) {
		this.data.game_type = game_type;
	}

	public void setIsGetRewards(String isGetRewards) {
		this.isGetRewards = isGetRewards;
	}

	public void setLastQstNum(String lastQstNum) {
		this.lastQstNum = lastQstNum;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public void setName(String name) {
		this.data.appname = name;
	}

	public void setPost_url(String post_url) {
		this.data.post_url = post_url;
	}

	public void setQst(List<RewardActQuestionBean> qst) {
		this.data.qst = qst;
	}

	public void setScreen(List<String> screen) {
		this.data.screen = screen;
	}

	public void setStime(String stime) {
		this.data.stime = stime;
	}

	public void setTitle(String title) {
		this.data.title = title;
	}

	public void setUrl(String url) {
		this.data.url = url;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getCash() {
		return data.cash;
	}

	public void setCash(String cash) {
		this.data.cash = cash;
	}

	/**
	 * Every Data field starts as null except cash, which starts empty, so those getters return
	 * null until set.
	 */
	public static class Data implements Serializable {
		public String num ;
		public String _id;
		public String amount;
		public String appname;
		public String content;
		public String desc;
		public String durl;
		public String fid;
		/**
		 * fname has no forwarding accessor on the outer bean and can only be reached through
		 * getData().
		 */
		public String fname;
		public String game_icon;// 每个手游的图标
		public String game_size;// 每个手游的大小
		public String game_type;
		public String post_url;
		public List<String> screen;
		public String stime;
		public String title;
		public String feature;
		public List<RewardActQuestionBean> qst;
		public String url;
		public String cash = "";
	}



}
