/*
 * Shows the gift packages of one game found by a search, with a comma-separated autocomplete box
 * for picking another game. onCreate sends two requests: an "Info" request for the search
 * condition and an "SGameName" request for every game name. The Info response is parsed into
 * giftBean (game header) and groupsChildsData (gift rows), then getGiftWallDataSuccess binds the
 * header, the download button and the expandable list. In the list, each gift's state label stores
 * its row in iposition and starts a claim, code-hunting or view flow; the popups read that row and
 * listTaoCode. A download's id is kept in preferences, and a broadcast receiver is registered from
 * enqueue until the download completes, fails or the activity is destroyed.
 */
package com.torbelia.app.activties;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MultiAutoCompleteTextView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.go.core.data.BinaryRawData;
import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONArrayDef;
import com.go.core.utils.json.me.JSONException;
import com.go.core.utils.json.me.JSONObjectDef;
import com.go.core.utils.json.me.impl.JSONObject;
import com.torbelia.app.R;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.bean.GiftWallBean;
import com.torbelia.app.bean.GiftWallDetailBean;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppCommonImageUtils;
import com.torbelia.app.commons.AppCommonUtils;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.database.AppDatabaseManager;
import com.torbelia.app.file.AppFileManager;
import com.torbelia.app.file.AppFileObserver;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpImageBinaryPacket;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;
import com.torbelia.app.view.PopupDefinedDialog;
import com.torbelia.app.view.panel.PopupGiftDetailPanel;

import java.lang.reflect.Field;
import java.sql.Date;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//礼包中心搜索多个显示框
public class GiftSearchMultiAutoDetailActivity extends CommonActivity {

	/**
	 * Local file path of the game icon, set only when the icon image is already cached.
	 */
	private String pathName;
	/**
	 * Session user read when the activity is built; the claim and code-hunting requests replace it
	 * with the database's default user before reading the session id.
	 */
	private UserBean userBean = AppContextUtil.getUserInfo();
	private ExpandableListView expandableListView;
	private GameDetailActivityJsonObserver giftDetailsJsonObserver = new GameDetailActivityJsonObserver();
	/**
	 * Gift rows of the current game; Info parsing appends to it, picking a suggestion clears it,
	 * and the sort keeps the same list object, so the adapter sees later changes.
	 */
	List<GiftWallDetailBean> groupsChildsData = new ArrayList<GiftWallDetailBean>();
	private TextView tvGiftBagNum;
	/**
	 * Game header data, replaced as a whole by handleGiftBean on each Info parse.
	 */
	private GiftWallBean giftBean = new GiftWallBean();
	private ImageView ivGDetailIcon;
	private TextView tvGDetailName;
	private TextView tvGiftType;
	private TextView tvGiftDownloadData;
	private TextView tvGDetailCompany;
	private Button btnDownloadGDetail;
	/**
	 * State label of a gift row, reassigned on every group-row bind, so it refers to the row bound
	 * last; the popup flows restyle it.
	 */
	private TextView stateKey;
	private LinearLayout rlGameMultiSearch;
	private DownloadManager downloadManager;
	private String state;
	private String gaId;
	private MainListExpandableListAdapter adapter;
	/**
	 * Index into groupsChildsData chosen by the last state-label click; parseJCodeSONData,
	 * showGetAndCheckPanel and the get-and-check popup all read the row at this index.
	 */
	private  int iposition;
	/**
	 * True from enqueue until done or failed; it blocks a second enqueue and receiver
	 * registration, and tells onDestroy whether the receiver is still registered.
	 */
	private Boolean downloadIng=false;
	/**
	 * Key in the default shared preferences under which the enqueued download id is stored.
	 */
	private static final String DL_ID = "downloadId";
	private PopupGiftDetailPanel giftDetailPanel;
	private GiftCodeJsonObserver giftCodeJsonObserver = new GiftCodeJsonObserver();
	private GetAndCheckSearchAddedPopupContentCallback getAndCheckAddedPopupContentCallback = new GetAndCheckSearchAddedPopupContentCallback();
	private WashNumrAddedPopupContentCallback washNumberAddedPopupContentCallback=new WashNumrAddedPopupContentCallback();
	/**
	 * Games parsed from the SGameName response; initSearchResult copies them into listGamesStr
	 * (the suggestion adapter's list) and ht_game (name to id).
	 */
	private List<GameObject> gameList=new ArrayList<GameObject>();
	private List<String> listGamesStr=new ArrayList<String>();
	private Map ht_game = new HashMap();
	private MultiAutoCompleteTextView multiutoGiftMultiSearch;
	private ArrayAdapter<String> multiAutoTextViewAdapter;
	private GiftSearchActivityJsonObserver giftbagSearchObserver = new GiftSearchActivityJsonObserver();
	private ImageView ivGiftTitleSearch;
	/**
	 * Cleared at the start of each game-name parse.
	 */
	private Map ht_Hotgame=new HashMap();
	/**
	 * Page number sent as "currentpage" with each code-hunting request.
	 */
	private int currPage=1;
	private GiftTaoCodeJsonObserver giftTaoCodeJsonObserver=new GiftTaoCodeJsonObserver();
	/**
	 * Codes from the last code-hunting response; the popup shows the first five and the batch
	 * button shuffles them.
	 */
	private List<String> listTaoCode=new ArrayList<String>();
	private SharedPreferences prefs;
	/**
	 * Shows msg in a small dialog of the given size that dismisses itself after a delay of 1000
	 * passed to delayExecute.
	 */
	public void messageDetailAnswer(int width,int height,final String msg){
		final PopupDefinedDialog panelMsgDone = new PopupDefinedDialog(this,width,height);
		panelMsgDone.addContent(R.layout.dialog_message_user, new PopupDefinedDialog.AddedPopupContentCallback(){
			@Override
			public void onAddedContent(View view) {
				TextView tvMessageUser = (TextView) view.findViewById(R.id.tv_message_user);
				tvMessageUser.setText(msg);
				tvMessageUser.setAlpha(0.8f);
				AppCommonUtils.get().delayExecute(new Runnable(){
					public void run() {
						panelMsgDone.dismiss();
					}
				}, 1000);				
			}			
		});
		panelMsgDone.show(null);
	}
	/**
	 * Accepts only response codes "1" or "2" (a missing code becomes "" and fails); each value of
	 * the "data" object becomes one GameObject. Returns true only when "data" exists and has at
	 * least one entry.
	 */
	public boolean parseMultiJSONData(String jsonData){
		boolean result = false;
		
		JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);		
		String code = "";
		if(JSONUtil.hasKey("code", jsonObj)){
			code = JSONUtil.getStringFromJson("code", jsonObj);
		}
		
