package com.torbelia.app.bean;

/**
 * One income or payment record (U/Records). The parser fills every declared field of Data from
 * the JSON key of the same name, so Data declares exactly those fields.
 */
public class RecordsBean {

	private final Data data = new Data();
	private String type = "";

	public Data getData() {
		return data;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public static class Data {
		public String _id = "";
		public String type = "";
		public String time = "";
		public String title = "";
		public String amount = "";
		public String status = "";
	}
}
