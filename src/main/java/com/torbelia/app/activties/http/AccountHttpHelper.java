/*
 * Sends the request that binds a payment account to the logged-in user and reports the server's
 * result code. One lazily created instance holds the current listener and the last parsed code.
 * sendBindAliPayHttpPacket stores the listener and sends the request through a shared observer.
 * That observer parses the reply into aliPayJsonCode and, in doGetJsonResult, passes that code to
 * the listener and signals BindAliPayTaskToDo's static task-done listener.
 */
package com.torbelia.app.activties.http;

import android.util.Log;

import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONObjectDef;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;
import com.torbelia.app.tasks.BindAliPayTaskToDo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class AccountHttpHelper {
	private final static String TAG = AccountHttpHelper.class.getName();
	private final BindAlipayJsonObserver alipayJsonObserver = new BindAlipayJsonObserver();
	/**
	 * Last code read by parseAlipayJsonData; shared by every call, so overlapping binds see
	 * whichever reply was parsed last.
	 */
	private String aliPayJsonCode;
	private BindAliPayResultListener bindAliPayResultListener;

	private static AccountHttpHelper instance;

	public interface BindAliPayResultListener {
		void onBindAliPay(String bindResultCode);
	}

	/**
	 * Synchronized so concurrent first calls create only one instance.
	 */
	public static synchronized AccountHttpHelper get() {
		if (instance == null) {
			instance = new AccountHttpHelper();
		}
		return instance;
	}

	private AccountHttpHelper() {

	}

	public BindAliPayResultListener getBindAliPayResultListener() {
		return bindAliPayResultListener;
	}

	/**
	 * Returns true only when code is the string "1"; a missing code, any other value or an
	 * exception while reading gives false. The code is cleared first, so a missing one reaches the
	 * listener as null.
	 */
	public boolean parseAlipayJsonData(String jsonData) {
		Boolean flag = false;
		aliPayJsonCode = null;
		try {
			JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			if (JSONUtil.hasKey("code", jsonObj)) {
				aliPayJsonCode = JSONUtil.getStringFromJson("code", jsonObj);
			}
			if ("1".equals(aliPayJsonCode)) {
				flag = true;
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			flag = false;
		}
		return flag;
	}

	public void sendBindAliPayHttpPacket(String payAccount, String payName, BindAliPayResultListener listener) {
		// Replaces any earlier listener; the reply goes to whichever listener was set last.
		bindAliPayResultListener = listener;
		String url = "p.php";
		UserBean userBean = AppContextUtil.getUserInfo();
		// Stored user info with data must exist, as the session id is read from it directly.
		String userSessionId = userBean.getData().session_id;
		String payRealName = payName;
		String payRealAccount = payAccount;
		
		try {
			// Name and account are UTF-8 URL-encoded here; if encoding fails, values not yet
			// encoded are sent as given.
			payRealName = URLEncoder.encode(payRealName, "utf-8");
			payRealAccount = URLEncoder.encode(payRealAccount, "utf-8");
		} catch (UnsupportedEncodingException e) {
			Log.e(TAG, e.getMessage());
		}
		

		HashMap<String, String> params = new HashMap<String, String>();// 请求参数
		params.put("c", "U");// 功能分类
		params.put("a", "SetPayaccount");// 功能调用
		params.put("session_id", userSessionId);// 用户登录sessionID
		params.put("payaccount", payRealAccount);
		params.put("payname", payRealName);

		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		String paramsString = AppHttpUrlRequestCreator
				.createRequestParamsString(params);
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,
				alipayJsonObserver);
		packet.sendHttpRequestForJson(paramsString);
	}

	class BindAlipayJsonObserver extends AppJsonResultObserverAdapter {

		@Override
		public void doGetJsonResult(String jsonString) {
			if (bindAliPayResultListener != null) {
				bindAliPayResultListener.onBindAliPay(aliPayJsonCode);
			}
			if (BindAliPayTaskToDo.myTaskDoneListener != null) {
				BindAliPayTaskToDo.myTaskDoneListener.onTaskDone();
			}
		}

		@Override
		public boolean doParsingJsonData(String jsonData) {
			return parseAlipayJsonData(jsonData);
		}
	}

	public void setBindAliPayResultListener(
			BindAliPayResultListener bindAliPayResultListener) {
		this.bindAliPayResultListener = bindAliPayResultListener;
	}
}
