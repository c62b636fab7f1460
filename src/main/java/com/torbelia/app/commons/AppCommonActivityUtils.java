/*
 * Keeps the app's Activity registry and switching helpers in one lazily created singleton. Two
 * maps keyed by fully qualified class name turn a name into the Activity class to open and into
 * its start condition. Both maps stay empty until initActivitClassMap and
 * initActivitStrartCondition are called, so lookups before then return null. A list of live
 * CommonActivity objects, kept through addActivity and removeActivity, lets removeAllActivity
 * finish them together. The start helpers build an explicit Intent from the current Activity and
 * start it, and some also finish the caller.
 */
package com.torbelia.app.commons;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torbelia.app.activties.GameRewardActivity;
import com.torbelia.app.activties.LoginActivity;
import com.torbelia.app.activties.MainActivity;
import com.torbelia.app.activties.PublicWallActivity;
import com.torbelia.app.activties.RefreshActivity;
import com.torbelia.app.activties.RegisterActivity;
import com.torbelia.app.activties.SplashActivity;
import com.torbelia.app.activties.XMBActivity;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.activties.condition.MainActivityStartCondition;
import com.torbelia.app.activties.condition.PublicWallActivityStartCondition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 与Activity类的操作有关的通用类
 * 例：Activity切换工具类.
 * 
 */
public class AppCommonActivityUtils {
	/**
	 * Created on the first call to get(); the synchronized getter keeps two threads from each
	 * building their own instance.
	 */
	private static AppCommonActivityUtils instance = null;
	/**
	 * Keys come from Class.getName(), so a lookup must pass the fully qualified name, e.g.
	 * com.torbelia.app.activties.LoginActivity; a short name such as LoginActivity finds nothing.
	 */
	private final HashMap<String, Class<? extends Activity>> activityClassMap = new HashMap<String, Class<? extends Activity>>();
	private final HashMap<String, AppComponentStartCondition> activityStartConditonMap = new HashMap<String, AppComponentStartCondition>();
	/**
	 * Extra key under which startActivityWithConditionBundleAndFinish stores the condition Bundle
	 * in the Intent; the started Activity must read the same key.
	 */
	public static final String CONDITION_BUNDLE_KEY = "condition-bundle";
	private final List<CommonActivity> acts = new ArrayList<CommonActivity>();

	public static synchronized AppCommonActivityUtils get() {
		if (instance == null) {
			instance = new AppCommonActivityUtils();
		}
		return instance;
	}

	public void addActivity(CommonActivity act) {
		// There is no duplicate check, so adding the same Activity twice makes removeAllActivity
		// call finish on it twice.
		acts.add(act);
	}

	public Class<? extends Activity> getActivityClassByName(String className) {
		return activityClassMap.get(className);
	}

	public AppComponentStartCondition getActivityStartConditionByName(
			String className) {
		return activityStartConditonMap.get(className);
	}

	public void initActivitClassMap() {
		activityClassMap.put(LoginActivity.class.getName(), LoginActivity.class);
		activityClassMap.put(GameRewardActivity.class.getName(),
				GameRewardActivity.class);
		activityClassMap.put(SplashActivity.class.getName(), SplashActivity.class);
		activityClassMap.put(RefreshActivity.class.getName(), RefreshActivity.class);
		activityClassMap.put(RegisterActivity.class.getName(), RegisterActivity.class);
		activityClassMap.put(XMBActivity.class.getName(), XMBActivity.class);
		// MainActivity is the home screen's page, so its name starts the home screen.
		activityClassMap.put(MainActivity.class.getName(), XMBActivity.class);
		
	}

	/**
	 * Only PublicWallActivity and MainActivity have a start condition, so other names return null.
	 */
	public void initActivitStrartCondition() {
		activityStartConditonMap.put(PublicWallActivity.class.getName(),
				new PublicWallActivityStartCondition());
		activityStartConditonMap.put(MainActivity.class.getName(),
				new MainActivityStartCondition());
	}

	public void removeActivity(CommonActivity act) {
		acts.remove(act);
	}

	public void removeAllActivity() {
		try {
			// An exception from any step ends the loop early and is dropped by the empty catch,
			// and then clear() does not run.
			for (CommonActivity act : acts) {
				act.finish();
			}
			acts.clear();
		} catch (Exception e) {

		}
	}

	/**
	 * 以默认方式切换Activity
	 * 
	 * @param actFrom
	 *            当前Activity对象
	 * @param actToClass
	 *            下一个Activity类对象
	 */
	public void startActivityNoParcel(Activity actFrom, Class<? extends Activity> actToClass) {
		// Does nothing when either argument is null, and no Intent extras are set.
		if ((actFrom != null) && (actToClass != null)) {
			Intent intent = new Intent(actFrom, actToClass);
			actFrom.startActivity(intent);
		}
	}

	/**
	 * 以默认方式切换Activity，并在启动下一个Activity的过程中，自动关闭当前Activity
	 * 
	 * @param actFrom
	 *            当前Activity对象
	 * @param actToClass
	 *            下一个Activity类对象
	 */
	public void startActivityNoParcelAndFinish(Activity actFrom, Class<? extends Activity> actToClass) {
		if ((actFrom != null) && (actToClass != null)) {
			Intent intent = new Intent(actFrom, actToClass);
			actFrom.startActivity(intent);
			// finish is called after startActivity, so the new screen is already requested when
			// the caller closes.
			actFrom.finish();
		}
	}

	/**
	 * 以携带参数的方式切换Activity，并在启动下一个Activity的过程中，自动关闭当前Activity
	 * 
	 * @param actFrom
	 *            当前Activity对象
	 * @param actToClass
	 *            下一个Activity类对象
	 * @param conditionBundle
	 *            启动条件
	 */
	public void startActivityWithConditionBundleAndFinish(Activity actFrom,
			Class<? extends Activity> actToClass, Bundle conditionBundle) {
		// All three arguments must be non-null; with a null bundle nothing starts and the caller
		// is not finished.
		if ((actFrom != null) && (actToClass != null) && (conditionBundle != null)) {
			Intent intent = new Intent(actFrom, actToClass);
			intent.putExtra(CONDITION_BUNDLE_KEY, conditionBundle);
			actFrom.startActivity(intent);
			actFrom.finish();
		}
	}

	/**
	 * 启动RefreshActivity
	 * 
	 * @param actFrom
	 *            当前Activity对象
	 */
	public void startRefreshActivity(Activity actFrom) {
		// This helper has no null check, so actFrom must be non-null.
		Intent intent = new Intent(actFrom, RefreshActivity.class);
		actFrom.startActivity(intent);
	}

}
