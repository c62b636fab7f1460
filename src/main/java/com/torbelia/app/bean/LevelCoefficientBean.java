package com.torbelia.app.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The level coefficients (Static/LevelCoefficient) and the experience the next level needs. exp
 * starts as "0" because it is parsed as a number; the other unset strings hold the text "null",
 * as the table's columns do.
 */
public class LevelCoefficientBean {

	private String code = "0";
	private String msg = "";
	private String exp = "0";
	private final Data data = new Data();

	public String getCode() {
		return code;
	}

	public Data getData() {
		return data;
	}

	public String getExp() {
		return exp;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setExp(String exp) {
		this.exp = exp;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public static class Data {
		public String version = "null";
		public List<Coefficient> coefficientList = new ArrayList<Coefficient>();

		public static class Coefficient {
			public String tag = "null";
			public String levelValue = "null";
		}
	}
}
