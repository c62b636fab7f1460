/*
 * Asks the server's p.php endpoint, under the Public controller, for the latest version with its
 * message and for the path of the latest package, using one process-wide instance. Each send
 * method stores the caller's listener, builds a GET request and hands it to a shared observer. The
 * observer parses the reply into this helper's fields and then passes them to the listener stored
 * at that moment. Because each listener is a single slot, a second call of the same kind before
 * the first reply arrives replaces the listener that the first reply reaches.
 */
package com.torbelia.app.activties.http;

import android.util.Log;

import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONObjectDef;
import com.go.core.utils.json.me.impl.JSONObject;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;

import java.util.Enumeration;
import java.util.HashMap;

public class VersionHttpHelper {

	private static VersionHttpHelper instance = null;
	
	private static final String TAG = VersionHttpHelper.class.getName();
	private String apkFilePath;
	/**
	 * Starts empty, so onGetVersion receives an empty message when the reply has no key containing
	 * content.
	 */
	private String contentMsg = "";
	private ApkFilePathGetListener apkFileGetListener; 

	private VersionGetListener versionGetListener;

	private final ApkFilePathJsonListener apkFilePathListener = new ApkFilePathJsonListener();

	private String jsonCode;

	private String version;

	private final VersionJsonObserver versionJsonObserver = new VersionJsonObserver();

	public static synchronized VersionHttpHelper get() {
		if (instance == null) {
			instance = new VersionHttpHelper();
		}
		return instance;
	}
	
	class ApkFilePathJsonListener extends AppJsonResultObserverAdapter {

		@Override
		public boolean doParsingJsonData(String jsonData) {
			return parseApkFilePathJsonData(jsonData);
		}

		@Override
		public void doGetJsonResult(String jsonString) {
			// With a null listener the reply is still parsed, but nobody is told.
			if (apkFileGetListener != null) {
				apkFileGetListener.onGetApkFilePath(apkFilePath);
			}
		}
	}
	
	class VersionJsonObserver extends AppJsonResultObserverAdapter {
		
		@Override
		public boolean doParsingJsonData(String jsonData) {
			return parseVersionJsonData(jsonData);
		}

		@Override
		public void doGetJsonResult(String jsonString) {
			if (versionGetListener != null) {
				versionGetListener.onGetVersion(version, contentMsg);
			}
		}
	}
	
	public interface ApkFilePathGetListener {
		void onGetApkFilePath(String apkFilePath);
	}
	
	public interface VersionGetListener {
		void onGetVersion(String version, String content);
	}

	private VersionHttpHelper() {

	}

	/**
	 * 发送GET请求到URL获取apk文件文件名
	 * */
	public void sendGetApkFilePathHttpPacket(ApkFilePathGetListener listener) {
		// Replaces any earlier listener; the reply goes to whichever listener is stored when it
		// arrives.
		apkFileGetListener = listener;
		String baseUrl = "p.php";

		// 创建URL的GET请求参数
		HashMap<String, String> getParams = new HashMap<String, String>();
		getParams.put("c", "Public");
		getParams.put("a", "LatestVersion");

		String allUrl = AppHttpUrlRequestCreator.createGetRequestParams(baseUrl,
				getParams);

		// 创建提交的httpParam
		String httpParam = AppHttpUrlRequestCreator.createRequestParamsString(getParams);

		// 创建URL的请求包
		GetHttpJsonDataPacket getHttpPack = new GetHttpJsonDataPacket(allUrl,
				apkFilePathListener);
		
		// 发送请求
		getHttpPack.sendHttpRequestForJson(httpParam);
	}
	
	/**
	 * 发送GET请求到URL获取最新的版本名以及提示信息
	 * */
	public void sendGetVersionHttpPacket(VersionGetListener listener) {
		versionGetListener = listener;
		String baseUrl = "p.php";

		// 创建URL的GET请求参数
		HashMap<String, String> getParams = new HashMap<String, String>();
		getParams.put("c", "Public");
		getParams.put("a", "Version");

		String allUrl = AppHttpUrlRequestCreator.createGetRequestParams(baseUrl,
				getParams);

		// 创建提交的httpParam
		String httpParam = AppHttpUrlRequestCreator.createRequestParamsString(getParams);

		// 创建URL的请求包
		GetHttpJsonDataPacket getHttpPack = new GetHttpJsonDataPacket(allUrl,
				versionJsonObserver);
		
		// 发送请求
		getHttpPack.sendHttpRequestForJson(httpParam);
	}

	private boolean parseApkFilePathJsonData(String jsonData) {
		boolean result = false;
		try {
			JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);

			// 解析code
			if (JSONUtil.hasKey("code", jsonObj)) {
				jsonCode = JSONUtil.getStringFromJson("code",
						jsonObj);
			}

			// A missing or non-1 code makes the result false and leaves apkFilePath unchanged.
			if (jsonCode == null || !jsonCode.equals("1")) {
				return result;
			}
			
			if (JSONUtil.hasKey("data", jsonObj)) {
				JSONObject dataJsonObject = (JSONObject) JSONUtil.getObjectFromJsonThenRemove("data", jsonObj);
				String dataUrl = JSONUtil.getStringFromJson("url", 
						dataJsonObject);
				String[] pathStringArray = dataUrl.split("/");
				apkFilePath = pathStringArray[3];
			}
			// Success is reported even when the reply has no data object.
			result = true;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return result;
	}
	
	private boolean parseVersionJsonData(String jsonData) {
		boolean result = true;
		try {
			JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);

			// 解析code
			if (JSONUtil.hasKey("code", jsonObj)) {
				jsonCode = JSONUtil.getStringFromJson("code",
						jsonObj);
			}

			if (jsonCode == null || !jsonCode.equals("1")) {
				return false;
			}
			
			if (JSONUtil.hasKey("data", jsonObj)) {
				JSONObject dataJsonObj = (JSONObject) JSONUtil.getObjectFromJsonThenRemove("data",
					jsonObj);
				if (dataJsonObj != null) {
					Enumeration<String> recordsKeys = dataJsonObj.keys();
					// An empty data object counts as success and leaves version and contentMsg as
					// they were.
					if (!recordsKeys.hasMoreElements()) {
						return true;
					}
					
					while (recordsKeys.hasMoreElements()) {
						String key = recordsKeys.nextElement();
						// Keys are matched by substring, so any key containing content or version
						// fills the matching field; when several keys match, the last one
						// enumerated wins.
						if (key.contains("content")) {
							contentMsg = JSONUtil.getStringFromJsonThenRemove(key, dataJsonObj);
							
						}
						if (key.contains("version")) {
							version = JSONUtil.getStringFromJsonThenRemove(key, dataJsonObj);
							
						}
					}
				}
			}
			result = true;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return result;
	}
}