		if(code.equalsIgnoreCase("1") || code.equalsIgnoreCase("2") ){
			if(JSONUtil.hasKey("data", jsonObj)){
				ht_Hotgame.clear();
				JSONObject dataJsonObj;
				try {					
					// A "data" value that is not an object fails the cast and returns false with
					// no games added.
					dataJsonObj = (JSONObject)JSONUtil.getObjectFromJsonThenRemove("data", jsonObj);
				} catch (Exception e) {
					return result;
				}
				// An empty "data" object returns false, so the result handler does not build the
				// suggestion list.
				final Enumeration<String> dataKeys = dataJsonObj.keys();
				if(!dataKeys.hasMoreElements()){
					return result;
				}
				while(dataKeys.hasMoreElements()){
					final String key = dataKeys.nextElement();
					final String currentData = JSONUtil.getStringFromJson(key, dataJsonObj);
					// Each entry's value is read as a string and parsed again into its own object.
					final JSONObject beanJsonObj = (JSONObject)JSONUtil.createJSONObject(currentData);
					handleGameBean(beanJsonObj);
				}
				result = true;
				
			}
		
		}
	   
		return result;		
	}
	
	/**
	 * Fills a GameObject by reflection: every declared field whose name is a key in the JSON gets
	 * that key's string value. Any exception drops the whole game silently, since the add comes
	 * after the loop.
	 */
	private void handleGameBean(final JSONObject beanJsonObj){
		try {
			GameObject actBean = new GameObject();
			final Class<?> beanClazz = GameObject.class;
			
			final Field [] fields = beanClazz.getDeclaredFields();
			for(Field field : fields){
				final String fieldName = field.getName();
				if(JSONUtil.hasKey(fieldName, beanJsonObj)){
					final String value = JSONUtil.getStringFromJsonThenRemove(fieldName, beanJsonObj);
					field.set(actBean, value);
				}
			}
			if(actBean != null){
				gameList.add(actBean);
			}
		} catch (Exception e) {
		}	
	}
	
	/**
	 * Binds the autocomplete box to listGamesStr and wires the pick and search-icon handlers; run
	 * only after the game names are loaded.
	 */
	private void refreshResultList() {
		multiutoGiftMultiSearch=(MultiAutoCompleteTextView) findViewById(R.id.multiuto_gift_search);
		multiutoGiftMultiSearch.setThreshold(1);//设置输入一个字母就开始检索
		multiutoGiftMultiSearch.setDropDownBackgroundResource(R.color.white);
		multiutoGiftMultiSearch.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());// 设置多项输入分隔符为逗号
		multiAutoTextViewAdapter = new ArrayAdapter<String>(this, R.layout.completetextview_item, listGamesStr);
		multiutoGiftMultiSearch.setAdapter(multiAutoTextViewAdapter);
		multiutoGiftMultiSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// After a pick, the comma tokenizer leaves text such as "Foo, "; cutting at the
				// first comma gives "Foo", the key into ht_game.
				String gameName = multiutoGiftMultiSearch.getText().toString();
				gameName=gameName.substring(0,gameName.indexOf(','));
				// A name missing from ht_game yields a null id, which is still sent as gid.
				String gameID = (String) ht_game.get(gameName);
				multiutoGiftMultiSearch.setText(gameName);
				// Cleared before the new request so the new game's gifts replace the old rows
				// instead of being appended.
				groupsChildsData.clear();
				sendHttpGetSearchMultiCode(gameID);
			}
		});
		ivGiftTitleSearch=(ImageView) findViewById(R.id.iv_gift_title_search);
		ivGiftTitleSearch.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The raw box text, commas included, is handed to the button-search activity, and
				// this activity finishes so it does not stay on the back stack.
				String content=multiutoGiftMultiSearch.getText().toString();
				Intent intent=new Intent(GiftSearchMultiAutoDetailActivity.this, GiftSearchButtonDetailActivity.class);
				intent.putExtra("giftSearch_condition_bundle", content);
				GiftSearchMultiAutoDetailActivity.this.startActivity(intent);
				GiftSearchMultiAutoDetailActivity.this.finish();
			}
		});
		
		        
	}
	/**
	 * For code "1" or "2" the old code list is cleared first, then every element of the "data"
	 * array is added as a string. Returns true even when "data" is missing (empty list); a
	 * non-string element throws and returns false with the codes read so far kept.
	 */
	public boolean parseTaoCodeSONData(String jsonData){
		boolean result = false;
		
		JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);		
		String code = "";
		if(JSONUtil.hasKey("code", jsonObj)){
			code = JSONUtil.getStringFromJson("code", jsonObj);
		}
		
		if(code.equalsIgnoreCase("1") || code.equalsIgnoreCase("2") ){
			listTaoCode.clear();
			if(JSONUtil.hasKey("data", jsonObj)){
				
				JSONArrayDef dataJsonArr;
				try {					
					dataJsonArr = JSONUtil.getArrayFromJson("data", jsonObj);
					for(int i=0;i<dataJsonArr.length();i++){
						final String currentData = (String) dataJsonArr.get(i);
						listTaoCode.add(currentData);
					}
				} catch (Exception e) {
					return result;
				}
			}	
			result=true;
		}
	   
		return result;		
	}
	/**
	 * Shown when a code-hunting response holds no codes.
	 */
	private void getTaoCodeFailed() {		
			messageDetailAnswer(260, 90, "淘号即将开放，请稍后再来~");				
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Preferences are set up here because the download flow reads and writes the id through
		// them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_search_multi_auto_detail);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		rlGameMultiSearch=(LinearLayout) findViewById(R.id.rl_game_multi_search);
		giftDetailPanel = new PopupGiftDetailPanel(this);
		
		// The search condition from the launching intent is sent directly as the Info request's
		// gid; the game-name request goes out alongside it and their responses are handled
		// independently.
		String gemeName=this.getIntent().getStringExtra("gift_search_condition_bundle");
		sendHttpGetSearchMultiCode(gemeName);
		sendHttpGetAllGameNames();
		initActionBar();
		
	}
	/**
	 * Requests every game name (action "SGameName") with the user's session; giftbagSearchObserver
	 * parses the reply and then builds the suggestions.
	 */
	private void sendHttpGetAllGameNames() {
			
			String url = "p.php";
			String userSessionId = userBean.getData().session_id;;
			HashMap<String, String> params = new HashMap();
		    params.put("c", "Gift");
		    params.put("a","SGameName");
			params.put("session_id", userSessionId);
			
			url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
			String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);
			
			GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, giftbagSearchObserver);
			packet.sendHttpRequestForJson(paramsString);
	}
	/***
	 * init Game list
	 */
	private void initSearchResult() {
		
		   // Appends without clearing: a name that occurs twice is suggested twice, while ht_game
		   // keeps the id of the later one.
		   for(int i=0;i<gameList.size();i++){		
			  GameObject gmObject=gameList.get(i);
			  listGamesStr.add(gmObject.appname);
			  ht_game.put(gmObject.appname, gmObject._id);
		    }
			
	}
	@Override
	protected void initActionBar() {
		// Replaces the action bar content with the search title layout, whose back icon only
		// finishes the activity.
		getSherlock().getActionBar().setDisplayShowCustomEnabled(true);
		// 16: show custom view
		getSherlock().getActionBar().setDisplayOptions(16);
		getSherlock().getActionBar().setCustomView(R.layout.include_search_gift_title);
		ImageView ivSearchBarBack=(ImageView) findViewById(R.id.iv_search_bar_back);
		ivSearchBarBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				GiftSearchMultiAutoDetailActivity.this.finish();
			}
		});
	}
	
	/**
	 * Requests the gift info (action "Info") of game gId; giftDetailsJsonObserver parses it and
	 * binds the screen.
	 */
	private void sendHttpGetSearchMultiCode(String gId) {
			
			String url = "p.php";
			String userSessionId = userBean.getData().session_id;;
			HashMap<String, String> params = new HashMap();
		    params.put("c", "Gift");
		    params.put("a","Info");
			params.put("session_id", userSessionId);
			params.put("gid", gId);
			
			url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
			String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);
			
			GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, giftDetailsJsonObserver);
			packet.sendHttpRequestForJson(paramsString);
	}
	/**
	 * Only code "1" is parsed; code "2" passes the first check but returns false. "gameinfo"
	 * becomes giftBean and each "giftlist" entry, itself a JSON string, becomes an appended gift
	 * row.
	 */
	public boolean parseJSONData(String jsonData){
		boolean result = false;
		
		JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);		
		String code = "";
		if(JSONUtil.hasKey("code", jsonObj)){
			code = JSONUtil.getStringFromJson("code", jsonObj);
		}
		
		if(code.equalsIgnoreCase("1") || code.equalsIgnoreCase("2") ){
			if(!code.equalsIgnoreCase("2"))
			{
			JSONUtil.hasKey("msg", jsonObj);
			if(JSONUtil.hasKey("data", jsonObj)){
				JSONObject dataJsonObj;
				try {					
					dataJsonObj = (JSONObject)JSONUtil.getObjectFromJsonThenRemove("data", jsonObj);
				} catch (Exception e) {
					return result;
				}
				final JSONObject dataJsonObjGift = (JSONObject)JSONUtil.getObjectFromJsonThenRemove("gameinfo", dataJsonObj);
				handleGiftBean(dataJsonObjGift);
				final JSONObject giftListJsonObj = (JSONObject)JSONUtil.getObjectFromJsonThenRemove("giftlist", dataJsonObj);

				final Enumeration<String> giftKeys = giftListJsonObj.keys();
				// An empty gift list returns false, though giftBean has already been replaced by
				// this point.
				if(!giftKeys.hasMoreElements()){
					return result;
				}
				while(giftKeys.hasMoreElements()){
					final String key = giftKeys.nextElement();
					final String currentData = JSONUtil.getStringFromJson(key, giftListJsonObj);					
					final JSONObject beanJsonObj = (JSONObject)JSONUtil.createJSONObject(currentData);
					handleGiftDetailBean(beanJsonObj);
				}
				result = true;
				
			}
		}
		}
		return result;		
	}
	
	/**
	 * Same reflection fill as handleGameBean, for the game header; on success the new bean
	 * replaces giftBean, and any exception keeps the old one.
	 */
	private void handleGiftBean(final JSONObject beanJsonObj){
		try {
			GiftWallBean groupBean = new GiftWallBean();
			final Class<?> beanClazz = GiftWallBean.class;
			
			final Field [] fields = beanClazz.getDeclaredFields();
			for(Field field : fields){
				final String fieldName = field.getName();
				// These two fields are never set from JSON, so they keep the bean's own defaults.
				if (fieldName.equalsIgnoreCase("showDate")|| fieldName.equalsIgnoreCase("giftnum")){
					continue ;
				}
				if(JSONUtil.hasKey(fieldName, beanJsonObj)){
					final String value = JSONUtil.getStringFromJsonThenRemove(fieldName, beanJsonObj);
					field.set(groupBean, value);
				}
			}
			if(groupBean != null){
				giftBean = groupBean;
			}
		} catch (Exception e) {
		}	
	}
	/**
	 * Reflection fill of one gift row, appended to groupsChildsData; an exception drops that row
	 * only.
	 */
	private void handleGiftDetailBean(final JSONObject beanJsonObj){
		try {
			GiftWallDetailBean groupBean = new GiftWallDetailBean();
			final Class<?> beanClazz = GiftWallDetailBean.class;
			
			final Field [] fields = beanClazz.getDeclaredFields();
			for(Field field : fields){
				
				final String fieldName = field.getName();
				if(JSONUtil.hasKey(fieldName, beanJsonObj)){
					final String value = JSONUtil.getStringFromJsonThenRemove(fieldName, beanJsonObj);
					field.set(groupBean, value);
				}
			}
			if(groupBean != null){
				groupsChildsData.add(groupBean);
			}
		} catch (Exception e) {
		}	
	}
	/**
	 * Runs after a successful Info parse and binds header, download button and list; the whole
	 * body sits in one try, so any exception silently stops the remaining binding.
	 */
	private void getGiftWallDataSuccess() {
		try {
		tvGiftBagNum = (TextView)this.findViewById(R.id.btv_gift_bag_num);
		int size = groupsChildsData.size();
		tvGiftBagNum.setText(String.valueOf(size));	
		ivGDetailIcon = (ImageView)this.findViewById(R.id.iv_gift_detail_icon);
		final String fileName = giftBean.applogo;
		// Uses the cached icon file when present; otherwise downloads it and sets the icon once
		// the image file is written.
		if(AppFileManager.get().checkImageFileExit(fileName)){
			pathName = AppCommonImageUtils.get().findImageDataPath(fileName);
			ivGDetailIcon.setImageDrawable((BitmapDrawable) Drawable.createFromPath(pathName));
		}else{
			final GetHttpImageBinaryPacket packet = new GetHttpImageBinaryPacket(fileName, fileName, new AppFileObserver(){
				
				@Override
				public void onReadBinaryDataFromFile(BinaryRawData data) {}

				@Override
				public void onReadGwVoiceDataFailed(String reason) {}

				@Override
				public void onWriteBinaryDataIntoFileFailed(String reason) {}

				@Override
				public void onWriteGwApkDataIntoFile() {}

				@Override
				public void onWriteGwImageDataIntoFile() {
					String pathName = AppCommonImageUtils.get().findImageDataPath(fileName);
					ivGDetailIcon.setImageDrawable((BitmapDrawable) Drawable.createFromPath(pathName));
				}

				@Override
				public void onWriteGwVoiceDataIntoFile() {}
				
			});				
			packet.sendHttpRequestForBinary(null);}			
		tvGDetailName=(TextView) this.findViewById(R.id.tv_gift_detail_name);
		tvGDetailName.setText(giftBean.appname);
		tvGiftType=(TextView) this.findViewById(R.id.tv_gift_type);
		tvGiftType.setText(giftBean.apptype);
		tvGiftDownloadData=(TextView)this.findViewById(R.id.tv_gift_download_data);
		tvGiftDownloadData.setText(giftBean.appsize);
		tvGDetailCompany=(TextView) this.findViewById(R.id.tv_gift_detail_company);
		tvGDetailCompany.setText("已有"+giftBean.num+"位玩家对此游戏感兴趣");
		btnDownloadGDetail=(Button) this.findViewById(R.id.btn_download_gift_detail);
		final String durl=giftBean.appurl;
		
		// The server may send the text "null" for a missing URL, so it counts as empty and hides
		// the button.
		if(durl!=null&&!durl.equalsIgnoreCase("") && !durl.equalsIgnoreCase("null")){
			btnDownloadGDetail.setVisibility(View.VISIBLE);
			btnDownloadGDetail.setText("下载");
		}else{
			btnDownloadGDetail.setVisibility(View.GONE);
		}
		/**
		 * 游戏下载
		 */
		btnDownloadGDetail.setOnClickListener(new View.OnClickListener() {
		
			// Enqueues the download only when none is running; any failure while building the
			// request is only logged.
			public void onClick(View v) {
				try {
				if(!downloadIng){	
					downloadManager=(DownloadManager) GiftSearchMultiAutoDetailActivity.this.getSystemService(DOWNLOAD_SERVICE);					
					Uri resource =Uri.parse(durl);
					DownloadManager.Request request = new DownloadManager.Request(resource);		
					MimeTypeMap mimeTypeMap=MimeTypeMap.getSingleton();
					   // The MIME type is guessed from the URL extension, e.g. ".../game.apk"
					   // gives extension "apk".
					   String mimeString = mimeTypeMap
					            .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(durl));	
					request.setMimeType(mimeString);
					request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);   
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					request.setVisibleInDownloadsUi(true);
					request.allowScanningByMediaScanner();
					request.setVisibleInDownloadsUi(true);
					// The file name is the text after the last slash: "a/b/game.apk" becomes
					// "game.apk", saved in the public Downloads folder.
					int index = durl.lastIndexOf("/");
					String fname = durl.substring(index+1);
					request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fname);
					final long id = downloadManager.enqueue(request);
					// The id is persisted so queryDownloadStatus can find this download when the
					// completion broadcast arrives.
					prefs.edit().putLong(DL_ID, id).commit();
					messageGiftSearchMulti(220, 40, "开始下载文件");
					btnDownloadGDetail.setText("下载中");
					btnDownloadGDetail.setBackgroundResource(R.drawable.area_view_gray_q);
					// Registered only after a successful enqueue, and unregistered in
					// fileDownloadDone, fileDownloadFailed or onDestroy.
					registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
					downloadIng=true;
				}
				}catch(Exception e){
					Log.e("download error", e.toString());
				}
			}
		});
		
		expandableListView = (ExpandableListView)this.findViewById(R.id.lv_game_seaarch_Detail);
		expandableListView.setCacheColorHint(0);
		expandableListView.setGroupIndicator(null);	
				
		// The list gets an adapter only when there are gift rows; they are sorted newest first
		// before binding.
		if (groupsChildsData.size() > 0){
			final GiftWallDetailBean bean = groupsChildsData.get(0);
			setRewardActBeanList(groupsChildsData);
			
			// The same list is passed as both arguments; the adapter keeps it as its group source.
			adapter = new MainListExpandableListAdapter(getApplicationContext(), groupsChildsData, groupsChildsData);
			expandableListView.setAdapter(adapter);
				
		}
		
		
		}catch(Exception e){}
	}
	
	/**
	 * Sorts ascending by ftime and then reverses, giving descending order. The comparison is on
	 * strings, so it matches numeric order only for equal lengths: "9" sorts after "10". A null
	 * ftime throws, which getGiftWallDataSuccess swallows.
	 */
	public void setRewardActBeanList(List<GiftWallDetailBean> groupsChilds){
		Collections.sort(groupsChilds, new Comparator<GiftWallDetailBean>() {
			@Override
			public int compare(GiftWallDetailBean arg0, GiftWallDetailBean arg1) {
				return arg0.ftime.compareTo(arg1.ftime);
			}
		});
		Collections.reverse(groupsChilds);
		
		groupsChildsData = groupsChilds;
	}
	/**
	 * Fires on every download-completion broadcast; the status is looked up by the id stored in
	 * preferences, not by the id in the intent.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		
		public void onReceive(Context context, Intent intent) {
			
			Log.v("intent", ""+intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));
			queryDownloadStatus() ;
			
		}
	};
	
	/**
	 * Reads the stored download's status; with no stored id the filter uses 0.
	 */
	private void queryDownloadStatus() {
	  
	     DownloadManager.Query query = new DownloadManager.Query();
	     query.setFilterById(prefs.getLong(DL_ID, 0));
	     Cursor c = downloadManager.query(query);
	     if(c.moveToFirst()) {
	      int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
	      // Paused and pending fall through to the running case; all three only log and leave the
	      // receiver registered.
	      switch(status) {
	      case DownloadManager.STATUS_PAUSED:
	        Log.v("down","STATUS_PAUSED");
	      case DownloadManager.STATUS_PENDING:
	        Log.v("down","STATUS_PENDING");
	      case DownloadManager.STATUS_RUNNING:            
	        Log.v("down","STATUS_RUNNING");            
	         break;
	      case DownloadManager.STATUS_SUCCESSFUL:
	        //完成
	        fileDownloadDone();
	        Log.v("down","下载完成");
	        break;
	      case DownloadManager.STATUS_FAILED:
	        //清除已下载的内容
	    	Log.v("down","STATUS_FAILED");
	        fileDownloadFailed();
	        // The failed download is removed, and clear() wipes every key in the default
	        // preferences, not only the download id.
	        downloadManager.remove(prefs.getLong(DL_ID, 0));
	        prefs.edit().clear().commit();
	        break;
	      }
	    }
	}
	/**
	 * Resets the flag before unregistering, so onDestroy does not unregister the receiver a second
	 * time, which throws IllegalArgumentException.
	 */
	private void fileDownloadFailed() {
		downloadIng=false;
		unregisterReceiver(receiver);
		messageGiftSearchMulti(230, 40, "文件下载失败");
		btnDownloadGDetail.setText("下载");
		btnDownloadGDetail.setBackgroundResource(R.drawable.area_key_item_green);
	}
	/**
	 * Reports the finished download to the server, then restores the button and unregisters the
	 * receiver.
	 */
	private void fileDownloadDone() {
		
		sendHttpDownload();
		downloadIng=false;
		unregisterReceiver(receiver);
		messageGiftSearchMulti(230, 40, "文件下载完成");
		btnDownloadGDetail.setText("下载");
		btnDownloadGDetail.setBackgroundResource(R.drawable.area_key_item_green);

		
	}
	@Override
	protected void onDestroy() {
		// Unregisters only while a download is in progress, because done and failed have already
		// unregistered and a second call throws.
		if(downloadIng){
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	/**
	 * Reports the download (action "DownloadNum") for the game id, using the database's default
	 * user; no observer is passed, so the reply is not handled here.
	 */
	private void sendHttpDownload() {
		String rid = giftBean.get_id();
		UserBean userInfoBean = AppDatabaseManager.get().getUserTable().getDefaultUserInfo();
	    
	    /********网络******/
		String url = "p.php";
		String userSessionId = userInfoBean.getData().session_id;;
		HashMap<String, String> params = new HashMap();
	    params.put("c", "U");
	    params.put("a","DownloadNum");
		params.put("rid", rid);
		params.put("session_id", userSessionId);
		
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);
		
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, null);
		packet.sendHttpRequestForJson(paramsString);
	
	}
	/**
	 * Same auto-dismissing message dialog as messageDetailAnswer, used by the download flow.
	 */
	public void messageGiftSearchMulti(int width,int height,final String msg){
		final PopupDefinedDialog panelMsgDone = new PopupDefinedDialog(this,width,height);
		 
		panelMsgDone.addContent(R.layout.dialog_message_user, new PopupDefinedDialog.AddedPopupContentCallback(){
			@Override
			public void onAddedContent(View view) {
				TextView tvMessageUser = (TextView) view.findViewById(R.id.tv_message_user);
				tvMessageUser.setText(msg);
				tvMessageUser.setAlpha(0.8f);
				AppCommonUtils.get().delayExecute(new Runnable(){
					public void run() {
						panelMsgDone.dismiss();
					}
				}, 1000);				
			}			
		});
		panelMsgDone.show(null);
	}
	/******************http请求淘号********************/
	private void sendHttpTaoGiftCode(String gId) {
		// Requests up to 100 spare codes for gift gId (action "TGift") at page currPage;
		// giftTaoCodeJsonObserver fills listTaoCode.
		String url = "p.php";
		userBean = AppDatabaseManager.get().getUserTable().getDefaultUserInfo();
		String userSessionId = userBean.getData().session_id;;
		HashMap<String, String> params = new HashMap();
	    params.put("c", "Gift");
	    params.put("a","TGift");
		params.put("session_id", userSessionId);
		params.put("giftid", gId);
		params.put("num", "100");
		params.put("currentpage", String.valueOf(currPage));
		
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);
		
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, giftTaoCodeJsonObserver);
		packet.sendHttpRequestForJson(paramsString);
	}
	
	/**
	 * Shows the code-hunting popup anchored to the root layout; its callback fills the code slots
	 * from listTaoCode.
	 */
	public void showWashNUmberPanel(){
		
		giftDetailPanel.addContent(R.layout.popup_gift_detail_wash_number, washNumberAddedPopupContentCallback);
		giftDetailPanel.show(rlGameMultiSearch);
	}
	/**
	 * Handles the row at iposition: a label already showing "查看" opens the code popup; otherwise
	 * an empty code turns stateKey into the "淘号" style with no popup; a non-empty code opens the
	 * popup. Reached from a "查看" click and after a claim succeeds.
	 */
	public void showGetAndCheckPanel(){
		
		int index=iposition;
		GiftWallDetailBean giftBean=groupsChildsData.get(index);
		if (stateKey.getText().toString().equalsIgnoreCase("查看")){
			giftDetailPanel.addContent(R.layout.popup_gift_detail_get_and_check, getAndCheckAddedPopupContentCallback);			
			giftDetailPanel.show(rlGameMultiSearch);
		}else if(giftBean.code.equalsIgnoreCase("")){
			stateKey.setBackgroundResource(R.drawable.area_view_gift_detail_wash_number);
			stateKey.setText("淘号");
			stateKey.setTextColor(getResources().getColor(R.color.gift_detail_wash_number_color));
		}else{
			giftDetailPanel.addContent(R.layout.popup_gift_detail_get_and_check, getAndCheckAddedPopupContentCallback);
			giftDetailPanel.show(rlGameMultiSearch);
		}
		
	}
	/**
	 * Claims gift gId (action "GetGift"); giftCodeJsonObserver stores the returned code on the row
	 * at iposition.
	 */
	private void sendHttpGetGiftCode(String gId) {
		
		String url = "p.php";
		userBean = AppDatabaseManager.get().getUserTable().getDefaultUserInfo();
		String userSessionId = userBean.getData().session_id;;
		HashMap<String, String> params = new HashMap();
	    params.put("c", "Gift");
	    params.put("a","GetGift");
		params.put("session_id", userSessionId);
		params.put("giftid", gId);
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, giftCodeJsonObserver);
		packet.sendHttpRequestForJson(paramsString);
		
	}
	private void getGiftCodeSuccess() {
		 showGetAndCheckPanel();		 
	}
	/**
	 * Only code "1" stores a result: the "data" string becomes the code of the row at iposition.
	 * Null or the text "null" is stored as "", which showGetAndCheckPanel treats as no code;
	 * either way the result is true.
	 */
	public boolean parseJCodeSONData(String jsonData){
		boolean result = false;
		
		JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);		
		String code = "";
		if(JSONUtil.hasKey("code", jsonObj)){
			code = JSONUtil.getStringFromJson("code", jsonObj);
		}
		
		if(code.equalsIgnoreCase("1") || code.equalsIgnoreCase("2") ){
			if(!code.equalsIgnoreCase("2"))
			{
			JSONUtil.hasKey("msg", jsonObj);
			if(JSONUtil.hasKey("data", jsonObj)){
				String strcode = JSONUtil.getStringFromJson("data", jsonObj);
				if(strcode==null||strcode.equalsIgnoreCase("null")){
					strcode="";
				}
				int index=iposition;
				GiftWallDetailBean giftBean=groupsChildsData.get(index);
				giftBean.code=strcode;
				result = true;
				
			}
		}
	   }
		return result;		
	}
	/**
	 * Parses code-hunting replies into listTaoCode; the result handler shows a notice when the
	 * list is empty and the code popup otherwise.
	 */
	private class GiftTaoCodeJsonObserver extends AppJsonResultObserverAdapter {


		@Override
		public void doGetJsonResult(String jsonData) {
			int taoSize= listTaoCode.size();
			if(taoSize==0){
				getTaoCodeFailed();
			}else{
				showWashNUmberPanel();
			}
		}


		@Override
		public boolean doParsingJsonData(String jsonData) {
			if (jsonData == null)
				return false ;
			
			Log.e("beginto parse a Json-String", jsonData);
			boolean result = false ;
			
			try {	
				result = parseTaoCodeSONData(jsonData);
			} catch (JSONException e) {
			}
			return result ;
		}
		
		
	}
	/**
	 * Fills the code-hunting popup: five fixed slots show the first five codes of listTaoCode,
	 * each with a copy button.
	 */
	class WashNumrAddedPopupContentCallback implements PopupGiftDetailPanel.OnAddedPopupContentCallback{
		private void upDateTaoKey(View view) {
			
			TextView tvWashTitle=(TextView) view.findViewById(R.id.tv_popup_wash_number_title);
			
			final TextView tvKeyA=(TextView) view.findViewById(R.id.tv_popup_gift_wash_key_a);
			Button btnCopyA=(Button) view.findViewById(R.id.btn_popup_wash_copy_kry_a);
			final TextView tvKeyB=(TextView) view.findViewById(R.id.tv_popup_gift_wash_key_b);
			Button btnCopyB=(Button) view.findViewById(R.id.btn_popup_wash_copy_kry_b);
			final TextView tvKeyC=(TextView) view.findViewById(R.id.tv_popup_gift_wash_key_c);
			Button btnCopyC=(Button) view.findViewById(R.id.btn_popup_wash_copy_kry_c);
			final TextView tvKeyD=(TextView) view.findViewById(R.id.tv_popup_gift_wash_key_d);
			Button btnCopyD=(Button) view.findViewById(R.id.btn_popup_wash_copy_kry_d);
			final TextView tvKeyE=(TextView) view.findViewById(R.id.tv_popup_gift_wash_key_e);
			Button btnCopyE=(Button) view.findViewById(R.id.btn_popup_wash_copy_kry_e);
			
			// Slots past the list length are hidden with their copy buttons; with three codes,
			// slots A to C show and D and E are gone.
			if(listTaoCode.size()>0){tvKeyA.setText(listTaoCode.get(0));
			}else{tvKeyA.setText("");
			tvKeyA.setVisibility(View.GONE);
			btnCopyA.setVisibility(View.GONE);
			}
			if(listTaoCode.size()>1){tvKeyB.setText(listTaoCode.get(1));
			}else{tvKeyB.setText("");
			tvKeyB.setVisibility(View.GONE);
			btnCopyB.setVisibility(View.GONE);
			}
			if(listTaoCode.size()>2){tvKeyC.setText(listTaoCode.get(2));
			}else{tvKeyC.setText("");
			tvKeyC.setVisibility(View.GONE);
			btnCopyC.setVisibility(View.GONE);
			}
			if(listTaoCode.size()>3){tvKeyD.setText(listTaoCode.get(3));
			}else{tvKeyD.setText("");
			tvKeyD.setVisibility(View.GONE);
			btnCopyD.setVisibility(View.GONE);
			}
			if(listTaoCode.size()>4){tvKeyE.setText(listTaoCode.get(4));
			}else{tvKeyE.setText("");
			tvKeyE.setVisibility(View.GONE);
			btnCopyE.setVisibility(View.GONE);
			}
			btnCopyA.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Copies this slot's shown code to the clipboard and confirms with a short
					// message.
					ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					cmb.setText(tvKeyA.getText().toString());
					messageDetailAnswer(260, 40, "激活码已复制成功");
				}
			});
			btnCopyB.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					cmb.setText(tvKeyB.getText().toString());
					messageDetailAnswer(260, 40, "激活码已复制成功");
				}
			});
			btnCopyC.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					cmb.setText(tvKeyC.getText().toString());
					messageDetailAnswer(260, 40, "激活码已复制成功");
				}
			});
			btnCopyD.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					cmb.setText(tvKeyD.getText().toString());
					messageDetailAnswer(260, 40, "激活码已复制成功");
				}
			});
			btnCopyE.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
					cmb.setText(tvKeyE.getText().toString());
					messageDetailAnswer(260, 40, "激活码已复制成功");
				}
			});
		}
		@Override
		public void onAddedContent(final View viewPanel) {
			// Slots are filled before the buttons are wired, so the batch button can refill the
			// same view.
			upDateTaoKey(viewPanel);
			ImageView ivWashQuit=(ImageView) viewPanel.findViewById(R.id.iv_wash_quit);
			ivWashQuit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					giftDetailPanel.dismiss();
				}
			});
			ImageView ivWashBatch=(ImageView) viewPanel.findViewById(R.id.iv_wash_batch);
			ivWashBatch.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Shuffling and refilling changes which codes appear; with more than five
					// codes, codes not shown before can come in.
					Collections.shuffle(listTaoCode);
					upDateTaoKey(viewPanel);
				}
			});
			
			
		}
		
	}
	/**
	 * Fills the view-code popup from the row at iposition. Only when that row has a code are the
	 * title and key set, the state label turned to "查看" and the list rebound.
	 */
	class GetAndCheckSearchAddedPopupContentCallback implements PopupGiftDetailPanel.OnAddedPopupContentCallback{
		
		@Override
		public void onAddedContent(View view) {
			TextView tvTitle=(TextView) view.findViewById(R.id.tv_popup_get_title);
			final TextView tvKey=(TextView) view.findViewById(R.id.tv_popup_gift_key);
			TextView tvCopy=(TextView) view.findViewById(R.id.tv_popup_copy_key);
			int index= iposition;
			final GiftWallDetailBean giftBean=groupsChildsData.get(index);
			String key=giftBean.code;
			
			ImageView ivCheckQuit=(ImageView) view.findViewById(R.id.iv_check_quit);
			ivCheckQuit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					giftDetailPanel.dismiss();
				}
			});
			
			if(!key.equalsIgnoreCase("")){
				tvTitle.setText(giftBean.title);
				tvKey.setText(key);
				stateKey.setBackgroundResource(R.drawable.area_view_gift_detail_check);
				stateKey.setText("查看");
				stateKey.setTextColor(getResources().getColor(R.color.gift_detail_check_color));
				// Rebinding runs the adapter's state logic again, so the row's label follows the
				// stored code.
				adapter.notifyDataSetChanged();
				
				tvCopy.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
						cmb.setText(tvKey.getText().toString());
						messageDetailAnswer(260, 40, "激活码已复制成功");
					}
				});
				
			}
			
		}
	}
	/**
	 * Target of the reflection fill in handleGameBean; field names must match the JSON keys "_id"
	 * and "appname".
	 */
	private class GameObject {
		
		public String _id = "";
		public String appname =""; 
		
	}
	/**
	 * Game-name reply: parsing fills gameList, and the result handler builds the suggestion data
	 * and binds the autocomplete box.
	 */
	private class GiftSearchActivityJsonObserver extends AppJsonResultObserverAdapter {
		

		@Override
		public void doGetJsonResult(String jsonData) {
			initSearchResult();
			refreshResultList();
		}


		@Override
		public boolean doParsingJsonData(String jsonData) {
			if (jsonData == null)
				return false ;
			
			Log.e("beginto parse a Json-String", jsonData);
			boolean result = false ;
			
			try {	
				result = parseMultiJSONData(jsonData);
			} catch (JSONException e) {
			}
			return result ;
		}
		
	}
	/**
	 * Info reply: parseJSONData fills giftBean and the rows, and the result handler binds the
	 * screen.
	 */
	private class GameDetailActivityJsonObserver extends AppJsonResultObserverAdapter {
		
		@Override
		public void doGetJsonResult(String jsonData) {
			getGiftWallDataSuccess();
		}

		@Override
		public boolean doParsingJsonData(String jsonData) {
			if (jsonData == null)
				return false ;
			
			Log.e("beginto parse a Json-String", jsonData);
			boolean result = false ;
			
			try {	
				result = parseJSONData(jsonData);
			} catch (JSONException e) {
			}
			return result ;
		}
		
	}
	/**
	 * Claim reply: parseJCodeSONData stores the code, and the result handler opens or restyles
	 * through showGetAndCheckPanel.
	 */
	private class GiftCodeJsonObserver extends AppJsonResultObserverAdapter {


		@Override
		public void doGetJsonResult(String jsonData) {
			getGiftCodeSuccess();
		}


		@Override
		public boolean doParsingJsonData(String jsonData) {
			if (jsonData == null)
				return false ;
			
			Log.e("beginto parse a Json-String", jsonData);
			boolean result = false ;
			
			try {	
				result = parseJCodeSONData(jsonData);
			} catch (JSONException e) {
			}
			return result ;
		}
		
		
	}
	
