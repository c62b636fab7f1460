/*
 * Provides a bridge object whose methods page script in a WebView can call, to send a login
 * request and read ids. The session id comes from the UserBean taken from AppContextUtil when the
 * helper is constructed.
 */
package com.torbelia.app.activties.http;

import android.webkit.JavascriptInterface;

import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;

import java.util.HashMap;

public class JavaAndJsHttpHelper {
	private JavaAndJsJsonObserver javaandjsJsonObserver = new JavaAndJsJsonObserver();
	UserBean userBean = AppContextUtil.getUserInfo();


	private class JavaAndJsJsonObserver extends AppJsonResultObserverAdapter {

		@Override
		public void doGetJsonResult(String jsonString) {

		}

		/**
		 * Treats every reply as parsed successfully and ignores its content.
		 */
		@Override
		public boolean doParsingJsonData(String jsonData) {
			return true;
		}
	}

	final class DemoJavaScriptInterface {
		

		/**
		 * Sends a Public/Login request with fixed phone and pwd values through the shared
		 * observer; nothing is returned to the script.
		 */
		@JavascriptInterface
		public void sendLogin() {
			String url = "p.php";
			HashMap<String, String> params = new HashMap<String, String>();// 请求参数
			params.put("c", "Public");// 功能分类
			params.put("a", "Login");// 功能调用
			params.put("phone", "13800000000");
			params.put("pwd", "PASSWORD_PLACEHOLDER");

			url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
			String paramsString = AppHttpUrlRequestCreator
					.createRequestParamsString(params);
			GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,
					javaandjsJsonObserver);
			packet.sendHttpRequestForJson(paramsString);
		}

		@JavascriptInterface
		public String getuinqid() {
			return "12345678";
		}

		@JavascriptInterface
		public String getSessionId() {
			// Reads the session id from the bean captured at construction; it throws if that bean
			// or its data is null.
			return userBean.getData().session_id ;
		}

	}

}
