/*
 * Sends the answer request for one reward wall item on behalf of the logged-in user. A lazily
 * created single instance builds a c=U, a=AppAnswer request from the item's id, its data's fid and
 * its amount, plus the session id. It attaches a new observer each time. That observer only checks
 * the reply code and its doGetJsonResult does nothing, so callers get no result.
 */
package com.torbelia.app.activties.http;

import android.util.Log;

import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONObjectDef;
import com.torbelia.app.bean.RewardActBean;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;

import java.util.HashMap;

public class AppReadRewardWallActHttpHelper {
	private final static String TAG = AppReadRewardWallActHttpHelper.class
			.getName();
	private String readActReturnJsonCode;
	private static AppReadRewardWallActHttpHelper instance;

	/**
	 * Synchronized lazy creation, so only one instance is made.
	 */
	public static synchronized AppReadRewardWallActHttpHelper get() {
		if (instance == null) {
			instance = new AppReadRewardWallActHttpHelper();
		}
		return instance;
	}

	private AppReadRewardWallActHttpHelper() {

	}

	public void sendReadAppActHttpPacket(RewardActBean actBean) {
		String url = "p.php";
		UserBean userBean = AppContextUtil.getUserInfo();
		String userSessionId = userBean.getData().session_id;
		HashMap<String, String> params = new HashMap<String, String>();// 请求参数
		params.put("c", "U");// 功能分类
		params.put("a", "AppAnswer");// 功能调用
		// act and is_dcs are fixed at "1" and "0" for every request.
		params.put("act", "1");
		params.put("is_dcs", "0");
		// actBean and actBean.getData() must be non-null, as id, fid and amount are read from them
		// directly.
		params.put("rid", actBean.get_id());
		params.put("fid", actBean.getData().fid);
		params.put("amount", actBean.getAmount());
		params.put("session_id", userSessionId);// 用户登录sessionID

		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		String paramsString = AppHttpUrlRequestCreator
				.createRequestParamsString(params);
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,
				new AppReadActJsonObserver());
		packet.sendHttpRequestForJson(paramsString);
	}

	class AppReadActJsonObserver extends AppJsonResultObserverAdapter {

		@Override
		public void doGetJsonResult(String jsonString) {

		}

		@Override
		public boolean doParsingJsonData(String jsonData) {
			return parseReadActJsonData(jsonData);
		}
	}

	/**
	 * Returns true only for code "1"; a missing code, another value or any exception while reading
	 * yields false.
	 */
	private boolean parseReadActJsonData(String jsonData) {
		Boolean flag = false;
		try {
			JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			readActReturnJsonCode = null;
			if (JSONUtil.hasKey("code", jsonObj)) {
				readActReturnJsonCode = JSONUtil.getStringFromJson("code",
						jsonObj);
			}
			if ("1".equals(readActReturnJsonCode)) {
				flag = true;
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			flag = false;
		}
		return flag;
	}

}
