/*
 * Runs a three-question reward quiz for one reward activity passed in the launching intent, then
 * reports the outcome to the server and leaves. onCreate reads the activity bean, wires the views
 * and waits for the start tap. That tap reports the attempt, spends one answer chance and shows
 * question 0. Each choice tap goes through handleAnswer: a correct answer advances nStep and pays
 * out after step 2, and any wrong answer ends the quiz. The flags bflagStart, isCheck, isFinished
 * and isGuide, with nStep, decide what back presses, the exit dialog and server replies do.
 * Alongside, it can download the advertised file through the system DownloadManager, and it
 * refreshes the reward wall list from the server or the local database with a daily 4:00 cutoff.
 */
package com.torbelia.app.activties;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.torbelia.app.bean.RewardActBean;
import com.torbelia.app.bean.RewardActListBean;
import com.torbelia.app.bean.RewardActQuestionBean;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppCommonImageUtils;
import com.torbelia.app.commons.AppCommonUtils;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.database.AppDatabaseManager;
import com.torbelia.app.file.AppFileManager;
import com.torbelia.app.file.AppFileObserverAdapter;
import com.torbelia.app.http.AppHttpContants;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpImageBinaryPacket;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;
import com.torbelia.app.utils.AppMsg;
import com.torbelia.app.view.PopupDefinedDialog;
import com.torbelia.app.view.panel.PopupPanel;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

public class MainAnswer extends CommonActivity {

	/**
	 * Values sent as the is_correct request parameter by sendHttpAppAnswer: "1" for a correct
	 * final answer, "2" for a wrong answer, for the start report and for an abandoned attempt.
	 */
	public static String APP_ANSWER_RIGHT = "1";
	public static String APP_ANSER_WRONG = "2";
	private String code;
	private String msg;
	/**
	 * Assigned only when the download button enqueues a download; queryDownloadStatus relies on
	 * that having happened before a completion broadcast arrives.
	 */
	private DownloadManager downloadManager;
	/**
	 * Preference key for the enqueued download id; the download button writes the same key as a
	 * literal string.
	 */
	private static final String DL_ID = "downloadId";
	private SharedPreferences prefs;

	private RewardActBean actBean;

	private Animation animationLeftToRight;
	private TextView tvPopupcontentQuestion;
	private TextView tvPopupContentChoiceOne;
	private TextView tvPopupContentChoiceTwo;
	private TextView tvPopupInfo;
	private LinearLayout rlAnswerContainer;
	private ImageView imgScreen;
	private ImageView ivPopupContentChoiceOne;
	private ImageView ivPopupContentChoiceTwo;
	private RelativeLayout rlPopupContentChoiceOne;
	private RelativeLayout rlPopupContentChoiceTwo;
	private String answer;
	private String amount;
	private TextView tvPopupContentCorrectAnswerTitle;
	private TextView tvPopupContentCorrectAnswerInfo;
	private String curQuestion;
	private String curCorrectAnswer;
	private String curAnswer1;
	private String curAnswer2;
	private View ltMianStartAnswer;
	private RelativeLayout rlMainAnswer;
	private LinearLayout llIncludeMainStart;

	/**
	 * Static, so a listener set by any caller stays in place for every instance of this screen;
	 * each use checks for null first.
	 */
	static AnswerQuestionListener answerQuestionListener;
	static AnswerMoneyListener answerMoneyListener;
	private View ltWrongAnswer;
	private View ltCorrentAnswer;
	private ImageView ivAnswerIcon;
	private View viewShadowDownloadAnswer;
	private View viewMainShadowFindanswer;
	private Button btnMainFindAnswer;
	private View ltGuideFindAnswer;
	private PopupPanel panel;
	private Boolean isStart = true;
	private UserBean userInfoBean;
	private Button btnDownloadAnswer;
	/**
	 * True from enqueueing a download until its success or failure is handled; it blocks a second
	 * enqueue and tells onDestroy whether the receiver is still registered.
	 */
	private Boolean downloadIng = false;
	private View ltGuideReward;
	/**
	 * Index of the question now shown, from 0 to 2; handleAnswer increments it after each correct
	 * answer, and both back handlers branch on it.
	 */
	private int nStep = 0;
	/**
	 * Set between a choice tap and its delayed handling, so further taps during those 500 ms are
	 * ignored.
	 */
	private boolean answerPending = false;
	private ImageView ivLogo;
	public RewardActBean firstGuideAct;
	private AppMsg appMsg;
	private PopupDefinedDialog panelMsg;
	/**
	 * Becomes true once the quiz ends, by a wrong answer or by a correct third answer; after that
	 * the exit paths leave instead of asking, and answer replies no longer close the screen.
	 */
	private Boolean isFinished = false;
	private String isGetReward;
	private ApptAnswerJsonObserver appAnswerJsonObserver = new ApptAnswerJsonObserver();
	private String jsonCode = "1";
	/**
	 * isCheck is true only after the start tap, and while it is true a reply to an answer report
	 * leaves the screen open; reports sent with type "2" clear it. bflagStart is set by the start
	 * tap, and until then back leaves at once without the exit dialog.
	 */
	private boolean issentActToServer = false;
	private boolean isShowPanel3 = false;
	private boolean isCheck = false;
	private boolean bflagStart = false;
	/**
	 * Set from the outcome of the reward wall fetch; onKeyDown requests the wall again before
	 * leaving only while it is false.
	 */
	private Boolean isGuide = false;
	/**
	 * Registered only while a download runs; on each completion broadcast it checks the stored
	 * download id through queryDownloadStatus and only logs the id carried in the intent.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("intent", intent.getLongExtra(
					DownloadManager.EXTRA_DOWNLOAD_ID, 0) + "");

			queryDownloadStatus();
		}
	};
	private SharedPreferences.Editor editorTwo;
	private SharedPreferences preferencesTwo;
	/**
	 * Holds the reward list under refresh_condition_bundle, built by parseMsgJSONDataMain or
	 * startMainAct, and handed to XMBActivity when leaving after a finished quiz; it stays null
	 * until one of those runs.
	 */
	private Bundle conditionBundle;
	private final MainActivityJsonObserver conditionJsonObserver = new MainActivityJsonObserver();
	/**
	 * Working lists filled by getActsFromDb, where activities with isGetRewards "2" go to the
	 * second list, and by parseMsgJSONDataMain; each is cleared before it is refilled.
	 */
	private final List<RewardActBean> rewardActBeans = new ArrayList<RewardActBean>();
	private final List<RewardActBean> noerewardBeans = new ArrayList<RewardActBean>();
	private final RewardActListBean rewardActListBean = new RewardActListBean();
	private List<String> testList = new ArrayList<String>();
	/**
	 * Scratch flag reused by getActsFromDb for each bean.
	 */
	Boolean type = true;

