/*
 * Fetches, commits and reports the user's attribute preferences through the server's p.php
 * endpoint, using one process-wide instance returned by get(). startPropertyActivity sends a
 * GetNMas request. Its reply becomes PerferenceItemBean entries by matching each returned tag
 * against the mapping table in the local database, and MyPreferenceActivity is then started from
 * the stored start activity. commitPerference replaces the stored item list and notifies listeners
 * before sending a DoNMas request; that reply triggers alertCommitSuccess, which hands every
 * stored item to every listener. setStartActivity must be called before any request, because login
 * redirects and the activity launch both go through that activity.
 */
package com.torbelia.app.activties.http;

import android.content.Intent;
import android.util.Log;

import com.go.core.threads.UiThreadRunnableThrower;
import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONException;
import com.go.core.utils.json.me.JSONObjectDef;
import com.go.core.utils.json.me.impl.JSONArray;
import com.go.core.utils.json.me.impl.JSONObject;
import com.torbelia.app.activties.MyPreferenceActivity;
import com.torbelia.app.activties.XMBActivity;
import com.torbelia.app.activties.listeners.PerferenceAddedListener;
import com.torbelia.app.bean.MappingBean;
import com.torbelia.app.bean.PerferenceItemBean;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.database.AppDatabaseManager;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class PropertyHttpHelper  {
	
	private static final String TAG = "PropertyHttpHelper";
	
	/** 搜索精神标识（1）*/
	private static final String VALUE_SEARCH_SPIRIT_TAG = "A";
	
	/** 要比赛标识（2）*/
	private static final String VALUE_COMPETITION_TAG = "B";
	
	/** 脑理智力标识（3）*/
	private static final String VALUE_MIND_POWER_TAG = "C";
	
	/** 手指敏捷标识（4）*/
	private static final String VALUE_ACUTE_FINGER_TAG = "D";
	
	
	/**
	 * Created lazily by get(); the constructor is private, so there is no other way to build one.
	 */
	private static PropertyHttpHelper instance;
	
	/**
	 * One observer per request kind is reused for every request of that kind; the observers hold
	 * no fields and work on the helper's shared state.
	 */
	private final DoNMasJsonObserver commitNMasJsonObserver = new DoNMasJsonObserver();
	
	private final GetNMasJsonObserver getNMasJsonObserver = new GetNMasJsonObserver();
	
	private final GetPersonalPropertyObserver getPersonalPropertyJsonObserver = new GetPersonalPropertyObserver();
	
	/** 属性偏好添加的监听器 */
	private final HashMap<String, PerferenceAddedListener> perferenceAddedListeners = new HashMap<String, PerferenceAddedListener>();
	
	/**
	 * Shared by the commit path and the GetNMas reply: commitPerference replaces its contents and
	 * parseGetNMasJson rebuilds it. getPerferenceItemBeans returns this same list object, so
	 * callers see and can change these contents.
	 */
	private final List<PerferenceItemBean> perferenceItemBeans = new ArrayList<PerferenceItemBean>();
	
	/**
	 * Code string from the most recent reply parsed by any of the three observers; each parse
	 * resets it to null first.
	 */
	private String jsonCode;
	
	/**
	 * Activity used to launch MyPreferenceActivity and to go back to login; set it with
	 * setStartActivity before sending any request.
	 */
	private XMBActivity fromActivity;

	/**
	 * All four scores start at 0.5 until a UserAttr reply overwrites them in
	 * parseGetPersonalPropertyJson.
	 */
	private float valueAcuteFinger = 0.5f;

	private float valueCompetition = 0.5f;

	private float valueMindPower = 0.5f;

	private float valueSearchSpirit = 0.5f;
	
	public static synchronized PropertyHttpHelper get() {
		if (instance == null) {
			instance = new PropertyHttpHelper();
		}
		return instance;
	}
	
	private PropertyHttpHelper() {
		
	}
	
	/**
	 * Listeners are keyed by name, so adding a second listener under the same name replaces the
	 * first instead of notifying both.
	 */
	public void addPerferenceAddedListener(String name, PerferenceAddedListener perferenceAddedListener) {
		perferenceAddedListeners.put(name, perferenceAddedListener);
	}
	
	/**
	 * 提交完成属性偏好
	 */
	public void alertCommitSuccess() {
		//通知监听器属性偏好增加成功了
		if (perferenceAddedListeners.size() > 0) {
			// Every listener receives every stored item, so two listeners and three items give six
			// onPerferenceAdded calls. The items are those left by the last commitPerference or
			// GetNMas reply.
			Collection<PerferenceAddedListener> addEelemetListeners = perferenceAddedListeners.values();
			for (PerferenceAddedListener listener : addEelemetListeners) {
				for (PerferenceItemBean item :  perferenceItemBeans) {
					listener.onPerferenceAdded(item);
				}
			}
		}
	}
	
	/**
	 * 处理属性偏好
	 * @param perferenceItems
	 */
	public void commitPerference(List<PerferenceItemBean> perferenceItems) {
		// 处理提交数据
		List<String> dataList = new ArrayList<String>();
		// Only each item's tag goes to the server; names and icons stay local.
		for (PerferenceItemBean b : perferenceItems) {
			dataList.add(b.getTag());
		}
		
		//在提交数据之前先通知监听器
		if (perferenceAddedListeners.size() > 0) {
			// onBeforePerferenceAdded fires before the stored list changes and before the request
			// is sent, so listeners can still read the previous items.
			Collection<PerferenceAddedListener> addEelemetListeners = perferenceAddedListeners.values();
			for (PerferenceAddedListener listener : addEelemetListeners) {
				listener.onBeforePerferenceAdded();
			}
		}
		
		// The stored list is replaced rather than merged, so alertCommitSuccess later reports
		// exactly the items of this commit.
		perferenceItemBeans.clear();
		for (PerferenceItemBean bean : perferenceItems) {
			perferenceItemBeans.add(bean);
		}
		
		sendCommitNMasHttpPacket(dataList);
	}
	
	/** 获取属性偏好列表 */
	public List<PerferenceItemBean> getPerferenceItemBeans() {
		return perferenceItemBeans;
	}
	
	public XMBActivity getStartActivity() {
		return fromActivity;
	}
	
	public void setStartActivity(XMBActivity startActivity) {
		this.fromActivity = startActivity;
	}
	
	/**
	 * 启动属性偏好界面
	 */
	public void startPropertyActivity() {
		// The screen is not opened here; it starts only after getNMasJsonObserver has handled the
		// GetNMas reply.
		sendGetNMasHttpPacket();
	}
	
	private void createPerferenceItemFormKey(String key, List<MappingBean.Data.Mapping> mappings) {
		PerferenceItemBean propertyBean = new PerferenceItemBean();
		MappingBean.Data.Mapping item = null;
		// A linear search keeps the first mapping whose tag equals key. A key with no mapping adds
		// nothing, so the stored list can be shorter than the server's array.
		for (int j=0; j< mappings.size(); j++) {
			MappingBean.Data.Mapping mapping = mappings.get(j);
			
			// 获取数据
			if (key.equals(mapping.tag)) {
				item = mapping;
				break;
			}
		}
		
		if (item != null) {
			propertyBean.setName(item.mapName);
			propertyBean.setIcon(item.mapIcon);
			propertyBean.setTag(key);
			getPerferenceItemBeans().add(propertyBean);
		}
	}
	
	private void doStartPropertyActivity() {
		// fromActivity serves as both the Context and the launcher, so setStartActivity must have
		// been called first.
		Intent intent = new Intent(fromActivity, MyPreferenceActivity.class);
		fromActivity.startActivity(intent);
	}
	
	private boolean parseDoNMasJson(String jsonData) {
		Boolean result = false;
		try {
			JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			
			//解析code
			jsonCode = null;
			// If the reply has no code, jsonCode stays null and the equals call below throws; the
			// catch then returns false.
			if (JSONUtil.hasKey("code", jsonObj)) {
				jsonCode = JSONUtil.getStringFromJson("code", jsonObj);
			}
			
			if (jsonCode.equals("1")) {
				result = true;
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return result;
	}
	
	private boolean parseGetNMasJson(String jsonData) {
		Boolean result = false;
		try {
			JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			
			//解析code
			jsonCode = null;
			if (JSONUtil.hasKey("code", jsonObj)) {
				jsonCode = JSONUtil.getStringFromJson("code", jsonObj);
			}
			
			// A code other than 1 only makes the result false, and the data array is still read. A
			// missing code throws at this point, so the data is skipped.
			if (jsonCode.equals("1")) {
				result = true;
			}
			
			//解析data
			if (JSONUtil.hasKey("data", jsonObj)) {
				JSONArray mapJsonArray = (JSONArray)JSONUtil.
						getArrayFromJsonThenRemove("data", jsonObj);
				if (mapJsonArray != null) {
					// The list is cleared only when a data array is present, so a reply without
					// one leaves the previous items in place.
					perferenceItemBeans.clear();
					
					//从数据库中取出mapping
					MappingBean mappingBean = AppDatabaseManager.get().getMappingTable().getMappingBean();
					// The mappings come from the local database, not from this reply; each server
					// tag is looked up in them.
					List <MappingBean.Data.Mapping> mappings = mappingBean.getData().maps;
					
					int mapSize = mapJsonArray.length();
					String key;
					for (int i=0; i<mapSize; i++) {
						// Each element is cast to String. A non-string element throws and ends the
						// loop, but the items already built stay in the list.
						key = (String)mapJsonArray.get(i);
						createPerferenceItemFormKey(key, mappings);
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return result;
	}
	
	private boolean parseGetPersonalPropertyJson(String jsonData) {
		Boolean result = false;
		try {
			JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			
			//解析code
			jsonCode = null;
			if (JSONUtil.hasKey("code", jsonObj)) {
				jsonCode = JSONUtil.getStringFromJson("code", jsonObj);
			}
			
			if (jsonCode.equals("1")) {
				result = true;
			}
			
			//解析data
			if (JSONUtil.hasKey("data", jsonObj)) {
				JSONObject dataJsonObj = (JSONObject)JSONUtil.
						getObjectFromJsonThenRemove("data", jsonObj);
				
				String valueSearchSpiritStr = dataJsonObj.getString(VALUE_SEARCH_SPIRIT_TAG);
				String valueCompetitionStr = dataJsonObj.getString(VALUE_COMPETITION_TAG);
				String valueMindPowerStr = dataJsonObj.getString(VALUE_MIND_POWER_TAG);
				String valueAcuteFingerStr = dataJsonObj.getString(VALUE_ACUTE_FINGER_TAG);
				
				// 将数据转为浮点类型
				float valueSearchSpirit = Float.parseFloat(valueSearchSpiritStr);
				float valueCompetition = Float.parseFloat(valueCompetitionStr);
				float valueMindPower = Float.parseFloat(valueMindPowerStr);
				float valueAcuteFinger = Float.parseFloat(valueAcuteFingerStr);
				
				// Fields are assigned only after all four strings have parsed; for example, "0.75"
				// becomes 0.75f. If any Float.parseFloat throws, none of the four scores change.
				this.valueSearchSpirit = valueSearchSpirit;
				this.valueCompetition = valueCompetition;
				this.valueMindPower = valueMindPower;
				this.valueAcuteFinger = valueAcuteFinger;
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return result;
	}
	
	private void sendCommitNMasHttpPacket(List<String> dataList) {
		String baseUrl = "p.php";
		
		//先获取User信息
		UserBean userBean = AppContextUtil.getUserInfo();
		// With no logged-in user, no request is sent and fromActivity returns to login.
		if (userBean == null) {
			// 从新回到登陆界面
			fromActivity.backToLoginActivity();
			return;
		}
		
		String sessionId = userBean.getData().session_id;
		//创建URL的GET请求参数
		HashMap<String, String> getParams = new HashMap<String, String>();
		getParams.put("c", "U");
		getParams.put("a", "DoNMas");
		getParams.put("session_id", sessionId);
		
		int i =0;
		for (String data : dataList) {
			// Each tag becomes an indexed parameter in list order; for example, tags x and y give
			// attrs[0]=x and attrs[1]=y.
			getParams.put("attrs[" + String.valueOf(i) + "]", data);
			i++;
		}
		
		// The same parameter map feeds both the URL and the param string passed to
		// sendHttpRequestForJson.
		String allUrl = AppHttpUrlRequestCreator.createGetRequestParams(baseUrl, getParams);
		
		//创建提交的httpParam
		String httpParam = AppHttpUrlRequestCreator.createRequestParamsString(getParams);
		
		//创建URL的请求包
		GetHttpJsonDataPacket getHttpPack =  new GetHttpJsonDataPacket(
				allUrl, commitNMasJsonObserver);
		//发送请求
		getHttpPack.sendHttpRequestForJson(httpParam);
	}
	
	private void sendGetNMasHttpPacket() {
		String baseUrl = "p.php";
		
		//先获取User信息
		UserBean userBean = AppContextUtil.getUserInfo();
		if (userBean == null) {
			// 从新回到登陆界面
			fromActivity.backToLoginActivity();
			return;
		}
		
		String sessionId = userBean.getData().session_id;
		
		//创建URL的GET请求参数
		HashMap<String, String> getParams = new HashMap<String, String>();
		getParams.put("c", "U");
		// Same request shape as the commit, but with action GetNMas and no attribute list.
		getParams.put("a", "GetNMas");
		getParams.put("session_id", sessionId);
		String allUrl = AppHttpUrlRequestCreator.createGetRequestParams(baseUrl, getParams);
		
		//创建提交的httpParam
		String httpParam = AppHttpUrlRequestCreator.createRequestParamsString(getParams);
		
		//创建URL的请求包
		GetHttpJsonDataPacket getHttpPack =  new GetHttpJsonDataPacket(
				allUrl, getNMasJsonObserver);
		//发送请求
		getHttpPack.sendHttpRequestForJson(httpParam);
	}
	
	private void sendGetPersonalPropertyHttpPacket() {
		String baseUrl = "p.php";
		
		//先获取User信息
		UserBean userBean = AppContextUtil.getUserInfo();
		if (userBean == null) {
			// 从新回到登陆界面
			fromActivity.backToLoginActivity();
			return;
		}
		
		String sessionId = userBean.getData().session_id;
		
		//创建URL的GET请求参数
		HashMap<String, String> getParams = new HashMap<String, String>();
		getParams.put("c", "U");
		// Requests the four attribute scores that parseGetPersonalPropertyJson reads under keys A
		// to D.
		getParams.put("a", "UserAttr");
		getParams.put("session_id", sessionId);
		String allUrl = AppHttpUrlRequestCreator.createGetRequestParams(baseUrl, getParams);
		
		//创建提交的httpParam
		String httpParam = AppHttpUrlRequestCreator.createRequestParamsString(getParams);
		
		//创建URL的请求包
		GetHttpJsonDataPacket getHttpPack =  new GetHttpJsonDataPacket(
				allUrl, getPersonalPropertyJsonObserver);
		//发送请求
		getHttpPack.sendHttpRequestForJson(httpParam);
	}
	
	/**
	 * Handles the commit reply: parsing only reports whether code was 1, and the result callback
	 * notifies listeners through alertCommitSuccess.
	 */
	private class DoNMasJsonObserver extends AppJsonResultObserverAdapter {

		@Override
		public boolean doParsingJsonData(String jsonData) {
			boolean result = false;
			if(jsonData == null) {
				Log.i(TAG, "Get a null json data object");
				return false;
			}
			Log.i("beginto parse a Json-String", jsonData);
			try {
				result = parseDoNMasJson(jsonData);
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
			return result;
		}

		@Override
		public void doGetJsonResult(String jsonString) {
			alertCommitSuccess();
		}
	}
	
	/**
	 * Handles the GetNMas reply: a false parse sends the user back to login, and the result
	 * callback opens the preference screen.
	 */
	private class GetNMasJsonObserver extends AppJsonResultObserverAdapter {

		@Override
		public boolean doParsingJsonData(String jsonData) {
			boolean result = false;
			if(jsonData == null) {
				Log.i(TAG, "Get a null json data object");
				return false;
			}
			Log.i("beginto parse a Json-String", jsonData);
			try {
				result = parseGetNMasJson(jsonData);
				if (!result) {
					// The return to login is wrapped in a Runnable and passed to
					// UiThreadRunnableThrower instead of being called directly from the parsing
					// callback.
					UiThreadRunnableThrower.doThrow(new Runnable() {
						
						@Override
						public void run() {
							fromActivity.backToLoginActivity();
						}
					});
				}
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
			return result;
		}

		@Override
		public void doGetJsonResult(String jsonString) {
			doStartPropertyActivity();
		}
	}

	/**
	 * Handles the UserAttr reply: it fills the four scores, then opens the preference screen in
	 * the same way as the GetNMas reply.
	 */
	private class GetPersonalPropertyObserver extends AppJsonResultObserverAdapter {

		@Override
		public boolean doParsingJsonData(String jsonData) {
			boolean result = false;
			if(jsonData == null) {
				Log.i(TAG, "Get a null json data object");
				return false;
			}
			Log.i("beginto parse a Json-String", jsonData);
			try {
				result = parseGetPersonalPropertyJson(jsonData);
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
			return result;
		}

		@Override
		public void doGetJsonResult(String jsonString) {
			doStartPropertyActivity();
		}
	}
}
