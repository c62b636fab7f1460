/*
 * Serializable user reply with status values on the outer bean and profile fields in the nested
 * Data. Some getters repair null on read: getCode turns null into "0", getMsg into "Created", and
 * getData creates an empty Data on first access. The other getters return exactly what was stored.
 */
package com.torbelia.app.bean;

import java.io.Serializable;

public class UserBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code = "0";
	private String currentSubcribes = "0";
	private Data data;
	private String doubleTickets = "0";// 双倍礼券
	private String nextGetActTime = "0" ;
	private String leftSubcribes = "0" ;
	private String msg="";

	public String getCode() {
		if (code == null) {
			code = "0";
		}
		return code;
	}

	public String getCurrentSubcribes() {
		return currentSubcribes;
	}

	/**
	 * Stores the new Data it creates, so later calls return the same object.
	 */
	public Data getData() {
		if (data == null) {  
			data = new Data();
		}
		return data;
	}

	public String getDoubleTickets() {
		return doubleTickets;
	}

	public String nextGetActTime() {
		return nextGetActTime;
	}

	
	public String getLeftSubcribes() {
		return leftSubcribes;
	}

	public String getMsg() {
		if (msg == null) {
			msg = "Created";
		}
		return msg;
	}

	/**
	 * Reads data directly rather than through getData, so data must already be non-null, as it is
	 * after any getData call, or this throws NullPointerException. A null or empty _id becomes the
	 * string "null", matching Data's default.
	 */
	public void InitBean() {
		if(data._id==null||"".equals(data._id)){
			data._id = "null";
		}
		
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setCurrentSubcribes(String currentSubcribes) {
		this.currentSubcribes = currentSubcribes;
	}

	public void setDoubleTickets(String doubelTickets) {
		this.doubleTickets = doubelTickets;
	}

	public void setNextGetActTime(String nextGetActTime) {
		this.nextGetActTime = nextGetActTime;
	}

	public void setLeftSubcribes(String leftSubcribes) {
		this.leftSubcribes = leftSubcribes;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Every field defaults to the literal string "null", not Java null.
	 */
	public static class Data implements Serializable {
		public String activate = "null";
		public String _id = "null";
		public String age = "null";
		public String amount = "null";
		public String birth = "null";
		public String cash = "null";
		public String chance = "null";
		public String dw = "null";
		public String email = "null";
		public String exp = "null";
		public String gender = "null";
		public String head = "null";
		public String is_change = "null";
		public String is_dw = "null";
		public String is_expired = "null";
		public String is_final = "null";
		public String is_vip = "null";
		public String lasttime = "null";
		public String level = "null";
		public String name = "null";
		public String password = "null";
		public String payaccount = "null";
		public String phone = "null";
		public String score = "null";
		public String session_id = "null";
		public String sign = "null";
		public String time = "null";
		public String payname = "null";
	}
}