	/**
	 * 
	 * @param jsonData
	 * @return true 正常的 false 为异常
	 */
	private boolean parseApptAnswerJSONData(String jsonData) {

		JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
		// Reset first, so a reply without a code key leaves null and yields false instead of
		// reusing the previous reply's code.
		jsonCode = null;
		if (JSONUtil.hasKey("code", jsonObj)) {
			jsonCode = JSONUtil.getStringFromJson("code", jsonObj);
		}
		// Codes "1" and "4" both count as a normal reply; any other code, including a missing one,
		// returns false.
		return "1".equals(jsonCode) || "4".equals(jsonCode);
	}

	public static AnswerQuestionListener getAnswerQuestionListener() {
		return answerQuestionListener;
	}

	public static void setAnswerQuestionListener(
			final AnswerQuestionListener answerQuestionListener) {
		MainAnswer.answerQuestionListener = answerQuestionListener;
	}

	public static AnswerMoneyListener getAnswerMoneyListener() {
		return answerMoneyListener;
	}

	public static void setAnswerMoneyListener(
			final AnswerMoneyListener answerMoneyListener) {
		MainAnswer.answerMoneyListener = answerMoneyListener;
	}

	public RewardActBean getActBean() {
		return actBean;
	}

	/**
	 * Shows the exit confirmation dialog over the main layout; its buttons are wired by
	 * AddedPopupContentCallback3 each time the content is added.
	 */
	protected void showPanel3() {
		panel.addContent(R.layout.dialog_main_answer,
				OneAnswerAnswerAddedPopupContentCallback3);
		panel.show(rlMainAnswer);
	}

	/**
	 * Hides both check marks so a new question starts with no choice marked.
	 */
	private void imgStates() {
		ivPopupContentChoiceOne.setVisibility(View.INVISIBLE);
		ivPopupContentChoiceTwo.setVisibility(View.INVISIBLE);
	}

