/*
 * Runs a three-question onboarding quiz and, alongside it, prepares the reward list that the next
 * screen receives. onCreate requests the reward list, served from the local database or the
 * server, and the guide data. The guide response is parsed into firstGuideAct, and initQst then
 * fills in the question, two answers in random order, a screenshot and app details. Each tap on an
 * answer is judged after a one-second delay by handleAnswer, which advances nStep, and the third
 * correct answer credits the user and reports completion to the server. Back navigation opens
 * XMBActivity with conditionBundle only once isFinished is set; before that a leave dialog is
 * shown.
 */
package com.torbelia.app.activties;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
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
import com.torbelia.app.commons.AppCommonUtils;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.database.AppDatabaseManager;
import com.torbelia.app.http.AppHttpContants;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;
import com.torbelia.app.utils.AppMsg;
import com.torbelia.app.view.panel.PopupPanel;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

/**
 * Inherits the title and isShowMenu fields and getSherlock() from CommonActivity; onCreate sets
 * title before initActionBar reads it.
 */
public class OneGuideAnswer extends CommonActivity {
	
	private AppMsg appMsg;
	
	/**
	 * Hosts all three dialogs. onCreate and onResume create it, and onPause dismisses it and sets
	 * it to null, so the showPanel methods expect the activity to be resumed.
	 */
	private PopupPanel panel;
	
	private View ltGuideReward;
	
	private View ltGuideFindAnswer;
	
	private Button btnFindAnswer;
	
	private View viewShadowFindanswer;
	
	private RelativeLayout oneGuideAnswer;
	
	private LinearLayout rlGuideAnswerContainer;
	
	private RelativeLayout rlPopupContentChoiceOne;
	
	private RelativeLayout rlPopupContentChoiceTwo;
	
	private ImageView ivPopupContentChoiceOne;
	
	private ImageView ivPopupContentChoiceTwo;
	
	private ImageView imageView;
	
	private RelativeLayout rlOneGuide;
	
	private ImageView ivTitleLogo;
	
	private String curQuestion;
	
	/**
	 * Set by initQst from the current question bean. Both answer click handlers and handleAnswer
	 * compare the tapped text against it with equalsIgnoreCase.
	 */
	private String curCorrectAnsewer;
	
	private String curWrongAnswer;
	
	private String curAnswer1;
	
	private String curAnswer2;
	
	private TextView tvAnswerResultInfo;
	
	private View ltGuideAnswerCorrent;
	
	private ImageView imgScreen;
	
	private TextView tvQst;
	
	private TextView tvanswer1;
	
	private TextView tvanswer2;
	 
	private ImageView ivGuideIcon;
	 
	private Animation animationLeftToRightTri;
	 
	/**
	 * Reward shown for the guide: the act's amount divided by 10 and then by 2, so "60" gives 3.0.
	 * handleAnswer multiplies it by 10 again when it stores the balance.
	 */
	private float amountREgister;
	 
	private TextView tvOneAnswerAmount;
	 
	private String amount;
	 
	private RewardActBean actBean;

	/**
	 * The observers are built once per activity and reused by every request that names them.
	 */
	private final AddedPopupContentCallback oneAnswerAddedPopupContentCallback = new AddedPopupContentCallback();
	private final NewerJsonObserver GetGuideJsonObserver = new NewerJsonObserver();
	private final SetGuideJsonObserver setGuideObserver = new SetGuideJsonObserver();
	
	private SharedPreferences.Editor editorTwo;
	private SharedPreferences preferencesTwo;

	/**
	 * Filled only by parseJSONData after a full successful parse; initQst does nothing while it is
	 * null.
	 */
	public RewardActBean firstGuideAct;
	
	public UserBean userBean = AppContextUtil.getUserInfo();
	
	/**
	 * Index of the current question, starting at 0. handleAnswer increments it after each correct
	 * answer, and both back handlers branch on it (0, 1, or 2 and above).
	 */
	private int nStep = 0;
	
	/**
	 * Blocks further taps on either answer during the one-second wait before a tap is judged; the
	 * delayed runnable clears it just before calling handleAnswer.
	 */
	private boolean answerPending = false;
	
	private String code;

	private String msg;	
	
	private final AddedPopupAnswerWrongCallback oneAddedPopupAnswerWrongCallback = new AddedPopupAnswerWrongCallback();
	
	private final AddedPopupContentCallback2 one2AddedPopupAnswerWrongCallback = new AddedPopupContentCallback2();
	
	private final AddedPopupContentCallback3 OneAnswerAnswerAddedPopupContentCallback3 = new AddedPopupContentCallback3();
	
	/**
	 * Set to true only when the question at step 2 is answered correctly; it decides whether back
	 * leaves for XMBActivity or shows the leave dialog.
	 */
	private Boolean isFinished = false;
	
	/**
	 * True once the reward list is ready. Writes happen inside runnables passed to
	 * AppCommonUtils.runAsyncTask and UiThreadRunnableThrower, and reads happen in the back
	 * handlers; volatile keeps each write visible to other threads.
	 */
	private volatile Boolean isGuide = false;
	
	private final MainActivityJsonObserver conditionJsonObserver = new MainActivityJsonObserver();
	
	/**
	 * Reward acts whose isGetRewards is not "2"; filled from the database or the server response
	 * and merged into rewardActListBean.
	 */
	private final List<RewardActBean> rewardActBeans = new ArrayList<RewardActBean>();
	
	/**
	 * Acts whose isGetRewards equals "2"; only getActsFromDb fills it.
	 */
	private final List<RewardActBean> noerewardBeans = new ArrayList<RewardActBean>();
	
	private final RewardActListBean rewardActListBean  = new RewardActListBean();
	
	private List<String> testList = new ArrayList<String>();
	
	/**
	 * Passed to XMBActivity under the key splash_condition_bundle and holds rewardActListBean
	 * under refresh_condition_bundle. It stays null until one of the reward-list paths builds it.
	 */
	private Bundle conditionBundle; 
	
	/**
	 * Scratch flag that getActsFromDb overwrites for each row it reads.
	 */
	Boolean type = true;

