package com.torbelia.app.bean;

import java.io.Serializable;

/**
 * One preference the user can choose, built from a mapping entry. Every field starts null.
 */
public class PerferenceItemBean implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String icon;
	private String sort;
	private String tag;
	private String desc;

	public String getDesc() {
		return desc;
	}

	public String getName() {
		return name;
	}

	public String getSort() {
		return sort;
	}

	public String getTag() {
		return tag;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}
}
