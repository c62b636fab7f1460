/*
 * Runs the last step of role creation. It first loads the reward activity list, either from a
 * daily cache or from the server, and then wires up an invitation-code button and a finish button.
 * Entering a code sends an ActivateUser request; a success reply marks the stored user as
 * activated, shows a reward dialog and requests CompleteGuid, while the finish button requests
 * CompleteGuidEX. Each guide reply opens XMBActivity and finishes this screen. Network replies
 * arrive through inner observer classes: doParsingJsonData fills this activity's fields,
 * doGetJsonResult continues the flow, and UI work is posted through UiThreadRunnableThrower.
 */
package com.torbelia.app.activties;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.go.core.threads.UiThreadRunnableThrower;
import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONException;
import com.go.core.utils.json.me.JSONObjectDef;
import com.go.core.utils.json.me.impl.JSONArray;
import com.go.core.utils.json.me.impl.JSONObject;
import com.torbelia.app.R;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.bean.MappingBean;
import com.torbelia.app.bean.PerferenceItemBean;
import com.torbelia.app.bean.RewardActBean;
import com.torbelia.app.bean.RewardActListBean;
import com.torbelia.app.bean.RewardActQuestionBean;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppCommonActivityUtils;
import com.torbelia.app.commons.AppCommonUtils;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.database.AppDatabaseManager;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;
import com.torbelia.app.view.PopupDefinedDialog;
import com.torbelia.app.view.panel.PopupPanel;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

public class RoleCreateFinishActivity extends CommonActivity {
	private EditText etRegisterKey;
	private TextView tvActive;
	private TextView tvFinishOk;

	/**
	 * Filled through setCode by parseMsgJSONDataMain; the reward-list reply branches on this
	 * value.
	 */
	private String code;
	/**
	 * Set from the msg key of a code "1" reward-list reply.
	 */
	private String msg;
	/**
	 * Raw text from the key field, replaced in place by its UTF-8 URL-encoded form just before it
	 * is sent.
	 */
	private String activeKey;
	private String phoneNumber;
	/**
	 * Shared by parseActiveKeyString, parseActiveKeyChessString and parseGetNMasJson. When a reply
	 * has no code key, the value left by an earlier reply is kept; before any reply it is null.
	 */
	private String jsonCode;

	ArrayList<HashMap<String, Object>> lstImageItemadded;
	List<MappingBean.Data.Mapping> maps;
	List<String> tagsList = new ArrayList<String>();
	/**
	 * Preferences file nextGetActTime, holding one key per phone (nextTime + phone) with the epoch
	 * millis before which the cached reward list is reused.
	 */
	private SharedPreferences preferencesTwo;
	private SharedPreferences.Editor editorTwo;

	private RelativeLayout rlFinish;

	public String getCode() {
		return code;
	}

