package com.torbelia.app.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The mapping of preference tags to names and icons (Static/Mapping), also kept in
 * tb_mapping_info. Unset strings hold the text "null", as the table's columns do.
 */
public class MappingBean {

	private String code = "0";
	private String msg = "";
	private final Data data = new Data();

	public String getCode() {
		return code;
	}

	public Data getData() {
		return data;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public static class Data {
		public String version = "null";
		public List<Mapping> maps = new ArrayList<Mapping>();

		public static class Mapping {
			public String mapName = "null";
			public String mapIcon = "null";
			public String tag = "null";
			public String sort = "null";
		}
	}
}
