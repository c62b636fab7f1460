/*
 * Submits a withdrawal request for the logged-in user to the server's p.php endpoint and passes
 * the server's reply code to a listener, using one process-wide instance. sendWithDrawHttpPacket
 * stores the listener, builds a Tx request with the session id and amount, and hands it to one
 * shared observer. Parsing keeps the code string, and the result callback gives that raw code to
 * the listener. A separate isVerifying flag is only stored and read back here.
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

import java.util.HashMap;

public class WithdrawHttpHelper {

	private static WithdrawHttpHelper instance = null;
	private static final String TAG = WithdrawJsonObserver.class.getName();
	
	/** 已有提现申请 */
	public static final String HAS_TX_REQUEST = "1";
	/** 今天已有提现申请 */
	public static final String HAS_TX_REQUEST_TODAY = "2";
	
	//标记是否正在验证
	private Boolean isVerifying;

	private WithdrawResultListener withdrawResultListener;

	private final WithdrawJsonObserver withDrawJsonObserver = new WithdrawJsonObserver();

	private String jsonCode;

	public static synchronized WithdrawHttpHelper get() {
		if (instance == null) {
			instance = new WithdrawHttpHelper();
		}
		return instance;
	}
	
	class WithdrawJsonObserver extends AppJsonResultObserverAdapter {

		@Override
		public boolean doParsingJsonData(String jsonData) {
			return parseWithdrawJsonData(jsonData);
		}

		@Override
		public void doGetJsonResult(String jsonString) {
			// The listener receives the raw code string, or null if the last parse found none.
			if(withdrawResultListener != null) {
				withdrawResultListener.onWithDrawResult(jsonCode);
			}
		}

	}
	
	public interface WithdrawResultListener {
		void onWithDrawResult(String withdrawResult);
	}

	private WithdrawHttpHelper() {

	}

	public void init() {

	}

	/**
	 * 获取是否正在验证
	 */
	public Boolean getIsVerifying() {
		// Returns null until setIsVerifying is first called, because the field is a Boolean object
		// with no initial value.
		return isVerifying;
	}
	
	public WithdrawResultListener getWithdrawResultListener() {
		return withdrawResultListener;
	}

	

	/**
	 * 发送GET请求到URL提交提现申请
	 * */
	public void sendWithDrawHttpPacket(String amount, 
			WithdrawResultListener withdrawResultListener) {
		// Overwrites any listener set earlier, so the reply goes to this caller's listener.
		setWithdrawResultListener(withdrawResultListener);
		String baseUrl = "p.php";

		// 先获取User信息
		UserBean userBean = AppContextUtil.getUserInfo();
		// The caller must make sure a user is logged in, because getUserInfo's result is used here
		// without a check.
		String sessionId = userBean.getData().session_id;

		// 创建URL的GET请求参数
		HashMap<String, String> getParams = new HashMap<String, String>();
		getParams.put("c", "U");
		getParams.put("a", "Tx");
		getParams.put("session_id", sessionId);
		getParams.put("amount", amount);

		String allUrl = AppHttpUrlRequestCreator.createGetRequestParams(baseUrl,
				getParams);

		// 创建提交的httpParam
		getParams.put("pwd", userBean.getData().password);
		// The password is put into the map after allUrl was built, so it appears in this param
		// string but not in the URL.
		String httpParam = AppHttpUrlRequestCreator.createRequestParamsString(getParams);

		// 创建URL的请求包
		GetHttpJsonDataPacket getHttpPack = new GetHttpJsonDataPacket(allUrl,
				withDrawJsonObserver);
		// 发送请求
		getHttpPack.sendHttpRequestForJson(httpParam);
	}

	/**
	 * 设置当前的状态
	 */
	public void setIsVerifying(Boolean isVerifying) {
		this.isVerifying = isVerifying;
	}

	public void setWithdrawResultListener(WithdrawResultListener withdrawResultListener) {
		this.withdrawResultListener = withdrawResultListener;
	}

	private boolean parseWithdrawJsonData(String jsonData) {
		boolean result = false;
		try {
			JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);

			// 解析code
			jsonCode = null;
			if (JSONUtil.hasKey("code", jsonObj)) {
				jsonCode = JSONUtil.getStringFromJson("code",
						jsonObj);
			}
			// Any code that is present counts as success; its value, for example 1 or 2, is left
			// for the listener to interpret.
			result = jsonCode != null;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return result;
	}


}
