/*
 * Drives the login screen and the chain of requests that follows a successful login. A click on
 * the login button checks the phone and password, then sends a Public/Login request whose JSON
 * reply LoginJsonObserver parses into a UserBean. On success the user is stored, the mapping and
 * task caches are checked in the background, and home messages are fetched only when the server's
 * is_change value differs from the one cached at startup. The chain then opens role creation, or
 * loads the reward-activity list (limited per phone by a next-fetch time kept in shared
 * preferences), then the GetNMas list resolved through the cached mapping table, and finally opens
 * XMBActivity. Each step is an observer whose parse method fills activity fields that its result
 * callback then uses.
 */
package com.torbelia.app.activties;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.go.core.threads.UiThreadRunnableThrower;
import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONException;
import com.go.core.utils.json.me.JSONObjectDef;
import com.go.core.utils.json.me.impl.JSONArray;
import com.go.core.utils.json.me.impl.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbelia.app.R;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.activties.http.LoginHttpHelper;
import com.torbelia.app.bean.IndexMessageBean;
import com.torbelia.app.bean.MappingBean;
import com.torbelia.app.bean.PerferenceItemBean;
import com.torbelia.app.bean.RewardActBean;
import com.torbelia.app.bean.RewardActListBean;
import com.torbelia.app.bean.RewardActQuestionBean;
import com.torbelia.app.bean.TaskCacheBean;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppCommonUtils;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.database.AppDatabaseManager;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;
import com.torbelia.app.utils.AppMsg;
import com.torbelia.app.view.PopupDefinedDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

public class LoginActivity extends CommonActivity {
	public static final String TAG = LoginActivity.class.getName();

	private TextView tvLogin, tvGotoRegister, tvForgetPassword;
	private EditText etUserPhoneNumber, etPassword;
	private CheckBox ivShowPassword;
	private ImageView ivDeletePassword;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private SharedPreferences preferencesTwo;
	private SharedPreferences.Editor editorTwo;
	private PopupDefinedDialog panelMsg;
	private AppMsg appMsg;
	private View viewShadowLogin;
	private final Gson gson = new Gson();
	private final LoginJsonObserver jsonObserver = new LoginJsonObserver();
	private UserBean userInfoBean;
	/**
	 * The is_change value of the user cached before this login; the login observer compares it
	 * with the newly returned value to decide whether home messages must be fetched again. It
	 * stays empty when no user was cached.
	 */
	private String isChanged = "";
	/**
	 * Filled by parseMsgJSONData with one entry per key of the reply's data object, then written
	 * to the message table.
	 */
	private ArrayList<IndexMessageBean> indexMsgBeans = new ArrayList<IndexMessageBean>();
	private final GetMsgJsonObserver getMsgObserver = new GetMsgJsonObserver();
	private List<RewardActBean> rewardBeanList = new ArrayList<RewardActBean>();
	private final MainActivityJsonObserver conditionJsonObserver = new MainActivityJsonObserver();
	private final List<RewardActBean> rewardActBeans = new ArrayList<RewardActBean>();// 有效列表
	private final List<RewardActBean> noerewardBeans = new ArrayList<RewardActBean>();// 已添加和完成列表
	/**
	 * Holder that startMainAct puts into conditionBundle; getActsFromDb fills it through the
	 * type-sorted setter, and the reward-wall parser resets its list to empty on codes 2 and 3.
	 */
	private final RewardActListBean rewardActListBean = new RewardActListBean();
	/**
	 * parseMsgJSONDataMain sets code and msg, and parseGetNMasJson sets jsonCode.
	 */
	private String code, msg, jsonCode;
	private List<String> testList = new ArrayList<String>();
	Boolean type = true;
	List<String> tagsList = new ArrayList<String>();
	List<MappingBean.Data.Mapping> maps;
	private Bundle conditionBundle;

	/**
	 * Records under the key loginsucess, in the private preferences file of the same name, whether
	 * the last login attempt succeeded; commit writes synchronously, so the value is on disk
	 * before the chain moves on.
	 */
	public void noLoginSucceed(boolean flag) {
		preferences = AppContextUtil.getSharedContext()
				.getSharedPreferences("loginsucess", 0);
		editor = preferences.edit();
		editor.putBoolean("loginsucess", flag);
		editor.commit();
	}

