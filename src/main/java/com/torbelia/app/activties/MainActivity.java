/*
 * Home-screen fragment that fetches the user's reward activities, subscription mappings and
 * counters from a server, parses the JSON replies into beans, preferences and the local database,
 * and shows the activities in a ListView. onCreateView reads the stored user, saves the remaining
 * chances to preferences, requests the subscription mapping list and binds an adapter to the
 * activity list held by AppContextUtil. Each row loads its icon and poster from the file cache or
 * downloads them, and a tap opens either a detail page or a popup WebView. That WebView's
 * JavaScript bridge can read user fields, send HTTP requests and change chances and cash. The
 * click handlers, JSON observers and bridge all share the fields actBean, actId, curClickHolder,
 * callbackFunc and rewardActBeanList, so the order of taps and replies decides what those fields
 * hold.
 */
package com.torbelia.app.activties;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.go.core.data.BinaryRawData;
import com.go.core.threads.UiThreadRunnableThrower;
import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONException;
import com.go.core.utils.json.me.JSONObjectDef;
import com.go.core.utils.json.me.impl.JSONArray;
import com.go.core.utils.json.me.impl.JSONObject;
import com.google.gson.Gson;
import com.torbelia.app.R;
import com.torbelia.app.activties.condition.PublicWallActivityStartCondition;
import com.torbelia.app.activties.http.LevelUpHttpHelper;
import com.torbelia.app.activties.http.PropertyHttpHelper;
import com.torbelia.app.bean.DoubleTicketsBean;
import com.torbelia.app.bean.IndexMessageBean;
import com.torbelia.app.bean.MappingBean;
import com.torbelia.app.bean.PerferenceItemBean;
import com.torbelia.app.bean.RewardActBean;
import com.torbelia.app.bean.RewardActListBean;
import com.torbelia.app.bean.RewardActQuestionBean;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppCommonActivityUtils;
import com.torbelia.app.commons.AppCommonApplication;
import com.torbelia.app.commons.AppCommonImageUtils;
import com.torbelia.app.commons.AppCommonUtils;
import com.torbelia.app.commons.AppComponentStartCondition;
import com.torbelia.app.commons.AppConditionRefreshDoneListener;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.database.AppDatabaseManager;
import com.torbelia.app.file.AppFileManager;
import com.torbelia.app.file.AppFileObserver;
import com.torbelia.app.file.AppFileObserverAdapter;
import com.torbelia.app.fragments.common.CommonFragement;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpImageBinaryPacket;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;
import com.torbelia.app.utils.AppMsg;
import com.torbelia.app.view.panel.PopupPanel;
import com.torbelia.app.view.panel.PopupSysPanel;
import com.torbelia.app.view.rhythm.RhythmLayout;
import com.torbelia.app.widget.MyImageView;

import java.lang.reflect.Field;
import java.sql.Date;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

/**
 * 描述：实现主页面
 */
public class MainActivity extends CommonFragement implements MainAnswer.AnswerMoneyListener, MainAnswer.AnswerQuestionListener {
	private static final String TAG = MainActivity.class.getName();
	/**
	 * Matched case-insensitively against the clicked view's tag in myMainHomeOpsItemClickListener;
	 * the level-up and public-wall tags start activities, and the other two are recognised but do
	 * nothing.
	 */
	private static final String PUBLIC_WALL_TAG = "public_wall";
	private static final String PICTURE_WALL_TAG = "picture_wall";
	private static final String MONEY_ENVELOPE_TAG = "money_envelope";
	private static final String LEVEL_UP_TAG = "level_up";
	/**
	 * Extra keys. The four bundle names at the end carry the statistics that parseTopJSONData
	 * formats, and MAIN_CONDITION_BUNDLE carries the dash-joined activity ids in idS; all of them
	 * go to OtherMoreActiveActivity.
	 */
	public static final String REFRESH_NOT_PARCEL_KEY = "refresh_not_request";
	public static final String REFRESH_NOT_CONDITION_BUNDLE = "refresh_not_condition_bundle";
	public static final String MAIN_CONDITION_BUNDLE="main_condition_bundle";
	public static final String FAKE_REWARD_ACT_BEAN_URL = "fake-reward-act-bean";
	public static final String HTTOTAL="htTotal_bundle";
	public static final String HTTOP="htTop_bundle";
	public static final String YESTERHB="yesterHb_bundle";
	public static final String TODAYTASK="todayTask_bundle";


    /**
     * Base of the page loaded in the popup WebView. The tapped activity id (actId) is appended to
     * it, and MyWebViewClient keeps a navigation inside the WebView only when its scheme is https
     * and its host equals this URL's host.
     */
    private static final String ACT_PAGE_URL = "https://client.rewards.example/Home/V/?aid=";
    /**
     * Saved-state key and value pair. When onCreate finds BACK_TO_LOGIN stored under
     * MAIN_HOME_SAVE_STATE, it sends the user to the login screen instead of building the home
     * page.
     */
    private static final String MAIN_HOME_SAVE_STATE = "Main-Home-Save-State";
    private static final String BACK_TO_LOGIN = "Back To Login";
    /**
     * Copy of the user's is_change flag taken in onCreateView. The DCS and NMaps parsers write it
     * back into userBean before saving, so those saves keep the flag the fragment saw at start.
     */
    private String ischange = "";
    private TextView tvMainBalance,tvMainAmountTo,tvMainHypocoristic;
    private TextView tvMainDate;
    private RelativeLayout rlMain;
    private LinearLayout llNull;
    private ListView lvMain;
    private RewardActBean actBean;
    private RewardActListBean actListBean;
    private AppMsg appMsg;
    private final AppMsg.Style appMsgStyle = AppMsg.STYLE_INFO;
    private ViewPager viewPager;
    private Button btnMain;
    private ImageView ivMainIcon;

    /**
     * Set by every getView call, so it points at the row bound most recently. onDestroy releases
     * only this row's poster bitmap, and throws if no row was ever bound; its catch still calls
     * super.onDestroy.
     */
    private ViewHolder holder;
    /**
     * Refilled by parseGetDcsJsonData on each reply and written to the double-tickets table. Its
     * size becomes the user's double-ticket count.
     */
    private final List<DoubleTicketsBean> doubleTicketsBeans = new ArrayList<DoubleTicketsBean>();
    private final ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();
    private final GetDcsJsonObserver getDcsJsonObserver = new GetDcsJsonObserver();
    private final GetNMapsJsonObserver getNMapsJsonObserver = new GetNMapsJsonObserver();
    private final GetMsgCountJsonObserver getMsgCountJsonObserver = new GetMsgCountJsonObserver();

    private final Gson gson = new Gson();
	private Bundle conditionBundle;
	private String targetClassName;
	/**
	 * Last code and message parsed by parseMsgJSONDataMain. When a reply lacks the "code" key, the
	 * value from the previous reply is kept and drives the branch choice.
	 */
	private String code;
	private String msg;
	PopupWindow mPopupWindow;
	private PopupSysPanel SysPanel;
	private WebView mWebView;

    private ArrayList<IndexMessageBean> indexMsgBeans=new ArrayList<IndexMessageBean>();
    private String jsonCode;
    private Handler mHandler = new Handler();
    /**
     * Name of the page's JavaScript function that receives the next HTTP reply. sendHttpByJava and
     * post set it, and FeedBackJson reads it when a reply arrives, so a later request overwrites
     * the name for any request still pending.
     */
    private String callbackFunc="";
    /**
     * "0" until MyWebViewClient.onPageFinished first sets it to "1". The bridge method apiready
     * returns it to the page.
     */
    private String isWebViewFinished="0";
    private FeedBackJson feedBackJson = new FeedBackJson();
    /**
     * Id of the activity row tapped last. It is appended to ACT_PAGE_URL for the popup and looked
     * up in ListActClick and rewardActBeanList by startGameRewardActivity.
     */
    private String actId="";
    private String sysTime;
    private String password;
    private String session_id;
    private String chance;
    private PopupPanel panel;
    private TelephonyManager telephonyManager;

