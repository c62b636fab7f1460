/*
 * Collects a feedback text and an email, checks the text length, and sends both with the default
 * user's session id as a GET request. The server reply goes to FeedBackJsonObserver, which shows a
 * success dialog and closes the screen only when the reply's "code" is "1". The WebView client and
 * the JavaScript bridge class share the same observer, plus the isWebViewFinished and callbackFunc
 * fields. Through the bridge, page script can read user fields, close or leave the screen, and
 * send requests.
 */
package com.torbelia.app.activties;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.go.core.threads.UiThreadRunnableThrower;
import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONObjectDef;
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
import com.torbelia.app.view.panel.PopupPanel;

import java.net.URLEncoder;
import java.util.HashMap;

public class FeedBackActivity extends CommonActivity {

	/**
	 * Dismisses the popup panel 2000 ms after its content is attached, so the panel that
	 * showFeekPanel opens stays visible for about two seconds.
	 */
	private final AddedfeebBackCallback myAddedPopupAnswerFeedBackCallback = new AddedfeebBackCallback();
	private TextView tvEmail;
	private TelephonyManager telephonyManager;
	private LinearLayout llFeekBack;
	private Button tvFeedBackPresent;
	private TextView tvFeedBackNum;
	private TextView tvContent;
	private String strFeedbackContent;
	private String strEmail;
	private PopupPanel panel;
	private PopupDefinedDialog panelMsg;
	private WebView mWebView;
	/**
	 * Field initializers run while the activity is being built, so this Handler uses that thread's
	 * looper, and runnables posted from the WebView client run there.
	 */
	private Handler mHandler = new Handler();
	private String callbackFunc = "";
	/**
	 * Kept as a string for page script: "0" until onPageFinished sets "1", and returned as-is by
	 * the bridge's apiready().
	 */
	private String isWebViewFinished = "0";

	/**
	 * Shared by the native submit and by both bridge request methods, so any of those replies
	 * whose code is "1" shows the success dialog and closes the activity.
	 */
	private FeedBackJsonObserver feedBackJson = new FeedBackJsonObserver();

	/**
	 * Returns true only when the reply has a "code" key whose string value is "1". For example,
	 * {"code":"1"} gives true, while {"code":"0"}, {} or unparsable text gives false. Parse errors
	 * are logged, not thrown.
	 */
	private boolean parseJSONData(String jsonData) {
		boolean flag = false;
		try {
			JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			if (JSONUtil.hasKey("code", jsonObj)) {
				flag = JSONUtil.getStringFromJson("code", jsonObj).equals("1");
			}
		} catch (Exception e) {
			Log.e("FeedBackActivity", e.toString());
		}
		return flag;
	}

	class AddedfeebBackCallback implements PopupPanel.OnAddedPopupContentCallback {
		@Override
		public void onAddedContent(View view) {
			AppCommonUtils cu = AppCommonUtils.get();
			cu.delayExecute(new Runnable() {
				public void run() {
					panel.dismiss();
				}
			}, 2000);
		}
	}

