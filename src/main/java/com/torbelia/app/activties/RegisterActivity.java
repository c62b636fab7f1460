/*
 * Runs phone-number sign-up: it requests an SMS verification code, checks the form, registers,
 * then logs in with the same phone and password and loads home messages before opening role
 * creation. Each request is a GetHttpJsonDataPacket paired with an inner observer, whose
 * doParsingJsonData stores the parsed result in a field for doGetJsonResult to act on. The chain
 * runs sign-up click, sendRegisterHttpPacket, RegisterJsonObserver, alertRegisterSuccessed,
 * sendHttpLoginPacket, LoginJsonObserver, sendHttpGetMsgPacket, GetMsgJsonObserver and finally
 * startRefreshActivity. A CountingTimer shares getVerifyCodeCount and the get-code button with the
 * code-request handlers, which lock that button during a 90-second cool-down.
 */
package com.torbelia.app.activties;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.go.core.threads.UiThreadRunnableThrower;
import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONException;
import com.go.core.utils.json.me.JSONObjectDef;
import com.go.core.utils.json.me.impl.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbelia.app.R;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.activties.http.LoginHttpHelper;
import com.torbelia.app.bean.IndexMessageBean;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppCommonActivityUtils;
import com.torbelia.app.commons.AppCommonUtils;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.database.AppDatabaseManager;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;
import com.torbelia.app.utils.AppMsg;
import com.torbelia.app.view.PopupDefinedDialog;
import com.torbelia.app.view.panel.PopupPanel;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class RegisterActivity extends CommonActivity {

	protected static final String TAG = RegisterActivity.class.getName();
	private AppMsg appMsg;
	private RelativeLayout rlRegisterOutterContainer;
	private TextView tvRegister;
	private EditText edtRepeatPassword;
	private EditText edtInputPassword;
	private CheckBox ivRegisterShowPassword;
	private EditText edtIdentifyCode;
	private EditText edtUserPhoneNum;
	private TextView tvGetIdentifyCode;
	private TextView tvGotoLogin;
	private CheckBox cboxAgree;
	private TextView tvAgreeProtocol;
	protected String password;
	private String identifyCode;
	public String phoneNumber;
	/**
	 * Holds the "code" string from the last register response, or null when the response had no
	 * such key or failed to parse; RegisterJsonObserver branches on it.
	 */
	private String registerReturnCode;
	private PopupPanel panel;
	/**
	 * Return value of parseGetIdentifyCodeJson, reset to false at the start of each parse.
	 */
	private Boolean flag;
	private String getIdentifyJsonCode;
	/**
	 * Latest dialog from messageRegister, kept so onPause can dismiss whichever message is still
	 * showing.
	 */
	private PopupDefinedDialog panelMsg;
	private Boolean bflagsucess = false;
	/**
	 * Seconds left in the get-code cool-down. CountingTimer counts it down once per second, and it
	 * is set back to 90 when the count reaches 0 and in stopTimer.
	 */
	private int getVerifyCodeCount = 90;
	private final GetIdentifyCodeJsonObserver jsonGetIdentifyCodeObserver = new GetIdentifyCodeJsonObserver();
	private final RegisterJsonObserver registerJsonObserver = new RegisterJsonObserver();
	private CountingTimer countingTimer;
	private final Gson gson = new Gson();
	private final LoginJsonObserver jsonLosginObserver = new LoginJsonObserver();
	private final GetMsgJsonObserver getMsgObserver = new GetMsgJsonObserver();
	private UserBean userBean;
	/**
	 * Filled by parseMsgJSONData and written to the database by restoreMsgInfoDB; it is cleared at
	 * the start of each parse, so it holds only the latest response.
	 */
	private ArrayList<IndexMessageBean> indexMsgBeans = new ArrayList<IndexMessageBean>();
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private final RegisterChooseAddedPopupContentCallback ChooseAddedPopupContentCallback = new RegisterChooseAddedPopupContentCallback();
	private final RegisterFailAddedPopupContentCallback FailAddedPopupContentCallback = new RegisterFailAddedPopupContentCallback();

	/**
	 * 是否正确获取验证码
	 */
	private Boolean isfinished = false;

	/**
	 * Code "2" means a wrong verification code. Every other value, including null when the
	 * response lacked "code", is shown raw in the failure text.
	 */
	public void alertRegisterFailed(final String errorCode) {
		UiThreadRunnableThrower.doThrow(new Runnable() {
			@Override
			public void run() {
				if ("2".equals(errorCode)) {
					messageRegister(260, 40, "验证码错误");
				} else {
					messageRegister(260, 40, "注册失败,错误码:" + errorCode);
				}
			}
		});
	}

	/**
	 * Shows the login error on the UI thread; errorCode may be the server's "code" value or an
	 * exception's text from parseJSONData.
	 */
	public void alertloginrFailed(final String errorCode) {
		// 显示对话框，告诉用户登录失败
		UiThreadRunnableThrower.doThrow(new Runnable() {
			@Override
			public void run() {
				messageRegister(260, 40, "登录失败,错误码:"
						+ errorCode);
			}
		});
	}

	// 自定义用来显示提示信息的弹窗，2秒后自动关闭
	public void messageRegister(int width, int heigth, final String msg) {
		// Width and height go straight to PopupDefinedDialog. Callers use 230 to 320 by 40
		// depending on how long the text is.
		final PopupDefinedDialog dialog = new PopupDefinedDialog(this, width, heigth);
		panelMsg = dialog;
		panelMsg.addContent(R.layout.dialog_message_user,
				new PopupDefinedDialog.AddedPopupContentCallback() {
					@Override
					public void onAddedContent(View view) {
						final TextView tvMessageUser = (TextView) view
								.findViewById(R.id.tv_message_user);
						tvMessageUser.setText(msg);
						tvMessageUser.setAlpha(0.8f);
						// Each dialog closes itself 2000 ms after its content is added, whether or
						// not a newer message has replaced panelMsg.
						AppCommonUtils.get().delayExecute(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
							}
						}, 2000);
					}
				});
		panelMsg.show(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses pending popups so none stay attached to a paused window. panelMsg is cleared,
		// but panel is kept because onCreate creates it only once.
		if (panelMsg != null) {
			panelMsg.dismiss();
			panelMsg = null;
		}
		if (panel != null) {
			panel.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Cancels the cool-down timer so its tasks stop updating the button after the activity is
		// gone.
		stopTimer();
		super.onDestroy();
	}

	public void alertRegisterSuccessed() {
		// 显示对话框，告诉用户注册成功
		UiThreadRunnableThrower.doThrow(new Runnable() {
			@Override
			public void run() {
				messageRegister(260, 40, "注册成功,登陆中...");
			}
		});
		// The success message is shown for 2000 ms, and login is sent 1500 ms after this call,
		// using the phoneNumber and password captured when the sign-up button was clicked.
		bflagsucess = true;
		if (bflagsucess) {
			AppCommonUtils.get().delayExecute(new Runnable() {
				@Override
				public void run() {
					// 注册成功直接登陆
					sendHttpLoginPacket();
				}
			}, 1500);
		}
	}

	/**
	 * Requires panel, created in onCreate, and shows the popup anchored to the outer container;
	 * the callback closes it after 2000 ms.
	 */
	protected void showPanelChoose() {
		// 这里是提示未选择同意协议的popupWindow
		panel.addContent(R.layout.dialog_register_choose,
				ChooseAddedPopupContentCallback);
		panel.show(rlRegisterOutterContainer);
	}

	protected void showPanelFile() {
		// 注册失败提示框
		panel.addContent(R.layout.popup_register_panel, FailAddedPopupContentCallback);
		panel.show(rlRegisterOutterContainer);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_register);
		// initViews runs before panel and rlRegisterOutterContainer are set. Its listeners reach
		// those fields only when a user clicks, which happens after onCreate returns.
		initViews();
		panel = new PopupPanel(this);
		rlRegisterOutterContainer = (RelativeLayout) findViewById(R.id.rl_register_outter_container);
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back starts the home screen as a new task and finishes this activity instead of going
		// back to an earlier screen. The key event is still passed to super afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent in = new Intent(Intent.ACTION_MAIN);
			in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			in.addCategory(Intent.CATEGORY_HOME);
			startActivity(in);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Code "1" marks success and shows a message. Codes "2", "3" and "4" stop the cool-down and
	 * restore the button, its orange background and its click listener on the UI thread, each with
	 * its own message. If "code" is missing, getIdentifyJsonCode stays null, the first equals call
	 * throws, and the catch logs it so false is returned.
	 */
	public boolean parseGetIdentifyCodeJson(String jsonData) {
		// 解析获取验证码的返回数据，失败时恢复获取按钮
		flag = false;
		JSONObjectDef jsonObj;
		try {
			jsonObj = JSONUtil.createJSONObject(jsonData);
			getIdentifyJsonCode = null;
			if (JSONUtil.hasKey("code", jsonObj)) {
				getIdentifyJsonCode = JSONUtil.getStringFromJson("code", jsonObj);
			}
			if (getIdentifyJsonCode.equals("1")) {
				isfinished = true;
				showRegisterMessage("获取验证码成功");
				flag = true;
			}
			if (getIdentifyJsonCode.equals("2")) {
				UiThreadRunnableThrower.doThrow(new Runnable() {
					@Override
					public void run() {
						stopTimer();
						tvGetIdentifyCode.setText("获取验证码");
						tvGetIdentifyCode
								.setBackgroundResource(R.drawable.area_register_orange);
						messageRegister(320, 40, "该手机号已被注册，请登录");
						tvGetIdentifyCode.setOnClickListener(getIdentifyCodeListener());
					}
				});
				flag = false;
			}
			// This test is a separate if, not an else of the "2" branch, but the three values are
			// distinct, so at most one branch runs.
			if (getIdentifyJsonCode.equals("3")) {
				UiThreadRunnableThrower.doThrow(new Runnable() {
					@Override
					public void run() {
						stopTimer();
						tvGetIdentifyCode.setText("获取验证码");
						tvGetIdentifyCode
								.setBackgroundResource(R.drawable.area_register_orange);
						messageRegister(320, 40, "请求短信平台失败");
						tvGetIdentifyCode.setOnClickListener(getIdentifyCodeListener());
					}
				});
				flag = false;
			} else if (getIdentifyJsonCode.equals("4")) {
				UiThreadRunnableThrower.doThrow(new Runnable() {
					@Override
					public void run() {
						stopTimer();
						tvGetIdentifyCode.setText("获取验证码");
						tvGetIdentifyCode
								.setBackgroundResource(R.drawable.area_register_orange);
						messageRegister(320, 40, "短信平台其他错误");
						tvGetIdentifyCode.setOnClickListener(getIdentifyCodeListener());
					}
				});
				flag = false;
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return flag;
	}

	/**
	 * Always returns true, even when parsing throws, so the decision is left to
	 * RegisterJsonObserver through registerReturnCode.
	 */
	public boolean parseRegisterReturnJson(String jsonData) {
		try {
			JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			registerReturnCode = null;
			if (JSONUtil.hasKey("code", jsonObj)) {
				registerReturnCode = JSONUtil.getStringFromJson("code", jsonObj);
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return true;
	}

	public void sendGetIdentifyCodeHttpPacket() {
		// 当一切都完成后就提交获取验证码的请求
		String url = "p.php";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "Public");
		params.put("a", "VerifyCode");
		// phoneNumber is the 11-character value GetIdentifyListener read just before calling.
		params.put("phone", phoneNumber);
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		String urlParams = AppHttpUrlRequestCreator.createRequestParamsString(params);
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, jsonGetIdentifyCodeObserver);
		packet.sendHttpRequestForJson(urlParams);
	}

	public void sendRegisterHttpPacket() {
		// 当一切都完成后就提交发送请求
		String url = "p.php";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "Public");
		params.put("a", "Register");
		params.put("phone", phoneNumber);
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		// pwd and vcode go into the map only after createGetRequestParams has been called, so that
		// call sees just c, a and phone. Both values are included in the params string from
		// createRequestParamsString.
		params.put("pwd", password);
		params.put("vcode", identifyCode);
		String urlParams = AppHttpUrlRequestCreator.createRequestParamsString(params);
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, registerJsonObserver);
		packet.sendHttpRequestForJson(urlParams);
	}

	protected void alertIdentifyEmpty() {
		UiThreadRunnableThrower.doThrow(new Runnable() {
			@Override
			public void run() {
				messageRegister(230, 40, "请获取验证码");
			}
		});
	}

	protected void alertPasswordEmpty() {
		UiThreadRunnableThrower.doThrow(new Runnable() {
			@Override
			public void run() {
				messageRegister(260, 40, "密码为空,请输入密码后再试");
			}
		});
	}

	protected void alertPasswordError() {
		UiThreadRunnableThrower.doThrow(new Runnable() {
			@Override
			public void run() {
				messageRegister(260, 40, "两次密码输入不一致");
			}
		});
	}

	protected void alertUserPhoneEmpty() {
		UiThreadRunnableThrower.doThrow(new Runnable() {
			@Override
			public void run() {
				messageRegister(260, 40, "手机号为空，请输入手机号");
			}
		});
	}

	@Override
	protected void initActionBar() {
		getSherlock().getActionBar().setDisplayShowCustomEnabled(false);
		getSherlock().getActionBar().setDisplayOptions(16);
		getSherlock().getActionBar().setCustomView(R.layout.action_bar_custom_layout);
		TextView tvActionBarTitle = (TextView) findViewById(R.id.tv_action_bar_title);
		ImageView ivRefresh = (ImageView) findViewById(R.id.iv_action_bar_menu);
		ivRefresh.setVisibility(View.INVISIBLE);
		tvActionBarTitle.setText(title);
		ImageView ivActionBarBack = (ImageView) findViewById(R.id.iv_action_bar_back);
		ivActionBarBack.setVisibility(View.GONE);
	}

	/**
	 * Wires the sign-up button, the show-password toggle, the get-code button, the go-to-login
	 * link and the agreement link. The sign-up click reads all inputs and sends the register
	 * request only after every check passes.
	 */
	protected void initViews() {
		tvRegister = (TextView) findViewById(R.id.tv_register);
		tvRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// 此处用来验证输入的各项是否有效
					phoneNumber = edtUserPhoneNum.getText().toString();
					password = edtInputPassword.getText().toString();
					// Both bounds are 11, so only exactly 11 characters pass. For example
					// "1380013800" (10 characters) falls to the final else and shows the length
					// message.
					if (phoneNumber.length() >= 11 && phoneNumber.length() <= 11) {
						// Passwords of 6 to 16 characters pass: "abc12" (5) is rejected, "abc123"
						// (6) is accepted.
						if (password.length() < 6 || password.length() > 16) {
							messageRegister(260, 40, "密码长度不正确");
						} else if (phoneNumber == null || phoneNumber.isEmpty()) {
							alertUserPhoneEmpty();
						} else {
							password = edtInputPassword.getText().toString();
							if (password == null || password.isEmpty()) {
								alertPasswordEmpty();
							} else {
								String passwordConfirm = edtRepeatPassword.getText().toString();
								// The confirmation must match the password exactly, case included.
								if (!password.equals(passwordConfirm)) {
									alertPasswordError();
								} else {
									identifyCode = edtIdentifyCode.getText().toString();
									if (identifyCode == null || identifyCode.equals("")) {
										alertIdentifyEmpty();
									} else {
										Boolean agreeProtocol = cboxAgree.isChecked();
										// An unticked agreement box shows a popup instead of
										// sending; the inputs stay as entered.
										if (!agreeProtocol) {
											showPanelChoose();
										} else {
											sendRegisterHttpPacket();
										}
									}
								}
							}
						}
					} else {
						messageRegister(320, 40, "手机号码必须为11位数，请重新输入");
					}
				} catch (Exception e) {
					Log.e(TAG, e.toString());
				}
			}
		});
		edtRepeatPassword = (EditText) findViewById(R.id.et_register_repeat_password);
		edtInputPassword = (EditText) findViewById(R.id.et_register_input_password);
		ivRegisterShowPassword = (CheckBox) findViewById(R.id.iv_register_show_password);
		ivRegisterShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Both password fields switch together. The cursor is moved to the end of each
				// field, since changing the input type resets the selection.
				if (isChecked) {
					// 选择状态 显示明文--设置为可见的密码
					edtRepeatPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					edtInputPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					Editable etableInput = edtInputPassword.getText();
					Selection.setSelection(etableInput, etableInput.length());
					Editable etableRepeat = edtRepeatPassword.getText();
					Selection.setSelection(etableRepeat, etableRepeat.length());
				} else {
					// 默 认状态 显示暗文--设置文本 为隐藏密码
					edtRepeatPassword.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					edtInputPassword.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					Editable etableRepeat = edtRepeatPassword.getText();
					Selection.setSelection(etableRepeat, etableRepeat.length());
					Editable etableInput = edtInputPassword.getText();
					Selection.setSelection(etableInput, etableInput.length());
				}
			}
		});
		edtUserPhoneNum = (EditText) findViewById(R.id.et_register_phone_number);
		edtIdentifyCode = (EditText) findViewById(R.id.et_register_identify_code);
		tvGetIdentifyCode = (TextView) findViewById(R.id.tv_get_identify_code);
		// The listener comes from a factory because GetIdentifyListener removes it while the
		// cool-down runs, and the code handlers put a new one back.
		tvGetIdentifyCode.setOnClickListener(getIdentifyCodeListener());
		tvGotoLogin = (TextView) findViewById(R.id.tv_goto_login);
		tvGotoLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 此处为前往登陆界面
				AppCommonActivityUtils.get().startActivityNoParcel(RegisterActivity.this,
						LoginActivity.class);
				// Finishes this activity so going back from the login screen does not return here.
				finish();
			}
		});
		cboxAgree = (CheckBox) findViewById(R.id.cbox_register_agree_protocol);
		tvAgreeProtocol = (TextView) findViewById(R.id.tv_register_agree_protocol);
		tvAgreeProtocol.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tvAgreeProtocol.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 此处为前往协议书界面
				AppCommonActivityUtils.get().startActivityNoParcel(RegisterActivity.this,
						GwProtocolActivity.class);
			}
		});


	}

	/**
	 * doGetJsonResult is empty: success, failure and UI updates all happen inside
	 * parseGetIdentifyCodeJson.
	 */
	class GetIdentifyCodeJsonObserver extends AppJsonResultObserverAdapter {
		@Override
		public void doGetJsonResult(String jsonString) {
		}

		@Override
		public boolean doParsingJsonData(String jsonData) {
			return parseGetIdentifyCodeJson(jsonData);
		}
	}

	/**
	 * Sends the code request, then replaces the button text with the 90-second notice and removes
	 * its listener so repeated taps send no duplicate requests until the countdown ends or a
	 * failure code restores it.
	 */
	class GetIdentifyListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			phoneNumber = edtUserPhoneNum.getText().toString();
			if (phoneNumber == null || phoneNumber.isEmpty()) {
				// 显示对话框，告诉用户手机号为空
				alertUserPhoneEmpty();
			} else {
				// Same exactly-11-characters rule as the sign-up check.
				if (phoneNumber.length() >= 11 && phoneNumber.length() <= 11) {
					sendGetIdentifyCodeHttpPacket();
					String msg = "（" + getVerifyCodeCount + "秒后可再次发送)";
					tvGetIdentifyCode.setText(msg);
					tvGetIdentifyCode.setOnClickListener(null);
					initCountingTimer();
				} else {
					messageRegister(320, 40, "手机号码必须为11位数，请重新输入");
				}

			}
		}
	}

	private View.OnClickListener getIdentifyCodeListener() {
		return new GetIdentifyListener();
	}

	/**
	 * A new CountingTimer is made each time because stopTimer cancels the old one, and a cancelled
	 * java.util.Timer cannot schedule again.
	 */
	private void initCountingTimer() {
		countingTimer = new CountingTimer();
		countingTimer.startMonitor();
	}

	class CountingTimer extends Timer {
		private TimerTask timerTask;

		/**
		 * The first tick comes after 100 ms and then one every 1000 ms. Each tick runs on the UI
		 * thread, so the count and the button change only there. Starting from 90, the first tick
		 * shows 89, and the 90th tick reaches 0, resets the count, restores the orange "重新获取"
		 * button and cancels the timer.
		 */
		void startMonitor() {
			if (timerTask == null) {
				timerTask = new TimerTask() {
					public void run() {
						UiThreadRunnableThrower.doThrow(new Runnable() {
							@Override
							public void run() {
								getVerifyCodeCount--;
								String count = String.valueOf(getVerifyCodeCount);
								tvGetIdentifyCode.setText(count + "秒后再次获取");
								tvGetIdentifyCode.setBackgroundResource(R.drawable.area_view_gray_q);
								if (getVerifyCodeCount == 0) {
									getVerifyCodeCount = 90;
									tvGetIdentifyCode.setOnClickListener(getIdentifyCodeListener());
									tvGetIdentifyCode.setText("重新获取");
									tvGetIdentifyCode
											.setBackgroundResource(R.drawable.area_register_orange);
									stopTimer();
								}
							}
						});

					};
				};
			}
			this.schedule(timerTask, 100, 1000);
		}

	}

	/**
	 * Shows nothing unless isfinished is true. The 500 ms delay lets the message run after the
	 * current parsing call returns.
	 */
	private void showRegisterMessage(final String msg) {
		if (isfinished)
			AppCommonUtils.get().delayExecute(new Runnable() {
				@Override
				public void run() {
					messageRegister(320, 40, msg);
				}
			}, 500);
	}

	/**
	 * Safe to call before any timer exists. It always resets the count to 90, so the next
	 * cool-down starts in full.
	 */
	private void stopTimer() {
		if (countingTimer != null)
			countingTimer.cancel();
		getVerifyCodeCount = 90;
	}

	/**
	 * Saves the logged-in user to the user table and also sets it as the app's current user.
	 */
	public void restoreUserInfoIntoDB() {
		AppDatabaseManager.get().getUserTable().restoreCurrentUserInfo(userBean);
		AppContextUtil.setUserInfo(userBean);
	}

	/**
	 * Maps the whole login response onto UserBean with Gson. A null bean or missing data counts as
	 * a failure, and the server's "code" is shown. A parse exception shows its own text instead;
	 * either way false is returned and userBean may be null.
	 */
	public boolean parseJSONData(String jsonData) {
		boolean flag = false;
		try {
			Type type = new TypeToken<UserBean>() {
			}.getType();
			userBean = gson.fromJson(jsonData, type);
			if (userBean == null || userBean.getData() == null) {
				JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
				alertloginrFailed(JSONUtil.getStringFromJson("code", jsonObj));
				return flag;
			}
			flag = true;
		} catch (Exception e1) {
			Log.e(TAG, e1.toString());
			alertloginrFailed(e1.toString());
		}
		return flag;
	}

	public boolean parseMsgJSONData(String jsonData) {
		boolean flag = false;
		try {
			indexMsgBeans.clear();
			JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			// Any code other than "1" returns false. A missing "code" key may also make this
			// throw, which the empty catch turns into false.
			if (!JSONUtil.getStringFromJson("code", jsonObj).equals("1")) {
				return flag;
			}
			// With no "data" key, the method returns true and the list stays empty. An empty
			// "data" object returns false.
			if (JSONUtil.hasKey("data", jsonObj)) {
				JSONObject dataJsonObj = (JSONObject) JSONUtil
						.getObjectFromJsonThenRemove("data", jsonObj);
				if (dataJsonObj != null) {
					Enumeration<String> recordsKeys = dataJsonObj.keys();
					if (!recordsKeys.hasMoreElements()) {
						return flag;
					}
					Class<IndexMessageBean> recordsDataClazz = IndexMessageBean.class;
					while (recordsKeys.hasMoreElements()) {
						String key = recordsKeys.nextElement();
						JSONObject recordJsonObject = (JSONObject) JSONUtil
								.getObjectFromJsonThenRemove(key, dataJsonObj);
						IndexMessageBean bean = new IndexMessageBean();
						// Each declared field of IndexMessageBean is filled by name from the
						// record's string values, so adding a field to the bean makes it read a
						// JSON key with the same name.
						Field[] recordsDataFields = recordsDataClazz.getDeclaredFields();
						for (Field field : recordsDataFields) {
							String fieldName = field.getName();
							String value = JSONUtil
									.getStringFromJson(fieldName, recordJsonObject);
							field.set(bean, value);
						}
						indexMsgBeans.add(bean);
					}
				}
			}
			flag = true;
		} catch (Exception e1) {
		}
		return flag;
	}

	/**
	 * Writes whatever the last parseMsgJSONData left in indexMsgBeans.
	 */
	private void restoreMsgInfoDB() {
		AppDatabaseManager.get().getmessageIndexTable()
				.restoreIndexMessageBeanIntoDb(indexMsgBeans);
	}

	protected void sendHttpLoginPacket() {
		String url = "p.php";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "Public");
		params.put("a", "Login");
		// Reuses the phone number and password captured at the sign-up click, so login uses
		// exactly the credentials just registered. As in sendRegisterHttpPacket, pwd is added
		// after the URL is built.
		params.put("phone", phoneNumber);
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		params.put("pwd", password);
		String urlParams = AppHttpUrlRequestCreator.createRequestParamsString(params);
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, jsonLosginObserver);
		packet.sendHttpRequestForJson(urlParams);
	}

	private void sendHttpGetMsgPacket() {
		String url = "p.php";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "Public");
		params.put("a", "GetHomeMsg");
		params.put("phone", "10");
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		String urlParams = AppHttpUrlRequestCreator.createRequestParamsString(params);
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, getMsgObserver);
		packet.sendHttpRequestForJson(urlParams);
	}

	/**
	 * Uses the userBean that parseJSONData stored in doParsingJsonData.
	 */
	class LoginJsonObserver extends AppJsonResultObserverAdapter {

		@Override
		public void doGetJsonResult(String jsonData) {
			Log.i("Get a parsed Json object", jsonData);
			// Puts the typed password into the user data before it is saved to the database.
			userBean.getData().password = edtInputPassword.getText().toString();
			restoreUserInfoIntoDB();
			// Records the successful login in shared preferences, sends the mapping request, then
			// requests home messages. The next screen opens only when that last response arrives.
			noLoginSucceed(true);
			LoginHttpHelper.get().sendHttpMappingRequest();
			sendHttpGetMsgPacket();
		}

		@Override
		public boolean doParsingJsonData(String jsonData) {
			return parseJSONData(jsonData);
		}
	}

	private class GetMsgJsonObserver extends AppJsonResultObserverAdapter {

		@Override
		public void doGetJsonResult(String jsonData) {
			Log.i("Get a parsed Json object", jsonData);
			restoreMsgInfoDB();
			startRefreshActivity();
		}

		@Override
		public boolean doParsingJsonData(String jsonData) {
			// A null response is rejected here before parseMsgJSONData, which would throw on it.
			if (jsonData == null) {
				Log.i(LoginActivity.TAG, "Get a null json data object");
				return false;
			}
			Log.i("beginto parse a Json-String", jsonData);
			boolean flag = false;
			try {
				return parseMsgJSONData(jsonData);
			} catch (JSONException e) {
				Log.e(LoginActivity.TAG, e.toString());
			}
			return flag;
		}
	}

	/**
	 * Writes the flag under key "loginsucess" in the private preferences file of the same name,
	 * using the shared app context. commit() saves it synchronously before returning.
	 */
	public void noLoginSucceed(boolean flag) {
		preferences = AppContextUtil.getSharedContext().getSharedPreferences("loginsucess",
				Context.MODE_PRIVATE);
		editor = preferences.edit();
		editor.putBoolean("loginsucess", flag);
		editor.commit();
	}

	/**
	 * Opens role creation and finishes this activity, ending sign-up. Failures are only logged.
	 */
	private void startRefreshActivity() {
		try {
			Log.e("begin startRefreshActivity", "begin  startRefreshActivity-------------------------");
			Intent intent1 = new Intent(this, RoleCreationStartActivity.class);
			startActivity(intent1);
			finish();
			Log.e("finish startRefreshActivity",
					"finish  startRefreshActivity-------------------------");

		} catch (Exception e) {
			Log.e("Exception startRefreshActivity",
					"Exception startRefreshActivity---------------------------");
		}
	}

	class RegisterJsonObserver extends AppJsonResultObserverAdapter {

		@Override
		public void doGetJsonResult(String jsonString) {
			// "1" means success. Any other value, including null, is passed to
			// alertRegisterFailed.
			if (registerReturnCode != null && registerReturnCode.equals("1")) {
				alertRegisterSuccessed();
			} else {
				alertRegisterFailed(registerReturnCode);
			}
		}

		@Override
		public boolean doParsingJsonData(String jsonData) {
			return parseRegisterReturnJson(jsonData);
		}
	}

	// 用来显示选择同意协议与否的popupWindow，即没勾选的popupWIndow
	class RegisterChooseAddedPopupContentCallback implements PopupPanel.OnAddedPopupContentCallback {
		@Override
		public void onAddedContent(View view) {
			LinearLayout rlRegisterOutterContainer = (LinearLayout) view
					.findViewById(R.id.rl_register_choose);
			rlRegisterOutterContainer.setAlpha(0.5f);
			TextView tvRegisterA = (TextView) view.findViewById(R.id.tv_register_a);
			TextView tvRegisterB = (TextView) view.findViewById(R.id.tv_register_b);
			tvRegisterA.setText("请先勾选同意协议");
			tvRegisterB.setText("这样您能愉快的赚钱~");
			AppCommonUtils.get().delayExecute(new Runnable() {
				@Override
				public void run() {
					if (panel != null) {
						panel.dismiss();
					}
				}
			}, 2000);
		}
	}

	// 用来显示选择手机号已经注册的popupWindow
	class RegisterFailAddedPopupContentCallback implements PopupPanel.OnAddedPopupContentCallback {

		@Override
		public void onAddedContent(View view) {
			TextView tvRegisterA = (TextView) view.findViewById(R.id.tv_register_a);
			TextView tvRegisterB = (TextView) view.findViewById(R.id.tv_register_b);
			tvRegisterA.setText("该手机号码已注册");
			tvRegisterB.setText("请返回后点击登陆");
			AppCommonUtils.get().delayExecute(new Runnable() {
				@Override
				public void run() {
					if (panel != null) {
						panel.dismiss();
					}
				}
			}, 2000);
		}
	}

}
