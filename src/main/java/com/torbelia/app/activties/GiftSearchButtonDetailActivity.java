/*
 * Searches gift bags by game name and offers game-name completion. onCreate takes the search text
 * from the intent, sends a Gift/Search request with it, and separately asks for all game names
 * with Gift/SGameName. Search replies are copied field by field into searchBeanList and then shown
 * in the ListView. Name replies fill gameList, which becomes the suggestion list and the
 * name-to-id map behind the auto-complete box. In each observer, the result callback reads the
 * lists that the parse callback fills, and both requests send the default user's session id.
 */
package com.torbelia.app.activties;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import com.go.core.data.BinaryRawData;
import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONException;
import com.go.core.utils.json.me.JSONObjectDef;
import com.go.core.utils.json.me.impl.JSONObject;
import com.torbelia.app.R;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.bean.GiftSearchBean;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppCommonImageUtils;
import com.torbelia.app.database.AppDatabaseManager;
import com.torbelia.app.file.AppFileManager;
import com.torbelia.app.file.AppFileObserver;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpImageBinaryPacket;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftSearchButtonDetailActivity extends CommonActivity{
	private ListView lvGiftSearch;
	private GiftSearchListAdapter adapter;
	private MultiAutoCompleteTextView multiutoGiftMultiSearch;
	private ArrayAdapter<String> multiAutoTextViewAdapter; 
	private ImageView ivGiftTitleSearch;
	/**
	 * Read once when the activity is constructed; its session id goes into both requests.
	 */
	private UserBean userBean = AppDatabaseManager.get().getUserTable().getDefaultUserInfo();
	private final GiftSearchJsonObserver giftSearchJsonObserver = new GiftSearchJsonObserver();
	/**
	 * Holds the search text: first from the intent, later from the search box.
	 * sendHttpGetGiftSearchListPacket URL-encodes it in place.
	 */
	private String content;	
	/**
	 * The adapter keeps this same list instance, so clearing or refilling it and then calling
	 * notifyDataSetChanged changes what the ListView shows.
	 */
	private List<GiftSearchBean> searchBeanList = new ArrayList<GiftSearchBean>();
	/**
	 * Returns true for code "2", which clears the list and means no results. It also returns true
	 * for code "1" when data holds at least one entry. For example, {"code":"0"} and
	 * {"code":"1","data":{}} both return false.
	 */
	public boolean parseJSONData(final String jsonData) {
		boolean ret = false;
		final JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
		String code = "";
		if (JSONUtil.hasKey("code", jsonObj)) {
			code = JSONUtil.getStringFromJson("code", jsonObj);
		}
		// A missing code stays "" and matches neither value, so the method returns false.
		if((code.equalsIgnoreCase("1"))||(code.equalsIgnoreCase("2"))) {
			if(code.equalsIgnoreCase("2")){
				ret = true;
				searchBeanList.clear();
			}else{
				JSONUtil.hasKey("msg", jsonObj);
			
				if (JSONUtil.hasKey("data", jsonObj)) {
					searchBeanList.clear();
					JSONObject dataJsonObj = null;
					try {
						// Removes data from the reply. If the value can't be read as an object,
						// the cast fails and the method returns false.
						dataJsonObj = (JSONObject)JSONUtil.getObjectFromJsonThenRemove("data", jsonObj);
					} catch (Exception e) {
						getGiftDataFailed();
						return false;
					}
					// The keys only serve to reach each entry. Entries are added in the order this
					// enumeration yields them.
					Enumeration<String> dataKeys = dataJsonObj.keys();
					if (!dataKeys.hasMoreElements()) {
						getGiftDataFailed();
						return false;
					}
					while(dataKeys.hasMoreElements()) {
						String key = dataKeys.nextElement();
						// Each entry is read as a string and parsed again into its own object
						// before it becomes a bean.
						String currentData = JSONUtil.getStringFromJson(key, dataJsonObj);
						JSONObject beanJsonObj = (JSONObject) JSONUtil.createJSONObject(currentData);
						handleGiftBean(beanJsonObj);
						// Set once any entry is seen, even if handleGiftBean drops that entry.
						ret = true;
					}
				} else {
					getGiftDataFailed();
				}
			} 
		} 
		return ret;
	}
	
	
	private void getGiftDataFailed(){
		
	}
	/**
	 * Each declared field of GiftSearchBean whose name appears as a key gets that key's string
	 * value; any other field keeps its default. If any set throws, the bean is never added,
	 * because the add comes after the loop.
	 */
	private void handleGiftBean(final JSONObject beanJsonObj) {
		try {
			GiftSearchBean actBean = new GiftSearchBean();
			Class<GiftSearchBean> beanClazz = GiftSearchBean.class;
			Field[] fields = beanClazz.getDeclaredFields();
			for (int i = 0; i < fields.length; ++i) {
				Field field = fields[i];
				String fieldName = field.getName();
				if (JSONUtil.hasKey(fieldName, beanJsonObj)) {
					String value = JSONUtil.getStringFromJsonThenRemove(fieldName, beanJsonObj);
					field.set(actBean, value);
				}
			}
			if (actBean != null) {
				searchBeanList.add(actBean);
			}
		} catch(Exception e) { }
	}
	/**
	 * Rebuilds the list view on every successful search, each time with a fresh adapter over the
	 * same list.
	 */
	private void getGiftWallDataSuccess(){
		try {
			initListView();
		} catch (Exception e) { }
	}
	private void initListView(){
		try {
			lvGiftSearch = (ListView) findViewById(R.id.lv_gift_search_btn);
			adapter = new GiftSearchListAdapter(this, searchBeanList);
			lvGiftSearch.setAdapter(adapter);
			lvGiftSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position,
						long id) {
					// Rows map one-to-one onto searchBeanList, so the clicked position indexes the
					// list directly.
					GiftSearchBean bean = (GiftSearchBean)searchBeanList.get(position);
					String gameId = bean._id;
					Intent intent = new Intent(GiftSearchButtonDetailActivity.this, GiftBagDetailsActivity.class);
					intent.putExtra("gift_bag_condition_bundle", gameId);
					startActivity(intent);
				}
			});
		} catch (Exception e) {
    		Log.e(PublicWallActivity.TAG, e.getMessage());
		}
	}
	/**
	 * Sorts by ntime ascending, then reverses, leaving the largest ntime first. Any exception,
	 * such as a null ntime, is swallowed, and the reverse is skipped.
	 */
	public void setNewsBeanList() {

		try {
			Collections.sort(searchBeanList, new Comparator<GiftSearchBean>() {
				public int compare(GiftSearchBean arg0, GiftSearchBean arg1) {
					return arg0.ntime.compareTo(arg1.ntime);
				}
			});
			Collections.reverse(searchBeanList);
		} catch (Exception e) {
		}

	}
	 /**
	  * Only ever cleared, at the start of each name reply that carries data.
	  */
	 private Map ht_Hotgame  = new HashMap();
	 /**
	  * Parsed games land here. listGamesStr (suggestion texts) and ht_game (name to id) are
	  * derived from it.
	  */
	 private List<GameObject> gameList = new ArrayList<GameObject>();
	 private List<String> listGamesStr = new ArrayList<String>();
	 private Map ht_game = new HashMap();
	/**
	 * Same shape as parseJSONData, but code "2" gets no special case: true only when data has at
	 * least one entry. gameList is not cleared here.
	 */
	public boolean parseMultiJSONData(final String jsonData) {
			boolean ret = false;
			final JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			String code = "";
			if (JSONUtil.hasKey("code", jsonObj)) {
				code = JSONUtil.getStringFromJson("code", jsonObj);
			}
			if((code.equalsIgnoreCase("1"))||(code.equalsIgnoreCase("2"))) {
				if (JSONUtil.hasKey("data", jsonObj)) {
					ht_Hotgame.clear();
					JSONObject dataJsonObj = null;
					try {
						dataJsonObj = (JSONObject)JSONUtil.getObjectFromJsonThenRemove("data", jsonObj);
					} catch (Exception e) {
						return false;
					}
					Enumeration<String> dataKeys = dataJsonObj.keys();
					if (!dataKeys.hasMoreElements()) {
						return false;
					}
					while(dataKeys.hasMoreElements()) {
						String key = dataKeys.nextElement();
						String currentData = JSONUtil.getStringFromJson(key, dataJsonObj);
						JSONObject beanJsonObj = (JSONObject) JSONUtil.createJSONObject(currentData);
						handleGameBean(beanJsonObj);
						ret = true;
					}
				}
			}
			
			return ret;
		}	
	/**
	 * Uses the same reflective copy as handleGiftBean, but into GameObject; only fields whose
	 * names appear as keys are touched.
	 */
	private void handleGameBean(final JSONObject beanJsonObj) {
		try {
			GameObject actBean = new GameObject();
			Class<GameObject> beanClazz = GameObject.class;
			Field[] fields = beanClazz.getDeclaredFields();
			for (int i = 0; i < fields.length; ++i) {
				Field field = fields[i];
				String fieldName = field.getName();
				if (JSONUtil.hasKey(fieldName, beanJsonObj)) {
					String value = JSONUtil.getStringFromJsonThenRemove(fieldName, beanJsonObj);
					field.set(actBean, value);
				}
			}
			if (actBean != null) {
				gameList.add(actBean);
			}
		} catch(Exception e) { }
	}
	private class GameObject {
		/**
		 * Defaults to "", so a reply without this key gives an empty name or id, not null.
		 */
		public String _id = "";
		public String appname = "";

	}
	/**
	 * Appends to both collections without clearing. With duplicate names, the map keeps the last
	 * id: two "Foo" games with ids "3" then "7" give two "Foo" suggestions, and both map to "7".
	 */
	private void initSearchResult(){
		for (int i = 0 ; i < gameList.size() ; i++){
			GameObject gmObject = gameList.get(i);
			listGamesStr.add(gmObject.appname);
			ht_game.put(gmObject.appname, gmObject._id);
		}
	}
	private void refreshResultList(){
		multiutoGiftMultiSearch = (MultiAutoCompleteTextView) findViewById(R.id.multiuto_gift_search);
		// Suggestions start after one typed character.
		multiutoGiftMultiSearch.setThreshold(1);
		multiutoGiftMultiSearch.setDropDownBackgroundResource(R.color.white);
		// Each comma-separated token in the box is completed on its own.
		multiutoGiftMultiSearch.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
		multiAutoTextViewAdapter = new ArrayAdapter<String>(this,R.layout.completetextview_item, listGamesStr);
		multiutoGiftMultiSearch.setAdapter(multiAutoTextViewAdapter);
		multiutoGiftMultiSearch.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The picked suggestion itself is the game name and the key into ht_game, even
				// when the box already holds earlier tokens. For example, picking "Foo" gives "Foo".
				String gameName = (String) parent.getItemAtPosition(position);
				// Null if the name is not a key in ht_game, and then the next activity receives a
				// null id.
				String gameID = (String)ht_game.get(gameName);
				// Replaces the whole box text, including earlier tokens, with the chosen name.
				multiutoGiftMultiSearch.setText(gameName);
				
				Intent intent = new Intent(GiftSearchButtonDetailActivity.this, GiftSearchMultiAutoDetailActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("gift_search_condition_bundle", gameID);
				intent.putExtras(bundle);
				startActivity(intent);
				// Closing this screen means Back from the opened detail screen skips it.
				finish();
			}
		});
		ivGiftTitleSearch = (ImageView) findViewById(R.id.iv_gift_title_search);
		ivGiftTitleSearch.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Stores the raw typed text; encoding happens when the request is built.
				content = multiutoGiftMultiSearch.getText().toString();
				// Emptying the list and notifying right away removes old results before the new
				// request answers.
				searchBeanList.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// Re-sends the search with page "1".
				initViews();
			}
		});
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initActionBar and initViews look up views in it.
		setContentView(R.layout.activity_gift_search_button_detail);
		content = getIntent().getStringExtra("giftSearch_condition_bundle");		
		initActionBar();
		initViews();
		sendHttpGetAllGameNames();
	}
	private GiftSearchActivityJsonObserver giftbagSearchObserver = new GiftSearchActivityJsonObserver();
	/**
	 * Handles the game-name reply that sendHttpGetAllGameNames requests.
	 */
	private class GiftSearchActivityJsonObserver extends AppJsonResultObserverAdapter {
		@Override
		public void doGetJsonResult(final String jsonData) {
			// Fills listGamesStr and ht_game first, so the adapter built in refreshResultList sees
			// the names.
			initSearchResult();
			refreshResultList();
		}
		
		@Override
		public boolean doParsingJsonData(final String jsonData) {
			
			if (jsonData == null) {
				return false;
			} else {
				Log.e("beginto parse a Json-String", jsonData);
			}
			try {
				return parseMultiJSONData(jsonData);
			} catch (JSONException e) {
			}
			return false;
		}
	}
	/**
	 * The same map gives both the GET query and the params string passed to the packet.
	 */
	private void sendHttpGetAllGameNames() {
		 String url = "p.php";
		// 得到SessionID
		String userSessionId = userBean.getData().session_id;
		// 创建http协议数据包
		HashMap<String,String> params = new HashMap<String,String>();
		params.put("c","Gift");
		params.put("a","SGameName");
		params.put("session_id",userSessionId);
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, giftbagSearchObserver);
		packet.sendHttpRequestForJson(paramsString);
	}
	private void initViews(){
		sendHttpGetGiftSearchListPacket("1");
	}
	/**
	 * Sends Gift/Search with the encoded text as appname. Empty text sends nothing, and the list
	 * keeps whatever it held.
	 */
	public void sendHttpGetGiftSearchListPacket(String currentPage) {
		  String url = "p.php";
		// 得到SessionID
		String userSessionId = userBean.getData().session_id;
		try {
			// Encodes in place, so "a b" becomes "a+b".
			content = URLEncoder.encode(content, "utf-8");
		} catch (UnsupportedEncodingException e1) {		
		}
		// 创建http协议数据包
		if(!content.equalsIgnoreCase("")){
			HashMap<String,String> params = new HashMap<String,String>();
			params.put("c","Gift");
			params.put("a","Search");
			params.put("session_id",userSessionId);
			params.put("appname",content);
			url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
			
			String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);
			GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, giftSearchJsonObserver);
			packet.sendHttpRequestForJson(paramsString);
		}
	}
	/**
	 * Handles the search reply; a reply that parses with no results still rebuilds an empty list.
	 */
	private class GiftSearchJsonObserver extends AppJsonResultObserverAdapter {
		@Override
		public void doGetJsonResult(final String jsonData) {
			getGiftWallDataSuccess();
		}
		
		@Override
		public boolean doParsingJsonData(final String jsonData) {
			
			if (jsonData == null) {
				return false;
			} else {
				Log.e("beginto parse a Json-String", jsonData);
			}
			try {
				return parseJSONData(jsonData);
			} catch (JSONException e) {
				getGiftDataFailed();
			}
			return false;
		}
	}
	@Override
	protected void initActionBar() {			
		getSherlock().getActionBar().setDisplayShowCustomEnabled(true);
		// 16: show custom view
		getSherlock().getActionBar().setDisplayOptions(16);
		getSherlock().getActionBar().setCustomView(R.layout.include_search_gift_title);

		        // The back icon lives in the custom view set just above, so this lookup must come
		        // after setCustomView.
		        ImageView ivSearchBarBack = (ImageView) findViewById(R.id.iv_search_bar_back);
		        ivSearchBarBack.setOnClickListener(new View.OnClickListener() {
		            @Override
		            public void onClick(View view) {
		            	finish();
		            }
		        });
	}
	/**
	 * Wraps the list it is given by reference. getCount reflects that list's size at each call.
	 */
	class GiftSearchListAdapter extends BaseAdapter {
	    private List<GiftSearchBean> beanLists;
		private LayoutInflater layoutInflater;

	    public GiftSearchListAdapter(Context context, List<GiftSearchBean> lists) {    	
	        beanLists = lists;
	    }

	    @Override
	    public int getCount() {
	        return beanLists.size();
	    }

	    @Override
	    public Object getItem(int position) {
	        // Returns the row index, not the bean; clicks read beans from searchBeanList instead.
	        return position;
	    }

	    @Override
	    public long getItemId(int position) {
	        return position;
	    }

	    @Override
	    public View getView(final int position, View convertView, final ViewGroup parent){
	    	try {
	    		layoutInflater = LayoutInflater.from(GiftSearchButtonDetailActivity.this);
	        
		        ViewHolder holder = null;
		        // A new row inflates the layout and caches its views in a ViewHolder tag; a
		        // recycled row reuses them.
		        if (convertView == null) {
		            holder = new ViewHolder();
		            convertView = layoutInflater.inflate(R.layout.list_item_gift_bag,null);
		            holder.ivScreen = (ImageView) convertView.findViewById(R.id.iv_gift_item_icon);
		            holder.tvGiftTitle = (TextView) convertView.findViewById(R.id.tv_gift_title);
		            holder.tvGiftStatus = (TextView) convertView.findViewById(R.id.tv_gift_status);
		            holder.tvGiftType = (TextView) convertView.findViewById(R.id.tv_gift_type);
		            holder.btvGiftBagNum = (TextView) convertView.findViewById(R.id.btv_gift_bag_num);
		            convertView.setTag(holder);
		        } else {
		            holder = (ViewHolder) convertView.getTag();
		        }
		        // Records which row this view now shows, so a late image download can tell the
		        // view was reused.
		        holder.position = position;
		        updateHolderViews(holder, position);
	    	}catch(Exception e){
	    		Log.e(PublicWallActivity.TAG, e.toString());
	    	}

	        return convertView;
	    }

	    private void updateHolderViews(final ViewHolder holder, final int position){
	    	try{	
	    		GiftSearchBean bean = beanLists.get(position);
	    		if(bean != null){
	    				
		    			String fileName = bean.applogo;
		    			// A cached logo file is decoded at once; otherwise it is downloaded, and
		    			// the file-written callback sets it.
		    			if(AppFileManager.get().checkImageFileExit(fileName)){
		    				String pathName = AppCommonImageUtils.get().findImageDataPath(fileName);
		    				// The old bitmap is recycled and detached before the new one is set,
		    				// so its memory is freed rather than held by the reused view.
		    				BitmapDrawable oldDrawable = (BitmapDrawable) holder.ivScreen.getDrawable();							
							if (oldDrawable != null && oldDrawable instanceof BitmapDrawable) {
								Bitmap bitmap = oldDrawable.getBitmap();
								if (!bitmap.isRecycled()) {
									bitmap.recycle();
								}
								holder.ivScreen.setImageBitmap(null);
								holder.ivScreen.setImageDrawable(null);
								oldDrawable.setCallback(null);
							}
		    				holder.ivScreen.setImageDrawable((BitmapDrawable)BitmapDrawable.createFromPath(pathName));
		    			}else{
		    				// The logo name serves as both arguments. The other callback methods
		    				// are empty, so a failed download leaves the previous image.
		    				new GetHttpImageBinaryPacket(fileName, fileName,  new AppFileObserver() {
								@Override
								public void onWriteGwImageDataIntoFile() {					
									// Skips the update if the view now shows another row, so a
									// slow download never paints the wrong logo.
									if (holder.position != position)
										return;
									String pathName = AppCommonImageUtils.get().findImageDataPath(fileName);
									BitmapDrawable oldDrawable = (BitmapDrawable) holder.ivScreen.getDrawable();							
									if (oldDrawable != null && oldDrawable instanceof BitmapDrawable) {
										Bitmap bitmap = oldDrawable.getBitmap();
										if (!bitmap.isRecycled()) {
											bitmap.recycle();
										}
										holder.ivScreen.setImageBitmap(null);
										holder.ivScreen.setImageDrawable(null);
										oldDrawable.setCallback(null);
									}
				    				holder.ivScreen.setImageDrawable((BitmapDrawable)BitmapDrawable.createFromPath(pathName));
					    		}
								@Override
								public void onWriteGwApkDataIntoFile() { }
								@Override
								public void onWriteBinaryDataIntoFileFailed(String error) { }
								@Override
								public void onWriteGwVoiceDataIntoFile() { }
								@Override
								public void onReadGwVoiceDataFailed(String message) {					
								}
								@Override
								public void onReadBinaryDataFromFile(BinaryRawData data) {
								}
							}).sendHttpRequestForBinary(null);
		    			}
		    			String name = bean.appname;
		    			String type = bean.apptype;
		    			String num  = bean.num;
		    			// num is placed inside a fixed sentence, for example "已有5位玩家对此游戏感兴趣".
		    			String status = "已有" + num + "位玩家对此游戏感兴趣";
		    			String giftNum = bean.giftnum;
		    			// Names of 12 or more characters are split after the 10th character:
		    			// "ABCDEFGHIJKL" becomes "ABCDEFGHIJ\r\nKL". An 11-character name stays on
		    			// one line.
		    			if(name.length()>11){
		    				name = name.substring(0,10)+"\r\n"+name.substring(10);
		    			}
		    			holder.tvGiftTitle.setText(name);
		    			holder.tvGiftType.setText(type);
		    			holder.tvGiftStatus.setText(status);
		    			holder.btvGiftBagNum.setText(giftNum);
		    			String ntime = bean.ntime;		
		    	}
	    	}catch(Exception e){
	    		Log.e(PublicWallActivity.TAG, e.getMessage());
	    	}
	    }    
	    /**
	     * position is written on every getView and read by the download callback.
	     */
	    class ViewHolder{
	    	TextView tvGiftTitle,tvGiftStatus,tvGiftType,btvGiftBagNum;
	    	ImageView ivScreen;
	    	int position;
	    }


}
}
