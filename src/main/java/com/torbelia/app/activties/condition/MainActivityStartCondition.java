/*
 * Loads the reward activities for the main screen and reports the result to the inherited
 * refreshListener on the UI thread. sendHttpGetRewardWallPacket first checks a per-user next-fetch
 * time in shared preferences. Before that time it serves activities cached in the database;
 * otherwise, or when the cache is empty, it moves the time to 4 AM the next day and requests the
 * list over HTTP. MainActivityJsonObserver passes the response to parseJSONData, which builds
 * beans, writes each one to the database and stores the list in the inherited conditionBundle for
 * onRefreshDone. rewardActBeans is cleared before each fill, and rewardActListBean is reset with
 * the new list.
 */
package com.torbelia.app.activties.condition;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.go.core.threads.UiThreadRunnableThrower;
import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONException;
import com.go.core.utils.json.me.JSONObjectDef;
import com.go.core.utils.json.me.impl.JSONArray;
import com.go.core.utils.json.me.impl.JSONObject;
import com.torbelia.app.bean.RewardActBean;
import com.torbelia.app.bean.RewardActListBean;
import com.torbelia.app.bean.RewardActQuestionBean;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppCommonComponentStartCondition;
import com.torbelia.app.commons.AppCommonUtils;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.database.AppDatabaseManager;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

/**
 * The start condition of the main activity.
 */
public class MainActivityStartCondition extends AppCommonComponentStartCondition {

	/**
	 * Receives the HTTP response for the request sent in sendHttpGetRewardWallPacket.
	 */
	private final MainActivityJsonObserver conditionJsonObserver = new MainActivityJsonObserver();

	/**
	 * Holds activities from the network, or, on the cache path, those whose isGetRewards is not
	 * "2"; noerewardBeans holds the cached ones whose value is "2".
	 */
	private final List<RewardActBean> rewardActBeans = new ArrayList<RewardActBean>();
	private final List<RewardActBean> noerewardBeans = new ArrayList<RewardActBean>();
	private final RewardActListBean rewardActListBean = new RewardActListBean();
	private static final String TAG = MainActivityStartCondition.class.getName();
	private String code;
	private String msg;
	private List<String> testList = new ArrayList<String>();
	/**
	 * Reused at each step of the getActsFromDb loop to hold whether the current bean's
	 * isGetRewards equals "2".
	 */
	Boolean type = true;
	
	@Override
	public void doBgWorkToStartAct() {
		// The whole load starts from sendHttpGetRewardWallPacket.
		sendHttpGetRewardWallPacket();
	}
	
	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Reads cached activities for the default user's phone and splits them by isGetRewards: "2"
	 * goes to noerewardBeans and every other value to rewardActBeans. Both lists are then handed
	 * to rewardActListBean. A stored default user is required.
	 */
	private void getActsFromDb() {
		UserBean userBean = AppDatabaseManager.get().getUserTable().getDefaultUserInfo();
		rewardActBeans.clear();
		noerewardBeans.clear();
		List<RewardActBean> tmpBeans = AppDatabaseManager
				.get()
				.getRewardActBeansTable()
				.getRewardActBeansByLimit(9, userBean.getData().phone);
		for (int i = 0; i < tmpBeans.size(); i++) {
			type = tmpBeans.get(i).getIsGetRewards().equals("2");
			if (type.equals(true)) {
				Log.e("test ;;;;;;;;;;;;;", "已参与活动");
				noerewardBeans.add(tmpBeans.get(i));
			} else
				rewardActBeans.add(tmpBeans.get(i));
		}
		rewardActListBean.setRewardActBeanListSortByType(rewardActBeans, noerewardBeans);
	}

	/**
	 * Cache path: wraps the already filled rewardActListBean under "refresh_condition_bundle" and
	 * reports success without a network call.
	 */
	private void startMainAct() {
		conditionBundle = new Bundle();
		conditionBundle.putSerializable("refresh_condition_bundle",
				rewardActListBean);
		getRewardWallDataSuccess();
	}