	/**
	 * Uses the panel created at the end of onCreate and anchors it to the feedback layout, so it
	 * must not run before onCreate finishes.
	 */
	protected void showFeekPanel() {
		panel.addContent(R.layout.dialog_feek_back,
				myAddedPopupAnswerFeedBackCallback);
		panel.show(llFeekBack);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_feedback);
		isShowMenu = false;
		title = getResources().getString(R.string.feed_back_title);
		initActionBar();
		initViews();
		panel = new PopupPanel(this);
	}

	@SuppressLint("CutPasteId")
	private void initViews() {
		tvEmail = (TextView) findViewById(R.id.tv_feed_back_email);
		llFeekBack = (LinearLayout) findViewById(R.id.ll_feek_back);
		tvFeedBackPresent = (Button) findViewById(R.id.tv_feed_back_present);
		tvFeedBackNum = (TextView) findViewById(R.id.tv_feed_back_num);
		tvContent = (TextView) findViewById(R.id.tv_feed_back_content);
		// Recounts the whole text on every change. For example, 12 characters show "12/500字", and
		// the counter can go past 500 because input is not limited here.
		tvContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String content = tvContent.getText().toString();
				tvFeedBackNum.setText(content.length() + "/500字");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		tvFeedBackPresent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 // Kept in a field because sendHttpFeedBackPacket reads it and then overwrites it
				 // with its URL-encoded form.
				 strFeedbackContent = tvContent.getText().toString();
				// The checks run in order: too long, then empty, then send. Exactly 500 characters
				// is accepted.
				if (strFeedbackContent.length() > 500) {
					// A new 230×40 dialog is built on each rejected click and dismisses itself
					// 2000 ms after its content is attached.
					final PopupDefinedDialog panelMsg = new PopupDefinedDialog(
							FeedBackActivity.this, 230, 40);
					panelMsg.addContent(R.layout.dialog_message_user,
							new PopupDefinedDialog.AddedPopupContentCallback() {

								@Override
								public void onAddedContent(View view) {
									TextView tvMessageUser = (TextView) view
											.findViewById(R.id.tv_message_user);
									tvMessageUser.setText("请输入500字以内");
									tvMessageUser.setAlpha(0.8f);
									AppCommonUtils cu = AppCommonUtils.get();
									cu.delayExecute(new Runnable() {
										public void run() {
											panelMsg.dismiss();
										}
									}, 2000);
								}

							});
					UiThreadRunnableThrower.doThrow(new Runnable() {
						@Override
						public void run() {
							panelMsg.show(null);
						}
					});
				} else if (strFeedbackContent.equals("")) {
					final PopupDefinedDialog panelMsg = new PopupDefinedDialog(
							FeedBackActivity.this, 230, 40);
					panelMsg.addContent(R.layout.dialog_message_user,
							new PopupDefinedDialog.AddedPopupContentCallback() {

								@Override
								public void onAddedContent(View view) {
									TextView tvMessageUser = (TextView) view
											.findViewById(R.id.tv_message_user);
									tvMessageUser.setText("内容不能为空");
									tvMessageUser.setAlpha(0.8f);
									AppCommonUtils cu = AppCommonUtils.get();
									cu.delayExecute(new Runnable() {
										public void run() {
											panelMsg.dismiss();
										}
									}, 2000);
								}

							});
					UiThreadRunnableThrower.doThrow(new Runnable() {
						@Override
						public void run() {
							panelMsg.show(null);
						}
					});
				} else {
					strEmail = tvEmail.getText().toString();
					// A one-character text such as "a" passes the empty check but fails the
					// two-character minimum. A text containing the fixed prompt phrase is also
					// skipped. In both cases nothing is sent and no message is shown.
					if (strFeedbackContent != null
							&& strFeedbackContent.length() >= 2
							&& !strFeedbackContent.contains("欢迎您提供宝贵的意见和建议")) {
						sendHttpFeedBackPacket();
					}

				}
			}
		});
	}

	@Override
	protected void initActionBar() {
		getSherlock().getActionBar().setDisplayShowCustomEnabled(false);
		// 16 = DISPLAY_SHOW_CUSTOM
		getSherlock().getActionBar().setDisplayOptions(16);
		getSherlock().getActionBar().setCustomView(R.layout.action_bar_custom_layout);

		TextView tvActionBarTitle = (TextView) this.findViewById(R.id.tv_action_bar_title);
		ImageView ivActionbarMenu = (ImageView) this.findViewById(R.id.iv_action_bar_menu);
		// INVISIBLE hides the menu icon but keeps its space in the bar layout.
		ivActionbarMenu.setVisibility(View.INVISIBLE);
		tvActionBarTitle.setText(title);

		ImageView ivActionbarBack = (ImageView) this.findViewById(R.id.iv_action_bar_back);
		// The custom back arrow only finishes this activity.
		ivActionbarBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	class FeedBackJsonObserver extends AppJsonResultObserverAdapter {
		@Override
		public void doGetJsonResult(String jsonData) {
			Log.i("Get a parsed Json object", jsonData);
			// This local dialog shadows the panelMsg field, so each delayed runnable dismisses
			// its own dialog. The activity closes 2000 ms after a stored result.
			final PopupDefinedDialog panelMsg = new PopupDefinedDialog(FeedBackActivity.this, 180, 40);
			panelMsg.addContent(R.layout.dialog_message_user,
					new PopupDefinedDialog.AddedPopupContentCallback() {

						@Override
						public void onAddedContent(View view) {
							TextView tvMessageUser = (TextView) view
									.findViewById(R.id.tv_message_user);
							tvMessageUser.setText("提交成功");
							tvMessageUser.setAlpha(0.8f);
							AppCommonUtils cu = AppCommonUtils.get();
							cu.delayExecute(new Runnable() {
								public void run() {
									panelMsg.dismiss();
									finish();
								}
							}, 2000);
						}

					});
			panelMsg.show(null);
		}

		@Override
		public boolean doParsingJsonData(String jsonData) {
			// Only a reply with code "1" reaches doGetJsonResult.
			return parseJSONData(jsonData);
		}
	}

	protected void sendHttpFeedBackPacket() {
		UserBean userInfoBean = AppDatabaseManager.get().getUserTable().getDefaultUserInfo();
		String url = "p.php";
		String userSessionId = userInfoBean.getData().session_id;

		try {
			// After this step both fields hold encoded text; for example, a space becomes "+" and
			// each non-ASCII character becomes %XX byte escapes.
			strFeedbackContent = URLEncoder.encode(strFeedbackContent, "utf-8");
			strEmail = URLEncoder.encode(strEmail, "utf-8");
		} catch (Exception e) {

		}
		HashMap<String, String> params = new HashMap<String, String>();
		// Fixed routing values sent with every feedback request, next to the content, email and
		// session id.
		params.put("c", "U");
		params.put("a", "DoAdv");
		params.put("content", strFeedbackContent);
		params.put("email", strEmail);
		params.put("session_id", userSessionId);
		// The same map is used twice: once turned into the query of the URL and once turned into a
		// separate parameter string passed to the packet.
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,
				feedBackJson);

		packet.sendHttpRequestForJson(paramsString);

	}

	private class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every navigation loads inside this WebView; returning true marks the URL as handled.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// onPageFinished runs on the UI thread, so the posted call to the page's apiready()
			// runs only after the flag below is set, and a script that reads the flag back sees
			// "1".
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl("javascript:apiready()");
				}
			});
			isWebViewFinished = "1";

			super.onPageFinished(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}
	}

	final class DemoJavaScriptInterface {

		@JavascriptInterface
		public String showoo(String str) {
			// Returns the argument with a fixed suffix appended.
			return str + "pppppppppp";
		}

		@JavascriptInterface
		public String getUserInfo(String parms) {
			String result = "";
			// The keys are matched case-insensitively, so "PHONE" also works. An unknown key
			// returns "".
			if (parms.equalsIgnoreCase("session_id")) {
				result = AppContextUtil.getUserInfo().getData().session_id;
			}
			if (parms.equalsIgnoreCase("head")) {
				result = AppContextUtil.getUserInfo().getData().head;
			}
			if (parms.equalsIgnoreCase("phone")) {
				result = AppContextUtil.getUserInfo().getData().phone;
			}

			return result;

		}

		@JavascriptInterface
		public void closewin() {
			// Lets page script close the screen.
			finish();
		}

		@JavascriptInterface
		public String apiready() {
			return isWebViewFinished;
		}

		@JavascriptInterface
		public void towin(String activityName, String parms) {

			// Always opens LoginActivity with parms as the "loginName" extra, then closes this
			// screen, whatever activityName is.
			Intent intent = new Intent();
			intent.putExtra("loginName", parms);
			intent.setClass(FeedBackActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}

		@JavascriptInterface
		public void sendHttpByJava(String strurl, String jsCallBackMethord) {
			String url = strurl;
			// The reply goes to the shared feedBackJson observer.
			GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,
					feedBackJson);
			packet.sendHttpRequestForJsonEx(url);
		}

		@JavascriptInterface
		public void post(String strurl, String strParms, String jsCallBackMethord) {
			String url = strurl;
			// strParms is expected as "key=value" pairs joined by commas, and each pair is split
			// at its first "=" and trimmed. For example, "a = 1, b=x=y" gives a→"1" and b→"x=y",
			// and a repeated key keeps its last value. An entry with no "=" makes substring(0, -1)
			// throw StringIndexOutOfBoundsException.
			String[] arr = strParms.split("\\,");
			HashMap<String, String> params = new HashMap<String, String>();

			for (String param : arr) {
				String key = param.substring(0, param.indexOf("="));
				String val = param
						.substring(param.indexOf("=") + 1);
				key = key.trim();
				val = val.trim();
				params.put(key, val);
			}
			url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
			String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);
			GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,
					feedBackJson);
			packet.sendHttpRequestForJsonEx1(url, paramsString);
			// Stored only after the request has been handed to the packet.
			callbackFunc = jsCallBackMethord;
		}

		@JavascriptInterface
		public String getuinqid() {

			// getDeviceId needs the phone-state permission; the service is looked up again on each
			// call and kept in the field.
			telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			return telephonyManager.getDeviceId();
		}
	}

}
