package com.torbelia.app.bean;

/**
 * One double ticket of the user, also kept in tb_double_tickets_info. Unset strings hold the
 * text "null", as the table's columns do.
 */
public class DoubleTicketsBean {

	private final Data data = new Data();

	public Data getData() {
		return data;
	}

	public static class Data {
		public String _id = "null";
		public String endtime = "null";
	}
}