	private void getRewardWallDataFailed() {
		// Posted to the UI thread so the listener can touch views. With a null listener, the
		// failure is dropped.
		UiThreadRunnableThrower.doThrow(new Runnable() {
			@Override
			public void run() {
				if (refreshListener != null) {
					refreshListener.onRefreshFailed();
				}
			}
		});
	}

	private void getRewardWallDataSuccess() {
		// Sleeps 500 ms on a background task so the UI thread is not blocked, then posts
		// onRefreshDone. conditionBundle is read when that post runs, so it carries whatever the
		// last parse or cache load stored. An interrupt is only logged, and the listener is still
		// notified.
		AppCommonUtils.runAsyncTask(new Runnable() {

			@Override
			public void run() {
				// Wait a short time before notifying the listener.
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					Log.e(TAG, e.getMessage());
				}
				UiThreadRunnableThrower.doThrow(new Runnable() {
					@Override
					public void run() {
						if (refreshListener != null) {
							refreshListener.onRefreshDone(conditionBundle);
						}
					}
				});
			}
		});
	}

	// divide the reward bean's amount by 20.
	private void handleBeanAmount(RewardActBean actBean) {
		try {
			String amount = actBean.getData().amount;
			// Example: "100" becomes 5.0 and is stored back as "5.0"; "30" becomes "1.5". A
			// missing or non-numeric amount throws, is logged, and leaves the text unchanged.
			float amountValue = Float.parseFloat(amount) / 20;
			String amountLast = String.valueOf(amountValue);
			actBean.getData().amount = amountLast;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	// set the reward's userId.
	private void handleBeanUserId(RewardActBean actBean) {
		// Uses the logged-in user's phone as the bean's userId, so AppContextUtil must hold user
		// info.
		UserBean userbean = AppContextUtil.getUserInfo();
		actBean.setUserId(userbean.getData().phone);
	}

	/**
	 * Code "2" or "3" gives an empty list and true. Code "1" parses "data". Any other code reports
	 * failure and returns false. Without a "code" key the code is null and throws; the exception
	 * is caught below, failure is reported and false is returned.
	 */
	private boolean parseJSONData(final String jsonData) {
		// Stays false unless the data branch finishes; the no-activity codes return true directly.
		Boolean flag = false;
		try {
			JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			// Clearing first stops a code from an earlier response being reused when this response
			// has no "code" key.
			setCode(null);
			if (JSONUtil.hasKey("code", jsonObj))
				setCode(JSONUtil.getStringFromJson("code", jsonObj));
			// No-activity responses still publish an empty list under the bundle key, so a later
			// onRefreshDone gets an empty list rather than a stale one.
			if (code.equalsIgnoreCase(CODE_NO_ACTIVE)) {
				rewardActBeans.clear();

				rewardActListBean.setRewardActBeanList(rewardActBeans);
				conditionBundle = new Bundle();
				conditionBundle.putSerializable("refresh_condition_bundle",
						rewardActListBean);
				return true;
			}
			if (code.equalsIgnoreCase(CODE_NO_CORECT_ACTIVE)) {
				rewardActBeans.clear();

				rewardActListBean.setRewardActBeanList(rewardActBeans);
				conditionBundle = new Bundle();
				conditionBundle.putSerializable("refresh_condition_bundle",
						rewardActListBean);
				return true;
			}else{
				if (!code.equalsIgnoreCase(CODE_SUCCESS)) {
					getRewardWallDataFailed();
					return flag;
				}
				if (JSONUtil.hasKey("msg", jsonObj))
					setMsg(JSONUtil.getStringFromJson("msg", jsonObj));
				if (JSONUtil.hasKey("data", jsonObj)) {
					rewardActBeans.clear();
					JSONUtil.getStringFromJson("code", jsonObj);
					JSONObject dataJsonObj = (JSONObject) JSONUtil
							.getObjectFromJsonThenRemove("data", jsonObj);
					Enumeration<String> dataKeys = dataJsonObj.keys();
					// An empty data object counts as a failure, not as an empty list.
					if (!dataKeys.hasMoreElements()) {
						getRewardWallDataFailed();
						return flag;
					}
					// Each key of data is one activity. Its value is an object holding screen,
					// stime, qst and the plain string fields.
					Class<RewardActBean.Data> rewardsDataClazz = RewardActBean.Data.class;
					// for each act's inner datas.
					while (dataKeys.hasMoreElements()) {
						String key = dataKeys.nextElement();
						RewardActBean actBean = new RewardActBean();

						JSONObject currentData = (JSONObject) JSONUtil.getObjectFromJsonThenRemove(
								key, dataJsonObj);

						ArrayList<String> screens = new ArrayList<String>();
						// screen is optional: a missing or malformed array is logged, and the bean
						// gets an empty list.
						try {
							JSONArray screensArray = (JSONArray) JSONUtil
									.getArrayFromJsonThenRemove("screen",
											currentData);
							for (int i = 0; i < screensArray.length(); i++) {
								String screen = (String) screensArray
										.get(i);
								screens.add(screen);
							}
						} catch (Exception e) {
							Log.e(TAG, e.getMessage());
						}
						actBean.getData().screen = screens;

						String data = JSONUtil.getStringFromJsonThenRemove(
								"stime", currentData);
						actBean.getData().stime = data;

						// Unlike screen, qst has no local catch. If it is missing, the exception
						// reaches the outer catch and failure is reported, while activities
						// already handled stay in rewardActBeans and the database. Each entry must
						// have c, w and q.
						JSONArray qstArray = (JSONArray) JSONUtil
								.getArrayFromJsonThenRemove("qst",
										currentData);
						ArrayList<RewardActQuestionBean> qstList = new ArrayList<RewardActQuestionBean>();
						for (int i = 0; i < qstArray.length(); i++) {
							JSONObject qstJsonObject = (JSONObject) qstArray
									.getJSONObject(i);
							RewardActQuestionBean qstBean = new RewardActQuestionBean();

							qstBean.setC(qstJsonObject.getString("c"));
							qstBean.setW(qstJsonObject.getString("w"));
							qstBean.setQ(qstJsonObject.getString("q"));
							qstList.add(qstBean);
						}
						actBean.getData().qst = qstList;
						// Every other declared field of RewardActBean.Data is filled by reflection
						// from the JSON key of the same name and assigned a String, so adding a
						// field to Data adds a key read here. handleBeanAmount runs after this
						// fill because the fill stores the raw amount; the divided value is what
						// reaches the list and the database.
						Field[] fields = rewardsDataClazz.getDeclaredFields();

						for (Field field : fields) {
							String keyName = field.getName();
							if (keyName.equals("qst") || keyName.equals("stime")
									|| keyName.equals("screen"))
								continue;
							String value = JSONUtil.getStringFromJsonThenRemove(
									keyName, currentData);
							field.set(actBean.getData(), value);
						}
						// convert the amount.
						handleBeanAmount(actBean);

						handleBeanUserId(actBean);

						// The bean goes into the list and then into the table that getActsFromDb
						// reads while the next-fetch time has not passed.
						rewardActBeans.add(actBean);

						// update the database.
						AppDatabaseManager.get().getRewardActBeansTable()
								.restoreRewardActBeanIntoDb(actBean);
					}

					rewardActListBean.setRewardActBeanList(rewardActBeans);
					conditionBundle = new Bundle();
					conditionBundle.putSerializable(
							"refresh_condition_bundle",
							rewardActListBean);
					flag = true;
				} else {
					getRewardWallDataFailed();
				}
				}
		} catch (Exception e) {
			// Any other parse error is logged and reported as a failure, and flag stays false.
			Log.e(TAG, e.getMessage());
			getRewardWallDataFailed();
		}

		return flag;
	}

	/**
	 * Without user info it reports failure and sends nothing.
	 */
	public void sendHttpGetRewardWallPacket() {
		String url = "p.php";
		UserBean userBean = AppContextUtil.getUserInfo();
		if (userBean == null) {
			getRewardWallDataFailed();
		} else {
			// The key includes the phone, so each user has their own next-fetch time. The default
			// "0" makes the first load always go to the network.
			preferences = AppContextUtil.getSharedContext().getSharedPreferences("nextGetActTime",
					Context.MODE_PRIVATE);
			// get the next-act-time from preferences.
			String nextGetActTime = preferences.getString("nextTime" + userBean.getData().phone,
					"0");
			// get the current time.
			long now = System.currentTimeMillis();// the current time.
			long next = Long.parseLong(nextGetActTime);// the next-act-time.
			Log.e("now and next is ", "now = " + now + " and next is " + next);
			// Before the next-fetch time, cached activities are used when there are any; an empty
			// cache falls through to the network.
			if (now < next) {
				Log.e("debugssss", "from cache db888888888888888888** **********");
				getActsFromDb();
				if (rewardActListBean.getRewardActBeanList().size() > 0) {
					startMainAct();
					return;
				}  
			}

			// The next-fetch time is reset once it has passed or when the cache was empty.
			// Example: at 3 PM, setting AM, hour 4 and zero minutes and seconds gives 4:00 AM that
			// day, and adding one day gives 4:00 AM tomorrow. Run at 2 AM, it also gives 4:00 AM
			// the next day, not two hours later.
			if (now > next
					|| rewardActListBean.getRewardActBeanList().size() == 0) {
				Log.e("debugssss", "from network 888888888888888888************");
				// set the next-act-time
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.AM_PM, Calendar.AM);
				// HOUR is the 12-hour field, which is why AM_PM is set to AM just before it.
				calendar.set(Calendar.HOUR, 4);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.add(Calendar.DAY_OF_YEAR, 1);

				Date date = calendar.getTime();
				long nextActTime = date.getTime();
				nextGetActTime = String.valueOf(nextActTime);
				// put the next-act-time to preferences.
				editor = preferences.edit();
				editor.putString("nextTime" + userBean.getData().phone,
						nextGetActTime);

				// commit writes synchronously, so the new time is stored before the request goes
				// out.
				editor.commit();
			}
			// from network.
			String userSessionId = userBean.getData().session_id;
			// The same params map builds both the URL and the parameter string handed to
			// sendHttpRequestForJson.
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("c", "U");
			params.put("a", "AppAct");
			params.put("session_id", userSessionId);
			url = AppHttpUrlRequestCreator.createGetRequestParams(url,
					params);
			// create the request params.
			String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(
					params);

			// create the http request get packet.
			GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,
					conditionJsonObserver);
			packet.sendHttpRequestForJson(paramsString);
		}
	}

	/**
	 * Connects the HTTP packet to this class: doParsingJsonData fills the beans and
	 * doGetJsonResult reports success.
	 */
	private class MainActivityJsonObserver extends AppJsonResultObserverAdapter {
		@Override
		public void doGetJsonResult(final String jsonData) {
			Log.i("Get a parsed Json object", jsonData);
			// Sends whatever conditionBundle parseJSONData left, after the 500 ms delay in
			// getRewardWallDataSuccess.
			getRewardWallDataSuccess();
		}

		@Override
		public boolean doParsingJsonData(String jsonData) {
			// A null response returns false without notifying the listener; otherwise the result
			// is the one from parseJSONData.
			boolean flag = false;
			if (jsonData == null)
				Log.i(TAG, "Get a null json data object");
			else {
				Log.i("beginto parse a Json-String", jsonData);
				try {
					flag = parseJSONData(jsonData);
				} catch (JSONException e) {
					Log.e(TAG, e.toString());
				}
			}
			return flag;
		}
	}
}
