/*
 * Claims task rewards from the server and reports them. sendFirstTaskGetExHttpPacket sends a
 * GetQuestReward request for the given act value with a new GetExJsonObserver. That observer
 * accepts the reply only when its code is "1", then notifies the listener and asks
 * LevelUpHttpHelper to reload user data. The avatar and nickname helpers reuse
 * createExJsonObserver, so their reward replies are handled alike.
 */
package com.torbelia.app.tasks.http;

import android.util.Log;

import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONException;
import com.go.core.utils.json.me.JSONObjectDef;
import com.torbelia.app.activties.http.LevelUpHttpHelper;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.database.AppDatabaseManager;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;
import com.torbelia.app.tasks.interfaces.TaskExGetListener;

import java.util.HashMap;

public class GetExperienceHttpHelper {
	private static GetExperienceHttpHelper instance;
	private String jsonCode;
	private  static final String TAG = GetExperienceHttpHelper.class.getName();
	
	public static synchronized GetExperienceHttpHelper get() {
		if (instance == null)
			instance = new GetExperienceHttpHelper();
		return instance;
	}
	
	private GetExperienceHttpHelper() {
	}
	
	/**
	 * A new observer per request keeps each reply tied to its own listener.
	 */
	public GetExJsonObserver createExJsonObserver(TaskExGetListener taskExGetListener) {
		return new GetExJsonObserver(taskExGetListener);
	}
		
	public class GetExJsonObserver extends AppJsonResultObserverAdapter {
		private final TaskExGetListener taskExGetListener;

		public GetExJsonObserver(TaskExGetListener taskExGetListener) {
			this.taskExGetListener =taskExGetListener;
		}
		

		@Override
		public void doGetJsonResult(String result) {
			// A null listener is allowed; the user data request below still runs.
			if (taskExGetListener != null) {
				taskExGetListener.onTaskExperienceGet();
			}
			LevelUpHttpHelper.get().sendGetUserDataHttpPacket();		
		}
		
	
		@Override
		public boolean doParsingJsonData(String jsonData) {
			if (jsonData == null) {
				Log.i(TAG, "Get a null json data object");
				return false;
			} else {
				Log.i("beginto parse a Json-String", jsonData);
				boolean parseSuccess = false;
				try {
					parseSuccess = parseGetExJsonData(jsonData);
				} catch (JSONException e) {
					Log.e(TAG, e.toString());
					return false;
				}
				
				return parseSuccess;
			}
		}
	}
	
	/**
	 * Returns true only for code "1"; a missing code, any other value or a parse exception gives
	 * false.
	 */
	public boolean parseGetExJsonData(String jsonData) {
		Boolean flag = false;
		try {

			JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			String code = null;
			if (JSONUtil.hasKey("code", jsonObj)) {
				code = JSONUtil.getStringFromJson("code", jsonObj);
			}
			if ("1".equals(code)) {
				flag = true;
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		return flag;
	}

	public void sendFirstTaskGetExHttpPacket(String act , TaskExGetListener taskExGetListener) {

		String url = "p.php";

		// Reads the default user from the database rather than the in-memory user info the other
		// helpers use; with no user, nothing is sent.
		UserBean userBean = AppDatabaseManager.get().getUserTable().getDefaultUserInfo();
		if (userBean != null) {
			String userSessionId = userBean.getData().session_id;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("c", "UserTask");
			params.put("a", "GetQuestReward");
			params.put("act", act);
			params.put("session_id", userSessionId);
			url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
			String paramsString = AppHttpUrlRequestCreator
					.createRequestParamsString(params);
			// Same as calling createExJsonObserver on this object, since get() returns the single
			// instance.
			GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,get().createExJsonObserver(taskExGetListener));
			packet.sendHttpRequestForJson(paramsString);
		}

	}
	
	
}
