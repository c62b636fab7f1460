/*
 * Sends nickname changes and nickname-task reward claims to the server. sendSetNickNameHttpPacket
 * URL-encodes the name and sends it with a SetNickNameJsonObserver holding the caller's listener.
 * That observer judges the reply through parseSetNickJson and calls onTaskDone from
 * doGetJsonResult. The reward request reuses GetExperienceHttpHelper's observer.
 */
package com.torbelia.app.tasks.http;

import android.util.Log;

import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONObjectDef;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;
import com.torbelia.app.tasks.interfaces.TaskExGetListener;
import com.torbelia.app.tasks.interfaces.TaskTodoCompleteListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class NickNameSetHttpHelper {	
	private String jsonCode;
	protected static final String TAG = NickNameSetHttpHelper.class.getName();
	private static NickNameSetHttpHelper instance;

	/**
	 * Lazily creates the single instance; synchronized so concurrent first calls share one.
	 */
	public static synchronized NickNameSetHttpHelper get() {
		if (instance == null)
			instance = new NickNameSetHttpHelper();
		return instance;
	}
	
	private NickNameSetHttpHelper() {		
	} 
	
	/**
	 * Returns true only for code "1"; "2" and any other code give false. When the reply has no
	 * code, jsonCode stays null and the equals call throws, which the catch turns into false.
	 */
	public boolean parseSetNickJson(String jsonData) {
		Boolean flag = false;
		try {
			
			JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			// Reset per reply so an earlier code is never reused.
			jsonCode = null;
			if (JSONUtil.hasKey("code", jsonObj)) {
				jsonCode = JSONUtil.getStringFromJson("code", jsonObj);
			}
			if (jsonCode.equals("1")) {
				flag = true;
			}
			if (jsonCode.equals("2")) {
				flag = false;
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		return flag;
	}
	
	public void sendNickNameGetExHttpPacket(String act , TaskExGetListener taskExGetListener) {

		String url = "p.php";

		UserBean userBean = AppContextUtil.getUserInfo();
		// Without stored user info no reward request is sent and the listener is never called.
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
			GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,
					GetExperienceHttpHelper.get().createExJsonObserver(taskExGetListener));
			packet.sendHttpRequestForJson(paramsString);
		}

	}
	
	
	public void sendSetNickNameHttpPacket(String nickName , TaskTodoCompleteListener taskDoneListener) {

		String url = "p.php";

		UserBean userBean = AppContextUtil.getUserInfo();
		if (userBean != null) {
			try {
				// Encoded as UTF-8 so characters outside ASCII survive in the query string; Java
				// requires UTF-8 support, so the catch does not run in practice.
				nickName = URLEncoder.encode(nickName , "utf-8");
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, e.getMessage());
			}
			String userSessionId = userBean.getData().session_id;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("c", "U");
			params.put("a", "SetNick");
			params.put("nick", nickName);
			params.put("session_id", userSessionId);
			url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
			String paramsString = AppHttpUrlRequestCreator
					.createRequestParamsString(params);
			// A new observer per request, so each reply reaches the listener passed with it.
			GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,new SetNickNameJsonObserver(taskDoneListener));
			packet.sendHttpRequestForJson(paramsString);
		}

	}

	class SetNickNameJsonObserver extends AppJsonResultObserverAdapter{
		 private final TaskTodoCompleteListener taskDoneListener;
		
		public SetNickNameJsonObserver(TaskTodoCompleteListener taskTodoCompleteListener){
			this.taskDoneListener=taskTodoCompleteListener;
		}

		@Override
		public void doGetJsonResult(String jsonString) {
			// Skips a null listener, so callers may pass none.
			if (taskDoneListener != null) {
				taskDoneListener.onTaskDone();
			}
		}
		/**
		 * 解析具体的json数据对象
		 */
		@Override
		public boolean doParsingJsonData(String jsonData) {
			boolean flag = parseSetNickJson(jsonData);
			return flag;
		}
		
	}
}
