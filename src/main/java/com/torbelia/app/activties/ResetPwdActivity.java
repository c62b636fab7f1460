package com.torbelia.app.activties;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.go.core.threads.UiThreadRunnableThrower;
import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONException;
import com.go.core.utils.json.me.JSONObjectDef;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbelia.app.R;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppCommonUtils;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.database.AppDatabaseManager;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;
import com.torbelia.app.view.PopupDefinedDialog;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ResetPwdActivity extends CommonActivity {

	private static final String TAG = ResetPwdActivity.class.getName();

	/**
	 * Notice of error after committing
	 */
	private PopupDefinedDialog panelMsg;

	/**
	 * reset password EditText
	 */
	private EditText edtNewPassword;

	/**
	 * reset password verify EditText
	 */
	private EditText edtRepeatNewPassword;

	/**
	 * reset password TextView
	 */
	private TextView tvCommitNewPassword;

	private String resetPwdJsonResultCode;

	/**
	 * User phoneNumber
	 */
	private String phoneNumber;

	// judge whether to accept data
	private Boolean isfinished = false;

	@Override
	protected void onDestroy() {

		if (panelMsg != null) {
			panelMsg.dismiss();
		}

		super.onDestroy();
	}

	private UserBean userBean;

	/**
	 * Json analysis of gson
	 */
	private final Gson gson = new Gson();
	private String identifyCode;

	/**
	 * 读取验证码和手机号码并初始化界面。
	 * 
	 * @param savedInstanceState
	 *            状保指定数据。
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_reset_pwd);

		// if no identify code sent to this Activity, then finish it.
		Intent intent = this.getIntent();
		identifyCode = intent.getStringExtra("idnetify-code");

		if (identifyCode == null) {
			this.finish();
		} else {// if identify code is not empty, it can then get
			// the phone user inputed from intent.
			phoneNumber = intent.getStringExtra("phone-number");

			if (phoneNumber == null) {
				this.finish();
			} else {
				// initiate data
				title = "设置新密码";
				// initiate UI
				initViews();
				initActionBar();
			}
		}
	}

	private ChangePwdJsonObserver jsonChangePwdObserver = new ChangePwdJsonObserver();

	/**
	 * 이 패킷이 되돌아오는 JSON 구문을 분석한다
	 * 
	 * @param jsonData
	 *            Json String 데이터
	 * @return true이면 성공, false이면 실패
	 */
	public boolean parseJSONData(String jsonData) {
		boolean res = false;

		try {
			Type userBeanType = new TypeToken<UserBean>() {
			}.getType();
			userBean = gson.fromJson(jsonData, userBeanType);
			res = !jsonData.contains("\"code\":3")
					&& !jsonData.contains("\"code\":4");
		} catch (Exception ex) {
			Log.e(LoginActivity.TAG, ex.toString());
		}
		return res;

	}

	/**
	 * JSON 구문 분석의 수정 암호
	 * 
	 * @param jsonData
	 *            Json String
	 * @return true이면 성공, false이면 실패
	 */
	public boolean parseChangePwdJsonData(String jsonData) {
		Boolean res = false;
		try {
			JSONObjectDef jobj = JSONUtil.createJSONObject(jsonData);

			if (JSONUtil.hasKey("code", jobj)) {
				resetPwdJsonResultCode = JSONUtil.getStringFromJson("code",
						jobj);
			}

			if (resetPwdJsonResultCode.equals("1")) {

				// When the password for the change is successful, go
				// to the next page
				AppCommonUtils.runAsyncTask(new Runnable() {

					@Override
					public void run() {
						isfinished = true;
						// shows the message, then logs in with the new password
						showResetPwdMessage("修改密码成功");
					}
				});
				res = true;
			} else {

				// Error notification
				AppCommonUtils.runAsyncTask(new Runnable() {

					@Override
					public void run() {
						isfinished = true;
						showResetPwdMessage("修改密码失败");
					}
				});
				res = false;
			}
		} catch (Exception ex) {
			Log.e(TAG, ex.toString());
		}

		return res;

	}

	/**
	 * 화면을 떠날 때 알림 대화상자를 닫는다
	 */
	@Override
	protected void onPause() {
		super.onPause();

		if (panelMsg != null) {
			panelMsg.dismiss();
			panelMsg = null;
		}
	}

	/**
	 * initViewss：Initialize UI
	 */
	private void initViews() {

		try {

			edtNewPassword = (EditText) findViewById(R.id.et_reset_new_pwd);

			edtRepeatNewPassword = (EditText) findViewById(R.id.et_reset_repeat_pwd);

			tvCommitNewPassword = (TextView) findViewById(R.id.tv_commit_new_password);
			tvCommitNewPassword.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					String pwd = edtNewPassword.getText().toString();

					if (pwd == null || pwd.equals("")) {
						// Enter password
						messageReset(320, 40, "请输入新密码");
					} else if (pwd.length() < 6 || pwd.length() > 16) {
						// Password length is incorrect
						messageReset(320, 40, "密码长度不正确");
					} else {// Input correctly, continue to validate

						String rePwd = edtRepeatNewPassword.getText().toString();
						if (!pwd.equals(rePwd)) {// Two input password
													// inconsistencies

							// Error notification
							messageReset(320, 40, "两次输入密码不一致");

						} else {// Two input password consistency

							// send request(Packet)
							sendResetPasswordHttpPacket();

						}

					}

				}
			});
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage());
		}
	}

	/**
	 * If the user role already exists, switch to the main interface. User role
	 * is not created, the transition page to create a role.
	 */
	private void goMainHome() {

		// Determine whether a role has been created
		final String isFinal = userBean.getData().is_final;

		// Delay jump
		AppCommonUtils.get().delayExecute(new Runnable() {

			@Override
			public void run() {
				Intent intent = null;
				if (isFinal.equalsIgnoreCase("0")) {
					// No game role, jump to create the role page
					intent = new Intent(ResetPwdActivity.this,
							RoleCreationStartActivity.class);
					startActivity(intent);
					ResetPwdActivity.this.finish();
				} else {
					// Login succeeded, jump to the main stage
					intent = new Intent(ResetPwdActivity.this,
							XMBActivity.class);
					startActivity(intent);
					ResetPwdActivity.this.finish();
				}

			}
		}, 1000L);

	}

	/**
	 * 用户信息提示信息
	 */
	public void messageReset(int width, int height, final String msg) {
		final PopupDefinedDialog dialog = new PopupDefinedDialog(this, width, height);
		panelMsg = dialog;
		panelMsg.addContent(R.layout.dialog_message_user,
				new PopupDefinedDialog.AddedPopupContentCallback() {
					@Override
					public void onAddedContent(View contentView) {
						TextView tvMessageUser = (TextView) contentView
								.findViewById(R.id.tv_message_user);
						tvMessageUser.setText(msg);
						tvMessageUser.setAlpha(0.8f);
						// dismiss the message after a while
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
	 * 새로운 비밀번호 보내는 패킷
	 */
	private void sendResetPasswordHttpPacket() {
		// get url
		String url = "p.php";
		// Get a new password
		String password = edtNewPassword.getText().toString();

		// create a hash map, to hold parameters.
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("c", "Public");
		paramMap.put("a", "ChangePwd");
		paramMap.put("phone", phoneNumber);
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, paramMap);
		paramMap.put("pwd", password);
		paramMap.put("code", identifyCode);
		String reqParamsString = AppHttpUrlRequestCreator
				.createRequestParamsString(paramMap);
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,
				jsonChangePwdObserver);
		packet.sendHttpRequestForJson(reqParamsString);
	}

	/**
	 * Login request(Packet)
	 * 
	 * @param phone
	 *            User account(mobile phone number)
	 * @param password
	 *            User password
	 */
	protected void sendHttpLoginPacket(String phone, String password) {

		// get url
		String url = "p.php";

		// create a hash map, to hold parameters.
		HashMap<String, String> paramMap = new HashMap<String, String>();
		paramMap.put("c", "Public");
		paramMap.put("a", "Login");
		paramMap.put("phone", phone);

		url = AppHttpUrlRequestCreator.createGetRequestParams(url, paramMap);
		paramMap.put("pwd", password);
		String reqParamsString = AppHttpUrlRequestCreator
				.createRequestParamsString(paramMap);
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,
				jsonObserver);

		packet.sendHttpRequestForJson(reqParamsString);
	}

	private final LoginJsonObserver jsonObserver = new LoginJsonObserver();

	class ChangePwdJsonObserver extends AppJsonResultObserverAdapter {

		@Override
		public void doGetJsonResult(String jsonString) {
		}

		@Override
		public boolean doParsingJsonData(String jsonString) {
			return parseChangePwdJsonData(jsonString);
		}
	}

	class LoginJsonObserver extends AppJsonResultObserverAdapter {

		@Override
		public void doGetJsonResult(String jsonString) {
			goMainHome();
		}

		@Override
		public boolean doParsingJsonData(String jsonData) {
			boolean res = false;
			if (jsonData == null) {
				Log.i(LoginActivity.TAG, "Get a null json data object");
				return res;
			} else {
				Log.i("beginto parse a Json-String", jsonData);

				try {
					// parse json data first
					res = parseJSONData(jsonData);

					if (res) {
						// store user info to the database.
						restoreUserInfoIntoDB();
					} else {
						UiThreadRunnableThrower.doThrow(new Runnable() {
							@Override
							public void run() {
								goLogin();
							}
						});
					}
				} catch (JSONException ex) {
					Log.e(LoginActivity.TAG, ex.toString());
				}
			}
			return res;
		}
	}

	/**
	 * Go back to the login page when the login response cannot be parsed.
	 */
	private void goLogin() {

		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);

		// Just a closed activity
		this.finish();
	}

	/**
	 * 将将输入的用户信息写到当前程序的数据库中。
	 */
	private void restoreUserInfoIntoDB() {
		final UserBean userBean = this.userBean;
		AppCommonUtils.runAsyncTask(new Runnable() {
			@Override
			public void run() {
				if (userBean != null && userBean.getCode().equals("1")) {
					AppDatabaseManager.get().getUserTable()
							.restoreCurrentUserInfo(userBean);
					AppContextUtil.setUserInfo(userBean);
				}
			}
		});
	}

	/**
	 * shows the result of the password reset after a short delay, and logs in
	 * with the new password when it succeeded.
	 */
	private void showResetPwdMessage(final String msg) {
		if (isfinished) {

			AppCommonUtils.get().delayExecute(new Runnable() {

				@Override
				public void run() {
					messageReset(320, 40, msg);

					if (msg.contains("成功")) {
						// After the change is successful, log in with the
						// new password and the phone number
						String password = edtNewPassword.getText().toString();
						String phone = phoneNumber;
						sendHttpLoginPacket(phone, password);
					}

				}
			}, 500L);

		}

	}
}