	/**
	 * Shows errorMsg as an info-style AppMsg at the bottom of the screen, with alpha 180, for 2000
	 * ms.
	 */
	public void alertLoginError(String errorMsg) {
		appMsg = AppMsg.makeText(this, errorMsg, AppMsg.STYLE_INFO);
		appMsg.setLayoutGravity(Gravity.BOTTOM);
		appMsg.setAlpha(180);
		appMsg.setDuration(2000);
		appMsg.show();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		// A user cached from an earlier session pre-fills the form in initViews and supplies the
		// is_change baseline.
		userInfoBean = getUserBeanFormDb();
		if (userInfoBean != null) {
			isChanged = userInfoBean.getData().is_change;
		}
		title = getResources().getString(R.string.login_title);
		initActionBar();
		initViews();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the user to the home screen and finishes this activity instead of returning
		// to an earlier screen; the event is still passed to the superclass afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * Deserialises the whole reply into userInfoBean with Gson, replacing any earlier bean even
	 * when the login fails, then reports success unless the raw text contains code 3 (wrong
	 * password) or code 4 (unknown account). A parse exception is logged and gives false.
	 */
	public boolean parseJSONData(String jsonData) {
		boolean flag = false;
		try {
			Type t = new TypeToken<UserBean>() {
			}.getType();
			userInfoBean = gson.fromJson(jsonData, t);
			flag = !jsonData.contains("\"code\":3")
					&& !jsonData.contains("\"code\":4");
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return flag;
	}

	public void restoreUserInfoIntoDB() {
		// Both AppContextUtil and the user table receive the new login, so later steps in the
		// chain read its session_id and phone from AppContextUtil.
		AppContextUtil.setUserInfo(userInfoBean);
		AppDatabaseManager.get().getUserTable()
				.restoreCurrentUserInfo(userInfoBean);
	}

	protected void initViews() {
		tvLogin = (TextView) findViewById(R.id.tv_login);
		viewShadowLogin = findViewById(R.id.view_shadow_login);
		tvGotoRegister = (TextView) findViewById(R.id.tv_goto_register);
		etUserPhoneNumber = (EditText) findViewById(R.id.et_login_account);
		// 初始化用户名
		if (userInfoBean != null) {
			// Stored fields can hold the literal text "null", which is skipped rather than shown
			// in the form.
			final String phone = userInfoBean.getData().phone;
			if (!"null".equals(phone))
				etUserPhoneNumber.setText(phone);
		}
		etPassword = (EditText) findViewById(R.id.et_login_password);
		ivShowPassword = (CheckBox) findViewById(R.id.iv_show_password);
		ivShowPassword
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Each branch places the caret after the last character again once the
						// input type has changed.
						if (isChecked) {
							// 显示为普通密码
							etPassword
									.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
							Editable etable = etPassword.getText();
							Selection.setSelection(etable, etable.length());
						} else {
							// 显示为密码
							etPassword.setInputType(InputType.TYPE_CLASS_TEXT
									| InputType.TYPE_TEXT_VARIATION_PASSWORD);
							Editable etable = etPassword.getText();
							Selection.setSelection(etable, etable.length());
						}
					}
				});
		if (userInfoBean != null) {
			String password = userInfoBean.getData().password;
			if (!"null".equals(password))
				etPassword.setText(password);
		}
		tvForgetPassword = (TextView) findViewById(R.id.tv_login_forget_password);
		tvForgetPassword.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvForgetPassword.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startForgetPwdActivity();
			}
		});
		// Registration replaces this screen, and finish keeps the login screen off the back stack.
		tvGotoRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startUserRegisterActivity();
				finish();
			}
		});
		tvLogin.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				final String userPhone = etUserPhoneNumber.getText().toString();
				final String password = etPassword.getText().toString();
				// An empty field shows a popup and sends nothing; the button label changes only
				// when both fields are filled.
				if (userPhone.equals("")) {
					UiThreadRunnableThrower.doThrow(new Runnable() {
						@Override
						public void run() {
							message(230, 40, "请输入用户名");
						}

					});

				} else if (password.equals("")) {
					UiThreadRunnableThrower.doThrow(new Runnable() {
						@Override
						public void run() {
							message(230, 40, "请输入密码");
						}
					});
				} else {
					// The label and background switch to the busy state, and the failure branches
					// of LoginJsonObserver restore them. When checkNetIsArrived reports no
					// network, only the label is reset here.
					tvLogin.setText("登录中");
					tvLogin.setBackgroundResource(R.drawable.area_view_top_dark_orange);
					boolean isNetWorkFine = checkNetIsArrived();
					if (!isNetWorkFine) {
						tvLogin.setText("登录");
					} else {
						sendHttpLoginPacket();
					}
				}

			}
		});
	}

	/**
	 * Builds a width-by-height PopupDefinedDialog that shows msg and dismisses it 2000 ms after
	 * its content is added; panelMsg keeps only the latest dialog.
	 */
	public void message(int width, int height, final String msg) {
		final PopupDefinedDialog dialog = new PopupDefinedDialog(LoginActivity.this, width, height);
		panelMsg = dialog;
		panelMsg.addContent(R.layout.dialog_message_user,
				new PopupDefinedDialog.AddedPopupContentCallback() {
					@Override
					public void onAddedContent(View view) {
						TextView tvMessageUser = (TextView) view
								.findViewById(R.id.tv_message_user);
						tvMessageUser.setText(msg);
						tvMessageUser.setAlpha(0.8f);
						AppCommonUtils.get().delayExecute(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
							}
						}, 2000l);
					}
				});
		panelMsg.show(null);
	}

	@Override
	protected void onStart() {
		checkNetIsArrived();
		super.onStart();
	}

	/**
	 * Builds the Public/Login request. c, a and phone go into the GET url, but pwd is added to the
	 * map only afterwards, so it travels in the params string sent with the request and not in the
	 * url.
	 */
	protected void sendHttpLoginPacket() {
		// a:Login c:Public
		String url = "p.php";
		if (etUserPhoneNumber.getText().toString() == null
				|| etUserPhoneNumber.getText().toString().equals(""))
			Toast.makeText(this, "UserName Can not be null", Toast.LENGTH_SHORT)
					.show();
		else {
			if (etPassword.getText().toString() == null
					|| etPassword.getText().toString().equals(""))
				Toast.makeText(this, "Password Can not be null",
						Toast.LENGTH_SHORT).show();
			else {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("c", "Public");
				params.put("a", "Login");
				params.put("phone", etUserPhoneNumber.getText().toString());
				url = AppHttpUrlRequestCreator.createGetRequestParams(url,
						params);
				params.put("pwd", etPassword.getText().toString());
				final String paramsString = AppHttpUrlRequestCreator
						.createRequestParamsString(params);

				GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,
						jsonObserver);
				packet.sendHttpRequestForJson(paramsString);
			}
		}
	}

	protected void startUserRegisterActivity() {
		final Intent intent = new Intent(this, RegisterActivity.class);
		startActivity(intent);
	}

	private void checkNeedUpdateLevelCachedTables() {
	}

	/**
	 * In the background, asks LoginHttpHelper for fresh mapping data when no mapping bean is
	 * cached or its version differs from the user's is_change value. It reads userInfoBean, so it
	 * must run after a successful login parse.
	 */
	private void checkNeedUpdateMappingCachedTables() {
		AppCommonUtils.runAsyncTask(new Runnable() {
			@Override
			public void run() {
				Boolean res = false;
				MappingBean tmpBean = AppDatabaseManager.get()
						.getMappingTable().getMappingBean();
				if (tmpBean != null) {
					res = !userInfoBean.getData().is_change.equals(tmpBean
							.getData().version);
				} else {
					res = true;
				}
				if (res) {
					LoginHttpHelper.get().sendHttpMappingRequest();
				}
			}

		});
	}

	/**
	 * Applies the same version test as the mapping check, against the task cache table.
	 */
	private void checkNeedUpdateTaskCachedTables() {
		AppCommonUtils.runAsyncTask(new Runnable() {
			@Override
			public void run() {
				Boolean res = false;
				TaskCacheBean tmpBean = AppDatabaseManager.get()
						.getTaskCachedTable().getTaskCachedBean();

				if (tmpBean != null) {
					res = !userInfoBean.getData().is_change.equals(tmpBean
							.getData().version);
				} else {
					res = true;
				}
				if (res) {
					LoginHttpHelper.get().sendHttpTaskCacheRequest();
				}
			}

		});
	}

	private UserBean getUserBeanFormDb() {
		return AppContextUtil.getUserInfo();
	}

	/**
	 * Tags the intent with BackFlag set to Login and finishes this screen.
	 */
	private void startForgetPwdActivity() {
		Intent intent = new Intent(LoginActivity.this, ForgetPwdActivity.class);
		intent.putExtra("BackFlag", "Login");
		startActivity(intent);
		finish();
	}

	/**
	 * Branches on is_final: the value "0" opens role creation and ends the login screen, and any
	 * other value continues to the reward-wall request. Reached from both the message observer and
	 * the login observer.
	 */
	private void startRefreshActivity() {
		if (userInfoBean.getData().is_final.equalsIgnoreCase("0")) {
			Intent intent1 = new Intent(LoginActivity.this,
					RoleCreationStartActivity.class);
			startActivity(intent1);
			finish();
		} else {
			sendHttpGetRewardWallPacket();
		}

	}

	// 获取消息
	private void sendHttpGetMsgPacket() {
		// Requests the home messages. The reply goes to getMsgObserver, which stores them and then
		// calls startRefreshActivity.
		String url = "p.php";

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "Public");
		params.put("a", "GetHomeMsg");
		params.put("phone", "10");
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		final String paramsString = AppHttpUrlRequestCreator
				.createRequestParamsString(params);

		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,
				getMsgObserver);
		packet.sendHttpRequestForJson(paramsString);
	}

	/**
	 * Returns false when code is not "1". Each key of the data object holds one message object,
	 * and every declared field of IndexMessageBean is set reflectively to the string stored under
	 * the same name, so a field called x takes the value of key x. An empty data object returns
	 * false; a reply without a data key still returns true with an empty list. The list is cleared
	 * first, so one reply never mixes with an earlier one.
	 */
	public boolean parseMsgJSONData(String jsonData) {
		boolean flag = false;
		try {
			indexMsgBeans.clear();
			final JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			String jsonCode = JSONUtil.getStringFromJson("code", jsonObj);
			if (!jsonCode.equals("1")) {
				return flag;
			}
			if (JSONUtil.hasKey("data", jsonObj)) {
				final JSONObject dataJsonObj = (JSONObject) JSONUtil
						.getObjectFromJsonThenRemove("data", jsonObj);
				if (dataJsonObj != null) {
					Enumeration<String> recordsKeys = dataJsonObj.keys();
					if (!recordsKeys.hasMoreElements()) {
						return flag;
					}
					Class<IndexMessageBean> recordsDataClazz = IndexMessageBean.class;
					while (recordsKeys.hasMoreElements()) {
						final String key = recordsKeys.nextElement();
						final JSONObject recordJsonObject = (JSONObject) JSONUtil
								.getObjectFromJsonThenRemove(key, dataJsonObj);

						final IndexMessageBean bean = new IndexMessageBean();
						Field[] recordsDataFields = recordsDataClazz
								.getDeclaredFields();
						for (Field field : recordsDataFields) {
							String fieldName = field.getName();

							String value = JSONUtil.getStringFromJson(
									fieldName, recordJsonObject);
							field.set(bean, value);
						}
						indexMsgBeans.add(bean);
					}
				}
			}
			flag = true;
		} catch (Exception e) {
			Log.e(SplashActivity.TAG, e.toString());
		}
		return flag;
	}

	private void restoreMsgInfoDB() {
		AppDatabaseManager.get().getmessageIndexTable()
				.restoreIndexMessageBeanIntoDb(indexMsgBeans);
	}

	/**
	 * Observer for GetHomeMsg: parsing fills indexMsgBeans, and the result step saves them before
	 * moving on with startRefreshActivity.
	 */
	private class GetMsgJsonObserver extends AppJsonResultObserverAdapter {
		@Override
		public void doGetJsonResult(String jsonData) {
			Log.i("Get a parsed Json object", jsonData);
			restoreMsgInfoDB();
			startRefreshActivity();

		}

		@Override
		public boolean doParsingJsonData(String jsonData) {
			boolean flag = false;
			if (jsonData == null) {
				Log.i(TAG, "Get a null json data object");
			} else {
				Log.i("beginto parse a Json-String", jsonData);
				try {
					flag = parseMsgJSONData(jsonData);
				} catch (JSONException e) {
					Log.e(TAG, e.toString());
				}
			}
			return flag;
		}
	}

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
	 * Reads the current phone's beans with a limit of 7 and splits them: isGetRewards "2" goes to
	 * noerewardBeans and any other value to rewardActBeans. Both lists then feed
	 * rewardActListBean's type-sorted setter.
	 */
	private void getActsFromDb() {
		UserBean userBean = AppContextUtil.getUserInfo();
		rewardActBeans.clear();
		noerewardBeans.clear();
		List<RewardActBean> tmpBeans = AppDatabaseManager.get()
				.getRewardActBeansTable()
				.getRewardActBeansByLimit(7, userBean.getData().phone);
		for (int i = 0; i < tmpBeans.size(); i++) {
			// type is reused as the loop flag and still holds the last bean's result after the
			// loop ends.
			type = tmpBeans.get(i).getIsGetRewards().equals("2");
			if (type.equals(true)) {
				Log.e("test ;;;;;;;;;;;;;", "已参与活动");
				noerewardBeans.add(tmpBeans.get(i));
			} else {
				rewardActBeans.add(tmpBeans.get(i));
			}

		}

		rewardActListBean.setRewardActBeanListSortByType(rewardActBeans,
				noerewardBeans);
	}

	/**
	 * Wraps rewardActListBean in a new bundle under refresh_condition_bundle, then continues with
	 * the GetNMas request.
	 */
	private void startMainAct() {

		conditionBundle = new Bundle();
		conditionBundle.putSerializable("refresh_condition_bundle",
				rewardActListBean);
		getRewardWallDataSuccess();
	}

	private void getRewardWallDataFailed() {
		UiThreadRunnableThrower.doThrow(new Runnable() {
			@Override
			public void run() {
			}
		});

	}

	/**
	 * Both the cached path and the reward-wall observer arrive here, so GetNMas is the next
	 * request in either case.
	 */
	private void getRewardWallDataSuccess() {
		sendGetNMasHttpPacket();
	}

	/**
	 * 
	 * <p>
	 * Discription: 活动币统一单位为20 例如5个活动币 则显示为0.25
	 * </p>
	 * 
	 */
	private void handleBeanAmount(RewardActBean actBean) {
		// Divides the amount by 20 and stores it back as Float text, so "40" becomes "2.0". A
		// value that does not parse is logged and left unchanged.
		try {
			final String amount = actBean.getData().amount;
			final float amountValue = Float.parseFloat(amount) / 20f;
			final String amountLast = String.valueOf(amountValue);
			actBean.getData().amount = amountLast;
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}

	}

	/**
	 * userId takes the current phone, which ties each bean to the logged-in account.
	 */
	private void handleBeanUserId(RewardActBean actBean) {
		UserBean userbean = AppContextUtil.getUserInfo();
		actBean.setUserId(userbean.getData().phone);
	}

	/**
	 * Parses the AppAct reply. Code "2" or "3" empties the list and counts as success, and any
	 * other code except "1" counts as failure. For code "1", each key of the data object is one
	 * activity whose screen, stime and qst parts are taken out first.
	 */
	private boolean parseMsgJSONDataMain(String jsonData) {
		Boolean flag = false;
		try {
			final JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);

			setCode(null);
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
			} else {
				if (!code.equalsIgnoreCase("1")) {
					getRewardWallDataFailed();
					return flag;
				}
			}
			if (JSONUtil.hasKey("msg", jsonObj))
				setMsg(JSONUtil.getStringFromJson("msg", jsonObj));
			if (JSONUtil.hasKey("data", jsonObj)) {
				rewardActBeans.clear();
				JSONUtil.getStringFromJson("code", jsonObj);
				final JSONObject dataJsonObj = (JSONObject) JSONUtil
						.getObjectFromJsonThenRemove("data", jsonObj);
				// 获取该对象中的所有键值
				final Enumeration<String> dataKeys = dataJsonObj.keys();
				if (!dataKeys.hasMoreElements()) {
					getRewardWallDataFailed();
					return flag;
				}
				final Class<RewardActBean.Data> rewardsDataClazz = RewardActBean.Data.class;

				while (dataKeys.hasMoreElements()) {
					final String key = dataKeys.nextElement();
					final RewardActBean actBean = new RewardActBean();
					final JSONObject currentData = (JSONObject) JSONUtil
							.getObjectFromJsonThenRemove(key, dataJsonObj);

					// screen

					ArrayList<String> screens = new ArrayList<String>();
					// This has its own try block, so a missing or malformed screen array leaves an
					// empty list instead of dropping the activity.
					try {

						final JSONArray screensArray = (JSONArray) JSONUtil
								.getArrayFromJsonThenRemove("screen",
										currentData);

						for (int i = 0; i < screensArray.length(); i++) {
							final String screen = (String) screensArray.get(i);
							screens.add(screen);
						}
					} catch (Exception e) {
						Log.e(TAG, e.getMessage());
					}
					actBean.getData().screen = screens;

					final String data = JSONUtil.getStringFromJsonThenRemove(
							"stime", currentData);
					actBean.getData().stime = data;
					final JSONArray qstArray = (JSONArray) JSONUtil
							.getArrayFromJsonThenRemove("qst", currentData);
					final ArrayList<RewardActQuestionBean> qstList = new ArrayList<RewardActQuestionBean>();
					// Each question needs c, w and q; i is optional.
					for (int i = 0; i < qstArray.length(); i++) {
						JSONObject qstJsonObject = (JSONObject) qstArray.getJSONObject(i);
						final RewardActQuestionBean qstBean = new RewardActQuestionBean();

						qstBean.setC(qstJsonObject.getString("c"));
						qstBean.setW(qstJsonObject.getString("w"));
						qstBean.setQ(qstJsonObject.getString("q"));
						if (qstJsonObject.has("i"))
							qstBean.setI(qstJsonObject.getString("i"));
						qstList.add(qstBean);
					}
					actBean.getData().qst = qstList;
					final Field[] fields = rewardsDataClazz
							.getDeclaredFields();
					// The remaining declared fields of RewardActBean.Data are filled by name as
					// strings, and the four skipped names are not copied this way. Because the
					// getters remove each key as they read it, stime, qst and screen are already
					// gone from currentData.
					for (Field field : fields) {
						String keyName = field.getName();
						if (keyName.equals("cash") || keyName.equals("qst")
								|| keyName.equals("stime")
								|| keyName.equals("screen"))
							continue;
						final String value = JSONUtil
								.getStringFromJsonThenRemove(keyName,
										currentData);
						field.set(actBean.getData(), value);
					}
					// 处理amount换算关系
					handleBeanAmount(actBean);
					handleBeanUserId(actBean);
					rewardActBeans.add(actBean);
				}

				// Sorts the list newest-first and stores it as rewardBeanList, which is what goes
				// to AppContextUtil. Later calls to sendHttpGetRewardWallPacket reuse it while the
				// next-fetch time still lies ahead.
				setRewardActBeanList(rewardActBeans);
				List<RewardActBean> beanList = rewardBeanList;

				AppContextUtil.setRewardActBeans(beanList);
				flag = true;

			} else {
				getRewardWallDataFailed();
			}

		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
		return flag;
	}

	/**
	 * Sorts by getStime with compareTo, then reverses, which gives descending order: stimes 100,
	 * 300, 200 end up as 300, 200, 100. The list is sorted in place, and the same list object
	 * becomes rewardBeanList.
	 */
	public void setRewardActBeanList(List<RewardActBean> rewardActBeanList) {
		Collections.sort(rewardActBeanList, new Comparator<RewardActBean>() {
			@Override
			public int compare(RewardActBean arg0, RewardActBean arg1) {
				return arg0.getStime().compareTo(arg1.getStime());
			}
		});
		Collections.reverse(rewardActBeanList);// 逆序顺序
		rewardBeanList = rewardActBeanList;
	}

	/**
	 * Observer for AppAct: parseMsgJSONDataMain fills the reward list, and the result step goes on
	 * to GetNMas.
	 */
	private class MainActivityJsonObserver extends
			AppJsonResultObserverAdapter {
		@Override
		public void doGetJsonResult(String jsonData) {
			Log.i("Get a parsed Json object", jsonData);
			getRewardWallDataSuccess();

		}

		@Override
		public boolean doParsingJsonData(String jsonData) {
			boolean result = false;
			if (jsonData != null) {
				Log.i("beginto parse a Json-String", jsonData);
				try {
					result = parseMsgJSONDataMain(jsonData);
				} catch (JSONException e) {
				}
			}
			return result;
		}

	}

	/**
	 * Decides whether the reward wall must be fetched again. The next allowed fetch time is kept
	 * per phone under nextTime followed by the phone number, with a default of "0", so a first run
	 * always fetches. Before that time, activities already held by AppContextUtil are reused and
	 * the chain skips straight to GetNMas; if none are held, AppAct is requested anyway without
	 * changing the stored time.
	 */
	public void sendHttpGetRewardWallPacket() {
		String url = "p.php";
		final UserBean userBean = AppContextUtil.getUserInfo();
		if (userBean == null) {
			getRewardWallDataFailed();
		} else {
			String session_id;
			preferencesTwo = AppContextUtil.getSharedContext()
					.getSharedPreferences("nextGetActTime", 0);
			final String nextGetActTime = preferencesTwo.getString("nextTime"
					+ userBean.getData().phone, "0");

			long now = System.currentTimeMillis();
			long next = Long.parseLong(nextGetActTime);
			Log.e("now and next is ", "now = " + String.valueOf(now)
					+ " and next is " + String.valueOf(next));
			if (now < next) {
				int size = AppContextUtil.getRewardActBeans().size();
				if (size > 0) {
					startMainAct();
				} else {
					session_id = AppContextUtil.getUserInfo().getData().session_id;
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("c", "U");
					params.put("a", "AppAct");
					params.put("session_id", session_id);
					url = AppHttpUrlRequestCreator.createGetRequestParams(url,
							params);
					final String paramsString = AppHttpUrlRequestCreator
							.createRequestParamsString(params);

					GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(
							url, conditionJsonObserver);
					packet.sendHttpRequestForJson(paramsString);
				}
			} else {
				// Once the stored time has passed, the next fetch time is moved to 4 AM of the
				// following day before the request is sent.
				if (now > next || rewardActListBean.getRewardActBeanList().size() == 0) {
					// 下次获取时间：次日上午4点
					Calendar calendar = Calendar.getInstance();
					// AM with HOUR 4 and zeroed minutes and seconds gives 04:00 today, and adding
					// one day gives 04:00 tomorrow. At 22:30 and at 02:00 alike, the stored time
					// becomes 04:00 of the next calendar day. Milliseconds keep their current
					// value.
					calendar.set(Calendar.AM_PM, Calendar.AM);
					calendar.set(Calendar.HOUR, 4);
					calendar.set(Calendar.MINUTE, 0);
					calendar.set(Calendar.SECOND, 0);
					calendar.add(Calendar.DAY_OF_YEAR, 1); // 加一天
					Date date = calendar.getTime();
					long nextActTime = date.getTime();
					String nextString = String.valueOf(nextActTime);

					editorTwo = preferencesTwo.edit();
					editorTwo.putString("nextTime" + userBean.getData().phone,
							nextString);
					editorTwo.commit();
				}
				session_id = userBean.getData().session_id;
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("c", "U");
				params.put("a", "AppAct");
				params.put("session_id", session_id);
				url = AppHttpUrlRequestCreator.createGetRequestParams(url,
						params);
				final String paramsString = AppHttpUrlRequestCreator
						.createRequestParamsString(params);

				GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,
						conditionJsonObserver);
				packet.sendHttpRequestForJson(paramsString);
			}
		}
	}

	/**
	 * Filled by parseGetNMasJson and handed to AppContextUtil just before XMBActivity opens.
	 */
	private final List<PerferenceItemBean> userMasBeanlist = new ArrayList<PerferenceItemBean>();

	/**
	 * Sends GetNMas with the session id. With no user stored, nothing is sent and the chain stops
	 * here.
	 */
	private void sendGetNMasHttpPacket() {
		String url = "p.php";
		final UserBean userBean = AppContextUtil.getUserInfo();
		if (userBean != null) {
			String session_id = AppContextUtil.getUserInfo().getData().session_id;
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("c", "U");
			params.put("a", "GetNMas");
			params.put("session_id", session_id);
			url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
			final String paramsString = AppHttpUrlRequestCreator
					.createRequestParamsString(params);
			GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,
					getNMasJsonObserver);
			packet.sendHttpRequestForJson(paramsString);
		}
	}

	private GetNMasJsonObserver getNMasJsonObserver = new GetNMasJsonObserver();

	/**
	 * Last observer in the chain: on the UI thread, the result step publishes userMasBeanlist and
	 * replaces this screen with XMBActivity.
	 */
	private class GetNMasJsonObserver extends
			AppJsonResultObserverAdapter {
		@Override
		public void doGetJsonResult(String jsonData) {
			UiThreadRunnableThrower.doThrow(new Runnable() {
				@Override
				public void run() {
					AppContextUtil.setUserMasBeanlist(userMasBeanlist);
					final Intent intent = new Intent(LoginActivity.this,
							XMBActivity.class);
					startActivity(intent);
					finish();
				}
			});
		}

		@Override
		public boolean doParsingJsonData(String jsonData) {
			boolean result = false;
			if (jsonData != null) {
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
	 * The data array holds map keys, and each one is looked up in the cached MappingBean's maps to
	 * build a PerferenceItemBean. Reaching the end returns true whatever the code was; any
	 * exception, such as no cached mapping bean, returns false.
	 */
	private boolean parseGetNMasJson(String jsonData) {
		Boolean flag = false;
		try {
			final JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			jsonCode = null;
			if (JSONUtil.hasKey("code", jsonObj)) {
				jsonCode = JSONUtil.getStringFromJson("code", jsonObj);
			}
			if (jsonCode.equals("1")) {
				flag = true;
			}
			if (JSONUtil.hasKey("data", jsonObj)) {
				final JSONArray mapJsonArray = (JSONArray) JSONUtil
						.getArrayFromJsonThenRemove("data", jsonObj);
				if (mapJsonArray.length() == 0) {
				}
				if (mapJsonArray != null) {
					userMasBeanlist.clear();
					// data
					MappingBean mappingBean = AppDatabaseManager.get()
							.getMappingTable().getMappingBean();
					List<MappingBean.Data.Mapping> maps = mappingBean.getData().maps;

					int mapSize = mapJsonArray.length();
					for (int i = 0; i < mapSize; i++) {
						String mapKey = (String) mapJsonArray.get(i);
						// 根据mapKey创建PerferenceItemBean
						createPerferenceItemFormKey(mapKey, maps);
					}
				}
			}
			userMasBeanlist.size();
			flag = true;
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * Searches linearly for the first mapping whose tag equals mapKey. A key with no match adds
	 * nothing, so the list can be shorter than the data array. Name, icon and sort come from the
	 * mapping, and the tag comes from the key.
	 */
	private void createPerferenceItemFormKey(String mapKey,
			List<MappingBean.Data.Mapping> maps) {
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
	 * Observer for the login request, whose parse step decides success and whose result step
	 * starts the rest of the chain.
	 */
	private class LoginJsonObserver extends AppJsonResultObserverAdapter {
		/**
		 * Records success, copies the typed password into the user bean before it is stored, and
		 * starts both cache-version checks. It fetches home messages only when is_change differs
		 * from the value cached at startup: cached "5" and new "6" fetches, while equal values go
		 * straight to startRefreshActivity. With no cached user the baseline is empty, so any
		 * non-empty value fetches.
		 */
		@Override
		public void doGetJsonResult(String jsonData) {
			Log.i("Get a parsed Json object", "login response");
			noLoginSucceed(true);
			userInfoBean.getData().password = etPassword.getText().toString();
			restoreUserInfoIntoDB();
			checkNeedUpdateMappingCachedTables();
			checkNeedUpdateTaskCachedTables();
			if (!isChanged.equalsIgnoreCase(userInfoBean.getData().is_change)) {
				sendHttpGetMsgPacket();
			} else {
				startRefreshActivity();
			}
		}

		/**
		 * Code -2 is handled before parsing: the popup text depends on whether any network is
		 * active, and the button returns to its idle look. After parsing, codes 3 and 4 get their
		 * own popups and anything else gets the network or server message. Each of these failures
		 * also stores false under loginsucess, and all UI changes go through
		 * UiThreadRunnableThrower.
		 */
		@Override
		public boolean doParsingJsonData(String jsonData) {
			boolean flag = false;
			if (jsonData == null) {
				Log.i(TAG, "Get a null json data object");
			} else {
				if (jsonData.contains("\"code\":-2")) {
					UiThreadRunnableThrower.doThrow(new Runnable() {
						@Override
						public void run() {
							final boolean isNetWorkFine = isNetWorkAvaiable();
							if (!isNetWorkFine) {
								message(260, 40, "当前网络不可用:)");
							} else {
								message(260, 40, "服务器不给力,请稍后再试:(");
							}
							tvLogin.setText("登录");
							tvLogin.setBackgroundResource(R.drawable.area_orange);
							viewShadowLogin
									.setBackgroundResource(R.drawable.area_view_bottom_dark_orange);
						}
					});
					return flag;
				}
				Log.i("beginto parse a Json-String", "login response");
				try {
					flag = parseJSONData(jsonData);
					if (!flag) {
						if (jsonData.contains("\"code\":3")) {
							UiThreadRunnableThrower.doThrow(new Runnable() {
								@Override
								public void run() {
									message(260, 40, "再想想，密码有误 :(");
									tvLogin.setText("登录");
									tvLogin.setBackgroundResource(R.drawable.area_orange);
									viewShadowLogin
											.setBackgroundResource(R.drawable.area_view_bottom_dark_orange);
								}
							});
						} else if (jsonData.contains("\"code\":4")) {
							UiThreadRunnableThrower.doThrow(new Runnable() {
								@Override
								public void run() {
									message(260, 40, "账户名不存在:(");
									tvLogin.setText("登录");
									tvLogin.setBackgroundResource(R.drawable.area_orange);
									viewShadowLogin
											.setBackgroundResource(R.drawable.area_view_bottom_dark_orange);
								}
							});
						} else {
							UiThreadRunnableThrower.doThrow(new Runnable() {
								@Override
								public void run() {
									final boolean isNetWorkFine = isNetWorkAvaiable();
									if (!isNetWorkFine) {
										message(260, 40, "当前网络不可用:)");
									} else {
										message(260, 40, "服务器不给力,请稍后再试:)");
									}
									tvLogin.setText("登录");
									tvLogin.setBackgroundResource(R.drawable.area_orange);
									viewShadowLogin
											.setBackgroundResource(R.drawable.area_view_bottom_dark_orange);
								}
							});
						}
						noLoginSucceed(false);
					}
				} catch (JSONException e) {
					Log.e(TAG, e.toString());
				}
			}
			return flag;
		}
	}

	/**
	 * 
	 * <p>
	 * Discription: 判断当前网络是否可用
	 * </p>
	 * 
	 */
	private boolean isNetWorkAvaiable() {
		// Reports true whenever an active network exists, without checking that it is connected;
		// any failure reading the service gives false.
		boolean z = false;
		try {
			final ConnectivityManager cm = (ConnectivityManager) AppContextUtil
					.getSharedContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork != null) {
				z = true;
			}
		} catch (Exception e) {
			z = false;
		}
		return z;
	}

}
