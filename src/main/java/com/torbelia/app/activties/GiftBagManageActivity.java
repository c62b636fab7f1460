/*
 * Shows the signed-in user's claimed gift codes in an expandable list and lets them copy a code
 * and download the related app. onCreate asks the server for the gift list. The JSON observer
 * turns each entry into a MyGiftWallBean and drops gifts that expired more than 8 days ago, and
 * the first successful result builds the list or shows an empty-state layout. Tapping a row's copy
 * view puts the code on the clipboard and opens a popup whose button queues the app in the system
 * DownloadManager. A broadcast receiver, registered only while a download runs, updates the button
 * when it ends and, on success, reports the download for the last copied gift.
 */
package com.torbelia.app.activties;

import android.app.ActionBar;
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.go.core.data.BinaryRawData;
import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONException;
import com.go.core.utils.json.me.JSONObjectDef;
import com.go.core.utils.json.me.impl.JSONObject;
import com.torbelia.app.R;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.bean.MyGiftWallBean;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppCommonImageUtils;
import com.torbelia.app.commons.AppCommonUtils;
import com.torbelia.app.database.AppDatabaseManager;
import com.torbelia.app.file.AppFileManager;
import com.torbelia.app.file.AppFileObserver;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpImageBinaryPacket;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;
import com.torbelia.app.view.PopupDefinedDialog;
import com.torbelia.app.view.panel.PopupPanel;

import java.lang.reflect.Field;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

public class GiftBagManageActivity extends CommonActivity{

	private ExpandableListView expandGiftManager;
	private ExpandableListView expendMyGitListView;
	/**
	 * Read once when the activity object is constructed; its session_id is sent with the gift-list
	 * request.
	 */
	private UserBean userBean = AppDatabaseManager.get().getUserTable().getDefaultUserInfo();
	/**
	 * One observer instance handles the gift-list response: parsing fills giftManageBeanList, and
	 * the result callback builds the list view from it.
	 */
	private final GiftManageActivityJsonObserver giftManageJsonObserver = new GiftManageActivityJsonObserver();
	/**
	 * Backing list for the adapter, which uses it for both groups and children, so clearing or
	 * adding here changes what the list shows.
	 */
	private List<MyGiftWallBean> giftManageBeanList = new ArrayList<MyGiftWallBean>();
	private List<MyGiftWallBean> giftExpandBeanList = new ArrayList<MyGiftWallBean>();
	/**
	 * Guards initExpabdableListView so the adapter and the empty-state choice are made only on the
	 * first successful response.
	 */
	private boolean isListViewInited = false;
	private MyGiftExpandListViewAdapter adapter = null;	
	private final ManageAddedPopupContentCallback manageAddedPopupContentCallback= new ManageAddedPopupContentCallback();
	private PopupPanel panel;
	private LinearLayout llManageNull;
	private LinearLayout llGiftManage;
    private Button btnDownload;
    /**
     * Popup inputs, set by updateHolderViews each time a row is bound and reset to the clicked
     * row's values by the copy click, so the popup shows that row's app.
     */
    private String appUrl;
    private String appSize;
    private String appTitle;
    
    private DownloadManager downloadManager; 
    private SharedPreferences prefs;
    /**
     * Preference key under which the queued DownloadManager ID is stored, so the completion
     * receiver can query that download later.
     */
    private static final String DL_ID="downloadId";
    /**
     * Created in onCreate but registered only when a download starts and unregistered when it ends
     * or the activity is destroyed.
     */
    private BroadcastReceiver receiver;
    