/**
 * Shows each gift as a group row with exactly one child row holding its details; group views also
 * wire the state-label clicks.
 */
public class MainListExpandableListAdapter extends BaseExpandableListAdapter {
		
		private List<GiftWallDetailBean> groupsChildsData;
		private List<GiftWallDetailBean> childData;
		private LayoutInflater mChildInflater;
		private LayoutInflater mGroupInflater;
		
				
		public MainListExpandableListAdapter(Context context, List<GiftWallDetailBean> groupData, List<GiftWallDetailBean> childData) {
			super();
			// The list passed as childData becomes the group source, and group and child views
			// both read it.
			this.groupsChildsData = childData;
			mChildInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mGroupInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			
		}

		public Object getChild(int groupPosition, int childPosition) {
			return (Object)childData.get(groupPosition);
		}
	
		/**
		 * One child per group, so the group position serves as the child id.
		 */
		public long getChildId(int groupPosition, int childPosition) {
			return groupPosition;
		}
	
		public int getChildrenCount(int groupPosition) {
			
			return 1;
		}
	
		public Object getGroup(int groupPosition) {
			
			return (Object)groupsChildsData.get(groupPosition);
		}
	
		public int getGroupCount() {
			return groupsChildsData.size();
		}
	
		public long getGroupId(int groupPosition) {
			return (long)groupPosition;
		}
	