	public RewardActBean getActBean() {
		return actBean;
	}


	public AddedPopupAnswerWrongCallback getMyAddedPopupAnswerWrongCallback() {
		return oneAddedPopupAnswerWrongCallback;
	} 

	
	/**
	 * Each showPanel variant adds a different layout with its own callback to the shared panel and
	 * anchors it on the root layout. panel must be non-null, which holds between onResume and
	 * onPause.
	 */
	protected void showPanel() {
		panel.addContent(R.layout.dialog_one_guide, oneAnswerAddedPopupContentCallback);
		panel.show(oneGuideAnswer);
	}
	
	protected void showPanel2() {
		panel.addContent(R.layout.dialog_answer_wong, one2AddedPopupAnswerWrongCallback);
		panel.show(oneGuideAnswer);	
	}
	
	/**
	 * Dismissing here keeps a popup from staying attached across a pause; onResume builds a fresh
	 * panel.
	 */
	protected void onPause() {
		super.onPause();
		if(this.panel != null) {
			panel.dismiss();
			panel = null;
		}
	}
	
	protected void onResume() {
		super.onResume();
		if(this.panel == null) {
			panel = new PopupPanel(this);
		}
	}
	
	protected void showPanel3() {
		panel.addContent(R.layout.dialog_main_answer, OneAnswerAnswerAddedPopupContentCallback3);
		panel.show(oneGuideAnswer);
	}
	
	/**
	 * initViews runs before the two requests because the guide observer's result path writes into
	 * the views it looks up. The panel is also created here, since onResume only builds one when
	 * it is null.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_one_guide_answer);	
		isShowMenu = false;
		title = getResources().getString(R.string.one_guide_title);
		initActionBar();
		initViews();
		this.panel = new PopupPanel(this);
		sendHttpGetRewardWallPacket();
		sentHttpGetOneGuide();
	}
	
	protected void initActionBar() {
		// Custom display is switched off first; the next call then sets the display options so
		// that only the custom view is enabled before it is inflated.
		getSherlock().getActionBar().setDisplayShowCustomEnabled(false);
		// DISPLAY_SHOW_CUSTOM
		getSherlock().getActionBar().setDisplayOptions(16);
		getSherlock().getActionBar().setCustomView(R.layout.action_bar_custom_layout);
		TextView tvActionBarTitle = (TextView) findViewById(R.id.tv_action_bar_title);
		ImageView ivActionBarMenu = (ImageView) findViewById(R.id.iv_action_bar_menu);
		ivActionBarMenu.setVisibility(View.INVISIBLE);
		tvActionBarTitle.setText(title);
		ImageView ivActionbarBack = (ImageView) findViewById(R.id.iv_action_bar_back);
		// Same rules as onKeyDown, so the on-screen back icon and the hardware back key behave
		// alike.
		ivActionbarBack.setOnClickListener(new View.OnClickListener() {
						
			@Override
			public void onClick(View v) { 			

				if(nStep == 0){
					showPanel3();
				}
				if(nStep == 1){
					showPanel3();
				}        			
				if(nStep >= 2){
					if(isFinished){
						if(isGuide){
							Intent intent = new Intent(OneGuideAnswer.this, XMBActivity.class);
							Bundle bundle=new Bundle();
							bundle.putBundle("splash_condition_bundle", conditionBundle);
							intent.putExtras(bundle);
							startActivity(intent);
							OneGuideAnswer.this.finish();
						}else{
							// When isGuide is false the reward list is requested again before
							// leaving. XMBActivity still receives the current conditionBundle,
							// which may be null if no reward-list path has built it yet.
							sendHttpGetRewardWallPacket();
							Intent intent = new Intent(OneGuideAnswer.this, XMBActivity.class);
							Bundle bundle=new Bundle();
							bundle.putBundle("splash_condition_bundle", conditionBundle);
							intent.putExtras(bundle);
							startActivity(intent);
							OneGuideAnswer.this.finish();
						}
					}else{
						showPanel3();
					}       				        				
				}			 
			}
		});
	}	
	
	/**
	 * Handles hardware back. Steps 0 and 1, or step 2 and above before isFinished, show the leave
	 * dialog. After the quiz is finished it opens XMBActivity and closes this activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(nStep == 0){
				showPanel3();
			}		
			if(nStep == 1){
				showPanel3();
				
			}        			
			if(nStep >= 2){
				if(this.isFinished){
					if(isGuide){
						Intent intent = new Intent(this, XMBActivity.class);
						Bundle bundle=new Bundle();
						bundle.putBundle("splash_condition_bundle", conditionBundle);
						intent.putExtras(bundle);
						startActivity(intent);
						OneGuideAnswer.this.finish();
					}else{
						sendHttpGetRewardWallPacket();
						Intent intent = new Intent(this, XMBActivity.class);
						Bundle bundle=new Bundle();
						bundle.putBundle("splash_condition_bundle", conditionBundle);
						intent.putExtras(bundle);
						startActivity(intent);
						OneGuideAnswer.this.finish();
					}
				}else{
					showPanel3();
				}       				        				
			}	
		}
		// Back is always consumed here, so the system never finishes the activity by itself; any
		// other key goes to the superclass.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Hides both check-mark images so that a new question starts with no choice marked.
	 */
	private void imgStates(){
		ivPopupContentChoiceOne.setVisibility(View.INVISIBLE);
		ivPopupContentChoiceTwo.setVisibility(View.INVISIBLE);
	}
	
