package com.torbelia.app.bean;

import java.io.Serializable;

/**
 * One question of a reward act: q is the question, c the correct answer, w the wrong one and i
 * an optional caption. Every field starts null.
 */
public class RewardActQuestionBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String q;
	private String c;
	private String w;
	private String i;

	public String getC() {
		return c;
	}

	public String getI() {
		return i;
	}

	public String getQ() {
		return q;
	}

	public String getW() {
		return w;
	}

	public void setC(String c) {
		this.c = c;
	}

	public void setI(String i) {
		this.i = i;
	}

	public void setQ(String q) {
		this.q = q;
	}

	public void setW(String w) {
		this.w = w;
	}
}