    /**
     * True from enqueue until the download finishes or fails. It blocks a second enqueue and tells
     * onDestroy whether the receiver is still registered.
     */
    private Boolean downloadIng = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_bag_manage);
		panel = new PopupPanel(this);
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		llManageNull = (LinearLayout) findViewById(R.id.ll_manage_null);
		llGiftManage = (LinearLayout)findViewById(R.id.ll_gift_manage);
	    // The receiver ignores the ID carried by the broadcast, apart from logging it, and always
	    // checks the ID saved in preferences.
	    receiver=new BroadcastReceiver() {
		    @Override
		    public void onReceive(Context ctxt, Intent intent) {
		        Log.v("intent", intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)+"");
		        queryDownloadStatus();
		    }
		};
		
		isShowMenu = false;
		title = getResources().getString(R.string.gift_bag_dmanage_title);
		initActionBar();
		
		initMyGiftManagerBeanList();
	}
	
	private void initMyGiftManagerBeanList(){
		sendHttpGetMyGiftListPacket();
	}
	
    /**
     * Gift whose ID is reported after a successful download. It is an empty bean until a row's
     * copy view is clicked.
     */
    private MyGiftWallBean giftbean = new MyGiftWallBean();
	/**
	 * Builds a GET to p.php with c=Gift, a=MyGift and the session ID; the reply goes to
	 * giftManageJsonObserver.
	 */
	private void sendHttpGetMyGiftListPacket(){
	    String url = "p.php";
	    String userSessionId = userBean.getData().session_id;
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "Gift");
		params.put("a", "MyGift");
		params.put("session_id", userSessionId);
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, giftManageJsonObserver);
		packet.sendHttpRequestForJson(paramsString );
    }
	
	private class GiftManageActivityJsonObserver extends AppJsonResultObserverAdapter{
		@Override
		public void doGetJsonResult(String jsonData) {
			getGiftWallDataSuccess();
		}
		@Override
		public boolean doParsingJsonData(String jsonData) {
			boolean result = false;
			if( jsonData != null ){
				Log.e("beginto parse a Json-String", jsonData);
				try {
					result = parseJSONData(jsonData);
				} catch (JSONException e) {
					getGiftDataFailed();
				}
			}
			return result;
		}
	}
		
	/**
	 * Code "2" means the user has no gifts: the list is cleared and true is returned. Code "1"
	 * must carry a non-empty "data" object, each value of which is one gift's JSON as a string.
	 * Any other code, a missing "data" or an empty "data" returns false.
	 */
	public boolean parseJSONData(final String jsonData) {
		boolean bReturn = false;
		JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
		String code = "";
		if( JSONUtil.hasKey("code", jsonObj) ){
			code = JSONUtil.getStringFromJson("code", jsonObj);
		}
		if(code.equalsIgnoreCase("1") || code.equalsIgnoreCase("2") ){
			if(code.equalsIgnoreCase("2") ){
				giftManageBeanList.clear();
				bReturn = true;
			}
			else{
				// The result of this key check is discarded; "msg" is never read.
				JSONUtil.hasKey("msg", jsonObj);
				if( JSONUtil.hasKey("data" , jsonObj) ){
					giftManageBeanList.clear();
					final JSONObject dataJsonObj;
					try {
						dataJsonObj = (JSONObject)JSONUtil.getObjectFromJsonThenRemove("data", jsonObj);
					} catch (Exception e) {
						getGiftDataFailed();
						return bReturn;
					}
					// Every key of "data" is visited, but only the values matter; key order
					// follows the JSON library's enumeration.
					Enumeration<String> dataKeys = dataJsonObj.keys();
					if( dataKeys.hasMoreElements() ){
						while(dataKeys.hasMoreElements()){
							final String key = dataKeys.nextElement();
							final String currentData = JSONUtil.getStringFromJson(key, dataJsonObj);
							final JSONObject beanJsonObj = (JSONObject) JSONUtil.createJSONObject(currentData);
							handleGiftBean(beanJsonObj);
						}
						bReturn = true;
					}
					else{
						getGiftDataFailed();
					}
				}else{
					getGiftDataFailed();
				}
			}
		}
		return bReturn;
	}
	/**
	 * Re-adds the copy/download layout to the shared panel on each call and anchors it on
	 * llGiftManage; the callback fills it from appTitle, appSize and appUrl.
	 */
	protected void showManagePanel() {
		panel.addContent(R.layout.popup_manage_copy, manageAddedPopupContentCallback);
		panel.show(llGiftManage);
	}
	
	/**
	 * Any exception, such as a field that cannot take a String or a non-numeric dtime, is
	 * swallowed and that gift is left out of the list.
	 */
	private void handleGiftBean(final JSONObject beanJsonObj){
		MyGiftWallBean actBean;
		try {
			actBean = new MyGiftWallBean();
			// copy every JSON value whose key matches a bean field name
			final Class<?> beanClazz = MyGiftWallBean.class;
			final  Field[] fields = beanClazz.getDeclaredFields();
			for(final  Field field : fields){
				final String fieldName = field.getName();
				if( JSONUtil.hasKey(fieldName, beanJsonObj) ){
					final String value = JSONUtil.getStringFromJsonThenRemove(fieldName, beanJsonObj);
					// JSON values are copied as Strings, so only String fields of the bean that
					// reflection can set are filled this way.
					field.set(actBean, value);
				}
			}
			if ( actBean != null){
				Date curDate = new Date(System.currentTimeMillis());
				SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
				Long lend_time = Long.valueOf(actBean.dtime);
				Date finalDate = new Date(lend_time*1000);
				// dtime is in seconds, so it is scaled to milliseconds first. A gift that expired
				// 9.5 days ago gives -9 and is skipped; one that expired 8.9 days ago gives -8 and
				// is kept.
				int endDays = daysOfTwo(curDate, finalDate);
				// skip gifts that expired more than 8 days ago
				if(endDays < -8){
					return ;
				}
				giftManageBeanList.add(actBean);
			}
		} catch (final Exception e) {

		}
	}
	
	/**
	 * Returns the whole days from startDate to endDate, negative when endDate is earlier. It
	 * returns 0 if anything throws.
	 */
	public int daysOfTwo(Date startDate, Date endDate){
		int result = 0;
		try {
			Calendar aCalendar = Calendar.getInstance();
			aCalendar.setTime(startDate);
			long startT = aCalendar.getTimeInMillis();
			aCalendar.setTime(endDate);
			long endT = aCalendar.getTimeInMillis();
			// Integer division truncates toward zero, so 36 hours gives 1 and -36 hours gives -1.
			long between_days=(endT-startT)/(1000*3600*24);
			// Going through a String makes a day count outside the int range throw
			// NumberFormatException, which leaves the result at 0.
			result = Integer.parseInt(String.valueOf(between_days));
		} catch(final Exception e){

		}
		return result;
	}
	
	/**
	 * Each call appends to giftExpandBeanList. The list view is built only on the first call, so
	 * later results change only the shared list.
	 */
	private void getGiftWallDataSuccess() {
		try {
			int size = giftManageBeanList.size();
			for(int i = 0; i < size; i++){
				MyGiftWallBean bean = giftManageBeanList.get(i);
				giftExpandBeanList.add(bean);
			}
			if(!isListViewInited){
				initExpabdableListView();
				isListViewInited = true;
			}
		} catch (final Exception e) {

		}
	}
	private void initExpabdableListView() {
		 try{
			expendMyGitListView = (ExpandableListView) findViewById(R.id.expand_gift_manager);
			// With no gifts the empty-state layout is shown and no adapter is set.
			if(giftManageBeanList.size() == 0){
				llManageNull.setVisibility(View.VISIBLE);
				expendMyGitListView.setVisibility(View.GONE);
			}else{
				expendMyGitListView.setCacheColorHint(0);
				expendMyGitListView.setGroupIndicator(null);
				
				// The same list is passed as group and child data; each group's single child is
				// its own gift.
				adapter = new MyGiftExpandListViewAdapter(
						getApplicationContext(), giftManageBeanList,
						giftManageBeanList);
				
				expendMyGitListView.setAdapter(adapter);
				expendMyGitListView
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
							int childPosition, long id) {
						return false;
					}
				});
			}
		}catch(Exception e){
			Log.e(PublicWallActivity.TAG, e.getMessage());
		}
	}
	
	private void getGiftDataFailed() {
	}
	
	/**
	 * Fills the popup each time it is added. Its download button uses the appUrl captured when the
	 * popup was built.
	 */
	class ManageAddedPopupContentCallback implements PopupPanel.OnAddedPopupContentCallback {

		@Override
		public void onAddedContent(final View view) {
			final ImageView ivManageQuit = (ImageView)view.findViewById(R.id.iv_manage_quit);
			ivManageQuit.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					panel.dismiss();
				}
			});
			final TextView tvSize = (TextView) view.findViewById(R.id.tv_popup_manage_down_size);
			tvSize.setText(appTitle+"（"+appSize+"）");
		    btnDownload= (Button) view.findViewById(R.id.btn_download_manage_answer);
			final String durl = appUrl;
			// A null, empty or literal "null" URL hides the download button, so no download can
			// start from this popup.
			if (durl == null || durl.equalsIgnoreCase("") || durl.equalsIgnoreCase("null")) {
				btnDownload.setVisibility(View.GONE);
			} else {
				btnDownload.setVisibility(View.VISIBLE);
				btnDownload.setText("下载");
			}
		    btnDownload.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					try {
						
						// While a download is running, further taps do nothing.
						if(!downloadIng){

						downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
					    Uri uri=Uri.parse(durl);
					    DownloadManager.Request request = new DownloadManager.Request(uri);
					    MimeTypeMap mimeTypeMap=MimeTypeMap.getSingleton();
	
					    // The MIME type comes from the URL's file extension; an unknown extension
					    // gives null.
					    String mimeString=mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(durl));
					    request.setMimeType(mimeString);
					    request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE|DownloadManager.Request.NETWORK_WIFI);
					    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					    request.setVisibleInDownloadsUi(true);
					    request.allowScanningByMediaScanner();
					    request.setVisibleInDownloadsUi(true);
					    // The saved file name is the text after the last slash. For
					    // ".../files/game.apk" it is "game.apk"; a URL with no slash keeps its
					    // whole text.
					    int index = durl.lastIndexOf("/");
					    String fname = durl.substring(index+1);
					    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS , fname) ;
					    long id = downloadManager.enqueue(request);
					    // The ID must be stored before the receiver is registered, because
					    // queryDownloadStatus reads it back from preferences.
					    prefs.edit().putLong(DL_ID,id).commit();
					    messageGiftManage(260, 40,"开始下载文件" );
					    btnDownload.setText("下载中");
				        btnDownload.setBackgroundResource(R.drawable.area_view_gray_q);						    
						// Registered after enqueue so the completion broadcast reaches
						// queryDownloadStatus. downloadIng then records that it must be
						// unregistered.
						registerReceiver(receiver,new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));	
						downloadIng = true;
					    
						}
					} catch (Exception e) {
			        	Log.e("download error", e.toString());
					}
				}
			});
		}
	}
	
	  /**
	   * Relies on downloadManager having been set by the download click, which happens before the
	   * receiver is registered. A stored ID that no longer matches a row makes moveToFirst false,
	   * and nothing happens.
	   */
	  private void queryDownloadStatus() {
		    DownloadManager.Query query = new DownloadManager.Query();
		    query.setFilterById(prefs.getLong(DL_ID, 0));
		    Cursor c = downloadManager.query(query);
		    if(c.moveToFirst()) {
		      int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
		      // Paused, pending and running fall through to the same break, so they only log and
		      // keep the receiver registered.
		      switch(status) {
		        case DownloadManager.STATUS_PAUSED:
		          Log.v("down","STATUS_PAUSED");
		        case DownloadManager.STATUS_PENDING:
			          Log.v("down","STATUS_PENDING");
		        case DownloadManager.STATUS_RUNNING:
		          Log.v("down","STATUS_RUNNING");
		          break;
		        case DownloadManager.STATUS_SUCCESSFUL:
		          fileDownloadDone() ;
		          Log.v("down","下载完成");
		          break;
		        case DownloadManager.STATUS_FAILED:
		          Log.v("down","STATUS_FAILED");
		          fileDownloadFailed();
		          downloadManager.remove(prefs.getLong(DL_ID, 0));
		          // clear() empties the whole default preferences file, not only DL_ID.
		          prefs.edit().clear().commit();
		      	  return;
		      }
		    
		    }
		  }
		  /**
		   * Unregisters the receiver and resets the flag and button so a new download can be
		   * started from the same popup.
		   */
		  private void fileDownloadFailed() {
			downloadIng = false;
			unregisterReceiver(receiver);
			messageGiftManage(230,40, "文件下载失败");
			btnDownload.setText("下载");
			btnDownload.setBackgroundResource(R.drawable.area_key_item_green);
		  }
		  /**
		   * Reports the download to the server first, then unregisters the receiver and restores
		   * the button.
		   */
		  private void fileDownloadDone() {
			sendHttpDownload();
		    downloadIng = false;
		    unregisterReceiver(receiver);
		    messageGiftManage(230,40, "文件下载完成");
			btnDownload.setText("下载");
			btnDownload.setBackgroundResource(R.drawable.area_key_item_green);
		  }
		  @Override
		  protected void onDestroy() {
			// The receiver is registered only while downloadIng is true. Unregistering one that is
			// not registered throws IllegalArgumentException.
			if (downloadIng) {
				unregisterReceiver(receiver);
			}
			super.onDestroy();
		  }
	    private void  sendHttpDownload(){
			// Uses the gift set by the last copy click, so the count goes to that gift even if
			// other rows were bound since.
			String rid = giftbean.get_id();
			UserBean userInfoBean = AppDatabaseManager.get().getUserTable().getDefaultUserInfo();
	    	String url = "p.php";
	    	String userSessionId = userInfoBean.getData().session_id;
	    	final HashMap<String, String> params = new HashMap<String, String>();
	    	params.put("c", "U");
	    	params.put("a", "DownloadNum");
	    	params.put("rid", rid);
	    	params.put("session_id", userSessionId);
	    	url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		    String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);
		    // No observer is passed, so the response to the download report is not handled here.
		    GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, null);
			packet.sendHttpRequestForJson(paramsString );
	    }
	
	/**
	 * Shows a short message dialog of the given size. It closes itself through delayExecute with a
	 * delay argument of 1000.
	 */
	public void messageGiftManage(final int width,final int hight,final String msg) {
		final PopupDefinedDialog panelMsgDone = new PopupDefinedDialog(this, width, hight);
		panelMsgDone.addContent(R.layout.dialog_message_user, new PopupDefinedDialog.AddedPopupContentCallback() {
			@Override
			public void onAddedContent(View view) {
				TextView tvMessageUser = (TextView) view.findViewById(R.id.tv_message_user);
				tvMessageUser.setText(msg);
				tvMessageUser.setAlpha(0.8f);
				AppCommonUtils.get().delayExecute(new Runnable() {
					@Override
					public void run() {
						panelMsgDone.dismiss();
					}
				},1000);
			}
		});
		panelMsgDone.show(null);
	}	
	
    @Override
	protected void initActionBar() {
		getSherlock().getActionBar().setDisplayShowCustomEnabled(false);
		getSherlock().getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSherlock().getActionBar().setCustomView(R.layout.action_bar_custom_layout);

		final TextView tvActionBarTitle = (TextView) findViewById(R.id.tv_action_bar_title);
		final ImageView ivActionbarMenu = (ImageView) findViewById(R.id.iv_action_bar_menu);
		ivActionbarMenu.setVisibility(View.INVISIBLE);
		
		tvActionBarTitle.setText(title);
		
		final ImageView ivActionbarBack = (ImageView) findViewById(R.id.iv_action_bar_back);
		ivActionbarBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	/**
	 * Each group is one gift, and each group has exactly one child: a detail row for the same
	 * gift.
	 */
	public class MyGiftExpandListViewAdapter extends BaseExpandableListAdapter {
		private List<MyGiftWallBean> childData;
		private List<MyGiftWallBean> groupData;
		private LayoutInflater mChildInflater;
		private LayoutInflater mGroupInflater;
		public MyGiftExpandListViewAdapter(final Context context, final List<MyGiftWallBean> groupData, final List<MyGiftWallBean> childData) {
			this.childData = childData;
			this.groupData = groupData;
			mChildInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mGroupInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * The child position is ignored because each group has one child, taken from the same
		 * index in childData.
		 */
		@Override
		public Object getChild(final int groupPosition, final int childPosition) {
			return childData.get(groupPosition);
		}

		@Override
		public long getChildId(final int groupPosition, final int childPosition) {
			return groupPosition;
		}

		@Override
		public int getChildrenCount(final int groupPosition) {
			return 1;
		}

		@Override
		public Object getGroup(final int groupPosition) {
			return groupData.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return groupData.size();
		}

		@Override
		public long getGroupId(final int groupPosition) {
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(final int groupPosition, final int childPosition) {
			return false;
		}

		/**
		 * Reuses a recycled row through its tag holder, then binds the gift. When the row is
		 * collapsed it shows the unfold icon and the short description; when expanded, the
		 * description is hidden because the child row shows the details.
		 */
		@Override
		public View getGroupView(final int groupPosition, final boolean isExpanded, 
				View convertView, final ViewGroup parent) {
			ExpandableGroupHolder holder;
			if (convertView == null) {
				convertView = mGroupInflater.inflate(R.layout.list_item_group_gift_manage, null);
				holder = new ExpandableGroupHolder();
				
				holder.ivgameIcon = (ImageView) convertView.findViewById(R.id.iv_group_gift_manager_icon);
				holder.tvGiftName = (TextView) convertView.findViewById(R.id.tv_group_gift_detail_name);
				holder.tvcopy = (TextView) convertView.findViewById(R.id.tv_group_manager_copy);
				holder.tvCode = (TextView) convertView.findViewById(R.id.tv_group_gift_number);
				holder.tvDetail =  (TextView) convertView.findViewById(R.id.tv_group_gift_detail_company);
				holder.ivState = (ImageView) convertView.findViewById(R.id.iv_group_manage_state);
				
				convertView.setTag(holder);
			} else {
				holder = (ExpandableGroupHolder) convertView.getTag();
			}
			final MyGiftWallBean mygiftBean = groupData.get(groupPosition);
			updateHolderViews(holder, mygiftBean);
			if(!isExpanded){
				holder.ivState.setBackgroundResource(R.drawable.unfold);
				holder.tvDetail.setVisibility(View.VISIBLE);
			}else{
				holder.ivState.setBackgroundResource(R.drawable.pack_up);
				holder.tvDetail.setVisibility(View.GONE);
			}
			notifyDataSetChanged();
			return convertView;
		}

		/**
		 * Binding also overwrites the activity's appUrl, appSize and appTitle, so after a scroll
		 * they hold the last bound row, not the one on screen.
		 */
		private void updateHolderViews(final ExpandableGroupHolder holder, final MyGiftWallBean mygiftBean) {
			final String title = mygiftBean.title;
			final String code = mygiftBean.code;
			final String decs = mygiftBean.desc;
			appUrl = mygiftBean.appurl;
			appSize = mygiftBean.appsize;
			appTitle = mygiftBean.appname;
			holder.tvGiftName.setText(title);
			holder.tvCode.setText(code);
			holder.tvDetail.setText(decs);
			final String fileName = mygiftBean.getApplogo();
			// The tag records which logo this recycled ImageView should show, so a late download
			// for an older row can be ignored.
			holder.ivgameIcon.setTag(fileName);
			holder.tvcopy.setOnClickListener(new OnClickListener() {
				// Captured at bind time so a click restores this row's app details, whatever rows
				// were bound afterwards.
				final String strTitle = appTitle;
				final String strAppUrl = appUrl;
				final String strAppSize = appSize;
				@Override
				public void onClick(View v) {
				    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE); 
				    cmb.setText(holder.tvCode.getText().toString());
				    appTitle = strTitle;
				    appUrl = strAppUrl;
				    appSize = strAppSize;
				    // the download the popup starts is reported for this row's gift
				    giftbean = mygiftBean;
					showManagePanel();
				}
			});
			
			Date curDate = new Date(System.currentTimeMillis());
			Long cur_time = curDate.getTime();
			cur_time = cur_time /1000;
			String dtime = mygiftBean.dtime;
			Long end_time = Long.valueOf(dtime);
			// Both values are in seconds; once now is past dtime, the description is replaced with
			// the expiry text.
			if(end_time < cur_time){
				holder.tvDetail.setText("该礼包已失效");
			}
			// A cached logo is loaded from disk at once. Otherwise it is fetched, and the callback
			// sets it when the file has been written.
			if(AppFileManager.get().checkImageFileExit(fileName)){
				final String pathName = AppCommonImageUtils.get().findImageDataPath(fileName);
				holder.ivgameIcon.setImageDrawable((BitmapDrawable) Drawable.createFromPath(pathName));
			}else{
				final GetHttpImageBinaryPacket httpImageData = 
						new GetHttpImageBinaryPacket(fileName, fileName, new AppFileObserver() {
					@Override
					public void onReadGwVoiceDataFailed(String reason) { }
					@Override
					public void onWriteGwVoiceDataIntoFile() { }
					@Override
					public void onWriteBinaryDataIntoFileFailed(String reason) { }
					@Override
					public void onWriteGwApkDataIntoFile() { }
					@Override
					public void onWriteGwImageDataIntoFile() {
						// Skips the image if the view was recycled for another row's logo while
						// the fetch was running.
						if (!fileName.equals(holder.ivgameIcon.getTag()))
							return;
						final String pathName = AppCommonImageUtils.get().findImageDataPath(fileName);
						holder.ivgameIcon.setImageDrawable((BitmapDrawable) Drawable.createFromPath(pathName));
					}
					@Override
					public void onReadBinaryDataFromFile(BinaryRawData data) { }
				});
				httpImageData.sendHttpRequestForBinary(null);
			}
		}

		/**
		 * Shows the gift's contents, usage text and validity dates for the group at the same
		 * index.
		 */
		@Override
		public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild,
				View convertView, final ViewGroup parent) {
			ExpandableListHolder holder;
			if (convertView == null) {
				convertView = mChildInflater.inflate(R.layout.list_child_item_gift_detail, null);
				holder = new ExpandableListHolder();
				
				holder.tvChildDetail = (TextView) convertView.findViewById(R.id.tv_child_gift_detail_info);
				holder.tvChildGuide = (TextView) convertView.findViewById(R.id.tv_child_gift_detail_use);
				holder.tvDateVailid = (TextView) convertView.findViewById(R.id.tv_child_gift_detail_validity);
				
				convertView.setTag(holder);
			} else {
				holder = (ExpandableListHolder) convertView.getTag();
			}
			final MyGiftWallBean mygiftBean = childData.get(groupPosition);
			// stime and dtime are seconds, multiplied by 1000 and formatted in the device's time
			// zone. For example 86400 becomes 1970-01-02 in UTC.
			SimpleDateFormat sim=new SimpleDateFormat("yyyy-MM-dd");
			Long lcc_time = Long.valueOf(mygiftBean.stime);
			String startTime = sim.format(new Date(lcc_time*1000));
			SimpleDateFormat simEnd=new SimpleDateFormat("yyyy-MM-dd");
			Long lend_time = Long.valueOf(mygiftBean.dtime);
			String endtime = simEnd.format(new Date(lend_time*1000));
			holder.tvChildDetail.setText("礼包内容："+mygiftBean.desc);
			holder.tvChildGuide.setText(mygiftBean.explain);
			holder.tvDateVailid.setText("有效期： "+startTime+"-"+endtime);
			return convertView;
		}

		class ExpandableListHolder {
			TextView tvChildDetail,tvChildGuide,tvDateVailid;
		}
		class ExpandableGroupHolder {
			ImageView ivgameIcon, ivState;
			TextView tvGiftName,tvcopy,tvCode,tvDetail;
		}
	}
}