	@SuppressLint("NewApi")
	private void initQst(final int step) {
		if (actBean != null) {
			imgStates();
			RewardActBean actBean = this.actBean;

			List<RewardActQuestionBean> listqst = this.actBean.getQst();
			amount = this.actBean.getAmount();
			RewardActQuestionBean rewadqst = listqst.get(step);
			if (!rewadqst.equals(null)) {
				if (rewadqst != null) {
					curQuestion = rewadqst.getQ();
					curCorrectAnswer = rewadqst.getC();
					// the correct answer's position depends on the current second
					int seconds = Calendar.getInstance().get(Calendar.SECOND);
					// Example: at second 14 the correct answer goes into choice one, and at second
					// 15 into choice two; the tap handlers compare the label text, not the
					// position.
					if (seconds % 2 == 0) {
						curAnswer1 = rewadqst.getC();
						curAnswer2 = rewadqst.getW();
					} else {
						curAnswer1 = rewadqst.getW();
						curAnswer2 = rewadqst.getC();
					}
					tvPopupcontentQuestion.setText(curQuestion);
					tvPopupContentChoiceOne.setText(curAnswer1);
					tvPopupContentChoiceTwo.setText(curAnswer2);

					// Looked up on each call because initViews does not set this field.
					imgScreen = (ImageView) findViewById(R.id.iv_question_screen);
					final List<String> imageNames = this.actBean.getScreen();
					String httpPath = AppHttpContants.HTTP_REQUEST_URL_BINARY_ROOT;
					final String screenName = new StringBuilder(httpPath)
							.append(imageNames.get(step)).toString();
					// Cleared before the fetch so the previous step's screenshot does not stay
					// visible while the new one loads.
					if (imgScreen != null) {
						imgScreen.setImageDrawable(null);
					}
					// The image is fetched off the UI thread; the drawable, which is null when
					// loading failed, is set back on the UI thread.
					AppCommonUtils.runAsyncTask(new Runnable() {
						@Override
						public void run() {

							final Drawable bitmap = loadImageFromNetwork(screenName);
							UiThreadRunnableThrower.doThrow(new Runnable() {
								@Override
								public void run() {
									imgScreen.setImageDrawable(bitmap);
								}
							});
						}
					});
					// The listener is replaced on every call. It toggles the hint card by
					// comparing the button label, and each branch writes the label that the other
					// branch checks for, so taps alternate between collapsing and expanding.
					btnMainFindAnswer
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// This branch collapses the card with the upward animation and
									// restores the plain button look.
									if (((String) btnMainFindAnswer.getText()).equals(
											"收起提示卡")) {
										ltGuideReward.setVisibility(View.VISIBLE);
										Animation animation = AnimationUtils
												.loadAnimation(
														MainAnswer.this,
														R.anim.anim_set_up);
										animation
												.setAnimationListener(new Animation.AnimationListener() {

													@Override
													public void onAnimationEnd(
															Animation arg0) {
													}

													@Override
													public void onAnimationRepeat(
															Animation animation) {
													}

													@Override
													public void onAnimationStart(
															Animation animation) {
													}

												});
										ltGuideFindAnswer
												.startAnimation(animation);
										ltGuideFindAnswer
												.setVisibility(View.GONE);
										btnMainFindAnswer.setText("寻找答案");
										btnMainFindAnswer
												.setBackgroundResource(R.drawable.area_orange);
									} else {
										ltGuideReward.setVisibility(View.VISIBLE);
										Animation animation = AnimationUtils
												.loadAnimation(
														MainAnswer.this,
														R.anim.anim_set);
										animation
												.setAnimationListener(new Animation.AnimationListener() {

													@Override
													public void onAnimationEnd(
															Animation arg0) {
													}

													@Override
													public void onAnimationRepeat(
															Animation animation) {
													}

													@Override
													public void onAnimationStart(
															Animation animation) {
													}

												});
										ltGuideFindAnswer
												.setVisibility(View.VISIBLE);
										ltGuideFindAnswer
												.startAnimation(animation);
										btnMainFindAnswer.setText("收起提示卡");
										btnMainFindAnswer
												.setBackgroundResource(R.drawable.area_view__top_dark_orange);
									}

								}
							});

				}
			}
		}
	}

	/**
	 * 提示错误获取第一条引导的消息
	 * 
	 * @param errorMsg
	 */
	public void alertGetFirstGuideError(String errorMsg) {
		// Kept in appMsg and shown at the bottom of the screen for 2000 ms.
		appMsg = AppMsg.makeText(this, errorMsg, AppMsg.STYLE_INFO);
		appMsg.setLayoutGravity(Gravity.BOTTOM);
		appMsg.setDuration(2000);
		appMsg.show();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_answer);
		// The launching intent must carry a bundle under condition-bundle that holds the
		// RewardActBean under the same key. actBean is set before initViews because initotherViews
		// reads it, and initViews runs before initActionBar because it sets the title used there.
		Intent i = getIntent();
		Bundle bundle = i.getBundleExtra("condition-bundle");
		actBean = (RewardActBean) bundle.getSerializable("condition-bundle");
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		initViews();

		initActionBar();
		panel = new PopupPanel(this);
		animationLeftToRight = AnimationUtils.loadAnimation(this,
				R.anim.anim_left_to_right);
		animationLeftToRight
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationEnd(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationStart(Animation animation) {
					}
				});
		// The start tap begins the attempt. It reports it with type "1" before isCheck is set,
		// marks the quiz as started, shows question 0, spends one answer chance and refreshes the
		// reward wall.
		llIncludeMainStart.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendHttpAppAnswer(MainAnswer.APP_ANSER_WRONG, "1");
						isCheck = true;
						bflagStart = true;
						ltMianStartAnswer.setVisibility(View.GONE);
						 isStart = false;
						initQst(0);
						userInfoBean = AppContextUtil.getUserInfo();
						String  leftAnswerChance = 	userInfoBean.getData().chance;
						// The chance count is stored as a string, and parseInt throws on a
						// non-numeric value. Example: "3" becomes "2" and is written back to the
						// user table.
						int chance = Integer.parseInt(leftAnswerChance);
						int leftChance = chance - 1;
						userInfoBean.getData().chance =  String.valueOf(leftChance);
						AppDatabaseManager.get().getUserTable()
								.restoreCurrentUserInfo(userInfoBean);
						Animation animationLeftToRightTri = AnimationUtils.loadAnimation(MainAnswer.this,
								R.anim.anim_left_to_right);
						animationLeftToRightTri
								.setAnimationListener(new Animation.AnimationListener() {
									@Override
									public void onAnimationEnd(Animation animation) {
									}
									@Override
									public void onAnimationRepeat(Animation animation) {
									}
									@Override
									public void onAnimationStart(Animation animation) {
									}
								});
						ltGuideReward.setVisibility(View.VISIBLE);
						rlAnswerContainer.setVisibility(View.VISIBLE);
						
						sendHttpGetRewardWallPacket();
					}
				});
			
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back depends on progress: before the start tap it leaves, mid-quiz it opens the exit
		// dialog, and after a finished quiz at step 2 or later it opens XMBActivity with
		// conditionBundle.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (nStep == 0) {
				if (!bflagStart) {
					finish();
				} else {
					showPanel3();
				}
			}
			if (nStep == 1) {
				showPanel3();
			}
			if (nStep >= 2) {
				if (isFinished) {
					if (isGuide) {
						final Intent intent = new Intent(this,
								XMBActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBundle("splash_condition_bundle",
								conditionBundle);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					} else {
						// The wall is requested again before switching screens only when the last
						// wall fetch did not set isGuide.
						sendHttpGetRewardWallPacket();
						final Intent intent = new Intent(this,
								XMBActivity.class);
						Bundle bundle = new Bundle();
						bundle.putBundle("splash_condition_bundle",
								conditionBundle);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
				} else {
					showPanel3();
				}
			}
		}

		// Back is always reported as handled, so the default back action never runs; other keys go
		// to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Installs the custom action bar, hides its menu icon and shows title, so initViews must have
	 * run first.
	 */
	@Override
	protected void initActionBar() {

		getSherlock().getActionBar().setDisplayShowCustomEnabled(false);
		// 16: show custom view
		getSherlock().getActionBar().setDisplayOptions(16);
		getSherlock().getActionBar()
				.setCustomView(R.layout.action_bar_custom_layout);
		TextView tvActionBarTitle = (TextView) findViewById(R.id.tv_action_bar_title);

		ImageView ivActionBarMenu = (ImageView) findViewById(R.id.iv_action_bar_menu);
		ivActionBarMenu.setVisibility(View.INVISIBLE);
		tvActionBarTitle.setText(title);

		ImageView ivActionbarBack = (ImageView) findViewById(R.id.iv_action_bar_back);
		// The toolbar back arrow follows onKeyDown's rules, except that a finished quiz at step 2
		// or later just finishes without opening XMBActivity.
		ivActionbarBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (nStep == 0) {
					if (bflagStart) {
						showPanel3();
					} else {
						finish();
					}
				}
				if (nStep == 1) {
					showPanel3();
				}
				if (nStep >= 2) {
					if (!isFinished) {
						showPanel3();
					} else {
						finish();
					}

				}
			}
		});

	}

	/**
	 * Blocking fetch of an image URL, run here on a background thread. The stream is closed in
	 * finally, and an IOException is logged and yields null.
	 */
	private Drawable loadImageFromNetwork(String urladdr) {

		Drawable drawable = null;

		try {
			final InputStream is = new URL(urladdr).openStream();
			try {
				drawable = Drawable.createFromStream(is, "image.jpg");
			} finally {
				is.close();
			}
		} catch (IOException e) {
			Log.d("test", e.getMessage());
		}

		if (drawable == null) {
			Log.d("test", "null drawable");
		} else {
			Log.d("test", "not null drawable");
		}

		return drawable;
	}

	/**
	 * Shows msg in a dialog of the given size that dismisses itself 1000 ms after its content is
	 * added.
	 */
	public void messageMainAnswer(final int width, final int height,
			final String msg) {
			final PopupDefinedDialog panelMsgDone = new PopupDefinedDialog(this,
			width, height);
		panelMsgDone
				.addContent(R.layout.dialog_message_user,
						new PopupDefinedDialog.AddedPopupContentCallback() {
							@Override
							public void onAddedContent(View view) {
								TextView tvMessageUser = (TextView) view
										.findViewById(R.id.tv_message_user);
								tvMessageUser.setText(msg);
								tvMessageUser.setAlpha(0.80f);

								AppCommonUtils.get().delayExecute(
										new Runnable() {
											@Override
											public void run() {
												panelMsgDone.dismiss();
											}
										}, 1000);

							}
						});
		panelMsgDone.show(null);
	}

	/**
	 * Looks up the download id saved in preferences, 0 if none, and acts on its status; an empty
	 * cursor does nothing.
	 */
	private void queryDownloadStatus() {
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(prefs.getLong(DL_ID, 0));
		Cursor c = downloadManager.query(query);
		if (c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
			// Paused and pending have no break, so they fall through and also log the later states
			// until the running case's break.
			case DownloadManager.STATUS_PAUSED:
				Log.v("down", "STATUS_PAUSED");
			case DownloadManager.STATUS_PENDING:
				Log.v("down", "STATUS_PENDING");
			case DownloadManager.STATUS_RUNNING:
				// 正在下载，不做任何事情
				Log.v("down", "STATUS_RUNNING");
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				// 完成
				fileDownloadDone();
				Log.v("down", "下载完成");
				break;
			case DownloadManager.STATUS_FAILED:
				Log.v("down", "STATUS_FAILED");
				fileDownloadFailed();
				// The failed download is removed, and the default preferences are cleared, which
				// drops the stored id along with every other key in that file.
				downloadManager.remove(prefs.getLong(DL_ID, 0));
				prefs.edit().clear().commit();
				break;
			}
		}

	}

	private void fileDownloadFailed() {
		downloadIng = false;
		// Both download end handlers unregister the receiver and clear downloadIng together, so
		// onDestroy does not unregister a second time.
		unregisterReceiver(receiver);
		messageMainAnswer(220, 40, "文件下载失败");
		btnDownloadAnswer.setText("下载");
		btnDownloadAnswer.setBackgroundResource(R.drawable.area_s_green);
	}

	private void fileDownloadDone() {
		// Reports the finished download to the server before resetting the button.
		sendHttpDownload();
		downloadIng = false;
		unregisterReceiver(receiver);
		messageMainAnswer(220, 40, "文件下载完成");
		btnDownloadAnswer.setText("下载");
		btnDownloadAnswer.setBackgroundResource(R.drawable.area_s_green);
	}

	@Override
	protected void onDestroy() {
		// Unregistering a receiver that is not registered throws, so this runs only while a
		// download is in flight.
		if (downloadIng) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	/**
	 * Sends the DownloadNum report for this activity id with the user's session; no observer is
	 * passed, so the reply is not handled here.
	 */
	private void sendHttpDownload() {

		final String rid = actBean.get_id();
		userInfoBean = AppContextUtil.getUserInfo();
		String url = "p.php";
		final String userSessionId = userInfoBean.getData().session_id;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "U");
		params.put("a", "DownloadNum");
		params.put("rid", rid);
		params.put("session_id", userSessionId);
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		String paramsString = AppHttpUrlRequestCreator
				.createRequestParamsString(params);
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, null);
		packet.sendHttpRequestForJson(paramsString);
	}

	private void initViews() {
		// Sets the menu flag and the title read by initActionBar, finds the views and wires the
		// two choice taps.
		isShowMenu = false;
		title = getResources().getString(R.string.title_one_guide_answer);
		tvPopupContentCorrectAnswerTitle = (TextView) findViewById(R.id.tv_popup_content_correct_answer_title);
		tvPopupContentCorrectAnswerInfo = (TextView) findViewById(R.id.tv_popup_content_correct_answer_info);
		tvPopupInfo = (TextView) findViewById(R.id.tv_popup_info);
		rlAnswerContainer = (LinearLayout) findViewById(R.id.rl_answer_container);
		ltGuideReward = findViewById(R.id.lt_guide_reward);
		ltGuideFindAnswer = findViewById(R.id.lt_guide_find_answer);
		ltMianStartAnswer = findViewById(R.id.lt_mian_start_answer);
		ltWrongAnswer = findViewById(R.id.lt_wrong_answer);
		btnMainFindAnswer = (Button) findViewById(R.id.btn_main_find_answer);
		viewMainShadowFindanswer = findViewById(R.id.view_main_shadow_findanswer);
		rlMainAnswer = (RelativeLayout) findViewById(R.id.rl_main_answer);
		llIncludeMainStart = (LinearLayout) findViewById(R.id.ll_include_main_start);

		ltCorrentAnswer = findViewById(R.id.lt_corrent_answer);
		rlPopupContentChoiceOne = (RelativeLayout) findViewById(R.id.rl_popup_content_choice_one);
		rlPopupContentChoiceTwo = (RelativeLayout) findViewById(R.id.rl_popup_content_choice_two);
		// Fills the game card from actBean; the choice views found below do not depend on it.
		initotherViews();
		ivLogo = (ImageView) findViewById(R.id.iv_logo);
		tvPopupcontentQuestion = (TextView) findViewById(R.id.tv_popup_content_question);
		tvPopupContentChoiceOne = (TextView) findViewById(R.id.tv_popup_content_choice_one);
		ivPopupContentChoiceOne = (ImageView) findViewById(R.id.iv_popup_content_choice_one);
		tvPopupContentChoiceTwo = (TextView) findViewById(R.id.tv_popup_content_choice_two);
		ivPopupContentChoiceTwo = (ImageView) findViewById(R.id.iv_popup_content_choice_two);
		rlPopupContentChoiceOne
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each tap marks the choice at once when it is correct, then hands the
						// label text to handleAnswer 500 ms later; a wrong choice gets no mark.
						if (answerPending)
							return;
						answerPending = true;
						String strAnswer = tvPopupContentChoiceOne.getText()
								.toString();
						if (strAnswer.equalsIgnoreCase(curCorrectAnswer)) {
							ivPopupContentChoiceOne.setVisibility(View.VISIBLE);
							ivPopupContentChoiceTwo
									.setVisibility(View.GONE);
						}
						AppCommonUtils.get().delayExecute(new Runnable() {
							@Override
							public void run() {
								answerPending = false;
								String strAnswer = tvPopupContentChoiceOne
										.getText().toString();
								handleAnswer(nStep, strAnswer);
							}
						}, 500);
					}
				});

		rlPopupContentChoiceTwo
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (answerPending)
							return;
						answerPending = true;
						String strAnswer = tvPopupContentChoiceTwo.getText()
								.toString();
						if (strAnswer.equalsIgnoreCase(curCorrectAnswer)) {
							ivPopupContentChoiceTwo.setVisibility(View.VISIBLE);
							ivPopupContentChoiceOne
									.setVisibility(View.INVISIBLE);
						}
						AppCommonUtils.get().delayExecute(new Runnable() {
							@Override
							public void run() {
								answerPending = false;
								String strAnswer = tvPopupContentChoiceTwo
										.getText().toString();
								handleAnswer(nStep, strAnswer);
							}
						}, 500);
					}
				});
	}

	/**
	 * Applies a choice for the current step: a correct answer advances nStep and loads the next
	 * question, with the reward granted at step 2, and any wrong answer ends the quiz. Any
	 * exception on this path, including one from initQst, is caught and ignored.
	 */
	private void handleAnswer(int step, String strAnswer) {

		if (strAnswer != null) {
			try {
				if (strAnswer.equalsIgnoreCase(curCorrectAnswer)) {
					// The value "2" marks the activity as taken, so getActsFromDb later puts it in
					// the taken list.
					String isGetReward = "2";
					if (getAnswerQuestionListener() != null) {
						getAnswerQuestionListener().onCorrectAnswer();
					}
					if (nStep == 0) {
						ivLogo.setImageResource(R.drawable.answer_logo_b);
						ltGuideReward.setVisibility(View.VISIBLE);
					}
					if (nStep == 1) {
						ivLogo.setImageResource(R.drawable.answer_logo_c);
						ltGuideReward.setVisibility(View.VISIBLE);
					}
					// Step 2 is the last question: it reports the win, shows the award text naming
					// the sponsor and amount, and stores the activity.
					if (nStep == 2) {
						sendHttpAppAnswer(MainAnswer.APP_ANSWER_RIGHT, "2");
						ivLogo.setImageResource(R.drawable.answer_logo_c);
						isFinished = true;
						tvPopupContentCorrectAnswerTitle.setText("恭喜获得由《"
								+ this.getActBean().getData().fname + "》提供的赏金");
						tvPopupContentCorrectAnswerInfo.setText(this.getActBean()
								.getAmount() + "元已进入钱吧账户");
						tvPopupInfo.setVisibility(View.GONE);
						ltGuideReward.setVisibility(View.GONE);
						ltCorrentAnswer.setVisibility(View.VISIBLE);
						ltWrongAnswer.setVisibility(View.GONE);
						ltGuideReward.setVisibility(View.GONE);
						ltGuideFindAnswer.setVisibility(View.GONE);
						ltMianStartAnswer.setVisibility(View.GONE);
						btnMainFindAnswer.setVisibility(View.GONE);
						viewMainShadowFindanswer.setVisibility(View.GONE);
						actBean.setIsGetRewards(isGetReward);
						AppDatabaseManager.get().getRewardActBeansTable()
								.restoreRewardActBeanIntoDb(actBean);
						// The listener gets the stored amount as a float; a non-numeric amount
						// throws, and the catch below skips the remaining steps.
						float MoneyRrward = Float
								.parseFloat(actBean.getData().amount);
						if (MainAnswer.this.getAnswerMoneyListener() != null) {
							MainAnswer.this.getAnswerMoneyListener().onMoneyAnswer(
									MoneyRrward);
						}
						((TextView) findViewById(R.id.tv_action_bar_title))
								.setText("");

					}

					nStep++;
					initQst(nStep);
				} else {
					// A wrong answer also marks the activity as taken, reports zero money, shows
					// the wrong-answer layout and reports to the server with type "2"; isFinished
					// is set first, so the reply handler leaves the screen alone.
					String isGetReward = "2";
					actBean.setIsGetRewards(isGetReward);
					AppDatabaseManager.get().getRewardActBeansTable()
							.restoreRewardActBeanIntoDb(actBean);
					isFinished = true;
					if (MainAnswer.this.getAnswerQuestionListener() != null) {
						MainAnswer.this.getAnswerQuestionListener()
								.onWrongAnswer();
					}
					if (MainAnswer.this.getAnswerMoneyListener() != null) {
						MainAnswer.this.getAnswerMoneyListener().onMoneyAnswer(
								0.0f);
					}
					ltWrongAnswer.setVisibility(View.VISIBLE);
					ltGuideReward.setVisibility(View.GONE);
					ltGuideFindAnswer.setVisibility(View.GONE);
					ltMianStartAnswer.setVisibility(View.GONE);
					btnMainFindAnswer.setVisibility(View.GONE);
					viewMainShadowFindanswer.setVisibility(View.GONE);
					sendHttpAppAnswer(MainAnswer.APP_ANSER_WRONG, "2");
					// After 1500 ms it opens DetailPagesActivity with the same bean under
					// condition-bundle, the format onCreate reads, and closes this screen.
					AppCommonUtils.get().delayExecute(new Runnable() {
						@Override
						public void run() {
							Intent intent = null;
							intent = new Intent(MainAnswer.this,
									DetailPagesActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("condition-bundle",
									MainAnswer.this.actBean);
							intent.putExtra("condition-bundle", bundle);
							startActivity(intent);
							finish();
						}
					}, 1500);
				}
			} catch (Exception e) {
			}
		}

	}

	/**
	 * Fills the game card: the icon comes from the local image file, or, when that is missing, is
	 * fetched and set by GameIconPreparedListener once written; then the user name, or the phone
	 * when the name is empty, and the amount, app name, type, company and size.
	 */
	@SuppressLint("NewApi")
	private void initotherViews() {
		ivAnswerIcon = (ImageView) findViewById(R.id.iv_answer_icon);
		String imageName = actBean.getGame_icon();
		if (ivAnswerIcon != null) {
			if (AppFileManager.get().checkImageFileExit(imageName)) {
				String pathName = AppCommonImageUtils.get().findImageDataPath(
						imageName);
				Drawable d = Drawable.createFromPath(pathName);
				ivAnswerIcon.setImageDrawable(d);
			} else {
				new GetHttpImageBinaryPacket(imageName, imageName,
						new GameIconPreparedListener())
						.sendHttpRequestForBinary(null);
			}
		}
		UserBean userBean = AppContextUtil.getUserInfo();
		TextView tvMainHypocoristic = (TextView) findViewById(R.id.tv_main_hypocoristic);
		if (userBean.getData().name.equals("")) {
			tvMainHypocoristic.setText(userBean.getData().phone);
		} else {
			tvMainHypocoristic.setText(userBean.getData().name);
		}
		TextView tvOneAnswerAmount = (TextView) findViewById(R.id.tv_one_answer_amount);
		// Example: an amount of "0.5" shows as "0.5", and "2" shows as "2.0" after the float round
		// trip.
		float rewardNum = Float.parseFloat(actBean.getData().amount);
		tvOneAnswerAmount.setText(String.valueOf(rewardNum));
		TextView tvAnswerName = (TextView) findViewById(R.id.tv_answer_name);
		tvAnswerName.setText(this.getActBean().getAppname());
		TextView tvAnswerType = (TextView) findViewById(R.id.tv_answer_type);
		tvAnswerType.setText(this.getActBean().getGame_type());
		TextView tvAnswerCompany = (TextView) findViewById(R.id.tv_answer_company);
		tvAnswerCompany.setText(actBean.getData().fname);
		TextView tvAnswerNumber = (TextView) findViewById(R.id.tv_answer_number);
		tvAnswerNumber.setText(actBean.getGame_size() + "M");
		btnDownloadAnswer = (Button) findViewById(R.id.btn_download_answer);
		// A null download URL, an empty one or the text "null" hides the button.
		final String durl = actBean.getDurl();
		if (durl == null || durl.equalsIgnoreCase("")
				|| durl.equalsIgnoreCase("null")) {
			btnDownloadAnswer.setVisibility(View.GONE);
		} else {
			btnDownloadAnswer.setVisibility(View.VISIBLE);
			btnDownloadAnswer.setText("下载");
		}
		btnDownloadAnswer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					// Ignored while downloadIng is true, so only one download is enqueued at a
					// time.
					if (!downloadIng) {
						downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
						Uri resource = Uri.parse(durl);
						DownloadManager.Request request = new DownloadManager.Request(
								resource);
						MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
						String mimeString = mimeTypeMap
								.getMimeTypeFromExtension(MimeTypeMap
										.getFileExtensionFromUrl(durl));
						request.setMimeType(mimeString);
						request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
								| DownloadManager.Request.NETWORK_MOBILE);
						request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
						// 在手机SD卡根目录下的Download文件夹下   设置了setDestinationInExternalPublicDir,同时需要sd卡的写入权限

						request.setVisibleInDownloadsUi(true);
						request.allowScanningByMediaScanner();

						request.setVisibleInDownloadsUi(true);
						// The destination name is the text after the last slash; for a URL ending
						// in /game.apk it is game.apk.
						int index = durl.lastIndexOf("/");
						String fname = durl.substring(index + 1);
						request.setDestinationInExternalPublicDir(
								Environment.DIRECTORY_DOWNLOADS, fname);

						long id = downloadManager.enqueue(request);

						// Uses the same key as DL_ID, which queryDownloadStatus reads.
						prefs.edit().putLong("downloadId", id).commit();
						String msg = "开始下载文件";
						messageMainAnswer(230, 40, msg);
						btnDownloadAnswer.setText("下载中");
						
						btnDownloadAnswer
								.setBackgroundResource(R.drawable.area_gray);
						
						// The receiver is registered before downloadIng is set; the success and
						// failure handlers undo both.
						registerReceiver(receiver, new IntentFilter(
								DownloadManager.ACTION_DOWNLOAD_COMPLETE));
						downloadIng = true;
					}
				} catch (Exception e) {
					Log.e("download error", e.toString());
				}

			};
		});
	}

	/**
	 * Refreshes the avatar each time the screen returns: an empty head name or an image file that
	 * cannot be decoded falls back to the default picture.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onResume() {
		userInfoBean = AppContextUtil.getUserInfo();
		ImageView imageView2 = (ImageView) findViewById(R.id.imageView2);
		if (userInfoBean.getData().head.equals("")) {
			imageView2.setImageResource(R.drawable.moren_main);
		} else {

			final String imageN = userInfoBean.getData().head;
			String pathName = AppCommonImageUtils.get().findImageDataPath(imageN);
			Drawable d = Drawable.createFromPath(pathName);
			if (d == null) {
				imageView2.setImageResource(R.drawable.moren_main);
			} else {
				imageView2.setImageDrawable(d);
			}

		}
		super.onResume();
	}

	/**
	 * Reports an answer event for this activity with the given is_correct flag and act type; the
	 * reply goes to appAnswerJsonObserver.
	 */
	private void sendHttpAppAnswer(String flag, String type) {

		// Reports sent with type "2" clear isCheck, so their reply lets ApptAnswerJsonObserver
		// close the screen unless the quiz is already finished.
		if (type != "1") {
			isCheck = false;
		}
		String amount = this.actBean.getAmount();
		final String rid = actBean.get_id();
		String fid = actBean.getFid();
		String isDcs = "0";
		userInfoBean = AppContextUtil.getUserInfo();
		String url = "p.php";
		final String userSessionId = userInfoBean.getData().session_id;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "U");
		params.put("a", "AppAnswer");
		params.put("act", type);
		params.put("is_dcs", isDcs);
		params.put("rid", rid);
		params.put("fid", fid);
		params.put("amount", amount);
		params.put("is_correct", flag);
		params.put("session_id", userSessionId);
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		String paramsString = AppHttpUrlRequestCreator
				.createRequestParamsString(params);
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,
				appAnswerJsonObserver);
		packet.sendHttpRequestForJson(paramsString);
	}

	/**
	 * Used by the exit dialog before the quiz ends: it reports the attempt as wrong, and the reply
	 * handler then marks the activity taken and finishes. Before the start tap it sends nothing.
	 */
	private void sendAndRestore() {
		if (bflagStart) {
			sendHttpAppAnswer(MainAnswer.APP_ANSER_WRONG, "2");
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

	// 从本地数据库读取活动
	private void getActsFromDb() {

		UserBean userBean = AppContextUtil.getUserInfo();
		rewardActBeans.clear();
		noerewardBeans.clear();
		// Reads up to 9 stored activities for the current user's phone; those with isGetRewards
		// "2" are kept apart, and both lists are passed to setRewardActBeanListSortByType.
		final List<RewardActBean> tmpBeans = AppDatabaseManager.get()
				.getRewardActBeansTable()
				.getRewardActBeansByLimit(9, userBean.getData().phone);

		for (int i = 0; i < tmpBeans.size(); i++) {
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
	 * Wraps the cached list into conditionBundle and marks the wall as loaded, as a successful
	 * network reply would.
	 */
	private void startMainAct() {
		conditionBundle = new Bundle();
		conditionBundle.putSerializable("refresh_condition_bundle",
				rewardActListBean);
		MainAnswer.this.getRewardWallDataSuccess();
	}

	// server contains no reward activity
	private void getRewardWallDataFailed() {
		// isGuide false means onKeyDown will request the wall again before leaving.
		UiThreadRunnableThrower.doThrow(new Runnable() {
			@Override
			public void run() {
				isGuide = false;

			}
		});

	}

	// server contains reward activity
	private void getRewardWallDataSuccess() {
		AppCommonUtils.runAsyncTask(new Runnable() {
			@Override
			public void run() {
				isGuide = true;
			}

		});
	}
	// 处理活动的价格 / 20
	private void handleBeanAmount(final RewardActBean actBean) {
		try {
			String amount = actBean.getData().amount;
			// Example: "10" becomes 0.5 and is stored back as "0.5"; a non-numeric amount is left
			// unchanged.
			float amountValue = Float.parseFloat(amount) / 20;
			String amountLast = String.valueOf(amountValue);
			actBean.getData().amount = amountLast;
		} catch (Exception e) {

		}
	}

	private void handleBeanUserId(final RewardActBean actBean) {
		UserBean userbean = AppContextUtil.getUserInfo();
		actBean.setUserId(userbean.getData().phone);
	}

	// 解析活动的详情
	private boolean parseMsgJSONDataMain(final String jsonData) {

		Boolean flag = false;
		try {

			JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			// Resets code first; when the reply has no code, code stays null, the comparison below
			// throws, and the catch returns false.
			setCode(null);
			if (JSONUtil.hasKey("code", jsonObj)) {
				setCode(JSONUtil.getStringFromJson("code", jsonObj));
			}
			// Codes "3" and "2" both mean an empty wall: the list is cleared and packaged, and the
			// parse counts as successful.
			if (code.equalsIgnoreCase("3")) {
				rewardActBeans.clear();
				rewardActListBean.setRewardActBeanList(rewardActBeans);
				conditionBundle = new Bundle();
				conditionBundle.putSerializable("refresh_condition_bundle",
						rewardActListBean);
				return true;
			} else if (code.equalsIgnoreCase("2")) {
				rewardActBeans.clear();
				rewardActListBean.setRewardActBeanList(rewardActBeans);
				conditionBundle = new Bundle();
				conditionBundle.putSerializable("refresh_condition_bundle",
						rewardActListBean);
				return true;
			}
			if (code.equalsIgnoreCase("1")) {
				if (JSONUtil.hasKey("msg", jsonObj)) {
					setMsg(JSONUtil.getStringFromJson("msg", jsonObj));
				}

				if (JSONUtil.hasKey("data", jsonObj)) {
					rewardActBeans.clear();
					JSONUtil.getStringFromJson("code", jsonObj);

					final JSONObject dataJsonObj = (JSONObject) JSONUtil
							.getObjectFromJsonThenRemove("data", jsonObj);
					Enumeration<String> dataKeys = dataJsonObj.keys();

					// 如果key为空，表示后台接口返回空的参与活动列表，直接返回
					if (!dataKeys.hasMoreElements()) {
						MainAnswer.this.getRewardWallDataFailed();
						return flag;
					}

					String key = null;
					String value = null;
					// Each child of data becomes one RewardActBean. screen, stime and qst are read
					// by hand, then every other declared field of RewardActBean.Data is filled by
					// name with a string value, and each key is removed as it is read.
					final Class<?> rewardsDataClazz = RewardActBean.Data.class;
					while (dataKeys.hasMoreElements()) {
						key = dataKeys.nextElement();
						final RewardActBean actBean = new RewardActBean();
						JSONObject currentData = (JSONObject) JSONUtil
								.getObjectFromJsonThenRemove(key, dataJsonObj);

						// screen字段可能有多个
						// 先解析下这个字段，然后再移除之，最后把这个字段的List<String>放到Bean对象里面
						final ArrayList<String> screens = new ArrayList<String>();
						try {
							JSONArray screensArray = (JSONArray) JSONUtil
									.getArrayFromJsonThenRemove("screen",
											currentData);
							// A missing or malformed screen array leaves the list empty instead of
							// failing the whole parse.
							for (int i = 0; i < screensArray.length(); i++) {
								String screen = (String) screensArray.get(i);
								screens.add(screen);
							}
						} catch (Exception e) {
						}
						actBean.getData().screen = screens;

						String data = JSONUtil.getStringFromJsonThenRemove(
								"stime", currentData);
						actBean.getData().stime = data;

						// qst has no local catch, so any failure while reading it ends the whole
						// parse through the outer catch.
						JSONArray qstArray = (JSONArray) JSONUtil
								.getArrayFromJsonThenRemove("qst", currentData);
						final ArrayList<RewardActQuestionBean> qstList = new ArrayList<RewardActQuestionBean>();
						for (int i = 0; i < qstArray.length(); i++) {
							JSONObject qstJsonObject = (JSONObject) qstArray
									.getJSONObject(i);
							RewardActQuestionBean qstBean = new RewardActQuestionBean();
							qstBean.setC(qstJsonObject.getString("c"));
							qstBean.setW(qstJsonObject.getString("w"));
							qstBean.setQ(qstJsonObject.getString("q"));
							qstList.add(qstBean);
						}
						actBean.getData().qst = qstList;

						// 其余字段按字段名反射赋值
						final Field[] fields = rewardsDataClazz
								.getDeclaredFields();
						for (final Field field : fields) {
							final String keyName = field.getName();
							if (keyName.equals("qst")
									|| keyName.equals("stime")
									|| keyName.equals("screen")) {
								continue;
							}

							value = JSONUtil.getStringFromJsonThenRemove(
									keyName, currentData);
							// Field.set with a String works only for String-typed fields; any
							// other type throws, and the outer catch ends the parse with false.
							field.set(actBean.getData(), value);
						}
						// 处理Bean的Amount（除以20）
						handleBeanAmount(actBean);
						// 处理userId，目的是不同用户切换登录时候的活动列表渲染不能停留在之前用户状态，会导致
						// 例如闯关题目到了不属于当前已登录用户的那道题目
						handleBeanUserId(actBean);

						// Each parsed activity is also written to the local table, which
						// getActsFromDb reads on later cached runs.
						rewardActBeans.add(actBean);
						AppDatabaseManager.get().getRewardActBeansTable()
								.restoreRewardActBeanIntoDb(actBean);
					}

					rewardActListBean.setRewardActBeanList(rewardActBeans);
					conditionBundle = new Bundle();
					conditionBundle.putSerializable("refresh_condition_bundle",
							rewardActListBean);
					flag = true;
				} else {
					getRewardWallDataFailed();
				}
			} else {
				getRewardWallDataFailed();
			}
		} catch (Exception e) {
		}

		return flag;
	}


	// 主活动
	// 每天 4:00 之后访问网络，否则都从本地数据库取数据
	public void sendHttpGetRewardWallPacket() {
			String url = "p.php";
			UserBean userBean = AppContextUtil.getUserInfo();
			if (userBean == null) {
				getRewardWallDataFailed();
			} else {
				preferencesTwo = AppContextUtil.getSharedContext()
						.getSharedPreferences("nextGetActTime",
								Context.MODE_PRIVATE);
				// The next fetch time is kept per phone number and defaults to "0", so the first
				// call always goes to the network.
				String nextGetActTime = preferencesTwo.getString(
						"nextTime" + userBean.getData().phone, "0");

				long now = System.currentTimeMillis();
				long next = Long.parseLong(nextGetActTime);
				Log.e("now and next is ", "now = " + String.valueOf(now)
						+ " and next is " + String.valueOf(next));
				// Before the cutoff the database is used; when it yields activities, the method
				// returns without a request.
				if (now < next) {
					Log.e("debugssss", "from cache db888888888888888888** **********");
					// 从本地数据库取数据
					getActsFromDb();
					if (rewardActListBean.getRewardActBeanList().size() > 0) {
						startMainAct();
						return;
					}
				}
				if (now > next || rewardActListBean.getRewardActBeanList().size() == 0) {
					Log.e("debugssss",
							"from network 888888888888888888************");
					// Example: called at 22:30 or at 02:00, the calendar is set to 4:00 AM of the
					// same day and moved one day on, so the next cutoff is 4:00 AM tomorrow.
					Calendar calendar = Calendar.getInstance();
					calendar.set(Calendar.AM_PM, Calendar.AM);
					calendar.set(Calendar.HOUR, 4);
					calendar.set(Calendar.MINUTE, 00);
					calendar.set(Calendar.SECOND, 00);
					calendar.add(Calendar.DAY_OF_YEAR, 1);
					Date date = calendar.getTime();

					long nextActTime = date.getTime();

					String nextString = String.valueOf(nextActTime);

					editorTwo = preferencesTwo.edit();
					editorTwo.putString("nextTime" + userBean.getData().phone,
							nextString);
					editorTwo.commit();
				}
				// The AppAct request is sent whenever the cache branch did not return, including
				// when now equals next and the cutoff is not moved.
				String userSessionId = userBean.getData().session_id;
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("c", "U");
				params.put("a", "AppAct");
				params.put("session_id", userSessionId);
				url = AppHttpUrlRequestCreator.createGetRequestParams(url,
						params);

				String paramsString = AppHttpUrlRequestCreator
						.createRequestParamsString(params);
				final GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(
						url, conditionJsonObserver);
				packet.sendHttpRequestForJson(paramsString);
			}
		}

	/**
	 * Called after the fetched icon is written to disk; it reloads the file by the same icon name
	 * into ivAnswerIcon.
	 */
	class GameIconPreparedListener extends AppFileObserverAdapter {
		@Override
		public void onWriteGwImageDataIntoFile() {
			String imageName = MainAnswer.this.actBean.getGame_icon();
			String pathName = AppCommonImageUtils.get().findImageDataPath(
					imageName);
			Drawable d = Drawable.createFromPath(pathName);
			ivAnswerIcon.setImageDrawable(d);

		}
	}

	/**
	 * Handles replies to answer reports; parsing returns false for null text or for a code other
	 * than "1" or "4".
	 */
	private class ApptAnswerJsonObserver extends AppJsonResultObserverAdapter {
		@Override
		public boolean doParsingJsonData(String jsonData) {
			if (null == jsonData) {
				Log.i(LoginActivity.TAG, "Get a null json data object");
				return false;
			} else {
				Log.i("beginto parse a Json-String", jsonData);
				try {
					return parseApptAnswerJSONData(jsonData);

				} catch (JSONException e) {
					Log.e(LoginActivity.TAG, e.toString());
					return false;
				}
			}
		}

		@Override
		public void doGetJsonResult(String jsonData) {
			Log.i("Get a parsed Json object", jsonData);
			// A reply closes the screen only while the quiz is unfinished and isCheck is cleared
			// by a type "2" report; it then counts as a wrong answer and marks the activity taken.
			if (!isFinished) {
				if (!isCheck) {
					if (MainAnswer.this.getAnswerQuestionListener() != null) {
						MainAnswer.this.getAnswerQuestionListener()
								.onWrongAnswer();
					}
					actBean.setIsGetRewards("2");
					AppDatabaseManager.get().getRewardActBeansTable()
							.restoreRewardActBeanIntoDb(actBean);
					finish();
				}
			}
		}
	}

	/**
	 * Handles AppAct replies: parseMsgJSONDataMain fills the lists and conditionBundle during
	 * parsing, and the result callback sets isGuide.
	 */
	private class MainActivityJsonObserver extends AppJsonResultObserverAdapter {
		@Override
		public boolean doParsingJsonData(String jsonData) {
			if (null == jsonData) {
				return false;
			} else {
				Log.i("beginto parse a Json-String", jsonData);
				try {
					return parseMsgJSONDataMain(jsonData);

				} catch (JSONException e) {
					return false;
				}
			}
		}

		@Override
		public void doGetJsonResult(String jsonData) {
			Log.i("Get a parsed Json object", jsonData);
			MainAnswer.this.getRewardWallDataSuccess();
		}
	}

	/**
	 * Wires the exit dialog: exit either reports an unfinished attempt through sendAndRestore or,
	 * once the quiz is finished, closes the screen, and return just dismisses the panel.
	 */
	class AddedPopupContentCallback3 implements
			PopupPanel.OnAddedPopupContentCallback {

		@Override
		public void onAddedContent(View view) {
			final Button mainExitEmigrated = (Button) view
					.findViewById(R.id.main_exit_emigrated);
			final Button mainReturnEmigrated = (Button) view
					.findViewById(R.id.main_return_emigrated);

			mainExitEmigrated.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isFinished) {
						sendAndRestore();
					} else {
						finish();
					}
				}
			});

			mainReturnEmigrated.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					panel.dismiss();

				}
			});

		}
	}

	/**
	 * A single instance, reused each time showPanel3 adds the dialog content.
	 */
	private final AddedPopupContentCallback3 OneAnswerAnswerAddedPopupContentCallback3 = new AddedPopupContentCallback3();

	/**
	 * Quiz outcome callbacks; onWrongAnswer fires for a wrong choice and when the reply to an
	 * abandoned attempt's report arrives.
	 */
	public interface AnswerQuestionListener {
		public void onCorrectAnswer();

		public void onWrongAnswer();
	}

	/**
	 * Receives the awarded amount after the last correct answer, or 0 after a wrong one.
	 */
	public interface AnswerMoneyListener {
		public void onMoneyAnswer(float money);
	}

}