    /**
     * Dispatches on the clicked view's tag. Level-up opens LevelUpActivity and finishes the host
     * activity so it does not stay on the back stack. Public-wall goes through
     * startPublicWallActivity. An untagged view (null tag) falls through every branch.
     */
    private final View.OnClickListener myMainHomeOpsItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String viewName = (String) v.getTag();
            if(viewName != null && viewName.equalsIgnoreCase(PUBLIC_WALL_TAG)) {
                startPublicWallActivity();
            } else if(viewName != null && viewName.equalsIgnoreCase(MONEY_ENVELOPE_TAG)) {
                // 红包入口不做处理
            } else if(viewName != null && (viewName.equalsIgnoreCase(LEVEL_UP_TAG))) {
                Intent intent = new Intent(getActivity(), LevelUpActivity.class);
                startActivity(intent);
                getActivity().finish();
            } else if(viewName != null && (viewName.equalsIgnoreCase(PICTURE_WALL_TAG))) {
                // 图片墙入口不做处理
            }
        }
    };

    private Boolean popnotify = false;
    private RhythmLayout rhythmLayout = null;
    private final AddedPopupContentCallback my2AddedPopupContentCallback = new AddedPopupContentCallback();
    private final WebViewAddedPopupContentCallback webViewAddedPopupContentCallback=new WebViewAddedPopupContentCallback();
    /**
     * "1" when the stored user's activate flag is "1" at onCreateView, otherwise "0". The DCS and
     * NMaps parsers copy it back into userBean before saving the user.
     */
    private String isActive = "0";
	private String indexMsg="";
	static IsFinishListener isFinishListener;


    private boolean isFirstGetUserData = false;
    private View view;
    private final SysAddedPopupContentCallback sysAddedPopupContentCallback = new SysAddedPopupContentCallback();

    private boolean isShowLCD = true;
    private final MyRefreshDoneListener refreshDoneListener = new MyRefreshDoneListener();
    
    
    /**
     * Callback that receives a condition bundle; this class only stores and returns the static
     * listener.
     */
    public interface IsFinishListener{
    	void onIsFinish(Bundle conditionBundle);
    };

    public static IsFinishListener getIsFinishListener() {
		return isFinishListener;
	}

	public static void setIsFinishListener(IsFinishListener isFinishListener) {
		MainActivity.isFinishListener = isFinishListener;
	}
	
	private Boolean isFini = false;
	/**
	 * Ids of activities treated as already used. startGameRewardActivity sends any id in this list
	 * to the detail page instead of the web popup. Rows are added when a gray row is bound (again
	 * on every rebind, so duplicates build up) and when the page calls setRewardActStatus.
	 */
	List<String> ListActClick=new ArrayList<String>();
    private boolean isrefreshShow = false;
    private boolean isShowCheckActive = false;
    private final ActCheckJsonObserver actCheckJsonObserver = new ActCheckJsonObserver();
    
    /**
     * Every ViewHolder created by getView, one per inflated row view. setRewardActStatus walks
     * this list to gray out every row once the chances reach zero.
     */
    List<  ViewHolder> lsitHoller = new ArrayList<ViewHolder>();
    
    private final MainActivityJsonObserver conditionJsonObserver = new MainActivityJsonObserver();
	private UserBean userBean;
	/**
	 * Receives the emptied list in the code "2" and "3" branches of parseMsgJSONDataMain.
	 * sendHttpGetRewardWallPacket checks its size to decide whether to refetch.
	 */
	private final RewardActListBean rewardActListBean = new RewardActListBean();
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
    
    private List<String> testList = new ArrayList<String>();
    
    /*
     * 首页节点引入所用变量
     * */
    
    private final List<RewardActBean> rewardActBeans = new ArrayList<RewardActBean>();
    private final OtherTopJsonObserver otherTopJsonObserver = new OtherTopJsonObserver();
    
    
    /**
     * Formatted statistics filled by parseTopJSONData on each stats reply and passed as extras to
     * OtherMoreActiveActivity.
     */
    private String htTotal="";
    private String htTop="";
    private String yesterHb="";
    private String todayTask="";
    private boolean isGet = false;
    List<String> tagsList = new ArrayList<String>();
    /**
     * Every activity id in list order joined with "-", rebuilt whenever a row is bound. It stays
     * null until the first row is bound.
     */
    private String idS;
    
    /**
     * 解析活动列表数据
     * @param jsonData
     * @return
     */

    private boolean parseMsgJSONDataMain(String jsonData) throws JSONException {
    	// Returns true for codes "2" and "3" (activity list emptied), or for code "1" when data
    	// holds at least one activity. Returns false for any other code, an empty data object, or
    	// any exception, which is logged.
    	boolean ok = false;
    	try{
	    	JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
	    	
	        // Code and Message
	     	if (JSONUtil.hasKey("code", jsonObj)) {
	            code = JSONUtil.getStringFromJson("code", jsonObj);
	            setCode(code);
	        }
	        // Code "3" and code "2" are handled the same way: the buffer is emptied and handed to
	        // rewardActListBean. Neither msg nor the list in AppContextUtil is touched. If code is
	        // still null, for example on a first reply without "code", this call throws and the
	        // outer catch returns false.
	        if(code.equalsIgnoreCase("3")){
	        	rewardActBeans.clear();
	        	rewardActListBean.setRewardActBeanList(rewardActBeans);
	        	ok=true;
	        	return ok;
	        }else if(code.equalsIgnoreCase("2")){
	        	rewardActBeans.clear();
	        	rewardActListBean.setRewardActBeanList(rewardActBeans);
	        	ok=true;
	        	return ok;
	        }else if(!code.equalsIgnoreCase("1")){
	        	return ok;
	        }
	        
	        //解析msg
	        if(JSONUtil.hasKey("msg", jsonObj)) {
	            msg = JSONUtil.getStringFromJson("msg", jsonObj);
	            setMsg(msg);
	        }
	        //解析data为RewardActBean(每一个id对应一个对象)
	        if (JSONUtil.hasKey("data", jsonObj)) {
	        	rewardActBeans.clear();
	        	String dataStr = JSONUtil.getStringFromJson("code", jsonObj);//解析code码
	        	//解析服务器活动总汇
	        	JSONObject dataJsonObj = (JSONObject)JSONUtil.getObjectFromJsonThenRemove("data", jsonObj);
	        	Enumeration<String> dataKeys = (Enumeration<String>) dataJsonObj.keys();
	            // An empty data object leaves ok false, and the buffer stays cleared.
	            if (dataKeys.hasMoreElements()) {
	            	Class<RewardActBean.Data> rewardsDataClazz = RewardActBean.Data.class;
		            while( dataKeys.hasMoreElements()) {
		                String key =(String) dataKeys.nextElement();//活动id
		                RewardActBean actBean = new RewardActBean();
		                
		                //解析该活动
		                JSONObject currentData = (JSONObject)JSONUtil.getObjectFromJsonThenRemove(key, dataJsonObj);
		                
		                //解析用来隐藏界面的数组
		                ArrayList<String> screens=new ArrayList<String>();
		                // The screen array is optional. A failure while reading it is only logged
		                // and leaves the list empty, and the bean still gets the empty list.
		                try{
		                	JSONArray screensArray=(JSONArray) JSONUtil.getArrayFromJsonThenRemove("screen", currentData);
		                	for(int i=0;i<screensArray.length();i++){
		                		String screen= (String) screensArray.get(i);
		                		screens.add(screen);
		                	}
		                }catch(Exception e){
		                	Log.e(TAG, e.getMessage());
		                }
		                actBean.getData().screen = screens;//如果screen数组为空，不会影响程序运行
		            	
		                //解析时间戳(用于排序,注意时间戳对应的是服务器的时间)
		                String data = JSONUtil.getStringFromJsonThenRemove("stime", currentData);
		                actBean.getData().stime = data;
		                
		                //解析答题活动的问题
		                JSONArray qstArray = (JSONArray)JSONUtil.getArrayFromJsonThenRemove("qst", currentData);
		                ArrayList<RewardActQuestionBean> qstList = new ArrayList<RewardActQuestionBean>();
		                for (int i = 0; i < qstArray.length(); i++) {
		                	JSONObject qstJsonObject = (JSONObject) qstArray.getJSONObject(i);
		                	RewardActQuestionBean qstBean = new RewardActQuestionBean();
		                	qstBean.setC(qstJsonObject.getString("c"));
		                	qstBean.setW(qstJsonObject.getString("w"));
		                	qstBean.setQ(qstJsonObject.getString("q"));
		                	qstList.add(qstBean);
		                }
		                actBean.getData().qst = qstList;//如果此活动是答题活动，则不是空的
		                
		                //通过反射解析其余字段
		                Field[] fields = rewardsDataClazz.getDeclaredFields();
		                for (Field field : fields) {
		                	String fieldName = field.getName();
		                	if (fieldName.equals("qst") || fieldName.equals("stime") || fieldName.equals("screen")) {
		                		continue;
		                	}
		                	String data1 = JSONUtil.getStringFromJsonThenRemove(fieldName, currentData);
		                	field.set(actBean.getData(), data1);
		                }
		                // Scales the amount and stamps the current user's phone on the bean before
		                // it is added.
		                handleBeanAmount(actBean);
		                handleBeanUserId(actBean);
		                rewardActBeans.add(actBean);//最后还要排序一下
		            }
		            // Sorts newest first and publishes the list. From here on rewardActBeanList
		            // and rewardActBeans refer to the same list object.
		            setRewardActBeanList(rewardActBeans);
                    /*保存已排序的活动列表*/
                    AppContextUtil.setRewardActBeans(rewardActBeanList);
		            ok=true;
	            }
	        }
    	}catch(Exception e){
    		Log.e(TAG, e.getMessage());
    	}
    	return ok;
    }
    
	/**
	 * Sorts the given list in place by ascending stime string, reverses it so the newest comes
	 * first, and keeps the same list object as rewardActBeanList. For example, stimes "100",
	 * "300", "200" end as 300, 200, 100. A bean with a null stime makes the sort throw.
	 */
	public void setRewardActBeanList(List<RewardActBean> rewardActBeanList) {
    	/*先升序排序*/
    	Collections.sort(rewardActBeanList, new Comparator<RewardActBean>(){
    		 @Override
    		public int compare(RewardActBean c1, RewardActBean c2) {
    			 return c1.getStime().compareTo(c2.getStime());
    		}
    	});
    	/*再反转排序*/
    	Collections.reverse(rewardActBeanList);
    	this.rewardActBeanList = rewardActBeanList;
    }

    /**
     * Divides the raw amount by 20 and stores the float text. For example, "2" becomes "0.1", the
     * value updateHolderViews checks to pick the single-amount layout, and "30" becomes "1.5". A
     * null or non-numeric amount is logged and left unchanged.
     */
    private void handleBeanAmount(RewardActBean actBean) {
    	try {
	    	String amount = actBean.getData().amount;
	    	float amountValue = (Float.parseFloat(amount))/20;
	    	String amountLast = String.valueOf(amountValue);
	    	actBean.getData().amount = (amountLast);
    	} catch (Exception e) {
    		Log.e(TAG, e.getMessage());
    	}
    }
    /**
     * Needs a stored user: the phone of AppContextUtil's user becomes the bean's user id, and the
     * method has no null check.
     */
    private void handleBeanUserId(RewardActBean actBean) {
    	UserBean userbean = AppContextUtil.getUserInfo();
    	actBean.setUserId(userbean.getData().phone);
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


    @SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	// Every path that cannot build the home page calls backToLoginActivity: a saved state
    	// marked BACK_TO_LOGIN, a missing intent, or any exception during setup.
    	mPopupWindow = new PopupWindow(getActivity());
    	try{
	        super.onCreate(savedInstanceState);
	        if (savedInstanceState != null) {
	            String backToLogin = savedInstanceState.getString(MAIN_HOME_SAVE_STATE);
	            if (backToLogin != null && backToLogin.equalsIgnoreCase(BACK_TO_LOGIN)) {
	            	backToLoginActivity();
	                return;
	            }
	        }
	        // Class name that doRefreshWorks uses to look up its start condition.
	        targetClassName = PublicWallActivity.class.getName();
	        Intent intent = getActivity().getIntent();
	        if (intent == null) {
		            backToLoginActivity();
            }
    	}catch(Exception e){
    		Log.e("RhythemLayout",e.getMessage());
    		backToLoginActivity();
    	}
    }





    /**
     * Parses the statistics reply, formats four values and starts OtherMoreActiveActivity with
     * them and with idS. Returns true once the data object is read, whatever the code says.
     * Returns the code-based result if reading data throws, and false if the code check or JSON
     * creation throws.
     */
    public boolean parseTopJSONData(String jsonData) throws JSONException {
    	boolean ok = false;
    	try {
	    	JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
	    	
	        // Code
	     	jsonCode = null;
	     	if (JSONUtil.hasKey("code", jsonObj)) 
	            jsonCode = JSONUtil.getStringFromJson("code", jsonObj);
	            
            if (jsonCode.equals("1"))
            	
            	ok =true;
	        
	        // Data DataJsonObject
	        if (JSONUtil.hasKey("data", jsonObj)) {
	        	try{
			         JSONObject dataJsonObj = (JSONObject)JSONUtil.getObjectFromJsonThenRemove("data", jsonObj);
			         String hbtotal = JSONUtil.getStringFromJsonThenRemove("hbtotal", dataJsonObj);
			         String maxhb = JSONUtil.getStringFromJsonThenRemove("maxhb", dataJsonObj);
                     String yesterdaymaxhb=JSONUtil.getStringFromJsonThenRemove("yesterdaymaxhb", dataJsonObj);
                     String curacts=JSONUtil.getStringFromJsonThenRemove("curacts", dataJsonObj);
	
        			 // The four strings read above are effectively final locals captured by this
        			 // Runnable, which does the formatting and starts the activity.
        			 UiThreadRunnableThrower.doThrow(new Runnable() {
        				
        				@Override
        				public void run() {
	             	        // Total divided by 10, shown with one decimal: "125" becomes "12.5".
	             	        // An empty or "null" text gives "0", and a non-numeric text throws
	             	        // inside the Runnable.
	             	        if(!hbtotal.equals("")&&!hbtotal.equals(null)&&!hbtotal.equals("null")){
	    	               		 float fhbtotal=Float.parseFloat(hbtotal)/10;
	    	               		 DecimalFormat ftotal = new DecimalFormat("##0.0");
	    	               			String shbTotal=ftotal.format(fhbtotal);
                                    htTotal=shbTotal;
	    	               		 }else{
	    	               			htTotal=String.valueOf(0);
	    	               		 }
	             	            if(!maxhb.equals("")&&!maxhb.equals(null)&&!maxhb.equals("null")){
	             	         	    // Maximum divided by 20, rounded to a whole number.
	             	         	    // DecimalFormat rounds half-even by default, so "250" gives
	             	         	    // 12.5, which shows as "12".
	             	         	    float fmaxhb=Float.parseFloat(maxhb)/20;
						            DecimalFormat fnum = new DecimalFormat("##0");
		            			    String sMaxhb=fnum.format(fmaxhb);
                                    htTop=sMaxhb;
	             	            }else{
	             	            	htTop=String.valueOf(0);
	             	            }
	            				if(!yesterdaymaxhb.equals("")&&!yesterdaymaxhb.equals("null")&&yesterdaymaxhb!= "null"){
	        	               		// Yesterday's maximum divided by 10, shown with one decimal:
	        	               		// "87" becomes "8.7". Empty or "null" gives "0".
	        	               		float fyesthb=Float.parseFloat(yesterdaymaxhb)/10;
	        	               		DecimalFormat fyest = new DecimalFormat("##0.0");
	        	               		String syesterdayhb=fyest.format(fyesthb);
                                    yesterHb=syesterdayhb;
			            		}else{
                                    yesterHb=String.valueOf(0);
			            		}
                                todayTask=curacts;
                                isGet=true;
						        // idS is whatever the last row binding left, or null if no row was
						        // bound yet.
						        Intent intent=new Intent(getActivity(),OtherMoreActiveActivity.class);
						        intent.putExtra(MAIN_CONDITION_BUNDLE, idS);
						        intent.putExtra(HTTOTAL, htTotal);
						        intent.putExtra(HTTOP, htTop);
						        intent.putExtra(YESTERHB, yesterHb);
		            			intent.putExtra(TODAYTASK, todayTask);
			            		startActivity(intent);
        				}
	  	           });
	           }catch(Exception e){
	        	   return ok;
	           }
	          ok =true; 
        	}
            
    	}catch(Exception e) {
    		Log.e(TAG, e.toString());
    	}
        return ok;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //加载主页持有控件

        view = inflater.inflate(R.layout.activity_main, container, false);
        // Views are looked up before the user data is read, because initViews, called at the end,
        // binds the list into lvMain.
        btnMain = (Button) view.findViewById(R.id.btn_main);
        llNull = (LinearLayout) view.findViewById(R.id.ll_main_null);
        rlMain = (RelativeLayout) view.findViewById(R.id.rl_main);
        lvMain = (ListView) view.findViewById(R.id.lv_main_listView);
        view.findViewById(R.id.tv_main_level_up).setOnClickListener(myMainHomeOpsItemClickListener);
        // MainAnswer keeps the listeners through static setters, so the latest created fragment
        // receives the answer callbacks.
        MainAnswer.setAnswerQuestionListener(this);
        MainAnswer.setAnswerMoneyListener(this);
        panel = new PopupPanel(getActivity());

		SysPanel=new PopupSysPanel(getActivity());
        // Needs a stored user with non-null fields: there is no null check, and a missing user or
        // activate flag throws out of onCreateView.
        userBean = AppContextUtil.getUserInfo();
        password =userBean.getData().password;
        session_id =userBean.getData().session_id;
        chance =userBean.getData().chance;
        ischange = userBean.getData().is_change;//活动是否发生改变

        if(userBean.getData().activate.equalsIgnoreCase("1")){//是否已激活
        	isActive = "1";
        }
        // Both the preferences file name and the key are suffixed with the user's phone, so each
        // account keeps its own remaining-chance value. commit writes synchronously before the
        // NMaps request is sent.
        preferences = AppContextUtil.getSharedContext().getSharedPreferences("leftchance" + userBean.getData().phone, Context.MODE_PRIVATE);
        editor = preferences.edit();
        editor.putString("leftchance" + userBean.getData().phone, String.valueOf(chance));
        editor.commit();
        // Must run after userBean is set, because the request reads its session id. The reply is
        // parsed by GetNMapsJsonObserver into the subscription list.
        sendGetNMapsHttpPacket();

        initViews();
        return view;
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    }
    
    @Override
    public void onStop() {
    	super.onStop();
    }
    
  
	private void doRefreshWorks() {
        AppComponentStartCondition condition =
        		AppCommonActivityUtils.get().getActivityStartConditionByName(targetClassName);
        if (condition != null) {
        	condition.registerRefreshDoneListener(refreshDoneListener);
        	condition.doBgWorkToStartAct();
        }
    }

    protected void showSysPanel(){
    	// Fills the system dialog through sysAddedPopupContentCallback and shows it anchored on
    	// rlMain.
    	SysPanel.addContent(R.layout.dialog_main_sys, sysAddedPopupContentCallback);
    	SysPanel.show(rlMain);
    }

    protected void  showWebPanel(){
       // Its content callback builds the WebView and loads ACT_PAGE_URL plus actId, so actId must
       // be set before this is called.
       panel.addContent(R.layout.main,webViewAddedPopupContentCallback);
       panel.show(rlMain);
    }
    
    protected void showPanel() {
    	 // The confirm button in this dialog sends the user to the launcher, and the cancel button
    	 // dismisses it.
    	 panel.addContent(R.layout.dialog_main, my2AddedPopupContentCallback);
         panel.show(rlMain);
    	
	}

	public boolean parseGetDcsJsonData(String jsonData) {
    	// Code "2" empties the double-tickets table and returns true without touching the user.
    	// Otherwise each entry of data becomes a bean, the list goes to the database, and the user
    	// is saved with the ticket count. Returns true when no exception occurs; an empty data
    	// object returns early with the code-based result and saves nothing.
    	boolean ok = false;
    	doubleTicketsBeans.clear();
    	String jsonCode = "";
    	String userChance = "";
    	// Captured before parsing so the saved user keeps the chance value the fragment held when
    	// the reply arrived.
    	userChance = userBean.getData().chance;
    	try {
	    	JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
	    	
	        // Code
	     	if (JSONUtil.hasKey("code", jsonObj)) 
            	jsonCode = JSONUtil.getStringFromJson("code", jsonObj);
	     	if (jsonCode.equals("2")) {
	     		AppDatabaseManager.get().getDoubleTicketsTable().clearTable();
	     		return true;
	     	}
            if (jsonCode.equals("1"))
            	ok =true;
	        
	        // Data DataJsonObject
	        if (JSONUtil.hasKey("data", jsonObj)) {
	        	JSONObject dataJsonObj = (JSONObject)JSONUtil.getObjectFromJsonThenRemove("data", jsonObj);
		        if (dataJsonObj != null) {
		        	Enumeration<String> dcsKeys = (Enumeration<String>)dataJsonObj.keys();
		        	// An empty data object returns before the database write, so the stored
		        	// tickets and user stay as they were.
		        	if (!dcsKeys.hasMoreElements()) {
		        		return ok;
		        	}
		        	String key;
	        		while (dcsKeys.hasMoreElements()) {
		        		key = dcsKeys.nextElement();
		        		JSONObject dcsJsonObject = (JSONObject)JSONUtil.getObjectFromJsonThenRemove(key, dataJsonObj);
		
			        	DoubleTicketsBean bean = new DoubleTicketsBean();
		        		String value = JSONUtil.getStringFromJson("_id", dcsJsonObject);
		        		// An empty _id, and likewise an empty endtime, is stored as the literal
		        		// text "null" rather than left empty.
		        		if (value.equals("")) {
		        			value = "null";
		        		}
		        		bean.getData()._id = value;
		        		
		        		value = JSONUtil.getStringFromJson("endtime", dcsJsonObject);
		        		if (value.equals("")) {
		        			value = "null";
		        		}
		        		bean.getData().endtime = value;
		        		
		        		doubleTicketsBeans.add(bean);
		        	}
		        }
	        }
	        // Also runs when no data key was present, in which case the empty list is passed.
	        AppDatabaseManager.get().getDoubleTicketsTable().restoreDoubleTicketsIntoDB(doubleTicketsBeans);
	        int doubleTicketSize = doubleTicketsBeans.size();
	        // Ticket count stored as text; for example, three entries give "3".
	        userBean.setDoubleTickets(String.valueOf(doubleTicketSize));
	        userBean.getData().activate = isActive;
	        userBean.getData().chance = userChance;
	        userBean.getData().is_change = ischange;
	        AppDatabaseManager.get().getUserTable().restoreCurrentUserInfo(userBean);
	        ok =true;
    	}catch(Exception e) {
    		Log.e(TAG, e.toString());
    	}
       return ok;
	}
    
	public boolean parseGetMsgCountJsonData(String jsonData) {
    	// Stores the unread-message count from data in per-phone preferences and in
    	// AppCommonApplication.msgCount. Returns true when no exception occurs.
    	boolean ok = false;
    	String jsonCode = "";
    	try {
	    	JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
	    	
	        // Code
	     	if (JSONUtil.hasKey("code", jsonObj)) 
            	jsonCode = JSONUtil.getStringFromJson("code", jsonObj);
	     	
            if (jsonCode.equals("1"))
            	ok =true;
	     	
	        // Data
	     	
	        if (JSONUtil.hasKey("data", jsonObj)) {
	        	String strCount = JSONUtil.getStringFromJsonThenRemove("data", jsonObj);
				// parseInt acts as the check: a non-integer count throws here, before anything is
				// stored, and the method returns false.
				int count1=Integer.parseInt(strCount);
				preferences=AppContextUtil.getSharedContext().getSharedPreferences("msgcount" + userBean.getData().phone, Context.MODE_PRIVATE);
				editor=preferences.edit();
				editor.putString("msgcount" + userBean.getData().phone, String.valueOf(strCount));
				editor.commit();
	        	AppCommonApplication.msgCount = strCount;
	        }
	        ok =true;
    	}catch(Exception e) {
    		Log.e(TAG, e.toString());
    	}
       return ok;
	}
    /**
     * 描述：解析给定的NMaps的json数据
     * 
     * @param jsonData:要解析的json数据
     */
    public boolean parseGetNMapsJsonData(String jsonData) {
    	// The shared preference list in PropertyHttpHelper is rebuilt from the data tags. Only
    	// tags found in the stored mapping table become items. The user is then saved with the
    	// current and remaining subscription counts. Returns true when no exception occurs.
    	boolean ok = false;
    	String jsonCode = "";
    	String userChance = userBean.getData().chance;
    	try{
	    	JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
	    	
	        // Code
	     	if (JSONUtil.hasKey("code", jsonObj)) 
            	jsonCode = JSONUtil.getStringFromJson("code", jsonObj);
	     	
            if (jsonCode.equals("1"))
            	ok =true;
	        
	        // Data
	        if (JSONUtil.hasKey("data", jsonObj)) {
	        	JSONArray mapJsonArray = (JSONArray)JSONUtil.getArrayFromJsonThenRemove("data", jsonObj);
	        	// The list is cleared before the null check, so a null array leaves zero current
	        	// subscriptions.
	        	PropertyHttpHelper.get().getPerferenceItemBeans().clear();
	        	if(mapJsonArray != null) {
	        		MappingBean mappingBean = AppDatabaseManager.get().getMappingTable().getMappingBean();
	        		List<MappingBean.Data.Mapping> maps = mappingBean.getData().maps;
	        		
	        		int mapSize = mapJsonArray.length();
	        		for (int i = 0; i < mapSize; i++) {
	        			String mapKey = (String)mapJsonArray.get(i);
	        			createPerferenceItemFormKey(mapKey, maps);
	        		}
	        	}
	        	String subs = String.valueOf(PropertyHttpHelper.get().getPerferenceItemBeans().size());
	        	userBean.setCurrentSubcribes(subs);
	        }

	        // Remaining equals total minus matched items. For example, total "10" with 3 matched
	        // tags gives "7". If data was absent, the list from the previous reply is counted.
	        if (JSONUtil.hasKey("total", jsonObj)) {
	        	String total = JSONUtil.getStringFromJsonThenRemove("total", jsonObj);
	        	int subsInt = PropertyHttpHelper.get().getPerferenceItemBeans().size();
	        	int totalInt = Integer.parseInt(total);
	        	int leftInt = totalInt - subsInt;
	        	userBean.setLeftSubcribes(String.valueOf(leftInt));
	        }
	        

	        // Restores activate, chance and is_change from the fragment's own copies before the
	        // user is saved.
	        userBean.getData().activate = isActive;
	        userBean.getData().chance = userChance;
	        userBean.getData().is_change = ischange;

	        AppDatabaseManager.get().getUserTable().restoreCurrentUserInfo(userBean);
	        ok =true;
    	}catch(Exception e) {
    		Log.e(TAG, e.toString());
    	}
       return ok;
    }

	public void setRythemLayoutBottomImage(final Drawable d,final int position) {
		 
	}

	protected List<RewardActBean> getActBeanFromDB(int limits) {
        // Returns null when the query throws, so the caller must handle null.
        List<RewardActBean> cachedBeans=null;
        UserBean userBean = AppContextUtil.getUserInfo();
        try{
           cachedBeans = AppDatabaseManager.get().getRewardActBeansTable().getRewardActBeansByLimit(limits, userBean.getData().phone);
        }catch(Exception e){
        	Log.e(TAG, e.getMessage());
        }
        return cachedBeans;
	}

    //内存优化
	@Override
    public void onDestroy() {
        // Frees the poster bitmap of the row in holder before the fragment is destroyed. If holder
        // is null, the resulting exception is caught and the catch still calls super.onDestroy.
        try {
            if (holder.ivMainContent != null) {
                Drawable d = holder.ivMainContent.getDrawable();
                if (d instanceof BitmapDrawable) {
                    Bitmap bmp = ((BitmapDrawable)d).getBitmap();
                    if(bmp != null){
                        // The bitmap is recycled first. The drawable's callback is then cleared
                        // and the image view emptied, so the view keeps no drawable backed by the
                        // recycled bitmap.
                        bmp.recycle();
                    }
                    d.setCallback(null);
                }
                holder.ivMainContent.setImageDrawable(null);
                holder.ivMainContent.setImageBitmap(null);
            }
            System.gc();
            super.onDestroy();
        }catch(Exception e) {
            System.gc();
            super.onDestroy();
        }
    }


	public void backToLoginActivity() {
		Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
        getActivity().finish();
	}

    @Override
    public void onResume() {
        // Loads amount and cash in tenths into the float fields used by onMoneyAnswer: "125"
        // becomes 12.5. A null user keeps the previous values. parseFloat is not guarded, so a
        // non-numeric value throws before super.onResume.
        userBean = AppContextUtil.getUserInfo();
        if (isFirstGetUserData == false) {//第一次启动时为false
        	isFirstGetUserData = true;
        }
        userBean = AppContextUtil.getUserInfo();
        if (userBean != null) {
	    	if (!userBean.getData().amount.equalsIgnoreCase("null") && !userBean.getData().amount.equals(null)) {
	    		amountFloat = (Float.parseFloat(userBean.getData().amount))/10;
		    }
	    	if (!userBean.getData().cash.equalsIgnoreCase("null") && !userBean.getData().cash.equals(null)) {
	    		cashFloat = (Float.parseFloat(userBean.getData().cash))/10;
	    	}
   	    }
        super.onResume();
    }
	float amountFloat;
	float cashFloat;

    @Override
	public void onMoneyAnswer(float money) {
        float mm;
        mm = amountFloat + money;
        userBean = AppContextUtil.getUserInfo();
        amountFloat = mm;
        String smount = String.valueOf(amountFloat);
        if (smount.contains(".")) {
        	smount = smount.substring(0, smount.indexOf(".")+2);
        }
        String sleft = String.valueOf(cashFloat + money);
        if (sleft.contains(".")) {
        	sleft = sleft.substring(0, sleft.indexOf(".")+2);
        }
		cashFloat = cashFloat + money;
        String scash = String.valueOf(cashFloat*10);
        if (scash.contains(".")) {
            scash = scash.substring(0, scash.indexOf("."));
        }
        smount = String.valueOf(amountFloat*10);
        if (smount.contains(".")) {
            smount = smount.substring(0, smount.indexOf("."));
        }
        userBean.getData().cash = String.valueOf(scash);
        userBean.getData().amount = String.valueOf(smount);
        AppDatabaseManager.get().getUserTable().restoreCurrentUserInfo(userBean);
	}
	@Override
	public void onCorrectAnswer() {
	}
	@Override
	public void onWrongAnswer() {
	}

    /**
     * Finds the first mapping whose tag equals the key, with case counting. A match becomes a
     * preference item in PropertyHttpHelper's shared list; a key with no match is dropped.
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
			bean.setTag(mapKey);
			PropertyHttpHelper.get().getPerferenceItemBeans().add(bean);
		}
    }

    private static final int HOME_TAV_HOLD_SIZE = 8;
	List<MappingBean.Data.Mapping> maps;
   	private void initPagerView() {
		// The adapter reads the rewardActBeanList field on every call, so getCount follows
		// whatever list object that field holds at that moment.
		rewardActBeanList = AppContextUtil.getRewardActBeans();//rewardActBeanList获得所有游戏的集合
		lvMain.setAdapter(new BaseAdapter() {
			private LayoutInflater minflate;
			
			
			@Override
			public int getCount() {
				return rewardActBeanList.size();
			}

			@Override
			public Object getItem(int position) {
				return position;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View view, ViewGroup parent) {
				// A recycled row view reuses the holder stored in its tag. A new holder is created
				// only when a view is inflated, and it is added to lsitHoller, so that list has
				// one entry per inflated view.
				holder = null;
				minflate = LayoutInflater.from(getActivity());
				if (view == null) {
					holder = new ViewHolder();
					view = minflate.inflate(R.layout.fragment_home_main_reward,null);
					
					holder.rlHomeText = (RelativeLayout)view.findViewById(R.id.rl_home_text);
					holder.mainTextA = (TextView)view.findViewById(R.id.main_text_info_a);
			        holder.btnCheckMore = (Button) view.findViewById(R.id.btn_check_more);
			        
			        holder.viewStartGameActivity = view.findViewById(R.id.rl_home_game_reward_total_container);
					holder.ivIncludeMainIcon = (MyImageView)view.findViewById(R.id.iv_include_main_icon);
		        	holder.tvIncludeMinaName = (TextView)view.findViewById(R.id.tv_include_mina_name);
		        	holder.tvIncludeMainType= (TextView)view.findViewById(R.id.tv_include_main_type);
		        	holder.tvMainDate = (TextView)view.findViewById(R.id.tv_main_date);
		        	holder.llFragmentInfo = (RelativeLayout)view.findViewById(R.id.ll_fragment_info);
		        	holder.tvRewardActTitle = (TextView)view.findViewById(R.id.tv_home_game_reward_title);
		        	holder.llNum = (LinearLayout)view.findViewById(R.id.ll_game_reward_num);
		        	holder.tvRewardNum = (TextView)view.findViewById(R.id.tv_home_game_reward_num);
		        	holder.tvSum = (TextView)view.findViewById(R.id.tv_home_game_sum);
		        	holder.tvRewardActBriefInfo = (TextView)view.findViewById(R.id.tv_home_game_reward_brief_info);
		        	holder.ivMainContent = (MyImageView)view.findViewById(R.id.iv_home_game_reward_image_content);
		        	holder.ivyuan = (ImageView)view.findViewById(R.id.iv_include_main);

		        	view.setTag(holder);
		        	lsitHoller.add(holder);
				} else {
					holder = (ViewHolder) view.getTag();
				}
				
				// Records which position this holder now shows, so the icon download callback can
				// detect that the row was reused for another position.
				holder.position = position;
				//更新控件内容
				updateHolderViews(holder, position);
				return view;
			}
			
			@SuppressLint("ResourceAsColor")
			private void updateHolderViews(ViewHolder holder, int position) {
				// Everything runs in one try. An exception anywhere, for example a non-numeric
				// amount or chance, logs and leaves the rest of the row with its old contents.
				try {
					 final int selectPos = position;
					 // The shared actBean field is set to this row's bean during binding. A tap on
					 // a row later resets it to that row's bean.
					 actBean=rewardActBeanList.get(position);//获取当前活动
					 final String aid=actBean.get_id();
					 String rewordStatus=actBean.getIsGetRewards();
					 ArrayList<String> idList = new ArrayList<String>();
					 
					 // Rebuilds idS from all ids in list order: ids a, b and c give "a-b-c".
					 for(int i = 0; i < rewardActBeanList.size(); i++) {
						String id = rewardActBeanList.get(i).get_id();
						idList.add(id);
					 }
					 //拼接所有活动id
					 idS = "";
					 for (int i = 0; i < idList.size(); i++) {
						 String id = idList.get(i);
						 if (idS.equalsIgnoreCase("")) {
							 idS = id;
						 } else {
							 idS = idS+"-"+id;
						 }
					 }
					 								 
					 String fileLogo = rewardActBeanList.get(position).getGame_icon();//获取图标

					 // A cached icon is decoded from its file path. Otherwise the download
					 // callback sets the icon when the file has been written.
					 if (AppFileManager.get().checkImageFileExit(fileLogo)) {
						   try {
								String pathName = AppCommonImageUtils.get().findImageDataPath(fileLogo);
								
								// The old bitmap is recycled only after the view no longer shows
								// it. A drawable that is not a BitmapDrawable makes the cast
								// throw, and the inner catch logs it.
								BitmapDrawable oldDrawable = (BitmapDrawable)holder.ivIncludeMainIcon.getDrawable();
								if (oldDrawable != null && oldDrawable instanceof BitmapDrawable) {
									Bitmap bitmap = oldDrawable.getBitmap();
					        		
									holder.ivIncludeMainIcon.setImageBitmap(null);
									holder.ivIncludeMainIcon.setImageDrawable(null);
									oldDrawable.setCallback(null);
									if (bitmap != null && !bitmap.isRecycled()) {
										bitmap.recycle();
									}
								}
								BitmapDrawable newDrawable = (BitmapDrawable)Drawable.createFromPath(pathName);
								holder.ivIncludeMainIcon.setImageDrawable(newDrawable);
								newDrawable.setCallback(null);
				             } catch (Exception e) {
				            	 Log.e(TAG, e.getMessage());
				             }
					 } else {
						 GetHttpImageBinaryPacket packet = new GetHttpImageBinaryPacket(fileLogo, fileLogo, new AppFileObserver() {
							  
							  @Override
							  public void onReadBinaryDataFromFile(BinaryRawData imageData) {
							  }

							  @Override
							  public void onReadGwVoiceDataFailed(String reason) {
							  }

							  @Override
							  public void onWriteBinaryDataIntoFileFailed(String reason) {
							  }

							  @Override
							  public void onWriteGwApkDataIntoFile() {
							  }

							  @Override
							  public void onWriteGwImageDataIntoFile() {
								   
								   try {
									// If the holder has been rebound to another position by the
									// time the file is written, the icon is skipped so a stale
									// image is not shown.
									if (holder.position != selectPos) {
										return;
									}
									String pathName = AppCommonImageUtils.get().findImageDataPath(fileLogo);
									
									BitmapDrawable oldDrawable = (BitmapDrawable)holder.ivIncludeMainIcon.getDrawable();
									if (oldDrawable != null && oldDrawable instanceof BitmapDrawable) {
										Bitmap bitmap = oldDrawable.getBitmap();
						        		
										holder.ivIncludeMainIcon.setImageBitmap(null);
										holder.ivIncludeMainIcon.setImageDrawable(null);
										oldDrawable.setCallback(null);
										if (bitmap != null && !bitmap.isRecycled()) {
											bitmap.recycle();
										}
									}
									BitmapDrawable newDrawable = (BitmapDrawable)Drawable.createFromPath(pathName);
									holder.ivIncludeMainIcon.setImageDrawable(newDrawable);
									newDrawable.setCallback(null);
					             } catch (Exception e) {
					            	 Log.e(TAG, e.getMessage());
					             }
							  }

							  @Override
							  public void onWriteGwVoiceDataIntoFile() {
							  }
						 });
						 // Starts the download. The result comes back only through the
						 // AppFileObserver above.
						 packet.sendHttpRequestForBinary(null);
					}
					 
					 
					 String Title=actBean.getAppname();//获取玩的游游戏名字
					 holder.tvIncludeMinaName.setText(Title);
					 String type=actBean.getGame_type();
					 holder.tvIncludeMainType.setText(type);
					 
					 // First and last rows are found by comparing titles case-insensitively. An
					 // activity sharing a title with the first or last one is treated the same,
					 // and every row whose title matches the first shows the scrolling message
					 // text.
					 int size=rewardActBeanList.size();
					 String firstName=rewardActBeanList.get(0).getTitle();
					 String lastName=rewardActBeanList.get(size-1).getTitle();
					 String positionName=actBean.getTitle();
					 ViewHolder v_last=null,v_first=null;
					 if(lastName.equalsIgnoreCase(positionName)){
						 v_last=holder;
					 }
					 if(firstName.equalsIgnoreCase(positionName)){
						 v_first=holder;
						 v_first.rlHomeText.setVisibility(View.VISIBLE);
						 // Up to 10 stored index messages are joined, each followed by 15 spaces:
						 // "A" and "B" become "A" plus 15 spaces, then "B" plus 15 spaces. The
						 // cast needs the table to return an ArrayList.
						 indexMsgBeans=(ArrayList<IndexMessageBean>) AppDatabaseManager.get().getmessageIndexTable().getIndexMessageBeansByLimit(10);
						 final int count = indexMsgBeans.size();
						 List<String> welcomeWords = new ArrayList<String>();
						 welcomeWords.clear();
							 String a="";
							 if(indexMsgBeans.size()>0){
							  String info = "";
							  for(int i=0;i<indexMsgBeans.size();i++)
							  {  a=indexMsgBeans.get(i).getContent();
							   	info=info+a+"               ";
							  }
							 v_first.mainTextA.setText(info);
							 }
					 }else
					 {
						 holder.rlHomeText.setVisibility(View.GONE);
					 }
					 
					 // With zero or one activity, the per-row more button is hidden and the
					 // page-level btnMain requests the statistics instead.
					 if(size==1||size==0){//一个的时隐藏更多按钮
						holder.btnCheckMore.setVisibility(View.GONE);
						btnMain.setVisibility(View.VISIBLE);
						isShowCheckActive = true;
						
						btnMain.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								sendHttpGetOtherTopPacket();
							}
						});
					 }else{//多于一个一个时显示
						 btnMain.setVisibility(View.GONE);
						 isShowCheckActive  = false;
						// With several activities, only the row matched as the last one shows the
						// more button, which requests the statistics.
						if(v_last!=null){
							v_last.btnCheckMore.setVisibility(View.VISIBLE);
							v_last.btnCheckMore.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									sendHttpGetOtherTopPacket();
								}
							});
						}else{
							holder.btnCheckMore.setVisibility(View.GONE);
						 }
					 }
	
					 // The bean is captured at bind time. A tap sets curClickHolder, actBean and
					 // actId, which startGameRewardActivity and the web bridge read afterwards.
					 holder.viewStartGameActivity.setOnClickListener(new View.OnClickListener() {
						 
						final RewardActBean reactBean = rewardActBeanList.get(selectPos);
						 
						@Override
						public void onClick(View v) {
							
							curClickHolder = holder;
							actBean = reactBean;
							actId = reactBean.get_id();//获得这个活动的id
							startGameRewardActivity();
						}
					});
					    
					 //下面开始加载游戏区域数据
					 holder.llFragmentInfo.setAlpha((float)0.6);
					 
					 holder.tvRewardActTitle.setText(actBean.getTitle());
					 
					 String num = actBean.getData().num;
					 String amount = actBean.getData().amount;
					 // The total shown is amount times num, rounded half-even to a whole number:
					 // amount "0.5" and num "7" give 3.5, shown as "4".
					 float rewardNum = Float.parseFloat(amount);
					 float a = Float.parseFloat(num);
					 Float Sum = rewardNum*a;
					 DecimalFormat fnum = new DecimalFormat("##0");
					 String p = fnum.format(Sum);
					 
					 // The exact text "0.1" (a raw amount of 2 after division by 20) shows the
					 // per-item value; any other amount shows the rounded total.
					 if(amount.equalsIgnoreCase("0.1")){
						 holder.llNum.setVisibility(View.VISIBLE);
						 holder.tvSum.setVisibility(View.GONE);
						 holder.tvRewardNum.setText(amount);
					 }else{
						 holder.llNum.setVisibility(View.GONE);
						 holder.tvSum.setVisibility(View.VISIBLE);
						 holder.tvSum.setText(p);
					 }
					 // A row is grayed out and its id added to ListActClick when the reward status
					 // is "2" or the user has no chances left; otherwise it is colored red, with
					 // yellow or white text chosen by the same amount test.
					 int chance = Integer.parseInt(userBean.getData().chance);
					 if(rewordStatus.equalsIgnoreCase("2")||chance<=0){
						 holder.ivyuan.setBackgroundResource(R.drawable.main_gray_yuan_logo);
						 holder.tvSum.setBackgroundResource(R.drawable.main_gray_sum);
						 holder.tvRewardNum.setTextColor(0xCBCBCBCB);
				         holder.tvSum.setTextColor(Color.GRAY);
				         ListActClick.add(aid);
					 }else{
						 if(amount.equalsIgnoreCase("0.1")){
						 holder.ivyuan.setBackgroundResource(R.drawable.main_red_yuan_logo);
						 holder.tvSum.setBackgroundResource(R.drawable.main_red_sum);
						 holder.tvSum.setTextColor(getResources().getColor(R.color.main_yuan_yellow_color));
						 holder.tvRewardNum.setTextColor(getResources().getColor(R.color.main_yuan_yellow_color));
						 }else{
							 holder.ivyuan.setBackgroundResource(R.drawable.main_red_yuan_logo);
							 holder.tvSum.setBackgroundResource(R.drawable.main_red_sum);
							 holder.tvSum.setTextColor(getResources().getColor(R.color.whitesmoke));
							 holder.tvRewardNum.setTextColor(getResources().getColor(R.color.whitesmoke));
						 }
					 }
					
					 // The poster loads in the same way as the icon: from the cache when present,
					 // otherwise after its download is written.
					 String fileNamet = actBean.getPost_url();//活动图片url
					 if (AppFileManager.get().checkImageFileExit(fileNamet)) {
						   try {
								String pathName = AppCommonImageUtils.get().findImageDataPath(fileNamet);
								
								BitmapDrawable oldDrawable = (BitmapDrawable)holder.ivMainContent.getDrawable();
								if (oldDrawable != null && oldDrawable instanceof BitmapDrawable) {
									Bitmap bitmap = oldDrawable.getBitmap();
					        		
									holder.ivMainContent.setImageBitmap(null);
									holder.ivMainContent.setImageDrawable(null);
									oldDrawable.setCallback(null);
									if (bitmap != null && !bitmap.isRecycled()) {
										bitmap.recycle();
									}
								}
								BitmapDrawable newDrawable = (BitmapDrawable)Drawable.createFromPath(pathName);
								holder.ivMainContent.setImageDrawable(newDrawable);
								newDrawable.setCallback(null);
				             } catch (Exception e) {
				            	 Log.e(TAG, e.getMessage());
				             }
					 } else {
						 GetHttpImageBinaryPacket packet = new GetHttpImageBinaryPacket(fileNamet, fileNamet, new AppFileObserver() {
							  
							  @Override
							  public void onWriteGwImageDataIntoFile() {
								  // Unlike the icon callback, this one has no position check, so
								  // the poster goes to whichever row this holder shows when the
								  // write completes.
								  try {
										String pathName = AppCommonImageUtils.get().findImageDataPath(fileNamet);
										
										BitmapDrawable oldDrawable = (BitmapDrawable)holder.ivMainContent.getDrawable();
										if (oldDrawable != null && oldDrawable instanceof BitmapDrawable) {
											Bitmap bitmap = oldDrawable.getBitmap();
							        		
											holder.ivMainContent.setImageBitmap(null);
											holder.ivMainContent.setImageDrawable(null);
											oldDrawable.setCallback(null);
											if (bitmap != null && !bitmap.isRecycled()) {
												bitmap.recycle();
											}
										}
										BitmapDrawable newDrawable = (BitmapDrawable)Drawable.createFromPath(pathName);
										holder.ivMainContent.setImageDrawable(newDrawable);
										newDrawable.setCallback(null);
						             } catch (Exception e) {
						            	 Log.e(TAG, e.getMessage());
						             }
								   
							  }
							 @Override
							 public void onWriteGwVoiceDataIntoFile() {
							 }
							 
							 @Override
							 public void onWriteBinaryDataIntoFileFailed(String reason) {
							 }
							 
							 @Override
							 public void onWriteGwApkDataIntoFile() {
							 }
							 
							 @Override
							 public void onReadGwVoiceDataFailed(String reason) {
							 }
							 
							 @Override
							 public void onReadBinaryDataFromFile(BinaryRawData imageData) {
							 }
						});
						packet.sendHttpRequestForBinary(null);
					}
					
					 String re_StrTime = null;
					 SimpleDateFormat form1 = new SimpleDateFormat("yyyy-MM-dd");
					 // stime is in seconds and is multiplied by 1000 for Date; it is shown as a
					 // calendar day in the device's default time zone.
					 Long lcc_time = Long.valueOf(actBean.getStime());
					 re_StrTime = form1.format(new Date(lcc_time * 1000L));
					 holder.tvMainDate.setText(re_StrTime);
					 
					 holder.tvRewardActBriefInfo.setText(actBean.getDesc());
					 
					 
				} catch (Exception e) {
					Log.e(TAG, e.getMessage());
				}
			}
		});
	   
    }

 public void sendHttpGetOtherTopPacket() {
    	// Requests the statistics. OtherTopJsonObserver hands the reply to parseTopJSONData, which
    	// opens OtherMoreActiveActivity.
    	String url = "p.php";
    	UserBean userBean = AppContextUtil.getUserInfo();
    	String userSessionId = userBean.getData().session_id;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "Hb");
		params.put("a", "getHBStatics");
		params.put("session_id", userSessionId);
		
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);
		
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, otherTopJsonObserver);
		packet.sendHttpRequestForJson(paramsString);
	}
    public void sendHttpGetRewardWallPacket() {
    	// Decides whether to fetch the activity list from the server, using a per-phone "next
    	// fetch time" stored in milliseconds. Its default of "0" means the first call always
    	// fetches.
    	Log.e("begin sendHttpGetRewardWallPacket ...... ", "begin sendHttpGetRewardWallPacket ...... ");  
        String url = "p.php";
        UserBean userBean = AppContextUtil.getUserInfo();
        if (userBean == null) {
			Log.e("userBean == null...... ", "userBean == null ...... ");
			return ;
        }
        Log.e("end userbean sendHttpGetRewardWallPacket ...... ", "end userbean  sendHttpGetRewardWallPacket ...... ");
		
		preferencesTwo = AppContextUtil.getSharedContext().getSharedPreferences("nextGetActTime", Context.MODE_PRIVATE);
		String nextGetActTime = preferencesTwo.getString("nextTime" + userBean.getData().phone, "0");//服务器下一次抓取时间，初始为0
		
		long now = System.currentTimeMillis();
		long next = Long.parseLong(nextGetActTime);//当前时间 < 下一次抓取时间
		Log.e("now and next is ", "now = " +String.valueOf(now) +  " and next is " + String.valueOf(next));
		// Before the next fetch time, a cached list in AppContextUtil means no request is made;
		// only an empty cache triggers one.
		if (now < next) { // 时间没超过
			Log.e("debugssss", "from cache db888888888888888888** **********");
			int size = AppContextUtil.getRewardActBeans().size();
			if (size > 0) {
				startMainAct();
			} else {
	        	String userSessionId = AppContextUtil.getUserInfo().getData().session_id;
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
			// When now equals next and the list is not empty, no new time is stored, but the
			// request below is still sent.
			if (now > next || rewardActListBean.getRewardActBeanList().size() == 0) {//当前时间 > 服务器默认下次抓取时间:重新抓取数据请求
				Log.e("debugssss", "from network 888888888888888888************");
				Calendar calendar = Calendar.getInstance();
				// AM plus hour 4 gives 04:00 today, and adding a day gives 04:00 tomorrow in local
				// time. Milliseconds are not reset, so a call at 15:30:12.345 stores tomorrow
				// 04:00:00.345.
				calendar.set(Calendar.AM_PM, Calendar.AM);//服务器默认下次抓取时间为明天凌晨4点
				calendar.set(Calendar.HOUR, 4);
				calendar.set(Calendar.MINUTE, 0);
				calendar.set(Calendar.SECOND, 0);
				calendar.add(Calendar.DAY_OF_YEAR, +1);
				java.util.Date date = calendar.getTime();
				long nextActTime = date.getTime();//date对应的时间戳
				String nextString = String.valueOf(nextActTime);
				editorTwo = preferencesTwo.edit();
				editorTwo.putString("nextTime" + userBean.getData().phone, nextString);
				editorTwo.commit();
			}
			String userSessionId = AppContextUtil.getUserInfo().getData().session_id;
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



	private SharedPreferences.Editor editorTwo;
	private SharedPreferences preferencesTwo;
	private void startMainAct() {
	}
    
 	//下面是判断是否可以跳游戏
	private void startGameRewardActivity() {
		// Activities with no screen list do nothing on tap.
		if (actBean.getScreen() != null) {  //对点击做限制
			UserBean userInfoBean = AppContextUtil.getUserInfo();
			int chance = Integer.parseInt(userInfoBean.getData().chance);
			// With no chances left, or if the tapped id is already in ListActClick, the detail
			// page opens; otherwise the web popup opens. The chance value must be numeric.
			if (chance<=0||ListActClick.contains(actId)) {//没有机会或已点击过时进入详情页
				int index = 0;
				// An id not found in the list falls back to index 0, so the first activity's
				// details would open.
				for (int i = 0; i < rewardActBeanList.size(); i++) {
					RewardActBean actBean = rewardActBeanList.get(i);
					String strActId = actBean.get_id();
					if (strActId.equalsIgnoreCase(actId)) {//找到id相等的位置
						index = i;
						break;
					}
				}
				RewardActBean actB = rewardActBeanList.get(index);
				Intent intent1 = new Intent(getActivity(), DetailPagesActivity.class);
				Bundle bundle1 = new Bundle();
				bundle1.putSerializable("condition-bundle", actB);
				intent1.putExtra("condition-bundle", bundle1);
				startActivity(intent1);
				return;
			}
			showWebPanel();//其他情况则弹出活动网页
		}
	}
	
    private void sendHttpAppAnswer(String flag,String type) {//提交答题结果
    	String amount=actBean.getAmount();
    	String rid=actBean.get_id();
    	String fid=actBean.getFid();
    	String is_dcs = "0";
    	ListActClick.add(fid);
		UserBean userInfoBean = AppContextUtil.getUserInfo();
    	String url = "p.php";
    	String userSessionId = userInfoBean.getData().session_id;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "U");
		params.put("a", "AppAnswer");
		params.put("act", type);
		params.put("is_dcs", is_dcs);
		params.put("rid", rid);
		params.put("fid", fid);
		params.put("amount", amount);
		params.put("is_correct", flag);

		params.put("session_id", userSessionId);

		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, actCheckJsonObserver);
		packet.sendHttpRequestForJson(paramsString);
    }

    
	private void gotoActiveOrWithDraw() {
		Intent intent = new Intent(getActivity(), WithdrawActivity.class);
		startActivity(intent);
	}

     /**
      * List the adapter reads. initPagerView replaces it with AppContextUtil's list, and
      * setRewardActBeanList with the parse buffer.
      */
     private List<RewardActBean> rewardActBeanList = new ArrayList<RewardActBean>();

	private boolean initRewardActBeanList(RewardActListBean actlistBean) {
		boolean ret = false;
		try {
			if (actlistBean == null) {
				return ret;
			}
			rewardActBeanList.clear();
			List<RewardActBean> serverBeanList = actlistBean.getRewardActBeanList();
			int size = serverBeanList.size();//获得刚刚请求到服务器的活动数量
			if (size > DEFAULT_ACTS_SIZE) {
				return ret;
			}
			for (int i = 0; i < size; i++) {//将刚刚得到的活动放进集合
				RewardActBean beanFromServer = serverBeanList.get(i);
				rewardActBeanList.add(beanFromServer);
			}
			if (size < DEFAULT_ACTS_SIZE) {//从数据库补充
				int lastSize = DEFAULT_ACTS_SIZE - size;
				List<RewardActBean> cachedActBeans = getActBeanFromDB(lastSize);//添加数据库缓存补充
				int loadSize = cachedActBeans.size();
				if(loadSize != 0) {
					ArrayList<RewardActBean> tmpActBeans = new ArrayList<RewardActBean>();
					for (int j = 0; j < rewardActBeanList.size(); j++) {
						tmpActBeans.add(rewardActBeanList.get(j));//rewardActBeanList缓存到新建集合
					}
					for (int i = 0; i < cachedActBeans.size(); i++) {
						boolean isCanAdd = true;
						RewardActBean cachedActBean = cachedActBeans.get(i);
						// don't add the same act.
						for (RewardActBean rewardActBean : tmpActBeans) {
							if (rewardActBean.get_id().equals(cachedActBean.get_id())) {
								isCanAdd = false;
							}
						}
						if (isCanAdd) {
							rewardActBeanList.add(cachedActBean);
						}
					}//循环完成，rewardActBeanList已经是正确的集合,可能size不一定等于7
				}//全部加载完成
			}//全部循环完成，也可能没有补充，即size=0
			ret = true;
		} catch (Exception e) {
			ret = false;
			Log.e(TAG, e.getMessage());
		}

		return ret;
	}



    public static final int DEFAULT_ACTS_SIZE = 7;
	private void initSysNotify() {//测试系统通知
		AppCommonUtils.get().delayExecute(new Runnable() {
			@Override
			public void run() {
			}
		}, 1500);
		
	}
	
	private void initViews() {
		try {
			// Errors from building the adapter are only logged, so onCreateView still returns its
			// view.
			initPagerView();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
	
	
	
	private void reInitAllViews(int position) {
	}
	
	private void sendGetDcsHttpPacket() {
    	String url = "p.php";
    	String userSessionId = userBean.getData().session_id;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "U");
		params.put("a", "GetDcs");
		params.put("session_id", userSessionId);

		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, getDcsJsonObserver);
		packet.sendHttpRequestForJson(paramsString);
	}


    private void sendGetLevelCoefficientHttpPacket() {
        LevelUpHttpHelper.get().sendLevelCoefficientHttpPacket();
    }


    private void sendMsgCountsHttpPacket() {
    	String url = "p.php";
    	String userSessionId = userBean.getData().session_id;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "Notice");
		params.put("a", "MsgCount");
		params.put("session_id", userSessionId);

		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);
		
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, getMsgCountJsonObserver);
		packet.sendHttpRequestForJson(paramsString);
	}
    
	private void sendGetNMapsHttpPacket() {
    	// Session-bound request for the user's subscription tags; GetNMapsJsonObserver passes the
    	// reply to parseGetNMapsJsonData.
    	String url = "p.php";
    	String userSessionId = userBean.getData().session_id;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "U");
		params.put("a", "GetNMas");
		params.put("session_id", userSessionId);

		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, getNMapsJsonObserver);
		packet.sendHttpRequestForJson(paramsString);
	}
    


	private void sendLoginHttpPacket() {
		
	}

   private void startPublicWallActivity() {
        Intent intent = new Intent(getActivity(), RefreshActivity.class);
        // The public wall's start condition, if registered, is reset to page "1" before
        // RefreshActivity is launched with the wall's class name under "refresh_request".
        PublicWallActivityStartCondition condition = (PublicWallActivityStartCondition)AppCommonActivityUtils.get().
        		getActivityStartConditionByName(PublicWallActivity.class.getName());
        
   		if(condition != null){
   			condition.setCurrentPage("1");
   		}
        
        Bundle bundle = new Bundle();
        bundle.putString("refresh_request", PublicWallActivity.class.getName());
        intent.putExtras(bundle);
        startActivity(intent);
  }

	/**
	 * Row tapped last. The bridge's setRewardActStatus grays it out when chances remain.
	 */
	private ViewHolder curClickHolder;

    /**
     * Holds one row's views. position is rewritten on every bind and read by the icon download
     * callback.
     */
    class ViewHolder {
        RelativeLayout llFragmentInfo;
        LinearLayout llNum;
        RelativeLayout rlHomeText;
        MyImageView ivIncludeMainIcon;
        TextView tvIncludeMinaName;
        TextView tvIncludeMainType;
        ImageView ivyuan;
        TextView tvMainDate;
        TextView tvRewardActTitle;
        TextView tvRewardNum;
        TextView tvSum;
        TextView tvRewardActBriefInfo;
        MyImageView ivMainContent;
        View viewStartGameActivity;
        Button btnCheckMore;
        TextView mainTextA;   //设置滚动文字
        int position;
    }
    
    
    private class ActCheckJsonObserver extends AppJsonResultObserverAdapter {
		/**
		 * On any non-null reply, opens the detail page for the current actBean. The parse step
		 * accepts any non-null text without reading it.
		 */
		@Override
		public void doGetJsonResult(String jsonData) {
			Log.i("Get a parsed Json object", jsonData);
			Intent intent = new Intent(getActivity(), DetailPagesActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("condition-bundle", actBean);
			intent.putExtra("condition-bundle", bundle);
			if (System.currentTimeMillis() - 0L > 2000L) {
				startActivity(intent);
			}
		}

		@Override
		public boolean doParsingJsonData(String jsonData) {
			boolean ok = false;
			if (jsonData == null) {
				Log.i(LoginActivity.TAG, "Get a null json data object");
				return ok;
			}
			Log.i("beginto parse a Json-String", jsonData);
			ok = true;
			return ok;
		}
    }
    
    class GetDcsJsonObserver extends AppJsonResultObserverAdapter {
    	/**
    	 * Parsing and storing happen in parseGetDcsJsonData; the result step only reloads the user
    	 * from AppContextUtil.
    	 */
    	@Override
		public void doGetJsonResult(String jsonString) {
			
			userBean = AppContextUtil.getUserInfo();

		}
		
		@Override
		public boolean doParsingJsonData(String jsonData) {
			return parseGetDcsJsonData(jsonData);
		}
    }
    
    class GetMsgCountJsonObserver extends AppJsonResultObserverAdapter {
    	/**
    	 * All work happens in the parse step; the result step does nothing.
    	 */
    	@Override
		public void doGetJsonResult(String jsonString) {
		}
		
		@Override
		public boolean doParsingJsonData(String jsonData) {
			return parseGetMsgCountJsonData(jsonData);
		}
    }
    
    class GetNMapsJsonObserver extends AppJsonResultObserverAdapter {
    	/**
    	 * Parsing and saving happen in parseGetNMapsJsonData; afterwards userBean is reloaded from
    	 * AppContextUtil.
    	 */
    	@Override
		public void doGetJsonResult(String jsonString) {
			
			userBean = AppContextUtil.getUserInfo();

		}
		
		@Override
		public boolean doParsingJsonData(String jsonData) {
			return parseGetNMapsJsonData(jsonData);
		}
    }

    class AddedPopupContentCallback implements PopupPanel.OnAddedPopupContentCallback {
        @Override
        public void onAddedContent(View view) {
        	Button mainConfirmBtn = (Button) view.findViewById(R.id.main_confirm_btnok);
        	Button mainCancelBtn = (Button) view.findViewById(R.id.main_cancel_btncancel);
        	
        	mainConfirmBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// ACTION_MAIN with CATEGORY_HOME and NEW_TASK brings the launcher forward. The
					// host activity is then finished, and every activity tracked by
					// AppCommonActivityUtils is removed.
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.addCategory(Intent.CATEGORY_HOME);
					
					startActivity(intent);
                    getActivity().finish();
                    AppCommonActivityUtils.get().removeAllActivity();
				}
			});
        	
        	mainCancelBtn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (panel != null) {
                        panel.dismiss();
                    }
				}
			});
        }
    }
    
    class SysAddedPopupContentCallback implements PopupSysPanel.OnAddedPopupContentCallback {
        @Override
        public void onAddedContent(View view) {
        	RelativeLayout rlSysDialog = (RelativeLayout) view.findViewById(R.id.rl_dialog_main_sys);
        	
        	// Fills the system dialog with fixed text and makes its background partly transparent.
        	rlSysDialog.setAlpha((float)0.8);
        	TextView tvMainSysA = (TextView)view.findViewById(R.id.tv_main_sys_a);
        	TextView tvMainSysB = (TextView)view.findViewById(R.id.tv_main_sys_b);

        	tvMainSysA.setText("每日三次赚钱机会已重置");
        	tvMainSysB.setText("祝你捞到好任务~");

        }
    }
    
    private class MyRefreshDoneListener implements AppConditionRefreshDoneListener{
		@Override
		public void onRefreshDone(Bundle conditionBundle) {
				
		}
		
		/**
		 * 描述：当刷新请求完成之后，由于某原因失败之后调用。
		 */
		@Override
		public void onRefreshFailed() {
			// A failed condition refresh sends the user back to the login screen.
			backToLoginActivity();
		}
	}
    
    class MainHomeOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
    		final int pageCount = fragmentList.size();
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    }
    
	private class MainActivityJsonObserver extends AppJsonResultObserverAdapter {
		/**
		 * Used for the activity-list request. All work happens in parseMsgJSONDataMain; a
		 * JSONException there is swallowed and reported as false.
		 */
		@Override
		public void doGetJsonResult(final String jsonData) {
			Log.i("Get a parsed Json object", jsonData);
			
		}

		@Override
		public boolean doParsingJsonData(String jsonData) {
			boolean ok = false;
			if (jsonData == null) {
				return ok;
			}
			Log.i("beginto parse a Json-String", jsonData);
			try {
				ok = parseMsgJSONDataMain(jsonData);
			} catch (JSONException e) {
				
			}
				return ok;
		}
	}
	 
	private class OtherTopJsonObserver extends AppJsonResultObserverAdapter {
    	/**
    	 * Used for the statistics request; parseTopJSONData does all the work, including starting
    	 * the next activity.
    	 */
    	@Override
		public void doGetJsonResult(String jsonString) {
			
			
		}
		
		@Override
		public boolean doParsingJsonData(String jsonData) {
			  boolean ok = false;
				if (jsonData == null) {
					return ok;
				}
				Log.e("beginto parse a Json-String", jsonData);
				try {
					ok = parseTopJSONData(jsonData);
				} catch (JSONException e) {
				}
				return ok;
	    }
	 }

    class WebViewAddedPopupContentCallback implements PopupPanel.OnAddedPopupContentCallback {
        @Override
        public void onAddedContent(View view) {
        	// Builds the popup's WebView with JavaScript, file access and script-opened windows
        	// enabled, exposes the bridge as "demo", and loads the page for actId.
        	mWebView = (WebView)view.findViewById(R.id.webview);
        	mWebView.getSettings().setJavaScriptEnabled(true);
        	mWebView.getSettings().setAllowFileAccess(true);
    		//允许JS自动打开新窗口
    		mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        	mWebView.requestFocus();
        	// The bridge methods run on a thread other than the UI thread, so every method that
        	// touches views or dismisses the panel posts that work to mHandler.
        	final class DemoJavaScriptInterface {
        		@JavascriptInterface
        		public String showoo(String msg) {
        			return msg + "pppppppppp";
        			

        		}
        		
        		@JavascriptInterface
        		public String getUserInfo(String parms) {
        			String result = "";
        			if (parms.equalsIgnoreCase("session_id")) {
        				UserBean user = AppContextUtil.getUserInfo();
        				result = user.getData().session_id;
        			}
        			if (parms.equalsIgnoreCase("head")) {
        				UserBean user = AppContextUtil.getUserInfo();
        				result = user.getData().head;
        			}
        			if (parms.equalsIgnoreCase("phone")) {
        				UserBean user = AppContextUtil.getUserInfo();
        				result = user.getData().phone;
        			}
        			if (parms.equalsIgnoreCase("name")) {
        				UserBean user = AppContextUtil.getUserInfo();
        				result = user.getData().name;
        			}
        			return result;
        		}
        		
        		@JavascriptInterface
        		public void showMsg(String msg) {
        			final String Msg = msg;
        			try {
        			mHandler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getActivity(), Msg, Toast.LENGTH_SHORT).show();
						}
        				});
        			} catch(Exception e) {
        				
        			}
        		}
        		
        		@JavascriptInterface
        		public void setRewardActStatus(String actID, String status) {
        			try {
        				ListActClick.add(actID);
        				int index = 0;
    					for (int i = 0; i < rewardActBeanList.size(); i++) {
    						RewardActBean actBean = rewardActBeanList.get(i);
    						String strActId = actBean.get_id();
    						if (strActId.equalsIgnoreCase(actID)) {//找到id相等的位置
    							index = i;
    							break;
    						}
    					}
    					rewardActBeanList.get(index).setIsGetRewards(status);
						AppContextUtil.setRewardActBeans(rewardActBeanList);
    	        		UserBean bean = AppContextUtil.getUserInfo();
    	        		int chance = Integer.parseInt(bean.getData().chance);
    	        		chance--;
    	        		final int leftchane = chance;
    	        		bean.getData().chance = String.valueOf(chance);
    	        		AppContextUtil.setUserInfo(bean);
    	        		mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (leftchane == 0) {
									for (ViewHolder vholder : lsitHoller) {
										vholder.ivyuan.setBackgroundResource(R.drawable.main_gray_yuan_logo);
										vholder.tvSum.setBackgroundResource(R.drawable.main_gray_sum);
										vholder.tvRewardNum.setTextColor(0xCBCBCBCB);
								        vholder.tvSum.setTextColor(Color.GRAY);
									}
					                return;
								}
								if (curClickHolder != null) {
									curClickHolder.ivyuan.setBackgroundResource(R.drawable.main_gray_yuan_logo);
									curClickHolder.tvSum.setBackgroundResource(R.drawable.main_gray_sum);
									curClickHolder.tvRewardNum.setTextColor(0xCBCBCBCB);
							        curClickHolder.tvSum.setTextColor(Color.GRAY);
								}
							}
        	    		});
        			} catch(Exception e) {
        				
        			}
        		}
        		
        		@JavascriptInterface
        		public String setUserMoney(String money) {
        			// Adds a whole-number amount to the stored cash and returns the new balance:
        			// cash "120" plus "30" returns "150". If either value is not an integer,
        			// nothing changes and the argument is returned.
        			String result = money;
        			try {
        				UserBean bean = AppContextUtil.getUserInfo();
        				int newbalance = Integer.parseInt(bean.getData().cash) + Integer.parseInt(money);
        				bean.getData().cash = String.valueOf(newbalance);
        				AppContextUtil.setUserInfo(bean);
        				result = String.valueOf(newbalance);
        			} catch (Exception e) {
        				
        			}
        			return result;
        		}
        		
        		@JavascriptInterface
        		public void OpenUrl(String url) {
        			try {
        				Intent intent = new Intent();
        		        intent.setAction("android.intent.action.VIEW");
        		        Uri content_url = Uri.parse(url);
        		        intent.setData(content_url);
        		        startActivity(intent);
        			} catch (Exception e) {
        				
        			}
        		}
        		
        		@JavascriptInterface
        		public void gotoGiftBagActivity(String gameId, String giftNum) {
        			// Opens the gift-bag page for the given game and count, then dismisses the
        			// popup on the UI thread.
        			try {
        				Intent intent = new Intent(getActivity(), GiftBagDetailsActivity.class);
        				intent.putExtra("gift_bag_condition_bundle", gameId);
        				intent.putExtra("gift_bag_num_condition_bundle", giftNum);
        				startActivity(intent);
        				mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (panel != null) {
				                    panel.dismiss();
				                }
							}
        				});
        			} catch (Exception e) {
        				
        			}
        		}
        		
        		@JavascriptInterface
        		public void gotoGameDetailActivity(String aid) {
        			// Opens the detail page for the activity with the given id. The lookup falls
        			// back to index 0 when the id is not found, and the popup is then dismissed.
        			try {
						int index = 0;
						for (int i = 0; i < rewardActBeanList.size(); i++) {
							RewardActBean actBean = rewardActBeanList.get(i);
							String strActId = actBean.get_id();
							if (strActId.equalsIgnoreCase(aid)) {//找到id相等的位置
								index = i;
								break;
							}
						}
						RewardActBean actB = rewardActBeanList.get(index);
						Intent intent1 = new Intent(getActivity(), DetailPagesActivity.class);
						Bundle bundle1 = new Bundle();
						bundle1.putSerializable("condition-bundle", actB);
						intent1.putExtra("condition-bundle", bundle1);
						startActivity(intent1);
        				mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (panel != null) {
				                    panel.dismiss();
				                }
							}
        				});
        			} catch (Exception e) {
        				
        			}
        		}
        		
        		@JavascriptInterface
        		public void closewin() {
        			// Lets the page close the popup; the dismiss is posted to the UI thread.
        			try {
        				mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (panel != null) {
				                    panel.dismiss();
				                }
							}
        				});
        			} catch (Exception e) {
        				
        			}
        		}
        		
        		@JavascriptInterface
        		public String apiready() {
        			return isWebViewFinished;
        		}

				@JavascriptInterface
				public void towin(String activityName, String parms) {
				}
        		
        		@JavascriptInterface
        		public void sendHttpByJava (final String strurl, String jsCallBackMethord) {
        			String url = strurl;
        			callbackFunc = jsCallBackMethord;
        			GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, feedBackJson);
        			packet.sendHttpRequestForJsonEx(url);
        		}
        		
        		@JavascriptInterface
        		public void post (final String strurl, final String strParms, String jsCallBackMethord) {
        			String url = strurl;
        			
        			String[] arr = strParms.split("\\,");   	
        			HashMap<String, String> params = new HashMap<String, String>();
        			for (String param : arr) {
        				String key = param.substring(0, param.indexOf("="));
        				String val = param.substring(param.indexOf("=") + 1);
        				key = key.trim();
        				val = val.trim();
        				params.put(key, val);
        			}
        			url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
        			String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);
        			GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, feedBackJson);
        			packet.sendHttpRequestForJsonEx1(url, paramsString);
        			
        			callbackFunc = jsCallBackMethord;
        		}
        	}
        	// Page scripts reach the methods above through the global name "demo".
        	mWebView.addJavascriptInterface(new DemoJavaScriptInterface(), "demo");
    		//设置view到内部WebViewClient,可以接收通知请求的事件
    		mWebView.setWebViewClient(new MyWebViewClient());
    		//设置WebChromeClient类用来处理JS对话框,图标网页状态变化。
    		mWebView.setWebChromeClient(new WebChromeClient());
    		//加载指定的URL
    		mWebView.loadUrl(ACT_PAGE_URL + actId);
    		//设置WebView的背景颜色
    		mWebView.setBackgroundColor(getResources().getColor(R.color.transparent));
        }
    }

    class FeedBackJson extends AppJsonResultObserverAdapter {
		/**
		 * Sends each HTTP reply back to the page as a single-quoted string argument to
		 * callbackFunc. It runs on the UI thread through mHandler, because loadUrl must be called
		 * there.
		 */
		@Override
		public void doGetJsonResult(final String jsonString) {
			// 转义后作为JS单引号字符串参数传入
			final String str = jsonString == null ? null : jsonString.replace("\\", "\\\\").replace("'", "\\'")
					.replace("\n", "\\n").replace("\r", "\\r");
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl("javascript:" + callbackFunc + "(" + "\'" + str + "\'" + ")");
				}
			});
		}
		
		@Override
		public boolean doParsingJsonData(String jsonData) {
			// Every reply is accepted so that it is always forwarded to the page.
			return true;
		}

    }
    
    private class MyWebViewClient extends WebViewClient {
    	
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url) {
    		Uri uri = Uri.parse(url);
    		if (isActPageUri(uri)) {
    			view.loadUrl(url);
    		} else {
    			try {
    				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
    				startActivity(intent);
    			} catch (Exception e) {
    				Log.e(TAG, e.toString());
    			}
    		}
    		return true;
    	}

    	private boolean isActPageUri(Uri uri) {
    		String scheme = uri.getScheme();
    		String host = uri.getHost();
    		String actHost = Uri.parse(ACT_PAGE_URL).getHost();
    		return scheme != null && host != null
    				&& "https".equalsIgnoreCase(scheme)
    				&& host.equalsIgnoreCase(actHost);
    	}
        
    	@Override
    	public void onPageFinished(WebView view, String url) {
    		// The posted call runs after this method returns, so isWebViewFinished is already "1"
    		// when the page's apiready function is invoked.
    		mHandler.post(new Runnable() {
				@Override
				public void run() {
					mWebView.loadUrl("javascript:apiready()");
				}
			});
    		isWebViewFinished="1";
            super.onPageFinished(view, url);  
    	}

    	@Override
    	public void onPageStarted(WebView view, String url, Bitmap favicon) {
    		super.onPageStarted(view, url, favicon);
    	}
    }
    class GameIconPreparedListener extends AppFileObserverAdapter {
    	
		@Override
		public void onWriteGwImageDataIntoFile() {
			
		}
	}
 }
