/*
 * Process-wide singleton cache that passes RewardActBean objects between screens, keyed by their
 * id.
 */
package com.torbelia.app.commons;

import com.torbelia.app.bean.RewardActBean;

import java.util.HashMap;

/**
 * 通用缓存的数据类
 * 缓存数据,用于跨activity数据传递.
 * 
 * 
 */
public class AppCommonDataCache {
	private static AppCommonDataCache instance = null;
	private final HashMap<String, RewardActBean> rewardActBeanHashMap = new HashMap<String, RewardActBean>();
	
	public static synchronized AppCommonDataCache get() {
		if (instance == null) {
			instance = new AppCommonDataCache();
		}
		return instance;
	}

	public void addRewardActBean(RewardActBean rewardActBean) {
		// Keyed by get_id(); adding a bean whose id is already present replaces the older bean.
		this.rewardActBeanHashMap.put(rewardActBean.get_id(), rewardActBean);
	}

	public RewardActBean getActBeanById(String _id) {
		// Returns null for an id that was never added.
		return this.rewardActBeanHashMap.get(_id);
	}
}
