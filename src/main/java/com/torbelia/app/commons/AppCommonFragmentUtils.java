/*
 * Lazily created singleton that maps a Fragment's fully qualified class name to its start
 * condition object.
 */
package com.torbelia.app.commons;

import com.torbelia.app.fragments.condition.LevelUpSpecialTaskStartCondition;
import com.torbelia.app.fragments.levelup.LevelUpSpecialTaskFragment;

import java.util.HashMap;

/**
 * 与Fragment类有关的操作通用类.
 * 
 */
public class AppCommonFragmentUtils {
	private static AppCommonFragmentUtils instance = null;

	private final HashMap<String, AppComponentStartCondition> fragmentStartConditonMap = new HashMap<String, AppComponentStartCondition>();

	public static synchronized AppCommonFragmentUtils get() {
		if (instance == null) {
			instance = new AppCommonFragmentUtils();
		}
		return instance;
	}

	public AppComponentStartCondition getFragmentStartConditionByName(
			String className) {
		// Returns null until initFragmentStrartCondition has run, and for any fragment other than
		// LevelUpSpecialTaskFragment.
		return fragmentStartConditonMap.get(className);
	}

	public void initFragmentStrartCondition() {
		// Each call builds a new condition and replaces the previous one for the same key.
		this.fragmentStartConditonMap.put(
				LevelUpSpecialTaskFragment.class.getName(),
				new LevelUpSpecialTaskStartCondition());
	}

}