	public String getMsg() {
		return msg;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Returns true only when the reply's code is the string "1". A missing code leaves the local
	 * value empty, so the result is false, and any parse exception is logged and also yields
	 * false.
	 */
	private boolean parseSetJSONData(String jsonData) {
		Boolean flag = false;
		try {
			String jsonCode = "";
			JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			if (JSONUtil.hasKey("code", jsonObj)) {
				jsonCode = JSONUtil.getStringFromJson("code", jsonObj);
			}
			if (jsonCode.equals("1")) {
				flag = true;
			}
		} catch (Exception e) {
			Log.e(OneGuideAnswer.class.getName(), e.getMessage());
		}
		return flag;

	}

	/**
	 * Server msg from the latest activation reply, stored for both success and failure.
	 */
	private String activeMsg;
	/**
	 * Latest dialog opened by messageFinish or by the success branch of parseActiveKeyChessString,
	 * kept so onDestroy and SetGuideGetJsonObserver can dismiss it.
	 */
	private PopupDefinedDialog panelMsg;
	
	/**
	 * Parsing hook for both activation observers; it returns true for any input, so all real
	 * parsing happens later in doGetJsonResult.
	 */
	private boolean parseActiveKeyJson(String jsonData) {
		return true;
	}

	/**
	 * Handles an ActivateUser reply for GetActiveKeyJsonObserver. msg is kept in both cases, and
	 * only code "1" marks the held userBean as activated and saves it through AppContextUtil; the
	 * observer then reads that flag to choose the guide request.
	 */
	private void parseActiveKeyString(String jsonData) {
		try {
			JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			if (JSONUtil.hasKey("code", jsonObj)) {
				jsonCode = JSONUtil.getStringFromJson("code", jsonObj);
			}
			if (!jsonCode.equals("1")) {
				activeMsg = JSONUtil.getStringFromJson("msg", jsonObj);
			} else {
				activeMsg = JSONUtil.getStringFromJson("msg", jsonObj);
				userBean.getData().activate = "1";
				AppContextUtil.setUserInfo(userBean);
			}
		} catch (Exception e) {
			Log.e("错误信息", e.getMessage());
		}
	}

	/**
	 * Handles the activate button's reply on the UI thread. Any code other than "1" shows a
	 * two-second error message. Code "1" opens the reward dialog, whose content callback starts
	 * CompleteGuid, and stores activate = "1" on the user, which SetGuideGetJsonObserver reads to
	 * choose the balance it sets.
	 */
	private void parseActiveKeyChessString(String jsonData) {
		try {
			JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			if (JSONUtil.hasKey("code", jsonObj)) {
				jsonCode = JSONUtil.getStringFromJson("code", jsonObj);
			}
			if (!jsonCode.equals("1")) {
				activeMsg = JSONUtil.getStringFromJson("msg", jsonObj);
				UiThreadRunnableThrower.doThrow(new Runnable() {
					
					@Override
					public void run() {
						messageFinish(320, 40,"邀请码不正确或者已使用。");
					}
				});
			} else {
				activeMsg = JSONUtil.getStringFromJson("msg", jsonObj);
				UiThreadRunnableThrower.doThrow(new Runnable() {
					
					@Override
					public void run() {
						// Assigned to the field rather than a local so that onDestroy and the
						// CompleteGuid observer can close it; it has no timer of its own.
						panelMsg = new PopupDefinedDialog(RoleCreateFinishActivity.this,240,80);
						panelMsg.addContent(R.layout.dialog_main_sys,new PopupDefinedDialog.AddedPopupContentCallback() {
							
							@Override
							public void onAddedContent(View view) {
								RelativeLayout rlSysys = (RelativeLayout) view.findViewById(R.id.rl_dialog_main_sys);
								TextView tvA = (TextView) view.findViewById(R.id.tv_main_sys_a);
								TextView tvB = (TextView) view.findViewById(R.id.tv_main_sys_b);
								
								rlSysys.setAlpha(0.8f);
								tvA.setText("1元红包已进入您的账户");
								tvB.setText("快去答题领取更多红包吧");
								setHttpGetOneGuide();
							}
						});
						panelMsg.show(null);
						userBean.getData().activate = "1";
						AppContextUtil.setUserInfo(userBean);
					}
				});
			}
		} catch (Exception e) {
			Log.e("错误信息", e.getMessage());
		}
	}

	/**
	 * Shows the same reward dialog and, two seconds after its content is added, dismisses it and
	 * requests CompleteGuid. The dialog lives in a local variable that shadows the field, so
	 * onDestroy does not see it.
	 */
	public void alertActiveKeySuccessed(){
		final PopupDefinedDialog panelMsg = new PopupDefinedDialog(this,240,80);
		panelMsg.addContent(R.layout.dialog_main_sys,new PopupDefinedDialog.AddedPopupContentCallback() {
			
			@Override
			public void onAddedContent(View view) {
				RelativeLayout rlSysys = (RelativeLayout) view.findViewById(R.id.rl_dialog_main_sys);
				TextView tvA = (TextView) view.findViewById(R.id.tv_main_sys_a);
				TextView tvB = (TextView) view.findViewById(R.id.tv_main_sys_b);
				
				rlSysys.setAlpha(0.8f);
				tvA.setText("1元红包已进入您的账户");
				tvB.setText("快去答题领取更多红包吧");
				
				
				AppCommonUtils.get().delayExecute(new Runnable() {
					
					@Override
					public void run() {
						panelMsg.dismiss();
						setHttpGetOneGuide();
					}
				},2000L);
			}
		});
		panelMsg.show(null);
	}
	
	@Override
	protected void onDestroy() {
		// Closes any still-open message or reward dialog so that it is not left showing on a
		// destroyed activity.
		if(panelMsg != null){
			panelMsg.dismiss();
		}
		
		super.onDestroy();
	}



	/**
	 * Shows the fixed invalid-code text; the msg argument is not displayed.
	 */
	public void alertActiveKeyFailed(String msg) {
		messageFinish(320, 40,"邀请码不正确或者已使用。");
		isAct = true;
	}

	/**
	 * Only the layout, the leave panel and the action bar are set up here. The buttons get their
	 * listeners later in initViews, which runs only after the reward list is served from the cache
	 * or a reply is handed to the result step.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_role_create_finish);
		rlFinish = (RelativeLayout) findViewById(R.id.rl_role_finish_create);
		panel = new PopupPanel(this);
		isShowMenu = false;
		// title must be set before initActionBar, which copies it into the custom action bar.
		title = this.getResources().getString(R.string.role_creation_one_title);
		initActionBar();

		sendHttpGetRewardWallPacket();
	}

	/**
	 * Binds the key field and both buttons; it is always reached through getRewardWallDataSuccess
	 * on the UI thread. A lookup failure is logged and leaves the buttons without listeners.
	 */
	private void initViews() {
		try {
			etRegisterKey = (EditText) findViewById(R.id.et_role_finish_register_key);
			tvActive = (TextView) findViewById(R.id.tv_role_finish_active);
			tvFinishOk = (TextView) findViewById(R.id.tv_role_finish_ok);

			tvActive.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isget = true;
					activeKey = etRegisterKey.getText().toString();

					if (activeKey == null || activeKey.isEmpty()) {
						alertActiveKeyEmpty();
					} else {
						// The user is reloaded from AppContextUtil on every click, so the phone
						// sent is the latest stored one, and parseActiveKeyChessString later
						// updates this same bean.
						userBean = AppContextUtil.getUserInfo();
						phoneNumber = userBean.getData().phone;

						// The request is started off the UI thread, and its reply comes back
						// through jsonGetActiveKeyChessObserver.
						AppCommonUtils.runAsyncTask(new Runnable() {
							
							@Override
							public void run() {
								sendActiveCodeChessHttpPacket();
								
							}
						});
					}
				}
			});

