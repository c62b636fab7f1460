/*
 * Runs a level-up as a chain of three GET requests to p.php, each handled by its own observer. A
 * click on the listener from getOnLevelUpClickListener sends LevelUp. Its observer's parse step
 * accepts only code "1", and its result callback requests LevelCoefficient, whose result callback
 * in turn requests GetUserData. The last result callback puts the stored password back on the
 * refreshed user, writes that user to the database and AppContextUtil, and calls onLevelUpDone.
 * The userBean and password fields carry data from the GetUserData request to its callback, and
 * the coefficient response is parsed into one shared bean.
 */
package com.torbelia.app.activties.http;

import android.util.Log;
import android.view.View;

import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONObjectDef;
import com.go.core.utils.json.me.impl.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbelia.app.activties.LoginActivity;
import com.torbelia.app.bean.LevelCoefficientBean;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.database.AppDatabaseManager;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;

import java.lang.reflect.Type;
import java.util.HashMap;

public class LevelUpHttpHelper {

	private static LevelUpHttpHelper instance;

	/**
	 * Lazily creates the single instance, and is synchronized so two threads calling at the same
	 * time cannot each create one. Every caller gets the same object, so a listener set by one
	 * caller replaces any listener set earlier.
	 */
	public static synchronized LevelUpHttpHelper get() {
		if (instance == null) {
			instance = new LevelUpHttpHelper();
		}

		return instance;
	}

	public interface LevelUpCompleteListener {
		public void onLevelUpDone();
	}

	private static final String TAG = LevelUpHttpHelper.class.getName();

	/**
	 * Loaded from AppContextUtil when GetUserData is sent, then replaced by the parsed response if
	 * that response has data, and read again in GetUserDataJsonObserver.doGetJsonResult.
	 */
	private UserBean userBean;
	/**
	 * Password of the stored user, kept so it can be copied onto the freshly parsed user before
	 * that user is saved.
	 */
	private String password;
	private String levelUpCode;

	/**
	 * Also acts as a gate for sendGetUserDataHttpPacket: while this is null that method sends
	 * nothing, so the chain stops after the coefficient step.
	 */
	private LevelUpCompleteListener myLevelUpCompleteListener;

	private final GetUserDataJsonObserver getUserDataJsonObserver = new GetUserDataJsonObserver();

	/**
	 * Final and filled in place by parseLevelCoefficientJsonData, so a reference taken from
	 * getGlobalLevelCoefficientBean sees every later response.
	 */
	private final LevelCoefficientBean globalLevelCoefficientBean = new LevelCoefficientBean();

	private final Gson gson = new Gson();

	private final LevelCoefficientJsonObserver levelCoefficientJsonObserver = new LevelCoefficientJsonObserver();

	private final LevelUpJsonObserver levelUpJsonObserver = new LevelUpJsonObserver();

	private LevelUpHttpHelper() {
	}

	public LevelCoefficientBean getGlobalLevelCoefficientBean() {
		return globalLevelCoefficientBean;
	}

	public LevelUpCompleteListener getMyLevelUpCompleteListener() {
		return myLevelUpCompleteListener;
	}

	public View.OnClickListener getOnLevelUpClickListener() {
		return onLevelUpClickListener;
	}

	public boolean parseGetUserDataJsonData(final String jsonData) {
		boolean flag = false;

		try {
			Type type = new TypeToken<UserBean>() {
			}.getType();
			// Replaces the userBean field only when the response carries a data object.
			final UserBean parsedUserBean = gson.fromJson(jsonData, type);
			if (parsedUserBean != null && parsedUserBean.getData() != null) {
				userBean = parsedUserBean;
				flag = true;
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		// False after a parse exception or a response without data; in both cases userBean keeps
		// the value loaded in sendGetUserDataHttpPacket.
		return flag;
	}

	public boolean parseLevelCoefficientJsonData(final String jsonData) {

		boolean flag = false;

		try {
			final JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);

			// Cleared first so that a "1" left over from an earlier response cannot let this
			// response pass.
			globalLevelCoefficientBean.setCode(null);
			if (JSONUtil.hasKey("code", jsonObj)) {
				globalLevelCoefficientBean.setCode(JSONUtil.getStringFromJson(
						"code", jsonObj));
			}

			// A response without "code" leaves the code null, and the check below fails.
			if (!globalLevelCoefficientBean.getCode().equalsIgnoreCase("1")) {
				return flag;
			}

			// msg and exp are written only when their keys are present, so an absent key keeps the
			// value from an earlier response.
			if (JSONUtil.hasKey("msg", jsonObj)) {
				globalLevelCoefficientBean.setMsg(JSONUtil.getStringFromJson(
						"msg", jsonObj));
			}

			if (JSONUtil.hasKey("data", jsonObj)) {

				final JSONObject dataJsonObj = (JSONObject) JSONUtil
						.getObjectFromJsonThenRemove("data", jsonObj);

				if (JSONUtil.hasKey("exp", dataJsonObj)) {
					globalLevelCoefficientBean.setExp(JSONUtil
							.getStringFromJson("exp", dataJsonObj));
				}
				final String version = dataJsonObj.getString("version");

				globalLevelCoefficientBean.getData().version = version;

				final JSONObject coefficientObj = (JSONObject) JSONUtil
						.getObjectFromJsonThenRemove("coefficient", dataJsonObj);

			}
			flag = true;

		} catch (Exception e) {
			Log.e(LoginActivity.TAG, e.toString());
		}

		return flag;
	}

	public boolean parseLevelUpJsonData(final String jsonData) {
		boolean flag = false;

		try {

			final JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);

			// Reset before parsing so that a failed or code-less response never reuses the
			// previous code. Only exactly "1" returns true, while "0" or a missing code returns
			// false.
			levelUpCode = null;
			if (JSONUtil.hasKey("code", jsonObj)) {
				levelUpCode = JSONUtil.getStringFromJson("code", jsonObj);
			}

			if (levelUpCode != null && levelUpCode.equals("1")) {
				flag = true;
			}

		} catch (Exception e) {
			Log.e(LoginActivity.TAG, e.toString());
		}

		return flag;
	}

