/*
 * Handles the avatar flow against the server and the Qiniu upload service through one shared
 * instance. sendGetTokenHttpPacket requests an upload token; its observer parses the reply into
 * qiNiuToken and passes that token to the registered GetQiNiuTokenListener. uploadAvatarBinary
 * then uploads a local file with the stored token and hands Qiniu's JSON reply to the
 * UploadAvatarCompleteListener, so the token request has to finish first.
 * sendAvatarSetHeadHttpPacket sends the chosen avatar name and ignores the reply, and
 * sendAvatarGetExHttpPacket claims a task reward through the shared experience observer.
 */
package com.torbelia.app.tasks.http;

import android.util.Log;

import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONException;
import com.go.core.utils.json.me.JSONObjectDef;
import com.go.core.utils.json.me.impl.JSONObject;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppCommonUtils;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;
import com.torbelia.app.tasks.interfaces.TaskExGetListener;

import java.util.HashMap;

public class AvatarSetHttpHelper {
	private static AvatarSetHttpHelper instance;
	private final AvatarGetTokenJsonObserver jsonGetTokenObserver = new AvatarGetTokenJsonObserver();
	private final AvatarNoHandleJsonObserver jsonNoHandleObserver = new AvatarNoHandleJsonObserver();
	private final UploadManager uploadManager = new UploadManager();
	/**
	 * Written only by parseGetTokenJsonData and read by the upload; it keeps its old value when a
	 * successful reply has no data object.
	 */
	private String qiNiuToken;
	private String jsonCode;
	
	public final static String TAG = "AvatarSetHttpHelper";
	private UploadAvatarCompleteListener uploadAvatarCompleteListener;
	private GetQiNiuTokenListener getQiNiuTokenListener;

	
	/**
	 * Lazily creates the single instance; synchronized so concurrent first calls cannot create
	 * two.
	 */
	public static synchronized AvatarSetHttpHelper get() {
		if (instance == null)
			instance = new AvatarSetHttpHelper();
		return instance;
	}
	
	private AvatarSetHttpHelper() {
		
	}

	public GetQiNiuTokenListener getGetQiNiuTokenListener() {
		return getQiNiuTokenListener;
	}

	public UploadAvatarCompleteListener getUploadAvatarCompleteListener() {
		return uploadAvatarCompleteListener;
	}

