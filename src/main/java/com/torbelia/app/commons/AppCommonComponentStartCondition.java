/*
 * Base start condition that holds one refresh listener and a condition Bundle, with empty defaults
 * for the extra and background-work hooks that subclasses can override.
 */
package com.torbelia.app.commons;

import android.os.Bundle;

/**
 * 封装Activity行为
 * 通用的用于Activity/Fragment启动的条件类
  */
public class AppCommonComponentStartCondition implements
		AppComponentStartCondition {

	protected final static String TAG = AppCommonComponentStartCondition.class
			.getName();
	
	protected AppConditionRefreshDoneListener refreshListener;
	
	protected Bundle conditionBundle;

	public static final String CODE_NO_ACTIVE = "3";

	public static final String CODE_NO_CORECT_ACTIVE = "2";

	public static final String CODE_SUCCESS = "1";

	/**
	 * 注册条件刷新完成监听器
	 * 
	 * @param refreshListener
	 */
	@Override
	public synchronized void registerRefreshDoneListener(
			AppConditionRefreshDoneListener refreshListener) {
		// Replaces any listener already registered, since only one is held at a time.
		this.refreshListener = refreshListener;
	}

	@Override
	public synchronized void unRegisterRefreshDoneListener(
			AppConditionRefreshDoneListener refreshListener) {
		// This is a reference comparison, so passing a different listener leaves the current one
		// registered.
		if (this.refreshListener == refreshListener) {
			this.refreshListener = null;
		}
	}


	@Override
	public void setConditionExtra(Object object) {

	}

	@Override
	public Object getConditionExtra() {
		return null;
	}

	@Override
	public void doBgWorkToStartAct() {
		
	}
	
	/**
	 * conditionBundle is never assigned in this class, so this returns null unless a subclass sets
	 * it.
	 */
	public Bundle getConditionBundle() {
		return conditionBundle;
	}

}
