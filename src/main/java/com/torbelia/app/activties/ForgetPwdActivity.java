/*
 * Drives the forgotten-password screen: the user enters a phone number, requests an SMS
 * verification code, then submits the code for a server check before moving on to
 * ResetPwdActivity. GetIdentifyListener captures the number into phoneNumber, sends the code
 * request and starts a 90-second CountingTimer that keeps the button disabled.
 * parseGetIdentifyCodeJson stores the server result in identifyJsonResultCode, which
 * NextStepListener requires to be "1" before it sends the check request. The check response goes
 * through parseCheckIdentifyCodeJson and CheckIdentifyCodeObserver, which resets the countdown and
 * opens the reset screen. getVerifyCodeCount is shared by the timer and every reset path, so each
 * path puts it back to 90.
 */
package com.torbelia.app.activties;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.go.core.threads.UiThreadRunnableThrower;
import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONObjectDef;
import com.torbelia.app.R;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.commons.AppCommonActivityUtils;
import com.torbelia.app.commons.AppCommonUtils;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;
import com.torbelia.app.utils.AppMsg;
import com.torbelia.app.view.PopupDefinedDialog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ForgetPwdActivity extends CommonActivity {

	/**
	 * Used only as the log tag for the JSON parsing failures.
	 */
	protected static final String TAG = ForgetPwdActivity.class.getName();
	private EditText edtIdentifyCode;
	private EditText edtUserPhoneNum;
	private TextView tvGetIdentifyCode;
	private TextView tvGotoLogin;
	private TextView tvNextStep;
	protected String phoneNumber;
	protected String password;
	private CountingTimer countingTimer;
	/**
	 * Seconds left before another code may be requested; the timer counts it down from 90, and
	 * every path that restores the button sets it back to 90.
	 */
	private int getVerifyCodeCount = 90;
	/**
	 * Result code of the latest code request; it starts empty, so NextStepListener blocks the
	 * check until a request has returned "1".
	 */
	private String identifyJsonResultCode = "";
	private String checkIdentifyResult = "";
	private final GetIdentifyCodeJsonObserver jsonGetIdentifyCodeObserver = new GetIdentifyCodeJsonObserver();
	private final CheckIdentifyCodeObserver jsonCheckIdentifyCodeObserver = new CheckIdentifyCodeObserver();
	/**
	 * Intent extra keys read by the reset-password screen to receive the entered code and the
	 * phone number.
	 */
	public static final String RESET_PWD_IDNETIFY_CODE = "idnetify-code";
	public static final String RESET_PWD_PHONE_NUMBER = "phone-number";

	private PopupDefinedDialog panelMsg;

	/**
	 * The delayed dismiss runs 2000 ms later and dismisses the dialog it was created for, even if
	 * another message was shown in the meantime.
	 */
	public void messageForget(int Width, int Height, final String msg) {
		// Each call builds a new dialog and replaces panelMsg, so panelMsg refers only to the most
		// recent message.
		final PopupDefinedDialog dialog = new PopupDefinedDialog(this, Width, Height);
		panelMsg = dialog;
		panelMsg.addContent(R.layout.dialog_message_user,
				new PopupDefinedDialog.AddedPopupContentCallback() {
					public void onAddedContent(View contentView) {
						final TextView tvMessageUser = (TextView) contentView
								.findViewById(R.id.tv_message_user);
						tvMessageUser.setText(msg);
						tvMessageUser.setAlpha(0.8f);
						AppCommonUtils.get().delayExecute(new Runnable() {

							public void run() {
								if (dialog != null) {
									dialog.dismiss();
								}
							}
						}, 2000);
					}
				});
		panelMsg.show(null);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		title = "忘记密码";
		initViews();
		initActionBar();
	}

	/**
	 * Returns true only when the response's "code" is "1"; a missing key leaves the result empty
	 * and counts as failure, and any parse exception is logged and also yields false. The message
	 * dialog is posted to the UI thread because this runs in the HTTP callback.
	 */
	public boolean parseCheckIdentifyCodeJson(String jsonData) {
		Boolean flag = false;
		try {
			final JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			checkIdentifyResult = "";
			if (JSONUtil.hasKey("code", jsonObj)) {
				checkIdentifyResult = JSONUtil.getStringFromJson(
						"code", jsonObj);
			}
			if (checkIdentifyResult.equals("1")) {
				UiThreadRunnableThrower.doThrow(new Runnable() {
					public void run() {
						messageForget(260, 40, "验证码验证成功");
					}
				});
				flag = true;
			} else {
				flag = false;
				UiThreadRunnableThrower.doThrow(new Runnable() {
					public void run() {
						messageForget(260, 40, "验证码验证失败");
					}
				});
			}
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return flag;
	}

	/**
	 * Returns true only for code "1". For codes 2 to 4 it shows the matching message and restores
	 * the button so the user can retry at once. A missing or unlisted code, or a parse exception,
	 * returns false with no message and leaves the countdown running.
	 */
	public boolean parseGetIdentifyCodeJson(String jsonData) {
		Boolean flag = false;
		try {
			final JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			identifyJsonResultCode = "";
			if (JSONUtil.hasKey("code", jsonObj)) {
				identifyJsonResultCode = JSONUtil.getStringFromJson(
						"code", jsonObj);
			}
			// code 1 获取成功 2 该手机号还未注册 3 请求短信平台失败 4 短信平台其他错误
			if (identifyJsonResultCode.equals("1")) {
				UiThreadRunnableThrower.doThrow(new Runnable() {
					public void run() {
						messageForget(260, 40, "获取验证码成功");
					}
				});
				flag = true;
			}
			if (identifyJsonResultCode.equals("2")) {
				UiThreadRunnableThrower.doThrow(new Runnable() {
					public void run() {
						messageForget(260, 40, "该手机号还未注册");
					}
				});
				// Failure resets the countdown state so the button is clickable again instead of
				// waiting out the remaining seconds.
				UiThreadRunnableThrower.doThrow(new Runnable() {
					public void run() {
						stopTimer();
						getVerifyCodeCount = 90;
						tvGetIdentifyCode.setText("获取验证码");
						tvGetIdentifyCode
								.setBackgroundResource(R.drawable.area_register_orange);
						tvGetIdentifyCode
								.setOnClickListener(getIdentifyCodeListener());
					}
				});
				flag = false;
			}
			if (identifyJsonResultCode.equals("3")) {
				UiThreadRunnableThrower.doThrow(new Runnable() {
					public void run() {
						messageForget(260, 40, "请求短信平台失败");
					}
				});
				UiThreadRunnableThrower.doThrow(new Runnable() {
					public void run() {
						stopTimer();
						getVerifyCodeCount = 90;
						tvGetIdentifyCode.setText("获取验证码");
						tvGetIdentifyCode
								.setBackgroundResource(R.drawable.area_register_orange);
						tvGetIdentifyCode
								.setOnClickListener(getIdentifyCodeListener());
					}
				});
				flag = false;
			}
			if (identifyJsonResultCode.equals("4")) {
				UiThreadRunnableThrower.doThrow(new Runnable() {
					public void run() {
						messageForget(260, 40, "短信平台其他错误");
					}
				});
				UiThreadRunnableThrower.doThrow(new Runnable() {
					public void run() {
						stopTimer();
						getVerifyCodeCount = 90;
						tvGetIdentifyCode.setText("获取验证码");
						tvGetIdentifyCode
								.setBackgroundResource(R.drawable.area_register_orange);
						tvGetIdentifyCode
								.setOnClickListener(getIdentifyCodeListener());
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
	 * Each call returns a new listener instance; the click handler is removed while a countdown
	 * runs and re-attached through this.
	 */
	private View.OnClickListener getIdentifyCodeListener() {
		return new GetIdentifyListener();
	}


	/**
	 * A fresh Timer is created per request because a cancelled java.util.Timer cannot schedule
	 * tasks again.
	 */
	private void initCountingTimer() {
		countingTimer = new CountingTimer();
		countingTimer.startMonitor();
	}

	private void initViews() {
		edtUserPhoneNum = (EditText) findViewById(R.id.et_user_phone_number);
		edtIdentifyCode = (EditText) findViewById(R.id.et_get_identify_code);
		tvGetIdentifyCode = (TextView) findViewById(R.id.tv_get_identify_code);
		tvGetIdentifyCode.setOnClickListener(getIdentifyCodeListener());
		tvNextStep = (TextView) findViewById(R.id.tv_next_step);
		tvNextStep.setOnClickListener(new NextStepListener());
	}

	/**
	 * Sends the number captured at the last code request, not the current field text. The URL is
	 * built from c, a and phone before vcode is added, so the code travels only in the parameter
	 * string, which holds all four values.
	 */
	private void sendCheckIdentifyCodeHttpPacket() {
		String identifyCode = edtIdentifyCode.getText().toString();
		String url =  "p.php";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "Public");
		params.put("a", "CKCode");
		params.put("phone", phoneNumber);
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		params.put("vcode", identifyCode);
		String paramsString = AppHttpUrlRequestCreator
				.createRequestParamsString(params);
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,
				jsonCheckIdentifyCodeObserver);
		packet.sendHttpRequestForJson(paramsString);
	}

	/**
	 * Here the URL and the parameter string carry the same three values: c, a and phone.
	 */
	private void sendGetIdentifyCodeHttpPacket() {
		String url = "p.php";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "Public");
		params.put("a", "CVerifyCode");
		params.put("phone", phoneNumber);
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		String paramsString = AppHttpUrlRequestCreator
				.createRequestParamsString(params);
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,
				jsonGetIdentifyCodeObserver);
		packet.sendHttpRequestForJson(paramsString);
	}

	private void showForgetPwdMessage(String msg) {
		final AppMsg appMsg = AppMsg
				.makeText(this, msg, AppMsg.STYLE_INFO);
		appMsg.setLayoutGravity(Gravity.TOP);
		appMsg.setAlpha(180);
		appMsg.setDuration(2000);
		appMsg.show();
	}

	/**
	 * The local phoneNumber takes the number captured at the last code request.
	 */
	private void startResetPwdActivity() {
		String identifyCode = edtIdentifyCode.getText().toString();
		String phoneNumber = this.phoneNumber;
		Intent intent = new Intent(this, ResetPwdActivity.class);
		intent.putExtra(RESET_PWD_IDNETIFY_CODE, identifyCode);
		intent.putExtra(RESET_PWD_PHONE_NUMBER, phoneNumber);
		startActivity(intent);
	}

	/**
	 * countingTimer is null until the first code request, so the check avoids cancelling a timer
	 * that does not exist.
	 */
	private void stopTimer() {
		if (countingTimer != null)
			countingTimer.cancel();
	}

	@Override
	protected void onDestroy() {
		// Cancelling here stops the ticks that would otherwise keep updating the button after the
		// activity is gone.
		stopTimer();
		super.onDestroy();
	}

	/**
	 * Handles the server's verdict on the submitted code: parsing delegates to
	 * parseCheckIdentifyCodeJson, and the result callback clears the countdown before opening the
	 * reset screen.
	 */
	class CheckIdentifyCodeObserver extends AppJsonResultObserverAdapter {

		@Override
		public void doGetJsonResult(String jsonString) {
			// The countdown is stopped and the button restored so the screen is ready if the user
			// comes back to it.
			stopTimer();
			getVerifyCodeCount = 90;
			tvGetIdentifyCode.setOnClickListener(getIdentifyCodeListener());
			tvGetIdentifyCode.setText("获取验证码");
			tvGetIdentifyCode
					.setBackgroundResource(R.drawable.area_register_orange);
			startResetPwdActivity();
		}

		@Override
		public boolean doParsingJsonData(String jsonData) {
			return parseCheckIdentifyCodeJson(jsonData);
		}
	}

	/**
	 * Ticks once per second on a background thread and posts each tick to the UI thread, because
	 * the button can only be changed there.
	 */
	class CountingTimer extends Timer {
		private TimerTask timerTask;

		void startMonitor() {
			// Always true for a new instance, since initCountingTimer creates a new CountingTimer
			// for every request.
			if (timerTask == null) {
				timerTask = new TimerTask() {
					public void run() {
						UiThreadRunnableThrower.doThrow(new Runnable() {
							public void run() {
								// Example: starting from 90, the first tick shows 89 and the 90th
								// tick reaches 0. At 0 the count goes back to 90, the click
								// handler returns, the "retry" label replaces the number and the
								// timer cancels itself.
								getVerifyCodeCount--;
								String count = String
										.valueOf(getVerifyCodeCount);
								tvGetIdentifyCode.setText(count + "秒后再次获取");
								tvGetIdentifyCode
										.setBackgroundResource(R.drawable.area_view_gray_q);
								if (getVerifyCodeCount == 0) {
									getVerifyCodeCount = 90;
									tvGetIdentifyCode
											.setOnClickListener(getIdentifyCodeListener());
									tvGetIdentifyCode.setText("重新获取");
									tvGetIdentifyCode
											.setBackgroundResource(R.drawable.area_register_orange);
									stopTimer();
								}
							}
						});
					}

				};
			}
			// First tick after 100 ms, then one every 1000 ms.
			schedule(timerTask, 100, 1000);
		}
	}

	/**
	 * Only the parsing step does work here; its result fills identifyJsonResultCode, and the
	 * result callback is left empty.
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

	class GetIdentifyListener implements View.OnClickListener {
		public void onClick(View paramView) {
			// The colour is applied before validation; the empty-number branch puts the orange
			// background back.
			tvGetIdentifyCode.setBackgroundColor(getResources().getColor(
					R.color.get_ma_color));
			// Stored in the field so the later check and the reset screen use the same number the
			// code was sent to.
			phoneNumber = edtUserPhoneNum.getText().toString();
			if (phoneNumber != null && !phoneNumber.isEmpty()) {
				sendGetIdentifyCodeHttpPacket();
				String msg = "（" + getVerifyCodeCount + "秒后可再次发送)";
				tvGetIdentifyCode.setText(msg);
				// Removing the listener stops repeated requests until the timer reaches 0 or a
				// failure code restores it.
				tvGetIdentifyCode.setOnClickListener(null);
				initCountingTimer();
			} else {
				UiThreadRunnableThrower.doThrow(new Runnable() {
					public void run() {
						messageForget(260, 40, "请输入手机号码");
						tvGetIdentifyCode
								.setBackgroundResource(R.drawable.area_register_orange);
					}
				});
			}
		}
	}

	class NextStepListener implements View.OnClickListener {

		public void onClick(View paramView) {
			String identifyCode = edtIdentifyCode.getText().toString();
			// This reads the text field directly, while the check request sends the number stored
			// at request time.
			if (edtUserPhoneNum.getText().toString().equals("")) {
				UiThreadRunnableThrower.doThrow(new Runnable() {
					public void run() {
						messageForget(260, 40, "请输入手机号");
					}
				});
			} else if (!identifyJsonResultCode.equals("1") || identifyCode == null
					|| identifyCode.equals("")) {
				UiThreadRunnableThrower.doThrow(new Runnable() {
					public void run() {
						messageForget(260, 40, "请获取验证码");
					}
				});
			} else {
				sendCheckIdentifyCodeHttpPacket();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			String stringLogin = getIntent().getStringExtra(
					"BackFlag");
			// Only the values "Login" and "withDraw" lead to another screen; the back key is
			// reported as handled in every case.
			if (stringLogin.equals("Login")) {
				AppCommonActivityUtils.get().startActivityNoParcel(
						ForgetPwdActivity.this, LoginActivity.class);
				ForgetPwdActivity.this.finish();
			}
			if (stringLogin.equals("withDraw")) {
				AppCommonActivityUtils.get().startActivityNoParcel(
						ForgetPwdActivity.this, WithdrawActivity.class);
				ForgetPwdActivity.this.finish();
			}
			result = true;

		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected void initActionBar() {
		getSherlock().getActionBar().setDisplayShowCustomEnabled(false);
		// 16: show custom view only
		getSherlock().getActionBar().setDisplayOptions(16);
		getSherlock().getActionBar()
				.setCustomView(R.layout.action_bar_custom_layout);
		final TextView tvActionBarTitle = (TextView) findViewById(R.id.tv_action_bar_title);
		ImageView imgActionsearch = (ImageView) findViewById(R.id.iv_action_bar_menu);
		imgActionsearch.setVisibility(View.INVISIBLE);
		tvActionBarTitle.setText(title);
		ImageView ivActionbarBack = (ImageView) findViewById(R.id.iv_action_bar_back);
		ivActionbarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same navigation as the hardware back key, but with else-if, so at most one
				// target is started.
				String stringLogin = getIntent().getStringExtra(
						"BackFlag");
				if (stringLogin.equals("Login")) {
					AppCommonActivityUtils.get().startActivityNoParcel(
							ForgetPwdActivity.this, LoginActivity.class);
					ForgetPwdActivity.this.finish();
				} else if (stringLogin.equals("withDraw")) {
					AppCommonActivityUtils.get().startActivityNoParcel(
							ForgetPwdActivity.this, WithdrawActivity.class);
					ForgetPwdActivity.this.finish();
				}
			}
		});
	}
}