	/**
	 * Returns true only when code is "1"; a missing code leaves jsonCode null, which also fails
	 * the check. With code "1" the result is true even when data or uptoken is absent, and any
	 * exception from parsing is logged and gives false.
	 */
	public boolean parseGetTokenJsonData(String jsonData) {
		boolean flag = false;
		try {
			 JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			// Cleared first so a code from an earlier reply cannot pass this check.
			jsonCode = null;
			if (JSONUtil.hasKey("code", jsonObj)) {
				jsonCode = JSONUtil.getStringFromJson("code", jsonObj);
			}
			if (!"1".equals(jsonCode)) {
				return flag;
			}
			if (JSONUtil.hasKey("data", jsonObj)) {
					JSONObject dataJsonObj = (JSONObject) JSONUtil
							.getObjectFromJsonThenRemove("data", jsonObj);
					if (dataJsonObj != null) {
						qiNiuToken = JSONUtil.getStringFromJson("uptoken",
								dataJsonObj);
					}
				}
			flag = true;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		return flag;
	}
	
	/**
	 * Always accepts the reply, so the set-head request never inspects what the server returned.
	 */
	public boolean parseNoHandleJsonData(String jsonData) {
		return true;

	}
	
	public void sendAvatarGetExHttpPacket(String act , TaskExGetListener taskExGetListener) {

		String url = "p.php";

		UserBean userBean = AppContextUtil.getUserInfo();
		// Without stored user info no request is sent and the listener is never called.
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
			// The reward reply is parsed and reported by GetExperienceHttpHelper's observer, which
			// notifies the listener and then requests fresh user data.
			GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,GetExperienceHttpHelper.get().createExJsonObserver(taskExGetListener));
			packet.sendHttpRequestForJson(paramsString);
		}

	}
	
	public void sendAvatarSetHeadHttpPacket(String avatarName) {

		String url = "p.php";

		UserBean userBean = AppContextUtil.getUserInfo();
		if (userBean != null) {
			String userSessionId = userBean.getData().session_id;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("c", "U");
			params.put("a", "SetHead");
			params.put("head", avatarName);
			params.put("session_id", userSessionId);
			url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
			String paramsString = AppHttpUrlRequestCreator
					.createRequestParamsString(params);
			GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,jsonNoHandleObserver);
			packet.sendHttpRequestForJson(paramsString);
		}

	}

	/**
	 * Sent without a session id, unlike the other requests here.
	 */
	public void sendGetTokenHttpPacket() {

		String url = "p.php";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "Public");
		params.put("a", "GetTokenJson");
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		String paramsString = AppHttpUrlRequestCreator
				.createRequestParamsString(params);
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,jsonGetTokenObserver);
		packet.sendHttpRequestForJson(paramsString);
	}
	
	private class AvatarGetTokenJsonObserver extends AppJsonResultObserverAdapter {
		@Override
		public void doGetJsonResult(String jsonData) {
			// Passes whatever token the last parse stored, and does nothing when no listener is
			// registered.
			if (getQiNiuTokenListener != null)
				getQiNiuTokenListener.onGetQiNiuToken(qiNiuToken);
			
		}

		@Override
		public boolean doParsingJsonData(String jsonData) {
			if (jsonData == null) {
				Log.i(TAG, "Get a null json data object");
				return false;
			} else {
				// the response carries the upload token, so it is not logged
				Log.i(TAG, "beginto parse a Json-String");
				boolean parseSuccess = false;
				try {
					parseSuccess = parseGetTokenJsonData(jsonData);
				} catch (JSONException e) {
					Log.e(TAG, e.toString());
					return false;
				}
				return parseSuccess;
			}
			
		}

	}
	
	private class AvatarNoHandleJsonObserver extends AppJsonResultObserverAdapter {
		@Override
		public void doGetJsonResult(String jsonData) {	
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
					parseSuccess = parseNoHandleJsonData(jsonData);
				} catch (JSONException e) {
					Log.e(TAG, e.toString());
					return false;
				}
				return parseSuccess;
			}
			
		}

	}
	
	public void setGetQiNiuTokenListener(GetQiNiuTokenListener getQiNiuTokenListener) {
		this.getQiNiuTokenListener = getQiNiuTokenListener;
	}
	
	public void setUploadAvatarCompleteListener(UploadAvatarCompleteListener uploadAvatarCompleteListener) {
		this.uploadAvatarCompleteListener = uploadAvatarCompleteListener;
	}

	public void uploadAvatarBinary(final String filePath) {
		final String key = null;

		// The upload is handed to AppCommonUtils.runAsyncTask; an exception thrown while starting
		// the put is only logged and the listener is not called.
		AppCommonUtils.runAsyncTask(new Runnable() {
			@Override
			public void run() {
				try {
					uploadManager.put(filePath, key, qiNiuToken,
							new UpCompletionHandler() {

								@Override
								public void complete(String k,
										ResponseInfo info,
										org.json.JSONObject jsonObj) {
									// The listener field is read when the upload completes, so a
									// listener set after the upload started still receives Qiniu's
									// response.
									if (uploadAvatarCompleteListener != null) {
										uploadAvatarCompleteListener
												.onUploadAvatarComplete(jsonObj);
									}
								}
							}, null);

				} catch (Exception e) {
					Log.e("Http error", e.toString());
				}
			}

		});
	}


	/**
	 * Receives the JSON object Qiniu returns when an upload completes.
	 */
	public interface UploadAvatarCompleteListener {
		public void onUploadAvatarComplete(org.json.JSONObject jsonObj);
	}


	/**
	 * Receives the token after a token request has been parsed.
	 */
	public interface GetQiNiuTokenListener {
		public void onGetQiNiuToken(String token);
	}
}
