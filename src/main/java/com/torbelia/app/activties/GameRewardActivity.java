/*
 * Shows one game reward offer and lets the user answer a quiz question to claim it, or download
 * the game. onCreate reads a RewardActBean from the launching intent and takes today's reward
 * state and last question number from the local database when a cached row exists. It then builds
 * the screen through initViews: initOtherView, then initHListViews, then initActionBar. Answering
 * runs from the answer button to showPopupPanel, then AddedPopupContentCallback, then
 * contentSelectedListener, and after a one-second delay to handleRewardAnswer, which shows a
 * result popup and on success saves state, reports it to the server and uses up one chance.
 * Downloading uses DownloadManager: the enqueued id is kept in default preferences, and the
 * downloadIng flag connects the download button, the completion receiver, queryDownloadStatus and
 * onDestroy.
 */
package com.torbelia.app.activties;

import android.annotation.SuppressLint;
import android.app.ActionBar;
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
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONObjectDef;
import com.torbelia.app.R;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.activties.http.AppReadRewardWallActHttpHelper;
import com.torbelia.app.activties.listeners.DetailImageItemClickListener;
import com.torbelia.app.bean.DoubleTicketsBean;
import com.torbelia.app.bean.RewardActBean;
import com.torbelia.app.bean.RewardActQuestionBean;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppCommonImageUtils;
import com.torbelia.app.commons.AppCommonUtils;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.database.AppDatabaseManager;
import com.torbelia.app.file.AppFileManager;
import com.torbelia.app.file.AppFileObserverAdapter;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpImageBinaryPacket;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;
import com.torbelia.app.utils.AppMsg;
import com.torbelia.app.view.dialog.IDefinedDialogListener;
import com.torbelia.app.view.main.HorizontalListView;
import com.torbelia.app.view.main.HorizontalListViewAdapter;
import com.torbelia.app.view.panel.PopupPanel;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class GameRewardActivity extends CommonActivity {

	protected static final String TAG = GameRewardActivity.class.getName();

	/**
	 * Tags set on the two choice containers; contentSelectedListener compares them
	 * case-insensitively to tell which slot was tapped.
	 */
	protected static final String CHOICE_ONE = "choice_one";
	protected static final String CHOICE_TWO = "choice_two";

	/**
	 * Static, so it is shared by every instance and survives this activity; handleRewardAnswer
	 * calls it after each answer when it is not null.
	 */
	private static AnswerQuestionListener answerQuestionListener;

	private HorizontalListView hListView;
	private HorizontalListViewAdapter hListAdapter;

	/**
	 * This checkbox and the choice views below are bound only in AddedPopupContentCallback, so
	 * they stay null until the answer popup has been filled.
	 */
	public CheckBox chBoxDoubel;
	private ImageView ivChoiceOne;
	private ImageView ivChoiceTwo;
	private TextView tvChoiceOneContent;
	private TextView tvChoiceTwoContent;
	private TextView tvQuestionContent;
	private TextView tvGameCom;
	private Button btnAnswerToGetReward;
	private Button btnDownloadGame;
	private ImageView ivGameIcon;

	/**
	 * choiceAContent holds the selected question's correct text (getC) and choiceBContent its
	 * wrong text (getW); both are set by prepareChoiceContent.
	 */
	private String choiceAContent;
	private String choiceBContent;
	/**
	 * Index into actBean.getQst(); prepareChoiceContent sets it to 0 or 1, and it starts at 0.
	 */
	private int questionSelectedNumber = 0;
	/**
	 * Text of the tapped choice, later compared with the correct text; it stays null if a tap
	 * matched neither tag.
	 */
	private String answer;
	/**
	 * True when slot one shows choiceAContent (the correct text) and slot two shows
	 * choiceBContent; false when they are swapped. It maps a tapped slot back to its text.
	 */
	private Boolean flag = true;
	/**
	 * Set while the one-second answer delay runs, so further taps are ignored until
	 * handleRewardAnswer is queued.
	 */
	private boolean answerPending = false;

	private PopupPanel answerPopupPanel;
	private RelativeLayout rlOutterContainer;
	private LinearLayout rlAnswerContainerLayout;

	private RewardActBean actBean;
	/**
	 * Last "code" value read from a commit-answer reply; it keeps its old value when a reply has
	 * no code.
	 */
	private String answerResultCode;

	/**
	 * Default preferences, holding the current download id under DL_ID.
	 */
	private SharedPreferences prefs;

	/**
	 * Per-phone preference file, written in handleRewardAnswer with the chances left.
	 */
	private SharedPreferences preferences;

	private SharedPreferences.Editor editor;

	private DoubleTicketsBean doubleTicketsBean;

	private AppMsg appMsg;

	private ScrollView scroview;
	
	/**
	 * Assigned only on a download tap, so queryDownloadStatus must not run before a download has
	 * been enqueued.
	 */
	private DownloadManager downloadManager;
	private static final String DL_ID = "downloadId";
	/**
	 * True from enqueue until fileDownloadDone or fileDownloadFailed. It blocks repeat download
	 * taps and tells onDestroy whether the receiver is still registered.
	 */
	private Boolean downloadIng = false;
	
	private View viewShadowGetreward;
	View viewShadowDownloadGame;

	public static AnswerQuestionListener getAnswerQuestionListener() {
		return answerQuestionListener;
	}

	public static void setAnswerQuestionListener(
			AnswerQuestionListener answerQuestionListener) {
		GameRewardActivity.answerQuestionListener = answerQuestionListener;
	}

	/**
	 * Touches ivChoiceOne, so it can be called only after the answer popup content has been added.
	 */
	public boolean showChoice() {
		ivChoiceOne.setVisibility(View.VISIBLE);
		return true;
	}

	public RewardActBean getActBean() {
		return actBean;
	}

	public AddedPopupAnswerWrongCallback getMyAddedPopupAnswerWrongCallback() {
		return myAddedPopupAnswerWrongCallback;
	}

	public int getQuestionSelectedNumber() {
		return questionSelectedNumber;
	}

	/**
	 * Requires an intent whose "condition-bundle" bundle holds the serializable RewardActBean
	 * under the same key; otherwise it goes back to login and builds no views.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reward_detail);
		
		viewShadowGetreward=findViewById(R.id.view_shadow_getreward);

		Intent intent = getIntent();
		if (intent == null) {
			backToLoginActivity();
			return;
		}
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		Bundle conditionBundle = intent.getBundleExtra("condition-bundle");
		if (conditionBundle == null) {
			backToLoginActivity();
			return;
		}

		actBean = (RewardActBean) conditionBundle
				.getSerializable("condition-bundle");
		String isGetReward = null;
		// The pattern ends with a space, and the formatted day is passed unchanged as the third
		// lookup key.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd ");
		Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
		String str = formatter.format(curDate);
		RewardActBean cachedBean = AppDatabaseManager.get()
				.getRewardActBeansTable()
				.getRewardActBeanById(actBean.get_id(), actBean.getUserId(), str);
		// A cached row for this offer, user and day overrides the intent's reward state and last
		// question number; with no row, the intent values are kept.
		if (cachedBean != null) {
			isGetReward = cachedBean.getIsGetRewards();
			actBean.setIsGetRewards(isGetReward);

			String lastQstNum = cachedBean.getLastQstNum();
			actBean.setLastQstNum(lastQstNum);

		}
		
		// Must follow the merge above, because initOtherView reads getIsGetRewards to decide
		// whether the answer button is active.
		initViews();
		AppReadRewardWallActHttpHelper.get().sendReadAppActHttpPacket(actBean);
	}

	/**
	 * Fills the quiz popup each time its content is added: it chooses the question, binds the
	 * views, orders the two choices and wires the taps.
	 */
	class AddedPopupContentCallback implements
			PopupPanel.OnAddedPopupContentCallback {

		@Override
		public void onAddedContent(View view) {
			try {

				// Runs first so questionSelectedNumber and both choice texts are ready before
				// anything is displayed.
				prepareChoiceContent();

				chBoxDoubel = (CheckBox) view
						.findViewById(R.id.cbox_popup_content_doubel_reward);

				ivChoiceOne = (ImageView) view
						.findViewById(R.id.iv_popup_content_choice_one);
				ivChoiceTwo = (ImageView) view
						.findViewById(R.id.iv_popup_content_choice_two);
				tvChoiceOneContent = (TextView) view
						.findViewById(R.id.tv_popup_content_choice_one);
				tvChoiceTwoContent = (TextView) view
						.findViewById(R.id.tv_popup_content_choice_two);

				// Swap the display order of the correct and wrong choice depending on the current second
				int seconds = Calendar.getInstance()
						.get(Calendar.SECOND);
				// For example, at second 37 the value is odd, so flag becomes false and slot one
				// shows the wrong text while slot two shows the correct one.
				if (seconds % 2 == 0) {
					flag = true;
					tvChoiceOneContent.setText(choiceAContent);
					tvChoiceTwoContent.setText(choiceBContent);
				} else {
					flag = false;
					tvChoiceOneContent.setText(choiceBContent);
					tvChoiceTwoContent.setText(choiceAContent);
				}

				tvQuestionContent = (TextView) view
						.findViewById(R.id.tv_popup_content_question);
				tvQuestionContent.setText(((RewardActQuestionBean) actBean
						.getQst().get(questionSelectedNumber)).getQ());

				RelativeLayout rlChoiceOneContainer = (RelativeLayout) view
						.findViewById(R.id.rl_popup_content_choice_one);
				RelativeLayout rlChoiceTwoContainer = (RelativeLayout) view
						.findViewById(R.id.rl_popup_content_choice_two);

				// Tags are set on the containers, not on the inner views, so a tap anywhere in a
				// container reaches contentSelectedListener with a usable tag.
				rlChoiceOneContainer.setTag(CHOICE_ONE);
				rlChoiceTwoContainer.setTag(CHOICE_TWO);

				rlChoiceOneContainer.setOnClickListener(contentSelectedListener);
				rlChoiceTwoContainer.setOnClickListener(contentSelectedListener);

				chBoxDoubel.setVisibility(View.INVISIBLE);

			} catch (Exception e) {
				// Any failure while filling the popup, such as a missing view or too few
				// questions, is only logged, and the popup can stay partly filled.
				Log.e(TAG, String.valueOf(e.getMessage()));
			}
		}

	}

	/**
	 * Marks the tapped slot and resolves its text through flag. For example, with flag false,
	 * tapping slot one sets answer to choiceBContent, the wrong text.
	 */
	private final View.OnClickListener contentSelectedListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (answerPending)
				return;
			answerPending = true;
			String tag = (String) v.getTag();
			if (tag.equalsIgnoreCase(CHOICE_ONE)) {
				ivChoiceTwo.setVisibility(View.INVISIBLE);
				ivChoiceOne.setVisibility(View.VISIBLE);
				if (flag) {
					answer = choiceAContent;
				} else {
					answer = choiceBContent;
				}
			} else if (tag.equalsIgnoreCase(CHOICE_TWO)) {
				ivChoiceOne.setVisibility(View.INVISIBLE);
				ivChoiceTwo.setVisibility(View.VISIBLE);
				if (flag) {
					answer = choiceBContent;
				} else {
					answer = choiceAContent;
				}
			}
			// The selection mark stays visible for one second; then the pending guard is cleared
			// and the answer is judged.
			AppCommonUtils.get().delayExecute(new Runnable() {
				@Override
				public void run() {
					answerPending = false;
					handleRewardAnswer();
				}
			}, 1000);

		}
	};

	/**
	 * Fills the success popup; a long press on its container dismisses the panel early, and the
	 * message includes the offer's amount.
	 */
	class AddedPopupAnswerCorrectCallback implements
			PopupPanel.OnAddedPopupContentCallback {
		@Override
		public void onAddedContent(View view) {

			View container = view
					.findViewById(R.id.rl_popup_content_answer_correct);

			container.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					answerPopupPanel.dismiss();
					return false;
				}
			});

			TextView tvAnswerResultInfo = (TextView) view
					.findViewById(R.id.tv_popup_content_correct_answer_info);

			String info = "\u606d\u559c\u4f60\u7b54\u5bf9\u4e86\uff0c\u83b7\u5f97\u8d4f\u91d1" + actBean.getData().amount
					+ "\u5143";

			tvAnswerResultInfo.setText(info);
		}

	}

	/**
	 * Fills the failure popup with a fixed message.
	 */
	class AddedPopupAnswerWrongCallback implements
			PopupPanel.OnAddedPopupContentCallback {

		@Override
		public void onAddedContent(View view) {

			TextView tvAnswerResultInfo = (TextView) view
					.findViewById(R.id.tv_popup_content_wrong_answer_info);

			String info = "\u771f\u9057\u61be\uff0c\u4f60\u7b54\u9519\u4e86";

			tvAnswerResultInfo.setText(info);
		}

	}

	/**
	 * Called once the downloaded icon image has been written to a file; it loads that file into
	 * ivGameIcon.
	 */
	class GameIconPreparedListener extends AppFileObserverAdapter {

		@Override
		public void onWriteGwImageDataIntoFile() {
			String imageName = actBean.getGame_icon();
			String pathName = null;
			pathName = AppCommonImageUtils.get().findImageDataPath(imageName);
			Drawable d = Drawable.createFromPath(pathName);
			ivGameIcon.setImageDrawable(d);

		}

	}

	/**
	 * Returns true whenever the reply parses and answerResultCode is non-null, whatever its value.
	 * When no code was ever stored, equals throws, the exception is logged and false is returned.
	 */
	public Boolean parseCommitAnswerResult(String jsonData) {
		Boolean flag = false;
		try {
			JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			if (JSONUtil.hasKey("code", jsonObj)) {
				answerResultCode = JSONUtil
						.getStringFromJson("code", jsonObj);

			}
			if (answerResultCode.equals("1")) {
				return true;
			}
			return true;
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		return flag;
	}

	/**
	 * Observer for the commit-answer request; doGetJsonResult does nothing and parsing is
	 * delegated to parseCommitAnswerResult.
	 */
	class CommitAnswerJsonObserver extends AppJsonResultObserverAdapter {

		@Override
		public void doGetJsonResult(String jsonString) {

		}

		@Override
		public boolean doParsingJsonData(String jsonData) {
			Boolean flag = false;
			return parseCommitAnswerResult(jsonData);

		}

	}

	/**
	 * Picks the question that was not answered last time and loads its correct and wrong choice.
	 */
	public void prepareChoiceContent() {
		// "0" selects question 1 and "1" selects question 0; any other value leaves the current
		// index, which starts at 0. Index 1 needs at least two questions in the list.
		if (actBean.getLastQstNum().equals("0")) {
			questionSelectedNumber = 1;
		} else if (actBean.getLastQstNum().equals("1")) {
			questionSelectedNumber = 0;
		}
		choiceAContent = ((RewardActQuestionBean) actBean.getQst().get(
				questionSelectedNumber)).getC();
		choiceBContent = ((RewardActQuestionBean) actBean.getQst().get(
				questionSelectedNumber)).getW();
	}

	public void setQuestionSelectedNumber(int questionSelectedNumber) {
		this.questionSelectedNumber = questionSelectedNumber;
	}

	/**
	 * Does nothing when answer is null. On a correct answer the steps are: show the result popup,
	 * notify the listener, disable the button, dismiss after two seconds, save state, post the
	 * answer to the server and use up one chance.
	 */
	@SuppressLint("ResourceAsColor")
	private void handleRewardAnswer() {
		if (answer != null) {
			String correctAnswer = ((RewardActQuestionBean) actBean.getQst()
					.get(questionSelectedNumber)).getC();
			if (answer.equalsIgnoreCase(correctAnswer)) {
				answerPopupPanel.addContent(
						R.layout.popup_content_answer_correct,
						myAddedPopupAnswerCorrectCallback);

				// "2" is the taken value that initOtherView checks to show the button as already
				// used.
				String isGetReward = "2";
				if (answerQuestionListener != null) {
					answerQuestionListener.onCorrectAnswer();
				}

				btnAnswerToGetReward.setText("\u5df2\u53c2\u4e0e");
				btnAnswerToGetReward.setBackgroundResource(R.drawable.area_view_top_dark_gray);
				viewShadowGetreward.setBackgroundResource(R.drawable.area_view_bottom_dark_gray);
				btnAnswerToGetReward.setOnClickListener(null);

				AppCommonUtils.get().delayExecute(new Runnable() {
					@Override
					public void run() {
						answerPopupPanel.dismiss();
					}
				}, 2000);

				actBean.setIsGetRewards(isGetReward);
				// Remember which question was answered
				actBean.setLastQstNum(String.valueOf(questionSelectedNumber));
				// Saved so that reopening today restores the taken state and the answered question
				// through the lookup in onCreate.
				AppDatabaseManager.get().getRewardActBeansTable()
						.restoreRewardActBeanIntoDb(actBean);

				String amount = actBean.getAmount();
				String rid = actBean.get_id();
				String fid = actBean.getFid();
				String act = "2";
				String is_dcs = "0";
				UserBean userInfoBean = AppContextUtil.getUserInfo();
				String url = "p.php";
				String userSessionId = userInfoBean.getData().session_id;
				// The same parameters go both into the GET URL and into the request parameter
				// string.
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("c", "U");
				params.put("a", "AppAnswer");
				params.put("act", act);
				params.put("is_dcs", is_dcs);
				params.put("rid", rid);
				params.put("fid", fid);
				params.put("amount", amount);
				params.put("session_id", userSessionId);
				url = AppHttpUrlRequestCreator.createGetRequestParams(url,
						params);
				String paramsString = AppHttpUrlRequestCreator
						.createRequestParamsString(params);
				new GetHttpJsonDataPacket(url, jsonObserver)
						.sendHttpRequestForJson(paramsString);

				// Use up one answer chance
				int leftChance = Integer.parseInt(userInfoBean.getData().chance) - 1;
				userInfoBean.getData().chance = String.valueOf(leftChance);
				AppDatabaseManager.get().getUserTable()
						.restoreCurrentUserInfo(userInfoBean);
				preferences = AppContextUtil
						.getSharedContext()
						.getSharedPreferences(
								"leftchance"
										+ userInfoBean.getData().phone,
								Context.MODE_PRIVATE);
				editor = preferences.edit();
				editor.putString(
						"leftchance"
								+ userInfoBean.getData().phone,
						String.valueOf(leftChance));
				editor.commit();
			} else {
				// On a wrong answer nothing is saved and no chance is used, so the button stays
				// active for another try.
				answerPopupPanel.addContent(
						R.layout.popup_content_answer_wrong,
						myAddedPopupAnswerWrongCallback);
				if (answerQuestionListener != null) {
					answerQuestionListener.onWrongAnswer();
				}
				AppCommonUtils.get().delayExecute(new Runnable() {
					@Override
					public void run() {
						answerPopupPanel.dismiss();
					}
				}, 2000);

			}
		}
	}

	/**
	 * Callbacks fired by handleRewardAnswer after a correct or a wrong answer.
	 */
	public static interface AnswerQuestionListener {
		public void onCorrectAnswer();

		public void onWrongAnswer();
	}

	private void initAnswerPopupPanel() {
		answerPopupPanel = new PopupPanel(this);
	}

	/**
	 * Feeds the offer's screenshot names into the horizontal list, and item taps go to
	 * DetailImageItemClickListener.
	 */
	private void initHListViews() {
			List<String> imageNames = actBean.getScreen();
			hListView = (HorizontalListView) findViewById(R.id.horizon_listview);
			hListAdapter = new HorizontalListViewAdapter(
					AppContextUtil.getSharedContext(), imageNames);
			hListView.setAdapter(hListAdapter);
			hListView.setOnItemClickListener(listItemClickListener);
	}

	/**
	 * Binds the detail views, sets the answer and download buttons, loads the icon and finally
	 * creates the popup panel. An exception here, such as a null reward state, stops the remaining
	 * setup.
	 */
	@SuppressLint("ResourceAsColor")
	private void initOtherView() {

		rlAnswerContainerLayout = (LinearLayout) findViewById(R.id.rl_answer_container);
		// An alpha of 100 out of 255 makes the background of the answer area partly transparent.
		rlAnswerContainerLayout.getBackground().setAlpha(100);

		rlOutterContainer = (RelativeLayout) findViewById(R.id.rl_outter_reward_detail_container);
		btnAnswerToGetReward = (Button) findViewById(R.id.btn_answer_to_get_reward);
		if (actBean.getIsGetRewards().equals("2")) {
			btnAnswerToGetReward.setText("\u5df2\u53c2\u4e0e");
			btnAnswerToGetReward.setBackgroundResource(R.drawable.area_view_top_dark_gray);
			viewShadowGetreward.setBackgroundResource(R.drawable.area_view_bottom_dark_gray);
			btnAnswerToGetReward.setOnClickListener(null);
		} else {
			btnAnswerToGetReward.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// Chances are read from the database at tap time; zero or fewer shows a
					// message instead of the quiz.
					UserBean userInfoBean = AppDatabaseManager.get().getUserTable().getDefaultUserInfo();
					int chance = Integer.parseInt(userInfoBean.getData().chance);
					if (chance<=0) {
						String msg = "\u4eca\u65e5\u7b54\u9898\u673a\u4f1a\u5df2\u7ecf\u7528\u5b8c";
						appMsg = AppMsg.makeText(GameRewardActivity.this, msg, AppMsg.STYLE_INFO);
						appMsg.setLayoutGravity(Gravity.BOTTOM);
						appMsg.setAlpha(120);
						appMsg.setDuration(2000);
						appMsg.show();
					}else {
						showPopupPanel();
					}
					
				}
			});
		}

		TextView tvGameName = (TextView) findViewById(R.id.tv_game_name);
		tvGameName.setText(getActBean().getAppname());

		TextView tvSubTitle = (TextView) findViewById(R.id.tv_game_title_info);
		tvSubTitle.setText(getActBean().getTitle());

		TextView tvGameType = (TextView) findViewById(R.id.tv_game_type);
		tvGameType.setText(getActBean().getGame_type());

		TextView tvGameDateInfo = (TextView) findViewById(R.id.tv_game_date_info);
		SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd");
		// stime is in seconds; for example, 1500000000 becomes 1500000000000 ms before formatting.
		Long lcc_time = Long.valueOf(getActBean().getStime());
		String re_StrTime = form.format(new Date(lcc_time * 1000L));
		tvGameDateInfo.setText(re_StrTime);

		TextView tvGameActContent = (TextView) findViewById(R.id.tv_game_act_content);
		tvGameActContent.setText(getActBean().getContent());

		TextView tvGameBrief = (TextView) findViewById(R.id.tv_game_subscribe_info_content);
		tvGameBrief.setText(getActBean().getFeature());

		// An empty content string hides its title and separator image.
		if (getActBean().getContent().equalsIgnoreCase("")) {
			TextView tvGameCTitle = (TextView) findViewById(R.id.tv_game_title_info_content);
			tvGameCTitle.setVisibility(View.INVISIBLE);
			ImageView imgGameCTitle = (ImageView) findViewById(R.id.iv_splite_two);
			imgGameCTitle.setVisibility(View.INVISIBLE);
		}

		viewShadowDownloadGame=findViewById(R.id.view_shadow_download_game);
		ivGameIcon = (ImageView) findViewById(R.id.iv_game_icon);
		String imageName = actBean.getGame_icon();
		if (ivGameIcon != null) {
			// Uses the cached image file when it exists; otherwise it requests the image and
			// GameIconPreparedListener fills the view once the file is written.
			if (AppFileManager.get().checkImageFileExit(imageName)) {
				Drawable d = Drawable.createFromPath(AppCommonImageUtils.get()
						.findImageDataPath(imageName));
				ivGameIcon.setImageDrawable(d);
			} else {
				GetHttpImageBinaryPacket packet = new GetHttpImageBinaryPacket(
						imageName, imageName, new GameIconPreparedListener());
				String param = "?imageView2/2/w/320/quality/100/interlace/1";
				packet.sendHttpRequestForBinary(param);
			}
		}
		
		btnDownloadGame = (Button) findViewById(R.id.btn_download_game);
		
		final String durl=actBean.getDurl();
		// A null, empty or literal "null" URL hides the button; the click listener below is
		// attached in both cases.
		if (durl==null||durl.equalsIgnoreCase("")||durl.equalsIgnoreCase("null")) {
			btnDownloadGame.setVisibility(View.GONE);
		}else {
			btnDownloadGame.setVisibility(View.VISIBLE);
			btnDownloadGame.setText("\u4e0b\u8f7d"+actBean.getGame_size()+"M");
		}
		btnDownloadGame.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// Only one download at a time: taps are ignored until the current download
				// succeeds or fails.
				if (!downloadIng) {
					
				downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);   
		    	Uri resource = Uri.parse(durl);   
		    	DownloadManager.Request request = new DownloadManager.Request(resource);   
		    	MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		    	String  mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(durl));
		    	request.setMimeType(mimeString);
		    	request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE); 
		    	request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED); 
		    	request.setVisibleInDownloadsUi(true);
		    	request.allowScanningByMediaScanner();
		    	request.setVisibleInDownloadsUi(true); 
		    	// The destination name is everything after the last slash; for example,
		    	// ".../files/game.apk" gives "game.apk".
		    	int index= durl.lastIndexOf("/");
				String fname=durl.substring(index+1);
		    	request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,fname); 
		    	long id = downloadManager.enqueue(request);   
		    	// The id is persisted because queryDownloadStatus looks the download up by this
		    	// stored id.
		    	prefs.edit().putLong(DL_ID, id).commit();
		    			
		    	String msg = "\u5f00\u59cb\u4e0b\u8f7d\u6587\u4ef6";
				appMsg = AppMsg.makeText(GameRewardActivity.this, msg, AppMsg.STYLE_INFO);
				appMsg.setLayoutGravity(Gravity.BOTTOM);
				appMsg.setAlpha(120);
				appMsg.setDuration(2000);
				appMsg.show();
				btnDownloadGame.setText("\u4e0b\u8f7d\u4e2d");
				btnDownloadGame.setBackgroundResource(R.drawable.area_view_top_dark_gray);
				viewShadowDownloadGame.setBackgroundResource(R.drawable.area_view_bottom_dark_gray);
		    	// The receiver is registered once per download and unregistered in
		    	// fileDownloadDone, fileDownloadFailed or onDestroy.
		    	registerReceiver(receiver,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)); 
		    	
		    	downloadIng=true;
				}
				
			}
		});
		
		String company = actBean.getData().fname;
		tvGameCom = (TextView) findViewById(R.id.tv_game_company);
		tvGameCom.setText(company);

		initAnswerPopupPanel();
	}
	
	// Receives the download-complete broadcast
	private BroadcastReceiver receiver = new BroadcastReceiver(){   
    	@Override   
    	public void onReceive(Context context, Intent intent) {   
    		Log.v("intent", ""+intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));  
    		queryDownloadStatus();
    	}   
    };   
	    
    /**
     * Checks the stored download's status. Paused falls through to pending and running, so it logs
     * three lines and pending logs two. On failure the download is removed and the whole default
     * preference file is cleared, not only DL_ID.
     */
    private void queryDownloadStatus() {   
    	DownloadManager.Query query = new DownloadManager.Query();   
    	query.setFilterById(prefs.getLong(DL_ID, 0));   
    	Cursor c = downloadManager.query(query);   
    	if(c.moveToFirst()) {   
    		int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));   
   
    		switch(status) {   
    			case DownloadManager.STATUS_PAUSED:   
    				Log.v("down", "STATUS_PAUSED");   
    			case DownloadManager.STATUS_PENDING:   
    				Log.v("down", "STATUS_PENDING");   
    			case DownloadManager.STATUS_RUNNING:   
    				Log.v("down", "STATUS_RUNNING");   
    				break;   
    			case DownloadManager.STATUS_SUCCESSFUL: 
    				fileDownloadDone();
    				Log.v("down", "\u4e0b\u8f7d\u5b8c\u6210");   
    				break;   
    			case DownloadManager.STATUS_FAILED:   
    				Log.v("down", "STATUS_FAILED");   
    				fileDownloadFailed();
    				downloadManager.remove(prefs.getLong(DL_ID, 0));   
    				prefs.edit().clear().commit();   
    				break;   
    		}   
    	}   
    } 
	

	/**
	 * Sets a custom action bar whose title comes from the inherited title field; its back image
	 * finishes the activity.
	 */
	@Override
	protected void initActionBar() {
		getSherlock().getActionBar().setDisplayShowCustomEnabled(true);
		getSherlock().getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSherlock().getActionBar().setCustomView(R.layout.action_bar_share_layout);
		TextView tvActionBarTitle = (TextView) findViewById(R.id.tv_action_bar_title);
		tvActionBarTitle.setText(title);
		ImageView ivActionbarBack = (ImageView) findViewById(R.id.iv_action_bar_back);

		ivActionbarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Clears downloadIng and unregisters the receiver before resetting the button, so a later tap
	 * can start and register a new download.
	 */
	private void fileDownloadDone() {

			downloadIng=false;
			unregisterReceiver(receiver);
			String msg="\u6587\u4ef6\u4e0b\u8f7d\u5b8c\u6210";
			btnDownloadGame.setText("\u4e0b\u8f7d");
			
			appMsg = AppMsg.makeText(GameRewardActivity.this, msg, AppMsg.STYLE_INFO);
			appMsg.setLayoutGravity(Gravity.BOTTOM);
			appMsg.setAlpha(120);
			appMsg.setDuration(2000);
			appMsg.show();
			btnDownloadGame.setBackgroundResource(R.drawable.area_view_green);
			viewShadowDownloadGame.setBackgroundResource(R.drawable.area_view_bottom_dark_green);

	}

	/**
	 * Clears downloadIng and unregisters the receiver the same way as fileDownloadDone, but shows
	 * a failure message.
	 */
	private void fileDownloadFailed() {

			downloadIng=false;
			unregisterReceiver(receiver);
			String msg="\u6587\u4ef6\u4e0b\u8f7d\u5931\u8d25";
			btnDownloadGame.setText("\u4e0b\u8f7d");
			
			appMsg = AppMsg.makeText(GameRewardActivity.this, msg, AppMsg.STYLE_INFO);
			appMsg.setLayoutGravity(Gravity.BOTTOM);
			appMsg.setAlpha(120);
			appMsg.setDuration(2000);
			appMsg.show();
			btnDownloadGame.setBackgroundResource(R.drawable.area_view_green);
			viewShadowDownloadGame.setBackgroundResource(R.drawable.area_view_bottom_dark_green);

	}

	/**
	 * isShowMenu is set before the views are built. An exception in any step is logged and skips
	 * the steps after it.
	 */
	protected void initViews() {
		try {
			isShowMenu = true;
			initOtherView();
			initHListViews();
			initActionBar();
		} catch (Exception e) {
			Log.e(TAG, String.valueOf(e.getMessage()));
		}
	}
	
	@Override
	protected void onDestroy() {
	    // The receiver is registered only while a download runs, so it is unregistered here only
	    // in that case.
	    if (downloadIng) {
	    	unregisterReceiver(receiver);
	    }
	    super.onDestroy();
	}
	

	/**
	 * Content is added with its fill callback before the panel is shown over the outer container.
	 */
	protected void showPopupPanel() {
		answerPopupPanel.addContent(R.layout.popup_content_answer_reward,
				myAddedPopupContentCallback);
		answerPopupPanel.show(rlOutterContainer);
	}

	private final IDefinedDialogListener dialogListener = new IDefinedDialogListener() {

		@Override
		public void onPositiveClick(int requestCode) {
		
		}

		@Override
		public void onNegativeClick(int requestCode) {
			
		}
	};

	/**
	 * These final fields are created with the instance, before onCreate, so every listener and
	 * popup can use them.
	 */
	private final CommitAnswerJsonObserver jsonObserver = new CommitAnswerJsonObserver();

	private final AdapterView.OnItemClickListener listItemClickListener = new DetailImageItemClickListener();

	private final AddedPopupAnswerCorrectCallback myAddedPopupAnswerCorrectCallback = new AddedPopupAnswerCorrectCallback();
	private final AddedPopupAnswerWrongCallback myAddedPopupAnswerWrongCallback = new AddedPopupAnswerWrongCallback();
	private final AddedPopupContentCallback myAddedPopupContentCallback = new AddedPopupContentCallback();

}
