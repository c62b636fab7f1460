/*
 * Serializable wrapper around a public list of preference items. The list starts as null.
 */
package com.torbelia.app.bean;

import java.io.Serializable;
import java.util.List;

public class PerferenceItemsListBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public List<PerferenceItemBean> perferenceItemBeans;
}