		public boolean hasStableIds() {
			return false;
		}
		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
		@SuppressLint("ResourceAsColor") 
		public View getGroupView(int groupPosition, boolean flag, View convertView, ViewGroup parent) {
			ExpandableGroupHolder holder = null;
			if(convertView == null){
			    	convertView = mGroupInflater.inflate(R.layout.list_group_item_gift_detail, null);
			    	holder = new ExpandableGroupHolder();
			    	holder.ivGiftDetailIcon=(ImageView) convertView.findViewById(R.id.iv_group_gift_detail_icon);
			    	holder.tvGiftDetailName=(TextView) convertView.findViewById(R.id.tv_group_gift_detail_name);
			    	holder.btnState=(TextView) convertView.findViewById(R.id.btn_group_state);
			    	holder.progressGiftDetail=(ProgressBar) convertView.findViewById(R.id.progress_horizontal_gift_detail);
			    	holder.tvGiftDetailNumber=(TextView) convertView.findViewById(R.id.tv_group_gift_number);
			    	holder.tvGftDetailContent=(TextView) convertView.findViewById(R.id.tv_group_gift_detail_content);
			    	holder.ivGiftDetailLaunch=(ImageView) convertView.findViewById(R.id.iv_group_gift_detail_launch);
					convertView.setTag(holder);
				}else {
				holder = (ExpandableGroupHolder) convertView.getTag();
				}
				
			updateHolderViews(holder,flag, groupPosition);
			notifyDataSetChanged();
			
			return convertView;
			
		}
		