	public void sendGetUserDataHttpPacket() {

		if (myLevelUpCompleteListener != null) {

			final String baseUrl = "p.php";

			// The user comes from AppContextUtil, not the database, and nothing is sent when no
			// user is set.
			userBean = AppContextUtil.getUserInfo();

			if (userBean != null) {

				// Saved here because parsing the response replaces userBean.
				password = userBean.getData().password;

				final String userSessionId = userBean.getData().session_id;

				final HashMap<String, String> requestParams = new HashMap<String, String>();
				requestParams.put("c", "U");
				requestParams.put("a", "GetUserData");
				requestParams.put("session_id", userSessionId);

				final String url = AppHttpUrlRequestCreator
						.createGetRequestParams(baseUrl, requestParams);
				final String params = AppHttpUrlRequestCreator
						.createRequestParamsString(requestParams);

				final GetHttpJsonDataPacket dataPacket = new GetHttpJsonDataPacket(
						url, getUserDataJsonObserver);
				dataPacket.sendHttpRequestForJson(params);
			}
		}
	}

	public void sendLevelCoefficientHttpPacket() {

		final UserBean userBean = AppContextUtil.getUserInfo();

		if (userBean != null) {

			final HashMap<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("c", "Static");
			requestParams.put("a", "LevelCoefficient");
			requestParams.put("session_id", userBean.getData().session_id);

			final String url = AppHttpUrlRequestCreator
					.createGetRequestParams("p.php", requestParams);
			final String params = AppHttpUrlRequestCreator
					.createRequestParamsString(requestParams);

			final GetHttpJsonDataPacket dataPacket = new GetHttpJsonDataPacket(
					url, levelCoefficientJsonObserver);
			dataPacket.sendHttpRequestForJson(params);
		}
	}

	public void setMyLevelUpCompleteListener(LevelUpCompleteListener listener) {
		this.myLevelUpCompleteListener = listener;
	}

	public void setOnLevelUpClickListener(View.OnClickListener listener) {
		onLevelUpClickListener = listener;
	}

	protected void sendLevelUpHttpPacket() {

		String baseUrl = "p.php";

		// Unlike the other two requests, this one takes the user from the database's default user
		// row.
		UserBean userBean = AppDatabaseManager.get().getUserTable()
				.getDefaultUserInfo();

		if (userBean != null) {

			HashMap<String, String> requestParams = new HashMap<String, String>();
			requestParams.put("c", "U");
			requestParams.put("a", "LevelUp");
			requestParams.put("session_id", userBean.getData().session_id);

			String url = AppHttpUrlRequestCreator.createGetRequestParams(
					baseUrl, requestParams);
			String params = AppHttpUrlRequestCreator
					.createRequestParamsString(requestParams);

			GetHttpJsonDataPacket dataPacket = new GetHttpJsonDataPacket(url,
					levelUpJsonObserver);
			dataPacket.sendHttpRequestForJson(params);
		}
	}

	class GetUserDataJsonObserver extends AppJsonResultObserverAdapter {

		@Override
		public boolean doParsingJsonData(String jsonData) {
			return parseGetUserDataJsonData(jsonData);
		}

		@Override
		public void doGetJsonResult(String jsonData) {
			// Puts the saved password back on the parsed user before that user is stored in the
			// database and in AppContextUtil.
			userBean.getData().password = password;
			AppDatabaseManager.get().getUserTable()
					.restoreCurrentUserInfo(userBean);
			AppContextUtil.setUserInfo(userBean);

			if (myLevelUpCompleteListener != null) {
				myLevelUpCompleteListener.onLevelUpDone();
			}

		}

	}

	class LevelCoefficientJsonObserver extends AppJsonResultObserverAdapter {

		@Override
		public boolean doParsingJsonData(String jsonData) {
			return parseLevelCoefficientJsonData(jsonData);
		}

		@Override
		public void doGetJsonResult(String jsonData) {
			// Next link of the chain, which sends only if a completion listener is set.
			sendGetUserDataHttpPacket();
		}

	}

	class LevelUpJsonObserver extends AppJsonResultObserverAdapter {

		@Override
		public boolean doParsingJsonData(String jsonData) {

			return parseLevelUpJsonData(jsonData);

		}

		@Override
		public void doGetJsonResult(String jsonData) {
			// Continues the chain with the coefficient request.
			sendLevelCoefficientHttpPacket();
		}

	}

	/**
	 * Field initialisers run before the constructor body, so this listener is already set when the
	 * instance is built, even though it is declared last; setOnLevelUpClickListener can replace
	 * it.
	 */
	private View.OnClickListener onLevelUpClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			sendLevelUpHttpPacket();
		}
	};

}