			// Skips activation and completes the guide through CompleteGuidEX, whose observer
			// opens XMBActivity.
			tvFinishOk.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					isget = false;
					userBean = AppContextUtil.getUserInfo();
					phoneNumber = userBean.getData().phone;
					
					AppCommonUtils.runAsyncTask(new Runnable() {
						
						@Override
						public void run() {
							setHttpGetOneGuideEX();
							
						}
					});
				}
			});
		} catch (Exception e) {
			Log.e("错误信息", e.getMessage());
		}

	}

	// 激活码异步请求
	public void sendActiveCodeHttpPacket() {
		// Builds the same ActivateUser request as sendActiveCodeChessHttpPacket, but its reply
		// goes to jsonGetActiveKeyObserver, which picks CompleteGuid or CompleteGuidEX from the
		// stored activate flag.
		String url = "p.php";
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			if (activeKey != null) {
				activeKey = URLEncoder.encode(activeKey, "utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			Log.e("错误信息", e.getMessage());
		}

		params.put("c", "Public");
		params.put("a", "ActivateUser");
		params.put("phone", phoneNumber);
		params.put("code", activeKey);

		// The params go into the request URL's query, and the same params are also passed as a
		// string to the packet.
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);

		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, jsonGetActiveKeyObserver);
		packet.sendHttpRequestForJson(paramsString);
	}

	// 激活码异步请求
	public void sendActiveCodeChessHttpPacket() {
		String url = "p.php";
		HashMap<String, String> params = new HashMap<String, String>();
		try {
			// Encoding overwrites activeKey in place; the click handler reloads the key from the
			// field before each send, so each send encodes it once.
			if (activeKey != null) {
				activeKey = URLEncoder.encode(activeKey, "utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			Log.e("错误信息", e.getMessage());
		}

		params.put("c", "Public");
		params.put("a", "ActivateUser");
		params.put("phone", phoneNumber);
		params.put("code", activeKey);

		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);

		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, jsonGetActiveKeyChessObserver);
		packet.sendHttpRequestForJson(paramsString);
	}

	/**
	 * Shows a short prompt that closes itself; no request is sent when the key is empty.
	 */
	protected void alertActiveKeyEmpty() {
		messageFinish(130, 40, "请输入邀请码");
	}
	
	/**
	 * Opens a width-by-height message dialog that closes itself two seconds after its content is
	 * added. The delayed dismiss uses the local dialog, so even if panelMsg is later replaced, the
	 * timer still closes this one.
	 */
	public void messageFinish(int width, int height, final String msg) {
		final PopupDefinedDialog dialog = new PopupDefinedDialog(this, width, height);
		panelMsg = dialog;
		panelMsg.addContent(R.layout.dialog_message_user, new PopupDefinedDialog.AddedPopupContentCallback() {
					@Override
				public void onAddedContent(View view) {
						TextView tvMessageUser = (TextView) view.findViewById(R.id.tv_message_user);
						tvMessageUser.setText(msg);
						tvMessageUser.setAlpha((float) 0.8);
				AppCommonUtils.get().delayExecute(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
					}
				}, 2000L);
			}
		});
		panelMsg.show(null);
	}

	/**
	 * One observer instance per request type is reused for every send.
	 */
	private final GetActiveKeyJsonObserver jsonGetActiveKeyObserver = new GetActiveKeyJsonObserver();
	private final GetActiveKeyChessJsonObserver jsonGetActiveKeyChessObserver = new GetActiveKeyChessJsonObserver();

	/**
	 * isget is true after the activate button and false after the finish button; isAct becomes
	 * true in alertActiveKeyFailed.
	 */
	private boolean isget = false;
	private boolean isAct = false;

	/**
	 * Observer for sendActiveCodeHttpPacket. It parses the reply on the delivering thread, then on
	 * the UI thread sends CompleteGuid if the stored user is now activated, and CompleteGuidEX
	 * otherwise.
	 */
	class GetActiveKeyJsonObserver extends AppJsonResultObserverAdapter {

		@Override
		public void doGetJsonResult(String jsonString) {
			parseActiveKeyString(jsonString);
			UiThreadRunnableThrower.doThrow(new Runnable() {
				
				@Override
				public void run() {
					UserBean user = AppContextUtil.getUserInfo();
					
					if(!user.getData().activate.equalsIgnoreCase("1")){
						setHttpGetOneGuideEX();
					}
					else{
						setHttpGetOneGuide();
					}
				}
			});
		}

		@Override
		public boolean doParsingJsonData(String jsonData) {
			return parseActiveKeyJson(jsonData);
		}

	}

	/**
	 * Observer for the activate button's request; the whole reply handling, including its dialogs,
	 * is posted to the UI thread.
	 */
	class GetActiveKeyChessJsonObserver extends AppJsonResultObserverAdapter {

		@Override
		public void doGetJsonResult(final String jsonString) {
			UiThreadRunnableThrower.doThrow(new Runnable() {
				
				@Override
				public void run() {
					parseActiveKeyChessString(jsonString);
				}
			});
		}

		@Override
		public boolean doParsingJsonData(String jsonData) {
			return parseActiveKeyJson(jsonData);
		}

	}

	// 获取用户偏好的东东

	private PopupPanel panel;

	private final List<PerferenceItemBean> userMasBeanLi = new ArrayList<PerferenceItemBean>();

	/**
	 * Preference items built by parseGetNMasJson, cleared before each fill and handed to
	 * AppContextUtil in the result step.
	 */
	private List<PerferenceItemBean> userMasBeanlist = new ArrayList<PerferenceItemBean>();

	private List<PerferenceItemBean> userMaslist = new ArrayList<PerferenceItemBean>();

	private GetNMasJsonObserver getNMasJsonObserver = new GetNMasJsonObserver();

	// 获取用户偏好
	private void sendGetNMasHttpPacket() {
		// Requests U/GetNMas for the stored session; when no user is stored, nothing is sent.
		String url = "p.php";
		UserBean userBean = AppContextUtil.getUserInfo();
		if (userBean != null) {
			String userSessionId = userBean.getData().session_id;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("c", "U");
			params.put("a", "GetNMas");
			params.put("session_id", userSessionId);

			url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
			String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);

			GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, getNMasJsonObserver);
			packet.sendHttpRequestForJson(paramsString);
		}
	}

	// =========================== 获取用户偏好===========================================//
	private class GetNMasJsonObserver extends AppJsonResultObserverAdapter {
		@Override
		public void doGetJsonResult(String jsonData) {
			// The list was filled during doParsingJsonData, so it is already complete when it is
			// published here.
			AppContextUtil.setUserMasBeanlist(userMasBeanlist);
			UiThreadRunnableThrower.doThrow(new Runnable() {
				
				@Override
				public void run() {
					
				}
			});
		}

		@Override
		public boolean doParsingJsonData(String jsonData) {
			boolean result = false;
			// A null reply or a JSONException leaves the result false.
			if (jsonData == null) {
				result = false;
			} else {
				Log.i("beginto parse a Json-String", jsonData);
				try {
					result = parseGetNMasJson(jsonData);
				} catch (JSONException e) {

				}
			}
			return result;
		}
	}

	/**
	 * Builds userMasBeanlist from the reply's data array of tag strings, looking each one up in
	 * the stored mapping table. The result is true whenever the method reaches its end, and also
	 * when code "1" was seen before an exception; otherwise it is false.
	 */
	private boolean parseGetNMasJson(String jsonData) {
		Boolean flag = false;
		try {
			JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			if (JSONUtil.hasKey("code", jsonObj)) {
				jsonCode = JSONUtil.getStringFromJson("code", jsonObj);
			}
			if (jsonCode.equals("1")) {
				flag = true;
			}

			if (JSONUtil.hasKey("data", jsonObj)) {
				JSONArray mapJsonArray = (JSONArray) JSONUtil.getArrayFromJsonThenRemove("data", jsonObj);
				if(mapJsonArray.length() == 0){
				}
				
				// 解析Json对象,创建map对象,向AppContextUtils中存放
				if (mapJsonArray != null) {
					// Cleared only when a data array is present, so a reply without data keeps the
					// previous items.
					userMasBeanlist.clear();
					MappingBean mappingBean = AppDatabaseManager.get().getMappingTable().getMappingBean();
					List<MappingBean.Data.Mapping> maps = mappingBean.getData().maps;

					int mapSize = mapJsonArray.length();
					for (int i = 0; i < mapSize; i++) {
						String mapKey = (String) mapJsonArray.get(i);
						createPerferenceItemFormKey(mapKey, maps);
					}
				}
			}
			if (userMasBeanlist.size() > 0) {
				flag = true;
			}
			flag = true;
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * Scans maps in order for the first mapping whose tag equals mapKey and appends an item with
	 * that mapping's name, icon and sort. A key with no match adds nothing, and a repeated key
	 * adds a second item.
	 */
	private void createPerferenceItemFormKey(String mapKey, List<MappingBean.Data.Mapping> maps) {
		PerferenceItemBean bean = new PerferenceItemBean();
		MappingBean.Data.Mapping tmpMapping = null;
		for (int i = 0; i < maps.size(); i++) {
			MappingBean.Data.Mapping map = maps.get(i);
			if (mapKey.equals(map.tag)) {
				tmpMapping = map;
				break;
			}
		}
		if (tmpMapping != null) {
			bean.setName(tmpMapping.mapName);
			bean.setIcon(tmpMapping.mapIcon);
			bean.setSort(tmpMapping.sort);
			bean.setTag(mapKey);
			userMasBeanlist.add(bean);
		}
	}

	/**
	 * Receives AppAct replies from both request paths in sendHttpGetRewardWallPacket.
	 */
	private final MainActivityJsonObserver conditionJsonObserver = new MainActivityJsonObserver();
	/**
	 * Working list refilled by parseMsgJSONDataMain; after sorting, rewardBeanList refers to this
	 * same list.
	 */
	private final List<RewardActBean> rewardActBeans = new ArrayList<RewardActBean>();
	private List<RewardActBean> rewardBeanList = new ArrayList<RewardActBean>();
	/**
	 * Receives the cleared list only for codes "2" and "3"; sendHttpGetRewardWallPacket checks its
	 * size.
	 */
	private final RewardActListBean rewardActListBean = new RewardActListBean();
	private UserBean userBean;
	private UserBean userbean;

	/**
	 * Loads the reward activity list at most once per refresh window. Before the stored next time,
	 * a non-empty list already in AppContextUtil is used directly and the views are initialised;
	 * otherwise an AppAct request is sent and its observer initialises the views. With no stored
	 * user nothing happens, so the buttons stay unbound.
	 */
	public void sendHttpGetRewardWallPacket() {
		Log.e("begin sendHttpGetRewardWallPacket ...... ", "begin sendHttpGetRewardWallPacket ...... ");

		String url = "p.php";
		UserBean userBean = AppContextUtil.getUserInfo();
		if (userBean == null) {
			Log.e("userBean == null...... ", "userBean == null ...... ");
		} else {
			Log.e("end userbean sendHttpGetRewardWallPacket ...... ", "end userbean  sendHttpGetRewardWallPacket ...... ");
			String nextGetActTime = "";
			preferencesTwo = AppContextUtil.getSharedContext().getSharedPreferences("nextGetActTime", Context.MODE_PRIVATE);
			// A missing key reads as "0", so the first run for a phone always takes the network
			// branch and stores a new time.
			nextGetActTime = preferencesTwo.getString("nextTime" + userBean.getData().phone, "0");

			long now, next;
			now = System.currentTimeMillis();
			next = Long.parseLong(nextGetActTime);
			Log.e("now and next is ", "now = " + String.valueOf(now) + " and next is " + String.valueOf(next));
			// Example: if the stored next time is 04:00 tomorrow and now is 15:00 today, now <
			// next, so the cache is tried first.
			if (now < next) {
				Log.e("debugssss", "from cache db888888888888888888** **********");
				int size = AppContextUtil.getRewardActBeans().size();
				if (size > 0) {
					startMainAct();

				} else {
					String userSessionId = userBean.getData().session_id;
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("c", "U");
					params.put("a", "AppAct");
					params.put("session_id", userSessionId);

					url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
					String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);

					GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, conditionJsonObserver);
					packet.sendHttpRequestForJson(paramsString);
				}
			} else {
				// When now equals next exactly and the in-memory list is non-empty, the stored
				// time is not moved; the request below is sent in every case of this branch.
				if (now > next || rewardActListBean.getRewardActBeanList().size() == 0) {
					Log.e("debugssss", "from network 888888888888888888************");
					// Computes 04:00:00 on the next calendar day in local time: HOUR together with
					// AM selects four in the morning, then one day is added, which also rolls over
					// the month and year. At 15:30 on the 10th, for example, the result is 04:00
					// on the 11th; milliseconds keep their current value.
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.AM_PM, Calendar.AM);
					calendar.set(Calendar.HOUR, 4);
					calendar.set(Calendar.MINUTE, 0);
					calendar.set(Calendar.SECOND, 0);
					calendar.add(Calendar.DAY_OF_YEAR, 1);
					Date date = calendar.getTime();
					long nextActTime = date.getTime();
					String nextString = String.valueOf(nextActTime);

					editorTwo = preferencesTwo.edit();
					editorTwo.putString("nextTime" + userBean.getData().phone, nextString);
					// commit writes synchronously, so the new time is stored before the request is
					// sent.
					editorTwo.commit();
				}

				String userSessionId = userBean.getData().session_id;
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("c", "U");
				params.put("a", "AppAct");
				params.put("session_id", userSessionId);

				url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
				String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);

				GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, conditionJsonObserver);
				packet.sendHttpRequestForJson(paramsString);
			}
		}
	}

	/**
	 * Used on the cache path; it only initialises the views on the UI thread.
	 */
	private void startMainAct() {
		getRewardWallDataSuccess();

	}

	/**
	 * Posts initViews to the UI thread, because this is also reached from a network callback.
	 */
	private void getRewardWallDataSuccess() {
		UiThreadRunnableThrower.doThrow(new Runnable() {

			@Override
			public void run() {
				initViews();
			}
		});
	}

	/**
	 * setGuideObserver handles CompleteGuidEX replies, and setGuideGetObserver handles
	 * CompleteGuid replies.
	 */
	private final SetGuideJsonObserver setGuideObserver = new SetGuideJsonObserver();
	private final SetGuideGetJsonObserver setGuideGetObserver = new SetGuideGetJsonObserver();

	// 设置新手状态是否过期
	protected void setHttpGetOneGuide() {
		// Requests Guid/CompleteGuid after a successful activation. It reads the session from
		// AppContextUtil, so a user must already be stored.
		String url = "p.php";
		String userSessionId = AppContextUtil.getUserInfo().getData().session_id;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "Guid");
		params.put("a", "CompleteGuid");
		params.put("session_id", userSessionId);

		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);

		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, setGuideGetObserver);
		packet.sendHttpRequestForJson(paramsString);
	}

	// 设置新手状态是否过期
	protected void setHttpGetOneGuideEX() {
		// Requests Guid/CompleteGuidEX, reached from the finish button or when an activation reply
		// leaves the user unactivated.
		String url = "p.php";
		String userSessionId = AppContextUtil.getUserInfo().getData().session_id;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "Guid");
		params.put("a", "CompleteGuidEX");
		params.put("session_id", userSessionId);

		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);

		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, setGuideObserver);
		packet.sendHttpRequestForJson(paramsString);
	}

	/**
	 * After a CompleteGuidEX reply it closes the leave panel, opens XMBActivity and finishes this
	 * activity, leaving the stored balance unchanged.
	 */
	private class SetGuideJsonObserver extends AppJsonResultObserverAdapter {
		@Override
		public void doGetJsonResult(String jsonData) {
			Log.i("Get a parsed Json object", jsonData);
			AppCommonUtils.runAsyncTask(new Runnable() {

				@Override
				public void run() {
					if(panel != null){
						panel.dismiss();
					}
					AppCommonUtils.runAsyncTask(new Runnable() {
						
						@Override
						public void run() {
							Intent intent = new Intent(RoleCreateFinishActivity.this, XMBActivity.class);
							startActivity(intent);
							finish();
						}
					});
				}
			});
		}

		/**
		 * Delegates to parseSetJSONData, so parsing succeeds only for code "1".
		 */
		@Override
		public boolean doParsingJsonData(String jsonData) {
			boolean result;
			if (jsonData == null) {
				Log.i(LoginActivity.TAG, "Get a null json data object");
				result = false;
			} else {
				Log.i("beginto parse a Json-String", jsonData);
				try {
					result = parseSetJSONData(jsonData);
				} catch (JSONException e) {
					Log.e(LoginActivity.TAG, e.toString());
					result = false;
				}
			}
			return result;
		}
	}
	
	
	/**
	 * After a CompleteGuid reply it sets the stored user's balance from the activate flag, then
	 * closes open panels, opens XMBActivity and finishes.
	 */
	private class SetGuideGetJsonObserver extends AppJsonResultObserverAdapter {
		@Override
		public void doGetJsonResult(String jsonData) {
			Log.i("Get a parsed Json object", jsonData);
			AppCommonUtils.runAsyncTask(new Runnable() {

				@Override
				public void run() {
					
					UserBean user = AppContextUtil.getUserInfo();
					
					// An unactivated user gets cash "0"; an activated one gets cash and amount set
					// to "10".
					if(!user.getData().activate.equalsIgnoreCase("1")){
						user.getData().cash = "0";
						AppContextUtil.setUserInfo(user);
					}
					else{
						//给余额
						user.getData().cash = "10";
						user.getData().amount = "10";
						AppContextUtil.setUserInfo(user);
					}
					
					if(panel != null){
						panel.dismiss();
					}
					AppCommonUtils.runAsyncTask(new Runnable() {
						
						@Override
						public void run() {
							// panelMsg may still hold the reward dialog from
							// parseActiveKeyChessString, which nothing else closes.
							if(panelMsg != null){
								panelMsg.dismiss();
							}
							Intent intent = new Intent(RoleCreateFinishActivity.this, XMBActivity.class);
							startActivity(intent);
							finish();
						}
					});
				}
			});
		}

		@Override
		public boolean doParsingJsonData(String jsonData) {
			boolean result;
			if (jsonData == null) {
				Log.i(LoginActivity.TAG, "Get a null json data object");
				result = false;
			} else {
				Log.i("beginto parse a Json-String", jsonData);
				try {
					result = parseSetJSONData(jsonData);
				} catch (JSONException e) {
					Log.e(LoginActivity.TAG, e.toString());
					result = false;
				}
			}
			return result;
		}
	}

	/**
	 * A single callback instance is reused each time showPanel adds the leave-confirmation
	 * content.
	 */
	private final AddedPopupContentCallback myAddedPopupContentCallback = new AddedPopupContentCallback();

	/**
	 * Fills dialog_main with the waiting message. Confirm leaves for the home screen and closes
	 * all tracked activities; cancel only dismisses the panel.
	 */
	class AddedPopupContentCallback implements PopupPanel.OnAddedPopupContentCallback {
		@Override
		public void onAddedContent(View view) {
			// 1. 找到需要的控件
			TextView view1 = (TextView) view.findViewById(R.id.tv_dialog_main_title);
			TextView msgTv = (TextView) view.findViewById(R.id.tv_dialog_main_content);
			Button mainConfirmBtn = (Button) view.findViewById(R.id.main_confirm_btnok);
			Button mainCancelBtn = (Button) view.findViewById(R.id.main_cancel_btncancel);
			// 2. 设置相关的内容
			msgTv.setText("客官别急，马上就可以答题抽红包啦~");
			// 3. 设置监听器
			// 两侧按钮交换样式
			mainConfirmBtn.setBackgroundResource(R.drawable.area_dialog_cancel_background);
			mainCancelBtn.setBackgroundResource(R.drawable.area_dialog_confirm_background);
			mainConfirmBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// An ACTION_MAIN intent with CATEGORY_HOME opens the launcher, and
					// FLAG_ACTIVITY_NEW_TASK lets it start outside this task.
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addCategory(Intent.CATEGORY_HOME);
					startActivity(intent);
					finish();
					AppCommonActivityUtils.get().removeAllActivity();
				}
			});

			mainCancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// 关闭当前对话框
					if (panel != null) {
						panel.dismiss();
					}
				}
			});
		}
	}

	/**
	 * Parses an AppAct reply. Codes "2" and "3" clear the activity list and succeed with it empty,
	 * and any other code except "1" fails. For "1", each key of the data object becomes one
	 * RewardActBean: screen, stime and qst are read explicitly, and the other declared Data fields
	 * are copied by name through reflection. The list is then sorted and published to
	 * AppContextUtil. Any exception is logged and yields false.
	 */
	private boolean parseMsgJSONDataMain(String jsonData) {
		Boolean flag = false;
		try {
			JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);

			if (JSONUtil.hasKey("code", jsonObj)) {
				setCode(JSONUtil.getStringFromJson("code", jsonObj));
			}
			if (code.equalsIgnoreCase("3")) {
				rewardActBeans.clear();
				rewardActListBean.setRewardActBeanList(rewardActBeans);
				return true;
			} else if (code.equalsIgnoreCase("2")) {
				rewardActBeans.clear();
				rewardActListBean.setRewardActBeanList(rewardActBeans);
				return true;
			} else if (!code.equalsIgnoreCase("1")) {
				return flag;
			} else {
				if (JSONUtil.hasKey("msg", jsonObj)) {
					setMsg(JSONUtil.getStringFromJson("msg", jsonObj));
				}

				// RewardActBean
				if (JSONUtil.hasKey("data", jsonObj)) {
					rewardActBeans.clear();
					JSONUtil.getStringFromJson("code", jsonObj);

					JSONObject dataJsonObj = (JSONObject) JSONUtil.getObjectFromJsonThenRemove("data", jsonObj);
					Enumeration<String> dataKeys = dataJsonObj.keys();
					// An empty data object returns false even though the code is "1".
					if (!dataKeys.hasMoreElements()) {
						return flag;
					}

					// 反射填充字段所用的类
					Class<RewardActBean.Data> rewardsDataClazz = RewardActBean.Data.class;

					// 遍历所有的头结点
					while (dataKeys.hasMoreElements()) {
						String key = dataKeys.nextElement();
						RewardActBean actBean = new RewardActBean();
						JSONObject currentData = (JSONObject) JSONUtil.getObjectFromJsonThenRemove(key, dataJsonObj);

						ArrayList<String> screens = new ArrayList<String>();
						try {
							// The screen array is optional: if reading it throws, the exception is
							// swallowed and the bean gets an empty list.
							JSONArray screensArray = (JSONArray) JSONUtil.getArrayFromJsonThenRemove("screen", currentData);
							for (int i = 0; i < screensArray.length(); i++) {
								String screen = (String) screensArray.get(i);
								screens.add(screen);
							}
						} catch (Exception e) {

						}
						actBean.getData().screen = screens;

						// 设置时间这个属性
						String data = JSONUtil.getStringFromJsonThenRemove("stime", currentData);
						actBean.getData().stime = data;

						JSONArray qstArray = (JSONArray) JSONUtil.getArrayFromJsonThenRemove("qst", currentData);
						ArrayList<RewardActQuestionBean> qstList = new ArrayList<RewardActQuestionBean>();
						// For each question, c, w and q are read unconditionally, while i is set
						// only when it is present.
						for (int i = 0; i < qstArray.length(); i++) {
							JSONObject qstJsonObject = (JSONObject) qstArray.getJSONObject(i);
							RewardActQuestionBean qstBean = new RewardActQuestionBean();
							qstBean.setC(qstJsonObject.getString("c"));
							qstBean.setW(qstJsonObject.getString("w"));
							qstBean.setQ(qstJsonObject.getString("q"));
							if (qstJsonObject.has("i")) {
								qstBean.setI(qstJsonObject.getString("i"));
							}

							qstList.add(qstBean);
						}
						actBean.getData().qst = qstList;

						// Every declared field of RewardActBean.Data except cash, qst, stime and
						// screen is set to the string stored under the same key in currentData.
						Field[] fields = rewardsDataClazz.getDeclaredFields();
						for (Field field : fields) {
							String keyName = field.getName();
							if (keyName.equals("cash") || keyName.equals("qst") || keyName.equals("stime") || keyName.equals("screen")) {
								continue;
							}
							String value = JSONUtil.getStringFromJsonThenRemove(keyName, currentData);
							field.set(actBean.getData(), value);
						}

						// 绑定用户
						handleBeanAmount(actBean);
						handleBeanUserId(actBean);

						rewardActBeans.add(actBean);
					}

					// After this call rewardBeanList is rewardActBeans itself, so AppContextUtil
					// receives the sorted list.
					setRewardActBeanList(rewardActBeans);
					AppContextUtil.setRewardActBeans(rewardBeanList);
					// 设置获取的RewardAct集合
					flag = true;
				}

			}
		} catch (Exception e) {
			Log.e("异常信息", e.getMessage());
		}
		return flag;
	}

	/**
	 * Sorts the list in place by getStime in ascending order and then reverses it, so the greatest
	 * stime comes first. Because the sort is stable, beans with equal stime end up in the reverse
	 * of their parsed order.
	 */
	public void setRewardActBeanList(List<RewardActBean> rewardActBeanList) {
		Collections.sort(rewardActBeanList, new Comparator<RewardActBean>() {
			@Override
			public int compare(RewardActBean arg0, RewardActBean arg1) {

				return arg0.getStime().compareTo(arg1.getStime());
			}
		});
		Collections.reverse(rewardActBeanList);
		rewardBeanList = rewardActBeanList;
	}

	/**
	 * Divides amount by 20 and stores the float's text: "100" becomes "5.0" and "3" becomes
	 * "0.15".
	 */
	private void handleBeanAmount(RewardActBean actBean) {
		try {
			String amount = actBean.getData().amount;
			float amountValue = Float.parseFloat(amount) / 20;
			String amountLast = String.valueOf(amountValue);
			actBean.getData().amount = amountLast;
		} catch (Exception e) {
			// amount 无法转换为float时保持原值
		}
	}

	/**
	 * 将当前用户的手机号绑定到活动上
	 * 
	 * @param actBean
	 */
	private void handleBeanUserId(RewardActBean actBean) {
		// Reads the user anew from AppContextUtil for each bean, so every bean in one reply
		// carries the same phone.
		UserBean userbean = AppContextUtil.getUserInfo();
		actBean.setUserId(userbean.getData().phone);
	}

	/**
	 * Handles AppAct replies: parsing fills the reward list, and the result step initialises the
	 * views on the UI thread.
	 */
	private class MainActivityJsonObserver extends AppJsonResultObserverAdapter {
		@Override
		public void doGetJsonResult(String jsonData) {
			Log.i("Get a parsed Json object", jsonData);
			getRewardWallDataSuccess();
		}

		@Override
		public boolean doParsingJsonData(String jsonData) {
			boolean result;
			if (jsonData == null) {
				result = false;
			} else {
				Log.i("beginto parse a Json-String", jsonData);
				try {
					result = parseMsgJSONDataMain(jsonData);
				} catch (JSONException e) {
					result = false;
				}
			}
			return result;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back opens the leave-confirmation panel; the key is not passed on to the
			// superclass.
			showPanel();
			return true;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Uses the panel created in onCreate; its content is added again on each Back press before it
	 * is shown over rlFinish.
	 */
	protected void showPanel() {
		panel.addContent(R.layout.dialog_main, myAddedPopupContentCallback);
		panel.show(rlFinish);
	}

	/**
	 * Replaces the action bar with the custom layout and sets its title. The menu icon stays in
	 * the layout but is invisible, while the back arrow is removed from the layout entirely
	 * (GONE).
	 */
	@Override
	protected void initActionBar() {
		getSherlock().getActionBar().setDisplayShowCustomEnabled(false);
		// 16: 只显示自定义视图
		getSherlock().getActionBar().setDisplayOptions(16);
		getSherlock().getActionBar().setCustomView(R.layout.action_bar_custom_layout);

		TextView tvActionBarTitle = (TextView) findViewById(R.id.tv_action_bar_title);
		ImageView ivActionBarStatus = (ImageView) findViewById(R.id.iv_action_bar_menu);
		ivActionBarStatus.setVisibility(View.INVISIBLE);
		tvActionBarTitle.setText(title);

		// /////////////////////////////////隐藏左面返回箭头///////////////////////////////////

		ImageView ivBack = (ImageView) findViewById(R.id.iv_action_bar_back);

		ivBack.setVisibility(View.GONE);
	}
}