		/**
		 * Shows the gift's content, usage and validity range for the single child of a group.
		 */
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			ExpandableChildHolder holder = null;
			if(convertView == null){
				convertView = mChildInflater.inflate(R.layout.list_child_item_gift_detail, null);
				holder = new ExpandableChildHolder();
				holder.tvInfo=(TextView) convertView.findViewById(R.id.tv_child_gift_detail_info);
				holder.tvUse=(TextView) convertView.findViewById(R.id.tv_child_gift_detail_use);
				holder.tvValidity=(TextView) convertView.findViewById(R.id.tv_child_gift_detail_validity);
				convertView.setTag(holder);
			}else {
				holder = (ExpandableChildHolder) convertView.getTag();
			}
			
			GiftWallDetailBean unitData = (GiftWallDetailBean) groupsChildsData.get(groupPosition);
			holder.tvInfo.setText("礼包内容："+unitData.desc);
			holder.tvUse.setText(unitData.explain);
			String stime = unitData.stime;
			String dtime = unitData.dtime;
			SimpleDateFormat startdate = new SimpleDateFormat("yyyy-MM-dd");
			// stime and dtime are Unix seconds and are multiplied by 1000 for milliseconds, e.g.
			// 86400 becomes 86400000; a non-numeric value throws NumberFormatException.
			Long lcc_time = Long.valueOf(stime);  
			String startTime = startdate.format(new Date(lcc_time * 1000)); 
			SimpleDateFormat endDate = new SimpleDateFormat("yyyy-MM-dd");			
			Long lend_time = Long.valueOf(dtime);  
			String endtime = endDate.format(new Date(lend_time * 1000)); 
			holder.tvValidity.setText("有效期： "+startTime+ "-"+ endtime);
							