	private void initViews(){
		ltGuideReward = findViewById(R.id.lt_guide_reward);
		ltGuideFindAnswer = findViewById(R.id.lt_guide_find_answer);
		btnFindAnswer = (Button) findViewById(R.id.btn_find_answer);	
		viewShadowFindanswer = findViewById(R.id.view_shadow_findanswer);
		oneGuideAnswer = (RelativeLayout) findViewById(R.id.one_guide_answer);
		rlGuideAnswerContainer = (LinearLayout) findViewById(R.id.rl_guide_answer_container);
		ivPopupContentChoiceOne = (ImageView) findViewById(R.id.iv_popup_content_choice_one);
		ivPopupContentChoiceTwo = (ImageView) findViewById(R.id.iv_popup_content_choice_two);
		ivTitleLogo = (ImageView) findViewById(R.id.iv_logo);
		ltGuideAnswerCorrent = findViewById(R.id.lt_guide_answer_corrent);
	    tvQst = (TextView) findViewById(R.id.tv_popup_content_question);
	    // curQuestion is still null at this point; initQst sets the real question text once the
	    // guide data has arrived.
	    tvQst.setText(curQuestion);
	    tvanswer1 = (TextView) findViewById(R.id.tv_popup_content_choice_one);
	       
	    rlPopupContentChoiceOne = (RelativeLayout) findViewById(R.id.rl_popup_content_choice_one);
	    rlPopupContentChoiceTwo = (RelativeLayout) findViewById(R.id.rl_popup_content_choice_two);
	       
	    // Tapping the left choice locks input, shows the left check mark after 100 ms if the text
	    // matches the correct answer, and judges the tap after 1000 ms. A wrong answer gets no
	    // mark, only the dialog shown by handleAnswer.
	    rlPopupContentChoiceOne.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {		
		        	 if (answerPending) return;
		        	 answerPending = true;
		        	 String strAnswer = tvanswer1.getText().toString();
		        	 if (strAnswer.equalsIgnoreCase(curCorrectAnsewer)) {		        			  
		        		 AppCommonUtils.get().delayExecute(new Runnable() {
	 	        		    public void run()  { 
	 	        		    	ivPopupContentChoiceOne.setVisibility(View.VISIBLE);
	 	        		    	ivPopupContentChoiceTwo.setVisibility(View.GONE);	
	 	        		        }
	 	         		    }, 100L);
		        	 }	
		        	 
		        	 // The text is read again when the delay ends, and nStep is read at that
		        	 // moment too. A wrong tap is therefore still judged, and the lock opens
		        	 // before handleAnswer runs.
		        	 AppCommonUtils.get().delayExecute(new Runnable() {
	 	        		    public void run()  { 
	 	        		    	answerPending = false;
	 	        		    	String strAnswer = tvanswer1.getText().toString();
		        	    		handleAnswer(nStep, strAnswer);
	 	        		        }
	 	         		    }, 1000L);		      
			}
		});
	    tvanswer2 = (TextView) findViewById(R.id.tv_popup_content_choice_two);
	    // Mirror of the left-choice handler for the right choice, with the two check-mark images
	    // swapped.
	    rlPopupContentChoiceTwo.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
		        	 if (answerPending) return;
		        	 answerPending = true;
		        	 String strAnswer = tvanswer2.getText().toString();
		        	 if (strAnswer.equalsIgnoreCase(curCorrectAnsewer)) {			  
		        		 AppCommonUtils.get().delayExecute(new Runnable() {
	 	        		    public void run()  {   
	 	        		    	ivPopupContentChoiceTwo.setVisibility(View.VISIBLE);
		        		    	ivPopupContentChoiceOne.setVisibility(View.GONE);
	 	        		        }
	 	         		    }, 100L);	
	 	        		
		        	 }	
		        	 AppCommonUtils.get().delayExecute(new Runnable() {
	 	        		    public void run()  { 
	 	        		    	answerPending = false;
	 	        		    	String strAnswer = tvanswer2.getText().toString();
			        	    	handleAnswer(nStep, strAnswer);
	 	        		        }
	 	         		    }, 1000L);	
			}
		});
	   		
	}
		
	

	/**
	 * Sends a GET with c=Guid, a=GetGuid and the user's session id. GetGuideJsonObserver parses
	 * the reply into firstGuideAct and then starts question 0.
	 */
	protected void sentHttpGetOneGuide() {
    	String url = "p.php";
    	final String userSessionId = userBean.getData().session_id;
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "Guid");
		params.put("a", "GetGuid");
		params.put("session_id", userSessionId);
		
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		final String httpRequestParams = AppHttpUrlRequestCreator.createRequestParamsString(params);
		final GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, GetGuideJsonObserver);
		packet.sendHttpRequestForJson(httpRequestParams);
    }

	    /**
	     * Reports that the guide is complete (a=CompleteGuid) with the same session id; only
	     * handleAnswer calls it, after the last correct answer.
	     */
	    protected void setHttpGetOneGuide() {
	    	String url = "p.php";
	    	final String userSessionId = userBean.getData().session_id;
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("c", "Guid");
			params.put("a", "CompleteGuid");
			params.put("session_id", userSessionId);
			
			url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
			final String httpRequestParams = AppHttpUrlRequestCreator.createRequestParamsString(params);
			final GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, setGuideObserver);
			packet.sendHttpRequestForJson(httpRequestParams);
	    }
    
    /**
     * Returns true only when the reply's code is the string "1". A missing code leaves it as ""
     * and gives false. A parse error is logged and also gives false rather than being thrown.
     */
    private boolean parseSetJSONData(String jsonData) throws JSONException {
		
		boolean flag = false;
		try {
			String jsonCode = "";
			final JSONObjectDef jsonObj  = JSONUtil.createJSONObject(jsonData);
			if ( JSONUtil.hasKey("code", jsonObj)) jsonCode = JSONUtil.getStringFromJson("code", jsonObj);	
			if (jsonCode.equals("1")) {
				flag = true;
			}
		}catch (Exception e) {
			Log.e(OneGuideAnswer.class.getName(), e.getMessage());
		}
		
		return flag;
	}
    
	/**
	 * Builds a RewardActBean from the reply's data object and stores it in firstGuideAct; it
	 * returns false if data is absent or any step throws. The screen array is optional, but a
	 * missing or malformed qst array aborts the whole parse.
	 */
	private boolean parseJSONData(String jsonData) throws JSONException {

		boolean flag = false;
		try {
			final JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			if (JSONUtil.hasKey("data", jsonObj)) {			
				JSONUtil.getStringFromJson("code", jsonObj);
				// Each value read with a ThenRemove call is taken out of currentData, so the
				// fields copied by reflection later cannot pick up screen or qst again.
				final JSONObject currentData = (JSONObject) JSONUtil.getObjectFromJsonThenRemove("data", jsonObj);
				final Class<? extends RewardActBean.Data> rewardsDataClazz = RewardActBean.Data.class;
				final RewardActBean actBean = new RewardActBean();
				final ArrayList<String> screens = new ArrayList<String>();
				try {
					// A missing or malformed screen array is only logged, which leaves an empty
					// list; initQst will then fail when it reads a screenshot by index.
					final JSONArray screensArray = (JSONArray) JSONUtil.getArrayFromJsonThenRemove("screen", currentData);
					for (int i = 0; i < screensArray.length(); ++i) {
						String screen = (String) screensArray.get(i);
						screens.add(screen);
					}
				} catch (Exception e) {
					Log.e(OneGuideAnswer.class.getName(), e.getMessage());
				}
				actBean.getData().screen = screens;

				final JSONArray qstArray = (JSONArray) JSONUtil.getArrayFromJsonThenRemove("qst", currentData);
				final ArrayList<RewardActQuestionBean> qstList = new ArrayList<RewardActQuestionBean>();
				for (int i = 0; i < qstArray.length(); ++i) {
					// Each question object needs the keys c, w and q; initQst treats c as the
					// correct answer, w as the wrong one and q as the question text.
					final JSONObject qstJsonObject = (JSONObject) qstArray.getJSONObject(i);
					final RewardActQuestionBean qstBean = new RewardActQuestionBean();
					qstBean.setC(qstJsonObject.getString("c"));
					qstBean.setW(qstJsonObject.getString("w"));
					qstBean.setQ(qstJsonObject.getString("q"));
					qstList.add(qstBean);
				}
				actBean.getData().qst = qstList;

				// Copies a string from currentData into every declared field of RewardActBean.Data
				// by matching its name. The listed names are skipped because they are either set
				// above or not taken from this reply. Field.set fails on any field that is not a
				// String, which would abort the parse.
				final Field[] fields = rewardsDataClazz.getDeclaredFields();
			
				for (Field field: fields) {
					String keyName = field.getName();		
					if (keyName.equals("qst") || keyName.equals("stime") || keyName.equals("screen") || keyName.equals("_id") || keyName.equals("content") || keyName.equals("desc") || keyName.equals("durl") || keyName.equals("feature") || keyName.equals("url")) continue;
					final String value = JSONUtil.getStringFromJsonThenRemove(keyName, currentData);
					field.set(actBean.getData(), value);
				}
				
				firstGuideAct = actBean;
				flag = true;
			}
		} catch (Exception e) {
			Log.e(OneGuideAnswer.class.getName(), e.getMessage());
		}

		return flag;
	}
    
	/**
	 * Shows a short message at the bottom for two seconds; both guide observers use it when
	 * parsing fails.
	 */
	public void alertGetFirstGuideError(String errorMsg) {
		this.appMsg = AppMsg.makeText(this, errorMsg, AppMsg.STYLE_INFO);
		this.appMsg.setLayoutGravity(Gravity.BOTTOM);
		this.appMsg.setDuration(2 * 1000);
		this.appMsg.show();
	}
	
	/**
	 * Fills the screen for question step. It requires firstGuideAct, and both its question list
	 * and screen list must have an entry at step. It also starts two background image loads and
	 * resets the hint button's listener.
	 */
	private void initQst(final int step){			
						
		 if (firstGuideAct != null) {
			 imgStates();
			 final RewardActBean gmbean = firstGuideAct;
			 final List<RewardActQuestionBean> listqst = firstGuideAct.getQst();
			 amount = firstGuideAct.getAmount();			
			 // step must be below the size of the question list; handleAnswer calls this with
			 // nStep after increasing it.
			 final RewardActQuestionBean rewadqst = listqst.get(step);
			 
			 if (!rewadqst.equals(null) && rewadqst!= null) {
				 curQuestion = rewadqst.getQ();
			     curCorrectAnsewer = rewadqst.getC();
			     curWrongAnswer = rewadqst.getW();
				 
				 // Parity example: at second 14 the correct answer goes on the left choice and the
				 // wrong one on the right; at second 15 they swap.
				 int seconds = Calendar.getInstance().get(Calendar.SECOND);
				
				 // The correct answer goes left or right depending on the current second
				 if ((seconds%2) == 0) {			  
					 curAnswer1 = rewadqst.getC();
					 curAnswer2 = rewadqst.getW();
				 }else{				 
					 curAnswer1 = rewadqst.getW();
					 curAnswer2 = rewadqst.getC();
				 }
				 
				 tvQst = (TextView) findViewById(R.id.tv_popup_content_question);
			     tvQst.setText(curQuestion);
			     tvanswer1 = (TextView) findViewById(R.id.tv_popup_content_choice_one);
			     tvanswer1.setText(curAnswer1);
			     tvanswer2 = (TextView) findViewById(R.id.tv_popup_content_choice_two);
			     tvanswer2.setText(curAnswer2);
			     
			    
				 imgScreen = (ImageView) findViewById(R.id.iv_question_screen);			 
				 // The animation is loaded and given a listener, but this method never starts it.
				 animationLeftToRightTri = AnimationUtils.loadAnimation(this,	R.anim.anim_left_to_right);
					animationLeftToRightTri
							.setAnimationListener(new Animation.AnimationListener() {
								public void onAnimationEnd(Animation animation) {
																			
								}
								public void onAnimationRepeat(Animation animation) {
								}
								public void onAnimationStart(Animation animation) {
									
								}
							}

					);				
			    											
					ltGuideReward.setVisibility(View.VISIBLE);
					rlGuideAnswerContainer.setVisibility(View.VISIBLE);
					
					final List<String> listscreen = firstGuideAct.getScreen();
					String screenName = listscreen.get(step);
					final String httpPath = AppHttpContants.HTTP_REQUEST_URL_BINARY_ROOT;
					// Screenshot names from the reply are relative paths joined to the binary root
					// URL; the game icon below is built the same way.
					final String pathName = httpPath +screenName;		
					TextView tvGuideName = (TextView) findViewById(R.id.tv_guide_name);	
					tvGuideName.setText(gmbean.getData().appname);
					TextView tvGuideCompany = (TextView) findViewById(R.id.tv_guide_company);
					tvGuideCompany.setText(gmbean.getData().fname);		  
					TextView tvOneAnswerAmount = (TextView) findViewById(R.id.tv_one_answer_amount);	
				
					// Same formula as amountREgister uses elsewhere, so an amount of "60" shows
					// 3.0. A non-numeric amount throws here, and the exception reaches
					// handleAnswer's catch when this runs from there.
					amountREgister = (Float.parseFloat(gmbean.getData().amount)/10)/2;
					tvOneAnswerAmount.setText(String.valueOf(amountREgister));
					
					TextView tvMainHypocoristic = (TextView) findViewById(R.id.tv_main_hypocoristic);	
					tvMainHypocoristic.setText(userBean.getData().phone);
					
					ivGuideIcon = (ImageView) findViewById(R.id.iv_guide_icon);
					final String iconPath = httpPath+gmbean.getData().game_icon;
					// The download runs through runAsyncTask, and the resulting Drawable, which
					// may be null, reaches the view through UiThreadRunnableThrower.
					AppCommonUtils.runAsyncTask(new Runnable() {
						@Override
						public void run() {
							final Drawable bitmap = loadImageFromNetwork(iconPath);
							UiThreadRunnableThrower.doThrow(new Runnable() {
								@Override
                                public void run() {
									ivGuideIcon.setImageDrawable(bitmap);
                                }
							});
						}
					});
					
					// Clears the previous question's screenshot so it does not stay visible while
					// the new one downloads.
					if (imgScreen != null) {
						imgScreen.setImageDrawable(null);
					}
				
		           AppCommonUtils.runAsyncTask(new Runnable() {
		        	@Override
		            public void run() {
					   final Drawable bitmap = loadImageFromNetwork(pathName);
					  
						UiThreadRunnableThrower.doThrow(new Runnable() {
							@Override
			                public void run() {							
								imgScreen.setImageDrawable(bitmap);
			                }
						});
		           }
		       });			    
		     
			 // Setting the listener replaces the one from the previous question, so only one
			 // toggle handler is ever attached.
			 btnFindAnswer.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The button's own label tells the two states apart: it matches the label
						// set in the else branch only while the hint card is open. Changing either
						// label string breaks the toggle.
						if(((String) btnFindAnswer.getText()).equals("收起提示卡")){						
							
							ltGuideReward.setVisibility(View.VISIBLE);
							
							final Animation animation = AnimationUtils.loadAnimation(OneGuideAnswer.this,R.anim.anim_set_up);
					        animation.setAnimationListener(new Animation.AnimationListener() {
								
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
					        
					        // Closing starts the exit animation and then hides the card at once;
					        // opening makes it visible before animating.
					        ltGuideFindAnswer.startAnimation(animation);	
					        ltGuideFindAnswer.setVisibility(View.GONE);						
							btnFindAnswer.setText("寻找答案");
							btnFindAnswer.setBackgroundResource(R.drawable.area_orange);
							
						}else {						
							ltGuideReward.setVisibility(View.VISIBLE);
							
							final Animation animation = AnimationUtils.loadAnimation(OneGuideAnswer.this,R.anim.anim_set);
					        animation.setAnimationListener(new Animation.AnimationListener() {
								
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
					        ltGuideFindAnswer.setVisibility(View.VISIBLE);
					        ltGuideFindAnswer.startAnimation(animation);						         													
							btnFindAnswer.setText("收起提示卡");	
							btnFindAnswer.setBackgroundResource(R.drawable.area_view__top_dark_orange);
						}

						
					}
				}

			);	    				
			}
		}		
	}

	/**
	 * Judges one answer. A correct answer swaps the title logo, and at step 2 it also finishes the
	 * quiz; nStep then advances and the next question is loaded. A wrong answer opens the
	 * try-again dialog. Every exception in this path is swallowed, including those from initQst.
	 */
	private void handleAnswer(final int step, String strAnswer) {
		
		try {
			 if(strAnswer.equalsIgnoreCase(curCorrectAnsewer)){
				 if(nStep == 0){
					 ivTitleLogo.setImageResource(R.drawable.answer_logo_b);	
					 ltGuideReward.setVisibility(View.VISIBLE);
				 }
				 if(nStep == 1){
					 ivTitleLogo.setImageResource(R.drawable.answer_logo_c);
					 ltGuideReward.setVisibility(View.VISIBLE);
				 }
				 // The last question shows the credited amount, hides the hint controls, shows the
				 // success layout, sets isFinished and saves the new balance before reporting
				 // completion to the server.
				 if(nStep == 2){
					 ivTitleLogo.setImageResource(R.drawable.answer_logo_c);				
					 ivTitleLogo.setImageResource(R.drawable.answer_logo_c);	
					 tvAnswerResultInfo = (TextView) findViewById(R.id.tv_popup_content_correct_answer_info);
					 
					 tvAnswerResultInfo.setText(String.valueOf(amountREgister)+"元已进入游戏钱吧账户");
					 
					 isFinished = true;
					 ltGuideReward.setVisibility(View.GONE);
					 btnFindAnswer.setVisibility(View.GONE);
					 viewShadowFindanswer.setVisibility(View.GONE);
					 ltGuideAnswerCorrent.setVisibility(View.VISIBLE);
					 
					 // Worked example: an act amount of "60" gives amountREgister 3.0, so total is
					 // 30.0, and "30.0" is written to both amount and cash.
					 float total = amountREgister*10;
							
						
						userBean.getData().amount = String.valueOf(total);
						userBean.getData().cash = String.valueOf(total);
					 // The updated userBean is saved to the local user table so the new balance is
					 // kept; this happens before the completion request is sent.
					 AppDatabaseManager.get().getUserTable().restoreCurrentUserInfo(userBean);
					 
					 setHttpGetOneGuide();
	
				 }		
				 // nStep advances before initQst, so after the third correct answer initQst is
				 // asked for index 3.
				 nStep++;	
				 initQst(nStep);	 
				
			 }else{
				 showPanel2();
			 }		 
		} catch (Exception e) {		
		}

		
	}
	
	
	/**
	 * Opens the URL directly and decodes its bytes into a Drawable, closing the stream in finally.
	 * It returns null when an IOException occurs or when decoding yields nothing.
	 */
	private Drawable loadImageFromNetwork(String urladdr) {
		URL url;
		Drawable drawable = null;
		try {
			url = new URL(urladdr);   
			final InputStream is = url.openStream();
			try {
				drawable = Drawable.createFromStream(is,"image.jpg");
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
	 * Downloads an image as a Bitmap with a 6000 ms connect timeout and HTTP caching off. It
	 * returns null if anything fails, and it logs the error.
	 */
	private Bitmap getHttpBitmap(final String url) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			final URL myFileURL = new URL(url);
			final HttpURLConnection conn = (HttpURLConnection) myFileURL
					.openConnection();
			conn.setConnectTimeout(6000);
			conn.setDoInput(true);
			conn.setUseCaches(false);
			is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();
		} catch (final Exception e) {
			Log.e("PullToRefresh", e.getMessage());
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (final IOException e) {
				Log.e("PullToRefresh", e.getMessage());
			}
		}
		return bitmap;
	}	
	
	/**
	 * Fills the result text using the field actBean's amount with the same divide-by-10-then-by-2
	 * formula. It writes into tvAnswerResultInfo, which handleAnswer looks up at step 2.
	 */
	class AddedPopupAnswerWrongCallback implements
	PopupPanel.OnAddedPopupContentCallback {
       @Override
	public void onAddedContent(View view) {           
       	
       	float amount1 = (Float.parseFloat(actBean.getData().amount)/10)/2;		
		String amount2  = String.valueOf(amount1);
		
		String info = String.valueOf(amount2) + "元已进入游戏钱吧账户";
		tvAnswerResultInfo.setText(info);
		
    }

}

	/**
	 * Wires the buttons of the guide dialog. One pair goes back to OneGuide or just closes the
	 * panel; the other pair opens XMBActivity or closes the panel. All four buttons must exist in
	 * the added layout.
	 */
	class AddedPopupContentCallback implements
			PopupPanel.OnAddedPopupContentCallback {
		@Override
		public void onAddedContent(View view) {
			final Button btnOneExit = (Button) view.findViewById(R.id.btn_one_exit);
			final Button btnOneReturn = (Button) view.findViewById(R.id.btn_one_return);
		    btnOneExit.setOnClickListener(new View.OnClickListener() {		
					@Override
					public void onClick(View v) {
						final Intent intent = new Intent(OneGuideAnswer.this, OneGuide.class);
						startActivity(intent);
						OneGuideAnswer.this.finish();							
					}
				});
			
			btnOneReturn.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					panel.dismiss();
						
				}
			});
			
			final Button mainExitEmigrated = (Button) view.findViewById(R.id.main_exit_emigrated);
			final Button mainReturnEmigrated = (Button) view.findViewById(R.id.main_return_emigrated);
			mainExitEmigrated.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					final Intent intent = new Intent(OneGuideAnswer.this, XMBActivity.class);
					startActivity(intent);
					OneGuideAnswer.this.finish();							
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
	 * The try-again dialog only closes the panel, which leaves the same question on screen for
	 * another attempt.
	 */
	class AddedPopupContentCallback2 implements
	PopupPanel.OnAddedPopupContentCallback {
       @Override
	public void onAddedContent(View view) {
   	final Button btnAginagAinanswer = (Button) view.findViewById(R.id.btn_main_again_answer);
   	btnAginagAinanswer.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				panel.dismiss();						
			}
		});
   	
   
    }

}

	/**
	 * Parses the GetGuid reply into firstGuideAct and shows an error message on failure;
	 * doGetJsonResult then loads question 0.
	 */
	private class NewerJsonObserver extends AppJsonResultObserverAdapter {

		@Override
		public void doGetJsonResult(String jsonData) {
			Log.i("Get a parsed Json object", jsonData);
			
		    OneGuideAnswer.this.initQst(0);
		}

		@Override
		public boolean doParsingJsonData(String jsonData) {
			boolean flag = false;
			if (jsonData == null) {
				Log.i(LoginActivity.TAG, "Get a null json data object");
				flag = false;
			} else {
						
				Log.i("beginto parse a Json-String", jsonData);
				try {
					flag = parseJSONData(jsonData);
					boolean bool = flag;
					if(!bool) alertGetFirstGuideError("获取新手活动失败");
				} catch (JSONException e) {
					Log.e(LoginActivity.TAG, e.toString());
				}
			}
			return flag;
		}

	}
	
	/**
	 * Parses the CompleteGuid reply. Success only logs, and failure shows the same error message
	 * as the guide fetch.
	 */
	private class SetGuideJsonObserver extends AppJsonResultObserverAdapter {

		@Override
		public void doGetJsonResult(String jsonData) {
			Log.i("Get a parsed Json object", jsonData);
		}

		@Override
		public boolean doParsingJsonData(String jsonData) {
			boolean flag = false;
			if (jsonData == null) {
				Log.i(LoginActivity.TAG, "Get a null json data object");
				flag = false;
			} else {
						
				Log.i("beginto parse a Json-String", jsonData);
				try {
					flag = parseSetJSONData(jsonData);
										
					boolean bool = flag;
					if(!bool) alertGetFirstGuideError("获取新手活动失败");
				} catch (JSONException e) {
					Log.e(LoginActivity.TAG, e.toString());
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
	 * Rebuilds both lists from the local table for the current phone, passing the limit 9. Rows
	 * whose isGetRewards equals "2" go to noerewardBeans and all others to rewardActBeans, and the
	 * two are merged sorted by type.
	 */
	private void getActsFromDb() {
		final UserBean userBean = AppContextUtil.getUserInfo();
		rewardActBeans.clear();
		noerewardBeans.clear();
		final List<RewardActBean> tmpBeans = 
				AppDatabaseManager.get().getRewardActBeansTable().getRewardActBeansByLimit(9, userBean.getData().phone);
		for (int i = 0, length = tmpBeans.size(); i < length; ++i) {
			type = (tmpBeans.get(i).getIsGetRewards().equals("2"));
			
			if(type.equals(true)){
				Log.e("test ;;;;;;;;;;;;;", "已参与活动");
				noerewardBeans.add(tmpBeans.get(i));
			}else {
				rewardActBeans.add(tmpBeans.get(i));
			}			
		}
		rewardActListBean.setRewardActBeanListSortByType(rewardActBeans,noerewardBeans); 

	}
	
	/**
	 * Wraps the current rewardActListBean into a new conditionBundle and marks the list as ready.
	 */
	private void startMainAct() {
		conditionBundle = new Bundle();
		conditionBundle.putSerializable("refresh_condition_bundle", rewardActListBean);
		getRewardWallDataSuccess();
	}
	
	/**
	 * Clears isGuide through UiThreadRunnableThrower, so the back handlers will request the list
	 * again before leaving.
	 */
	private void getRewardWallDataFailed() {
		UiThreadRunnableThrower.doThrow(new Runnable() {
			
			@Override
			public void run() {
				isGuide = false;
			}
		});
	}
	
	/**
	 * Sets isGuide through runAsyncTask, so the flag changes outside the caller's own flow.
	 */
	private void getRewardWallDataSuccess() {
		AppCommonUtils.runAsyncTask(new Runnable() {			
			@Override
			 public void run() {
				isGuide = true;
			}
		});	
	}
	
	/**
	 * Divides the act amount by 20 in place, so "60" becomes "3.0". A non-numeric amount leaves it
	 * unchanged because the exception is swallowed.
	 */
	private void handleBeanAmount(RewardActBean actBean) {
		try {
			String amount = actBean.getData().amount;
			float amountValue = Float.parseFloat(amount) / 20;
			String amountLast = String.valueOf(amountValue);
			actBean.getData().amount = amountLast;
		
		}catch(Exception e) {
			
		}
	}
	
	/**
	 * Tags the act with the current user's phone, which getActsFromDb later uses to read back that
	 * user's acts.
	 */
	private void handleBeanUserId(RewardActBean actBean) {
		UserBean userbean = AppContextUtil.getUserInfo();
		actBean.setUserId(userbean.getData().phone);
    }
	
	/**
	 * Handles the AppAct reply. Codes "2" and "3" mean an empty list, which still counts as
	 * success. Code "1" with a non-empty data object builds one act per key and stores each in the
	 * database. Every other case calls getRewardWallDataFailed.
	 */
	private boolean  parseMsgJSONDataMain(String jsonData) throws JSONException {

		boolean flag = false;
		try {
			final JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			// code is reset first, so a reply without a code leaves it null; the comparison below
			// then throws and the catch reports failure.
			setCode(null);
			if ( JSONUtil.hasKey("code", jsonObj)) setCode(JSONUtil.getStringFromJson("code", jsonObj));		
			if (code.equalsIgnoreCase("3")) {
				rewardActBeans.clear();	
				rewardActListBean.setRewardActBeanList(rewardActBeans);
				conditionBundle = new Bundle();
				conditionBundle.putSerializable("refresh_condition_bundle", rewardActListBean);
				flag = true;
			}else if (code.equalsIgnoreCase("2")){
				rewardActBeans.clear();	
				rewardActListBean.setRewardActBeanList(rewardActBeans);
				conditionBundle = new Bundle();
				conditionBundle.putSerializable("refresh_condition_bundle", rewardActListBean);
				flag = true;
			}else if (code.equalsIgnoreCase("1")) {	
			
					if ( JSONUtil.hasKey("msg", jsonObj)) setMsg(JSONUtil.getStringFromJson("msg", jsonObj));		
				if (JSONUtil.hasKey("data", jsonObj)) {
					rewardActBeans.clear();
					JSONUtil.getStringFromJson("code", jsonObj);
					final JSONObject dataJsonObj = (JSONObject) JSONUtil.getObjectFromJsonThenRemove("data", jsonObj);

					final Enumeration<String> dataKeys = dataJsonObj.keys();
					// Data present but with no keys counts as a failed fetch, and flag stays
					// false.
					if (!dataKeys.hasMoreElements()) {
						getRewardWallDataFailed();
					} else {
						final Class<? extends RewardActBean.Data> rewardsDataClazz = RewardActBean.Data.class;
						while (dataKeys.hasMoreElements()) {							
							final String key = dataKeys.nextElement();
							final RewardActBean actBean = new RewardActBean();
							// Each value under data is one act object; the key itself is used only
							// to look it up.
							final JSONObject currentData = (JSONObject) JSONUtil.getObjectFromJsonThenRemove(key, dataJsonObj);//currentData是一个JSONObject里面包含各个key                      
							final ArrayList<String> screens = new ArrayList<String>();
							try {
								final JSONArray screensArray = (JSONArray) JSONUtil.getArrayFromJsonThenRemove("screen", currentData);
								for (int i = 0; i < screensArray.length(); ++i) {
									String screen = (String) screensArray.get(i);
									screens.add(screen);
						        }
							} catch (Exception e) {
							}
							actBean.getData().screen = screens;
							
							// stime is read as a string before the reflection loop, which skips
							// it.
							final String data = JSONUtil.getStringFromJsonThenRemove("stime", currentData);
							actBean.getData().stime = data;
							
							
							//解析qst
							final JSONArray qstArray = (JSONArray) JSONUtil.getArrayFromJsonThenRemove("qst", currentData);
							//建立List<RewardActQuestionBean>列表
							final ArrayList<RewardActQuestionBean> qstList = new ArrayList<RewardActQuestionBean>();
							//将解析的qst放入列表qstList中
							for (int i = 0; i < qstArray.length(); ++i) {
								final JSONObject qstJsonObject = (JSONObject) qstArray.getJSONObject(i);
								final RewardActQuestionBean qstBean = new RewardActQuestionBean();
								qstBean.setC(qstJsonObject.getString("c"));
								qstBean.setW(qstJsonObject.getString("w"));
								qstBean.setQ(qstJsonObject.getString("q"));
								qstList.add(qstBean);
							}
							//将qst列表放入actBean
							actBean.getData().qst = qstList;
							

							final Field[] fields = rewardsDataClazz.getDeclaredFields();
						
							for (Field field: fields) {
								String keyName = field.getName();		
								// Only qst, stime and screen are skipped here, unlike
								// parseJSONData, so every other declared Data field must come as a
								// string from this reply or the loop throws.
								if (keyName.equals("qst") || keyName.equals("stime") || keyName.equals("screen") ) continue;
								final String value = JSONUtil.getStringFromJsonThenRemove(keyName, currentData);
								field.set(actBean.getData(), value);
							}
							
							// The amount is divided by 20 before the act is listed and saved, so
							// both the list and the database hold the reduced value.
							handleBeanAmount(actBean);
							handleBeanUserId(actBean);				
							rewardActBeans.add(actBean);
							
							// Every parsed act is written to the local table, which is where
							// getActsFromDb reads from on later calls before the next refresh
							// time.
							AppDatabaseManager.get().getRewardActBeansTable().restoreRewardActBeanIntoDb(actBean);
						}
						//将解析完的json数据List放进rewardActListBean实体
						rewardActListBean.setRewardActBeanList(rewardActBeans);
						
						conditionBundle = new Bundle();
						conditionBundle.putSerializable("refresh_condition_bundle", rewardActListBean);					
						flag = true;
					}
				} else {
					getRewardWallDataFailed();
				}
			}else getRewardWallDataFailed();
		} catch (Exception e) {
			getRewardWallDataFailed();
		}
			
		return flag;
	}
	
	
	/**
	 * Parses the AppAct reply; doGetJsonResult then marks the list as ready.
	 */
	private class MainActivityJsonObserver extends AppJsonResultObserverAdapter {

		@Override
		public void doGetJsonResult(String jsonData) {
			Log.i("Get a parsed Json object", jsonData);
			OneGuideAnswer.this.getRewardWallDataSuccess();
		}

		@Override
		public boolean doParsingJsonData(String jsonData) {
			boolean flag = false;
			if (jsonData == null) {
				flag = false;
			} else {
						
				Log.i("beginto parse a Json-String", jsonData);
				try {
					flag = parseMsgJSONDataMain(jsonData);
				} catch (JSONException e) {
				}
			}
			return flag;
		}

	}
	
	/**
	 * Loads the reward list. Before the stored refresh time, cached rows are used and sent on
	 * without a request when there are any. When that time has passed, or the cache is empty, the
	 * next refresh time is stored and the list is fetched from the server. A null user only marks
	 * a failure.
	 */
	public void sendHttpGetRewardWallPacket() {
    	String url = "p.php";
    	final UserBean userBean = AppContextUtil.getUserInfo();
    	if(userBean == null) {
    		getRewardWallDataFailed();
    	}else {
    		preferencesTwo = AppContextUtil.getSharedContext().getSharedPreferences("nextGetActTime", 0);
    		// The refresh time is kept per phone number as a string of epoch milliseconds; the
    		// default "0" means any current time is already past it.
    		final String nextGetActTime = preferencesTwo.getString("nextTime"+userBean.getData().phone, "0");
    		final long now = System.currentTimeMillis();
			final long next = Long.parseLong(nextGetActTime);
			Log.e("now and next is ", "now = " + String.valueOf(now) + " and next is " + String.valueOf(next));
    		// A non-empty cached list ends here through startMainAct, so no network request is
    		// sent.
    		if (now < next) {
    			Log.e("debugssss","from cache db888888888888888888** **********");
    			getActsFromDb();
    			if (rewardActListBean.getRewardActBeanList().size() > 0) {
    				startMainAct();
    				return;
    			}
    		} 
			// Equal times fall into neither test unless the cache is empty, in which case the
			// stored time stays unchanged but the request is still sent below.
			if (now > next
					|| rewardActListBean.getRewardActBeanList().size() == 0) {
    			Log.e("debugssss","from network 888888888888888888************");
    			// Next fetch from the network: tomorrow at 4 AM
    			java.util.Calendar calendar = java.util.Calendar.getInstance();
				calendar.set(java.util.Calendar.AM_PM, java.util.Calendar.AM);
				calendar.set(java.util.Calendar.HOUR, 4);
				calendar.set(java.util.Calendar.MINUTE, 0);
				calendar.set(java.util.Calendar.SECOND, 0);
				// Example: at 15:30 on one day, AM with hour 4 gives 04:00:00 that same day, and
				// adding one day gives 04:00:00 the next day. Milliseconds keep their current
				// value.
				calendar.add(java.util.Calendar.DAY_OF_YEAR, 1);
				final Date date = calendar.getTime();
				final long nextActTime = date.getTime();
				final String nextString = String.valueOf(nextActTime); 
				editorTwo = preferencesTwo.edit();
				editorTwo.putString("nextTime"+userBean.getData().phone, nextString);
				editorTwo.commit();
    		}
	    	// Reached whenever the cache did not return early, including when only the empty-cache
	    	// test held, so the server is asked for the list.
	    	final String userSessionId = userBean.getData().session_id;
			final HashMap<String, String> params = new HashMap<String, String>();
			params.put("c", "U");
			params.put("a", "AppAct");
			params.put("session_id", userSessionId);
    		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
			final String httpRequestParams = AppHttpUrlRequestCreator.createRequestParamsString(params);
			final GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, conditionJsonObserver);
			packet.sendHttpRequestForJson(httpRequestParams);
    	}
	}

	/**
	 * Wires the leave dialog: one button returns to OneGuide and closes this activity, and the
	 * other only closes the panel.
	 */
	class AddedPopupContentCallback3 implements		PopupPanel.OnAddedPopupContentCallback {
	       @Override
		public void onAddedContent(View view) {    
	    	final Button mainExitEmigrated = (Button) view.findViewById(R.id.main_exit_emigrated);
			final Button mainReturnEmigrated = (Button) view.findViewById(R.id.main_return_emigrated);
			
			mainExitEmigrated.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					final Intent intent = new Intent(OneGuideAnswer.this, OneGuide.class);
					startActivity(intent);
					OneGuideAnswer.this.finish();							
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
}