			return convertView;	
		}
			class ExpandableGroupHolder{
			//礼包
			ImageView ivGiftDetailIcon;
			TextView tvGiftDetailName;
			TextView btnState;
			ProgressBar progressGiftDetail;
			TextView tvGiftDetailNumber;	
			TextView tvGftDetailContent;
			ImageView ivGiftDetailLaunch;
		}		
		class ExpandableChildHolder{
			//礼包内容
			TextView tvInfo;
			TextView tvUse;
			TextView tvValidity;
			
		}	
		/**
		 * Binds one gift row: every row shows the same game icon from giftBean, followed by title,
		 * state label, remaining-stock bar, description and expiry.
		 */
		private void updateHolderViews(final ExpandableGroupHolder holder, boolean flag,int postion) {
			//礼包
			final String fileName = giftBean.applogo;
			if(AppFileManager.get().checkImageFileExit(fileName)){
				String pathName = AppCommonImageUtils.get().findImageDataPath(fileName);
				holder.ivGiftDetailIcon.setImageDrawable((BitmapDrawable) Drawable.createFromPath(pathName));
			}else{
				GetHttpImageBinaryPacket packet = new GetHttpImageBinaryPacket(fileName, fileName, new AppFileObserver(){
					
					@Override
					public void onReadBinaryDataFromFile(BinaryRawData data) {}

					@Override
					public void onReadGwVoiceDataFailed(String reason) {}

					@Override
					public void onWriteBinaryDataIntoFileFailed(String reason) {}

					@Override
					public void onWriteGwApkDataIntoFile() {}

					@Override
					public void onWriteGwImageDataIntoFile() {
						String pathName = AppCommonImageUtils.get().findImageDataPath(fileName);
						holder.ivGiftDetailIcon.setImageDrawable((BitmapDrawable) Drawable.createFromPath(pathName));
					}

					@Override
					public void onWriteGwVoiceDataIntoFile() {}
					
				});				
				packet.sendHttpRequestForBinary(null);}			
			String title = groupsChildsData.get(postion).title;
			holder.tvGiftDetailName.setText(groupsChildsData.get(postion).title);
			String num=groupsChildsData.get(postion).num;
			int iNum = Integer.parseInt(num);
			String cnum=groupsChildsData.get(postion).cnum;
			int iCnum = Integer.parseInt(cnum);
			// Remaining stock is num minus cnum, and snum is its share: num 200, cnum 50 gives 150
			// left and 0.75, so stateColor is 75 and the text reads "75%".
			int ssnum = Integer.parseInt(num)-Integer.parseInt(cnum);
			String sssnum = String.valueOf(ssnum);
			Float snum = Float.parseFloat(sssnum)/Float.parseFloat(num);
			int stateColor = (int) (snum*100);
			// Label priority: a stored code gives "查看", stock left gives "领取", and exactly zero
			// left gives "淘号"; a negative remainder leaves whatever label the reused view already
			// had.
			if(!groupsChildsData.get(postion).code.equalsIgnoreCase("")){
				holder.btnState.setBackgroundResource(R.drawable.area_view_gift_detail_check);
				holder.btnState.setText("查看");
				holder.btnState.setTextColor(getResources().getColor(R.color.gift_detail_check_color));
			}else if(iNum-iCnum>0){				
				holder.btnState.setBackgroundResource(R.drawable.area_view_gift_detail_get);				
				holder.btnState.setText("领取");
				holder.btnState.setTextColor(getResources().getColor(R.color.gift_detail_get_color));
			}else if(iNum-iCnum==0){
				holder.btnState.setBackgroundResource(R.drawable.area_view_gift_detail_wash_number);			
				holder.btnState.setText("淘号");
				holder.btnState.setTextColor(getResources().getColor(R.color.gift_detail_wash_number_color));
				
			}
			NumberFormat percentFormat = NumberFormat.getPercentInstance();
			String parent = percentFormat.format(snum);
			
			// The label and gift id are passed to the overload, which captures them for this row's
			// click listener.
			state=holder.btnState.getText().toString();
			gaId=groupsChildsData.get(postion)._id;
			updateHolderViews(holder, state,gaId,postion); 
			holder.progressGiftDetail.setMax(Integer.parseInt(num));
			holder.progressGiftDetail.setMax(Integer.parseInt(num));
			// Bar color by percent left: above 1 and below 10 red, 10 to 49 yellow, 50 to 100
			// green; 0 or 1 leaves the previous drawable. With num "0" the share is NaN, which
			// casts to 0.
			if(stateColor>1&&stateColor<10 ){
				holder.progressGiftDetail.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_red)); 
			}
			if(stateColor>=10&&stateColor<50){holder.progressGiftDetail.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_yellow));}
			if(stateColor>=50&&stateColor<=100){holder.progressGiftDetail.setProgressDrawable(getResources().getDrawable(R.drawable.progress_bar_green));}
			holder.progressGiftDetail.setProgress(ssnum);
			holder.tvGiftDetailNumber.setText("剩余"+parent+" 发放中");
			String desc=groupsChildsData.get(postion).desc;
			holder.tvGftDetailContent.setText(desc);
			// A collapsed group shows the description and the unfold icon; an expanded one hides
			// the text.
			if(!flag){
				holder.ivGiftDetailLaunch.setBackgroundResource(R.drawable.unfold);
				holder.tvGftDetailContent.setVisibility(View.VISIBLE);
			}else{
				holder.ivGiftDetailLaunch.setBackgroundResource(R.drawable.pack_up);
				holder.tvGftDetailContent.setVisibility(View.GONE);
			}	
			// Expiry compares dtime in seconds with the current time in seconds; an expired gift
			// hides its button and bar.
			Date curDate = new Date(System.currentTimeMillis()); 
			Long cur_time = curDate.getTime();
			cur_time=cur_time/1000;
			String dtime = groupsChildsData.get(postion).dtime;
			Long end_time = Long.valueOf(dtime);
			if(end_time<cur_time){
				holder.btnState.setVisibility(View.GONE);
				holder.progressGiftDetail.setVisibility(View.GONE);
				holder.tvGiftDetailNumber.setText("该礼包已失效");
			}else{
				holder.btnState.setVisibility(View.VISIBLE);
				holder.progressGiftDetail.setVisibility(View.VISIBLE);
			}
			
		}
		/**
		 * Points stateKey at this row's label and wires it so that a click records the row in
		 * iposition and starts the flow that matches the label text captured at bind time.
		 */
		private void updateHolderViews(ExpandableGroupHolder holder, final String state,final String gaId,final int postion) {
			stateKey=holder.btnState;
			stateKey.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(state.equals("查看")){
						iposition=postion;
						showGetAndCheckPanel();										
					}if(state.equals("领取")){
						iposition=postion;
						sendHttpGetGiftCode(gaId);
					}if(state.equals("淘号")){
						iposition=postion;
						sendHttpTaoGiftCode(gaId);
					}	
						
				}
			});
		}
		}
}
