/*
 * Shows the signed-in user's collected items in a list, loaded from the server, with multi-select
 * removal and a per-row file download through the system DownloadManager. onCreate builds the
 * action bar and sends the GetCollectList request; CollectionListJsonObserver parses the reply
 * into CollectionActBeans, and its result callback runs initViews, which attaches
 * CollectionMyAdapter and the selection listeners. A long-press enters selection mode, the menu
 * button selects all, and the delete button sends RemoveCollect, after which changeList drops the
 * removed beans locally. A download click enqueues the file, saves its id in default preferences
 * and registers receiver; receiver polls the status and, on success or failure, unregisters itself
 * and updates the row's icon. The fields holder, bean, status and downloadIng are shared by the
 * adapter, the listeners and these callbacks.
 */
package com.torbelia.app.activties;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.go.core.data.BinaryRawData;
import com.go.core.threads.UiThreadRunnableThrower;
import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONException;
import com.go.core.utils.json.me.JSONObjectDef;
import com.go.core.utils.json.me.impl.JSONArray;
import com.go.core.utils.json.me.impl.JSONObject;
import com.torbelia.app.R;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.bean.RewardActBean;
import com.torbelia.app.bean.RewardActQuestionBean;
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

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

/** 收藏页面 **/
public class CollectiblesActivity extends CommonActivity  
{
	// 下载相关
     private DownloadManager downloadManager;
     /**
      * Key in the default SharedPreferences under which the id of the enqueued download is kept;
      * queryDownloadStatus reads it back, with 0 when absent.
      */
     private static final String DL_ID = "downloadId";
     private SharedPreferences prefs;
     /**
      * True from the moment a download is enqueued and receiver registered until completion or
      * failure; it blocks a second download click and tells onDestroy whether receiver still needs
      * unregistering.
      */
     private Boolean downloadIng = false;
	
	// ActionBar 操作
     private ImageView ivActionbarBack;
     private TextView  ivCancel;
     private ImageView ivDel;
     private ImageView ivActionbarMenu;
     /**
      * Selection state: 0 before any long-press, 1 once selection mode shows the select-all menu,
      * 2 once select-all or a ticked box shows the delete button instead.
      */
     private int status = 0;
 
     private ListView listCollection;
     private LinearLayout llCollectionNull;

     /**
      * Set by a download click to that row's bean; sendHttpDownload reads its id after the file
      * completes.
      */
     private RewardActBean bean;
     
     private CollectionMyAdapter  myAdapter;
     
     /**
      * Ids of the ticked rows; sendHttpRemoveCollect joins them for the request and changeList
      * matches them against the beans to remove.
      */
     private List<String> m_ListCheckedAids = new ArrayList<String>();
	 //用于获取全选
     private List<String> m_ListAllAids = new ArrayList<String>();
     
     
     /**
      * Holds the ViewHolder of whichever row getView bound last, or whose download was started
      * last. The long-press, menu and cancel handlers act on this one field.
      */
     ViewHolder holder = null;
     
     /**
      * Registered only for ACTION_DOWNLOAD_COMPLETE. The id in the intent is only logged; the
      * status check uses the id stored in preferences instead.
      */
     private BroadcastReceiver receiver =  new BroadcastReceiver() 
     {
             @Override
             public void onReceive(Context context, Intent intent) 
             {
                    Log.v("intent", "" + intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));   
                    queryDownloadStatus();
             }  
	};  
	
	
	/**
	 * isShow makes getView show every row's checkbox and the menu button; isCheck makes getView
	 * tick every checkbox on rebind.
	 */
	private boolean isShow = false;// 判断单选按钮是否显示
	private boolean isShowMenu = true;// 是否显示actionBar的menu按钮
	private boolean isCheck = false;
	
	private CollectionListJsonObserver collectionListJsonObserver = new CollectionListJsonObserver();
	private RemoveCollectListJsonObserver removecollectionListJsonObserver = new RemoveCollectListJsonObserver();
	/**
	 * The list the adapter displays directly, so filling, sorting or removing from it shows up
	 * after notifyDataSetChanged.
	 */
	private final List<RewardActBean> CollectionActBeans = new ArrayList<RewardActBean>();
	/**
	 * setRewardActBeanList assigns the list it is given here; since it is called with
	 * CollectionActBeans, both fields then refer to the same list.
	 */
	private List<RewardActBean> CollectionBeanList = new ArrayList<RewardActBean>();
	private List<RewardActBean> CollectionList = new ArrayList<RewardActBean>();
	
	private String code;
    private String msg;
	
	/**
	 * Set by the long-press so the cancel button knows to leave selection mode instead of only
	 * restoring the back button.
	 */
	private boolean isReturn = false;
	
	
	/**
	 * Queries the download whose id is stored in preferences and acts on the first matching row
	 * only; an empty cursor does nothing.
	 */
	private void queryDownloadStatus() 
	{  
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(prefs.getLong(DL_ID, 0));
		Cursor c = downloadManager.query(query);  
		if (c.moveToFirst()) 
		{  
			int status = c.getInt(c  
			          .getColumnIndex(DownloadManager.COLUMN_STATUS));  
			  // Paused and pending have no break, so they fall through and log the later tags as
			  // well, ending at the running case's break without further action.
			  switch (status) 
			  {  
			  case DownloadManager.STATUS_PAUSED:  
			       Log.v("down", "STATUS_PAUSED");  
			  case DownloadManager.STATUS_PENDING:  
			       Log.v("down", "STATUS_PENDING");  
			  case DownloadManager.STATUS_RUNNING:  
			       //正在下载，不做任何事情  
			       Log.v("down", "STATUS_RUNNING");  
			       break;  
			  case DownloadManager.STATUS_SUCCESSFUL:  
			       //文件下载完成  
			       fileDownloadDone();
			       Log.v("down", "下载完成");  
			       break;  
			  case DownloadManager.STATUS_FAILED:  
			       //清除已经下载的内容  
			       Log.v("down", "STATUS_FAILED");  
			       //文件下载失败
			       fileDownloadFailed();
			       // Drops the failed entry from the download manager and clears the entire
			       // default preferences file, not only the stored id.
			       downloadManager.remove(prefs.getLong(DL_ID, 0));  
			       prefs.edit().clear().commit();  
			       break;  
			  }  
	     }  
	} 
	
	
	/**
	 * 下载失败
	 */
	private void fileDownloadFailed()
	{
		 // Unregistering here, with downloadIng reset, means onDestroy will not unregister a
		 // second time. The icon change applies to whatever row the holder field refers to at this
		 // moment.
		 downloadIng = false;
		 unregisterReceiver(receiver);
		 messageCollection(230, 40, "文件下载失败");
		 holder.ivDownload.setBackgroundResource(R.drawable.collection_download_green);
	}

	private void fileDownloadDone()
	{
		// Reports the finished download to the server before the same cleanup as the failure path:
		// flag reset, receiver unregistered, popup, green icon.
		sendHttpDownload();
		downloadIng = false;
		unregisterReceiver(receiver);
		messageCollection(230, 40, "文件下载完成");
		holder.ivDownload.setBackgroundResource(R.drawable.collection_download_green);
	}

	@Override
	protected void onDestroy()
	{
		// Unregistering a receiver that is not registered throws IllegalArgumentException, so this
		// only happens while a download is still in progress.
		if (downloadIng)
		{
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	
	
	/**
	 * The rid comes from the bean field, which a download click sets to its row. The packet gets
	 * no observer.
	 */
	private void sendHttpDownload()
	{
		final String rid = bean.get_id();
	    // The user comes from the database's default record here, while the other requests read
	    // AppContextUtil.getUserInfo.
	    final UserBean userInfoBean = AppDatabaseManager.get().getUserTable().getDefaultUserInfo();
    	final String url = "p.php";
	    final String userSessionId = userInfoBean.getData().session_id;
	    
	    final HashMap<String, String> params = new HashMap<String, String>();
	    params.put("c", "U");
	    params.put("a", "DownloadNum");
	    params.put("rid", rid);
        params.put("session_id", userSessionId);
	    
		// As in the other requests, the parameters go both into the query string of url2 and into
		// paramsString passed to the send call.
		final String url2 = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
        final String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);
		
        final GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url2, null);
        packet.sendHttpRequestForJson(paramsString);

	}
	
	
	/**
	 * 弹出提示消息
	 */
	public void messageCollection(final int width, final int height, final String msg)
	{
		// Builds a popup of width by height from dialog_message_user showing msg at 0.8 alpha; the
		// callback schedules its own dismissal 1000 ms after the content is added.
		final PopupDefinedDialog panelMsgDone = new PopupDefinedDialog(this, width, height);
		panelMsgDone.addContent(R.layout.dialog_message_user, new PopupDefinedDialog.AddedPopupContentCallback(){
			@SuppressWarnings("deprecation")
			@Override
			public void onAddedContent(final View view)
			{
				final TextView tvMessageUser = (TextView) view.findViewById(R.id.tv_message_user);
				tvMessageUser.setText(msg);
				// 设置透明度
				tvMessageUser.setAlpha(0.8f);
				
				AppCommonUtils.get().delayExecute(new Runnable(){
					@Override
					public void run()
					{
						panelMsgDone.dismiss();
					}
				}, 1000L);
			}
		});
		panelMsgDone.show(null);
	}
	
	
	public String getCode() 
	{
		return code;
	}
	
	public String getMsg() 
	{
		return msg;
	}
	
	public void setCode(String code) 
	{
		this.code = code;
	}
	
	public void setMsg(String msg) 
	{
		this.msg = msg;
	}
	
	
	/**
	 * Runs on the UI thread after a successful RemoveCollect reply. The first pass collects, for
	 * each checked id, the first bean whose id matches ignoring case, and the second pass removes
	 * them, so the list is never modified while it is iterated. Example: checked ids a1 and B2
	 * with beans a1, b2 and c3 leave only c3, so the empty placeholder stays hidden. Any exception
	 * is swallowed silently.
	 */
	private void changeList()
	{
		try {
			final List<RewardActBean> listCheckedBeans = new ArrayList<RewardActBean>();
			for (String aid : m_ListCheckedAids) {
				int index = 0;
				for (RewardActBean bean : CollectionActBeans) {
					if (aid.equalsIgnoreCase(bean.get_id())) {
						listCheckedBeans.add(bean);
						break;
					}
					index++;
				}
			}
			for (RewardActBean bean : listCheckedBeans) {
				CollectionActBeans.remove(bean);
			}
			myAdapter.notifyDataSetChanged();
			Toast.makeText(getApplicationContext(), "删除收藏成功",
					Toast.LENGTH_LONG).show();
			// When the last collection is removed, the list is swapped for the empty-state layout.
			if (CollectionActBeans == null || CollectionActBeans.size() == 0) {
				llCollectionNull.setVisibility(View.VISIBLE);
				listCollection.setVisibility(View.GONE);
			}
		} catch (final Exception exception) {

		}
	}
	
	
	/**
	 * Called when parsing the collection list fails; the view change is posted to the UI thread
	 * because parsing runs in the observer callback.
	 */
	private void removeFailed() 
	{
		try {
			UiThreadRunnableThrower.doThrow(new Runnable() {
				@Override
				public void run() {
					llCollectionNull.setVisibility(View.VISIBLE);
					listCollection.setVisibility(View.GONE);
				}
			});
		} catch (final Exception e) {
			Log.e("test removeFailed.....", "test removeFailed.....");
		}
	}
	
	/**
	 * Returns true only when the reply has a code equal to "1" ignoring case; a missing code or
	 * unparsable JSON gives false.
	 */
	private boolean parseRemoveCollectionListJson(String jsonData) 
	{
        Boolean flag = false;
        try 
        {
            // 取得Json-Object并封装
            final JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
            if (JSONUtil.hasKey("code", jsonObj)) {
                String code = JSONUtil.getStringFromJson("code", jsonObj);
                if (code.equalsIgnoreCase("1")) 
                {
                    flag = true;
                }
            }
        } catch (Exception exception) {
        }
        return flag;
	}
	
	
	
	/**
	 * Outcome by code: "3" or "2" clear the list and return true, so an empty list is shown; "1"
	 * with a data object rebuilds the list from it; any other code, "1" without data, or an empty
	 * data object returns false. A missing code leaves the field null, so equalsIgnoreCase throws
	 * and the catch returns false.
	 */
	private boolean parseCollectionListJson(final String jsonData) {
		Boolean flag = false;
		try {
			// 取得Json-Object并封装
			final JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);

			// Reset first so a code from an earlier reply cannot carry over when this reply has
			// none.
			setCode(null);
			if (JSONUtil.hasKey("code", jsonObj)) 
			{
                setCode(JSONUtil.getStringFromJson("code", jsonObj));
			}

			if (code.equalsIgnoreCase("3")) {
				CollectionActBeans.clear();
            	setRewardActBeanList(CollectionActBeans);
				flag = true;
			} else if (code.equalsIgnoreCase("2")) {
				CollectionActBeans.clear();
				setRewardActBeanList(CollectionActBeans);
				flag = true;
			} else if (code.equalsIgnoreCase("1")) {

				// 取得消息体
				if (JSONUtil.hasKey("msg", jsonObj)) {
					setMsg(JSONUtil.getStringFromJson("msg", jsonObj));
				}

						// 取得奖品列表
						if (JSONUtil.hasKey("data", jsonObj)) 
						{
							
							CollectionActBeans.clear();
							
							JSONUtil.getStringFromJson("code", jsonObj);
						
							final JSONObject dataJsonObj = (JSONObject) JSONUtil.getObjectFromJsonThenRemove("data", jsonObj);
							Enumeration<String> dataKeys = dataJsonObj.keys();

							// 接口返回的数据为空
							if (!dataKeys.hasMoreElements()) {
								// The list has already been cleared at this point, and flag is
								// still false, so the observer treats this as a failure and shows
								// the empty view.
								return flag;
							}

							// 循环时所要用到的到对象
							RewardActBean actBean = null;
							JSONObject currentData = null;
							String data ;
							// 循环data的字段
							while (dataKeys.hasMoreElements()) {

								// Each key of data holds one item; the key itself is not stored in
								// the bean.
								final String key = dataKeys.nextElement();				
								actBean = new RewardActBean();
								
								// 单个奖品数据
								currentData = (JSONObject) JSONUtil.getObjectFromJsonThenRemove(key, dataJsonObj);
						       
								//设置图片截图
								final ArrayList<String> screens = new ArrayList<String>();
								JSONArray screensArray = null;
								// Screenshots are optional: if the array is absent or an element
								// fails, the exception is swallowed and the entries read so far
								// are kept.
								try{
									screensArray = (JSONArray) JSONUtil.getArrayFromJsonThenRemove("screen", currentData);
									for(int i = 0; i < screensArray.length(); i++){
										final String screen = (String) screensArray.get(i);
										screens.add(screen);
									}
								}
								catch(Exception e){
									
								}

								actBean.getData().screen = screens;
								
								//设置时间
								data = JSONUtil.getStringFromJsonThenRemove("stime", currentData);
								actBean.getData().stime = data;
								
								//设置问题
								final JSONArray qstArray = (JSONArray) JSONUtil.getArrayFromJsonThenRemove("qst" , currentData);
								ArrayList<RewardActQuestionBean>  qstList = new ArrayList<RewardActQuestionBean>();
					
								// Each question entry supplies c, w and q; i is read only when the
								// entry has it.
								for(int i = 0; i < qstArray.length() ; i ++){
									JSONObject qstJsonObject =  (JSONObject) qstArray.getJSONObject(i);
									
									RewardActQuestionBean qstBean = new RewardActQuestionBean();
									qstBean.setC(qstJsonObject.getString("c"));
									qstBean.setW(qstJsonObject.getString("w"));
									qstBean.setQ(qstJsonObject.getString("q"));
									if (qstJsonObject.has("i"))
										qstBean.setI(qstJsonObject.getString("i"));
									qstList.add(qstBean);
								}
								
								actBean.getData().qst = qstList;
								
								// 单个奖品字段的值
								String value = null;

								// 解析单个奖品的字段
								Class<RewardActBean.Data> rewardsDataClazz = RewardActBean.Data.class;
								// Every declared field of RewardActBean.Data other than cash, qst,
								// stime and screen is filled by reflection with the string stored
								// under the same JSON key. A field whose type cannot take a String
								// makes field.set throw, which ends the whole parse through the
								// outer catch.
								final Field[] fields = rewardsDataClazz.getDeclaredFields();
								for (final Field field : fields) {
									
									final String keyName = field.getName();
									
									if(keyName.equals("cash")||keyName.equals("qst")||keyName.equals("stime")||keyName.equals("screen")){
										continue;
									}
									
									value = JSONUtil.getStringFromJsonThenRemove(keyName, currentData);
									field.set(actBean.getData(), value);
								}

								// 如果amount字段存在 进行额外处理
								handleBeanAmount(actBean);
								//添加收藏时用户id
								handleBeanUserId(actBean);	
								CollectionActBeans.add(actBean);					
							}
							setRewardActBeanList(CollectionActBeans);
							flag = true;
						}		
			}
		} catch (final Exception exception) {
			Log.e("异常信息提示", String.valueOf(exception.getMessage()));
		}
		return flag;
	}
	
	private void handleBeanUserId(RewardActBean actBean)
	{
		  // Stores the current user's phone as the bean's user id.
		  UserBean userbean = AppContextUtil.getUserInfo();
		  actBean.setUserId(userbean.getData().phone);
	}
	
	
	/**
	 * 对奖品抽象实体进行处理
	 * 
	 * @param actBean
	 */
	private void handleBeanAmount(final RewardActBean actBean) {
		// Replaces amount with its value divided by 20, for example "100" becomes "5.0". A null or
		// non-numeric amount throws inside parseFloat, the exception is swallowed, and amount
		// stays unchanged.
		try {
			final String amount = actBean.getData().amount;

			float amountValue;

			// 现金直接除以20

			amountValue = Float.parseFloat(amount) / 20.0F;

			final String amountLast = String.valueOf(amountValue);

			actBean.getData().amount = amountLast;

		} catch (final Exception exception) {

		}
	}
	
	/**
	 * 设置到页面
	 * @param rewardActBeanList
	 */
	public void setRewardActBeanList(final List<RewardActBean> rewardActBeanList) {
		// Sorts the given list in place by stime as strings, then reverses it, giving descending
		// order. Example: stimes "100", "200", "150" sort to "100", "150", "200" and end as "200",
		// "150", "100". The comparison is lexicographic, so "9" ranks above "10".
		Collections.sort(rewardActBeanList, new Comparator<RewardActBean>() {
			@Override
			public int compare(final RewardActBean arg0, final RewardActBean arg1) {
				return arg0.getStime().compareTo(arg1.getStime());
			}
		});

		Collections.reverse(rewardActBeanList);
		
		CollectionBeanList = rewardActBeanList;
		    		
	}
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_collectibles);
	
	//提示空数据背景图片
	llCollectionNull = (LinearLayout) findViewById(R.id.ll_collection_null);
	
	//收藏列表
	listCollection = (ListView) findViewById(R.id.list_collection);

	
	// title must be set before initActionBar, which writes it into the custom action bar.
	title = getResources().getString(R.string.collection_title);
    initActionBar();
    
    // prefs must exist before any download click writes the download id.
    prefs = PreferenceManager.getDefaultSharedPreferences(this);
    
    sendCollectListHttpPages(); 
		
	}
	
	
	 /**
     * 发送全部的查询收藏的http请求
     */
    private void sendCollectListHttpPages()
    {
    	final String url = "p.php";
    	UserBean userBean = AppContextUtil.getUserInfo();
    	
    	// With no user nothing is sent, so no observer fires and initViews never attaches an
    	// adapter.
    	if(userBean != null){
    		
    		final String userSessionId = userBean.getData().session_id;
    
    		final HashMap<String, String> params = new HashMap<String, String>();
    		params.put("c", "Collect");
    		params.put("a", "GetCollectList");
    		params.put("session_id", userSessionId);

    		final String url2 = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
    		final String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);

    		final GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url2, collectionListJsonObserver);
    		
    		packet.sendHttpRequestForJson(paramsString);
    	}
    }
    
    
    /**
     * 列表获取数据成功
     */
    private void getCollectListDataSuccess() 
    {
	     // 初始化视图
	     initViews();
    }   
    
    /**
     * 初始化视图
     */
    private void initViews() 
    {
    	CollectionActBeans.size();

        // 加入到adapter中
    	myAdapter = new CollectionMyAdapter(CollectiblesActivity.this, CollectionActBeans);
    	listCollection.setAdapter(myAdapter);
    	
    	//添加长按点击事件，显示checkbox框
    	listCollection.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() 
    	{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) 
			{
				// Only the last bound row changes directly; setting isShow and notifying makes
				// getView show the checkbox on every visible row.
				holder.checkCollection.setVisibility(View.VISIBLE);
				isShow = true;
				myAdapter.notifyDataSetChanged();
		
				// 长按后，显示“取消”按钮，隐藏返回按钮
				ivCancel.setVisibility(View.VISIBLE);
				ivActionbarBack.setVisibility(View.GONE);
				//改变menu的状态
		    	ivActionbarMenu.setVisibility(View.VISIBLE);
				status = 1;
				ivActionbarMenu.setVisibility(View.VISIBLE);
				ivDel.setVisibility(View.GONE);
				isReturn  =true;
				
				return false;
			}
		});
    	
    	
	    	//menu键：全选
	    	ivActionbarMenu.setOnClickListener(new View.OnClickListener() 
	    	{
				@Override
				public void onClick(View v) 
				{
					if(status == 1)
					{
						// Ticking the holder row and setting isCheck makes every row come back
						// ticked when the adapter rebinds.
						holder.checkCollection.setChecked(true);
						myAdapter.notifyDataSetChanged();
						isCheck = true;
						ivDel.setVisibility(View.VISIBLE);
				    	ivActionbarMenu.setVisibility(View.GONE);
						status = 2;
						// Rows not bound yet are added too, so the list holds every collection's id.
						for (RewardActBean bean : CollectionActBeans)
						{
							if (!m_ListAllAids.contains(bean.get_id()))
							{
								m_ListAllAids.add(bean.get_id());
							}
						}
						// After this assignment both fields refer to the same list object.
						m_ListCheckedAids = m_ListAllAids;
					}else if(status == 2){
						ivActionbarMenu.setVisibility(View.GONE);
						ivDel.setVisibility(View.VISIBLE);
					}
				}
			});
	    	
	    	ivDel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) 
				{
					//删除收藏	
					sendHttpRemoveCollect();
				}
			});
            
    }
	
    /**
	 * 初始化Action Bar
	 */
	@Override
	protected void initActionBar() 
	{
		// The custom view replaces the default bar; the menu and delete buttons start hidden until
		// selection mode shows them.
		getSherlock().getActionBar().setDisplayShowCustomEnabled(false);
		getSherlock().getActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getSherlock().getActionBar().setCustomView(R.layout.action_bar_custom_layout);
		final TextView tvActionBarTitle = (TextView) findViewById(R.id.tv_action_bar_title);
		ivActionbarMenu = (ImageView) findViewById(R.id.iv_action_bar_menu);
		ivActionbarMenu.setVisibility(View.GONE);
		tvActionBarTitle.setText(title);
		ivCancel = (TextView) findViewById(R.id.iv_action_bar_cancel);
		ivDel = (ImageView) findViewById(R.id.iv_action_bar_menu_del);
		ivDel.setVisibility(View.GONE);
		ivActionbarBack = (ImageView) findViewById(R.id.iv_action_bar_back);
		
		ivCancel.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				ivDel.setVisibility(View.GONE);
				// Leaving selection mode hides the checkboxes and clears isCheck, but status and
				// the checked ids keep their values.
				if(isReturn)
				{
					holder.checkCollection.setVisibility(View.GONE);
					isShow = false;
				    isCheck = false;
					myAdapter.notifyDataSetChanged();
					isReturn = false;
					ivCancel.setVisibility(View.GONE);
					ivActionbarBack.setVisibility(View.VISIBLE);
				}
				else{
					//点击取消按钮，还原返回按钮
					ivCancel.setVisibility(View.GONE);
					ivActionbarBack.setVisibility(View.VISIBLE);
				}
				
			}
		});
		
		ivActionbarBack.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v)
			{
				CollectiblesActivity.this.finish();
			}
		});
	}

	
	private void sendHttpRemoveCollect()
	{
	    // Joins the checked ids with "-", for example 12, 7 and 30 become "12-7-30".
	    String aids = "";
    	for(String aid : m_ListCheckedAids)
    	{
    		if(aids.equalsIgnoreCase(""))
    		{
    			aids = aid;    			
    		}
    		else{
    			aids = aids + "-" + aid;
    		}
    	}
    	
    	final String url = "p.php";
    	UserBean userBean = AppContextUtil.getUserInfo();
    	
    	if(userBean != null){
    		
    		final String userSessionId = userBean.getData().session_id;
    
    		final HashMap<String, String> params = new HashMap<String, String>();
    		params.put("c", "Collect");
    		params.put("a", "RemoveCollect");
    		params.put("session_id", userSessionId);
            params.put("aids", aids);
    		
    		final String url2 = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
    		final String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);

    		final GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url2, removecollectionListJsonObserver);
    		
    		packet.sendHttpRequestForJson(paramsString);
    	}
    }
    
    
	 /**
     * 获取收藏列表JSON
     */
	private class CollectionListJsonObserver extends AppJsonResultObserverAdapter 
    {
         @Override
         public boolean doParsingJsonData(final String jsonData) 
         {
         	
             boolean flag = false;
             // A null reply returns false without calling removeFailed.
             if (jsonData == null) 
             {
                 return flag;
             } else {
                 Log.i("beginto parse a Json-String", jsonData);
             }
             try 
             {
                 flag = parseCollectionListJson(jsonData);

                 // A false parse result switches the screen to the empty-state layout.
                 if (flag == false) 
                 {
                	 removeFailed();
                 }
             } catch (final JSONException exception) {
             }
             return flag;
         }
         
         @Override
         public void doGetJsonResult(String jsonData)
         {
     	   // Builds the list views once the reply has been handled, using whatever
     	   // parseCollectionListJson left in CollectionActBeans.
     	   getCollectListDataSuccess();
         } 
         
    }
	
	
      /**
      * 取消收藏JSON
      */
     private class RemoveCollectListJsonObserver extends AppJsonResultObserverAdapter 
     {
      	
          @Override
          public boolean doParsingJsonData(final String jsonData) 
          {          	
              boolean flag = false;
              if (jsonData == null) {
                  return flag;
              } else {
                  Log.i("beginto parse a Json-String", jsonData);
              }
              try 
              {
                  flag = parseRemoveCollectionListJson(jsonData);
              } catch (final JSONException exception) {
              }
              return flag;
          }
          
          @Override
          public void doGetJsonResult(String jsonData)
          {
        	  // changeList touches views and shows a toast, so it is posted to the UI thread.
        	  UiThreadRunnableThrower.doThrow(new Runnable() {
					
					@Override
					public void run() 
					{
						changeList();						
					}
				});    	   
          } 
          
     }
     
     
 	@SuppressWarnings("deprecation")
 	private void getCollectionEmpty()
 	{
 	}
     
     

     /**
      * position records which row a holder currently shows, so the asynchronous icon callback can
      * tell whether its view has since been recycled for another row.
      */
     class ViewHolder
     {
    	 ImageView ivIcon;//图标
    	 TextView tvName;//标题
    	 TextView tvContent;//类型
    	 ImageView ivDownload;//下载
    	 CheckBox checkCollection;//删除
    	 TextView tvSize;//游戏大小
    	 int position; 
     }
     
     /**
      * Reads the list it is given directly; the inflater is created in getView from the activity
      * rather than from the constructor's context.
      */
     class CollectionMyAdapter extends BaseAdapter
     {
    	 private List<RewardActBean> beanLists; 
    	 private LayoutInflater layoutInflater;
    	 
 		public CollectionMyAdapter(final Context context, List<RewardActBean> lists) 
 		{
 			this.beanLists = lists;
 		}
 			
		 @Override
		 public int getCount() 
		 {
			 return beanLists.size();
	     }

	     @Override
	     public Object getItem(int arg0) 
	     {
	    	 return beanLists.get(arg0);
	     }

	     @Override
	     public long getItemId(int arg0) 
	     {
	    	 return arg0;
	     }

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) 
        {
			try 
			{
    			this.layoutInflater = LayoutInflater.from(CollectiblesActivity.this);
    			
				// Standard recycling: a new row view is inflated and tagged with a new holder,
				// otherwise the tagged holder is reused. Both branches write the activity's holder
				// field, not a local.
				if (convertView == null) 
				{
					holder = new ViewHolder();
					convertView = layoutInflater.inflate(R.layout.list_item_collection, null);
				
					holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_item_collection_icon);
					holder.tvName = (TextView) convertView.findViewById(R.id.tv_item_collection_name);
					holder.tvContent = (TextView) convertView.findViewById(R.id.tv_item_collection_type);
					holder.ivDownload = (ImageView) convertView.findViewById(R.id.iv_item_collection_download);
					holder.checkCollection = (CheckBox) convertView.findViewById(R.id.check_item_collection);
					holder.tvSize = (TextView) convertView.findViewById(R.id.tv_item_collection_size);
					
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
				 if (isShow) {
					holder.checkCollection.setVisibility(View.VISIBLE);
					ivActionbarMenu.setVisibility(View.VISIBLE);
				 }
					
				 if (!isShow) {
					holder.checkCollection.setVisibility(View.GONE);
					ivActionbarMenu.setVisibility(View.GONE);
					isShowMenu=true;
				 }
					
				 // With isCheck off every rebind unticks the box, so a single ticked row shows
				 // unticked after it scrolls away and back, while its id stays in
				 // m_ListCheckedAids.
				 if (isCheck) {
					holder.checkCollection.setChecked(true);
				 } else {
					holder.checkCollection.setChecked(false);
				 }
				
			    //添加点击事件，跳转详细页面
		    	listCollection.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		            @Override
		            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		            	
		            		RewardActBean actBean = beanLists.get(position);
		    		    	Intent intent = new Intent(CollectiblesActivity.this, DetailPagesActivity.class);
		    		    	Bundle bundle = new Bundle();
		    				bundle.putSerializable("condition-bundle", actBean);
		    				intent.putExtra("condition-bundle", bundle);
		    				startActivity(intent);
		    			
		    				finish();
		    	       }
		        });
				
			// Set before binding so the icon callback below can compare it against the position it
			// was created for.
			holder.position=position; 
			updateHolderViews(holder, position);			

			} catch (Exception e) {
				Log.e(PublicWallActivity.TAG, e.toString());
			}
			return convertView;
		}
		
			/**
			 * Binds one row. It also records the row's id in m_ListAllAids, at most once per id.
			 */
			private void updateHolderViews(final ViewHolder holder ,final int position)
			{
			        //给holder中的组件赋值
				    final RewardActBean bean = beanLists.get(position);
					
				    //图标
					final String fileLogo = bean.getGame_icon();
    	            //首先判断是否存在该文件
					if (AppFileManager.get().checkImageFileExit(fileLogo)) {
			            // A cached icon file is decoded straight from its path; otherwise the icon
			            // is fetched and shown from the write callback.
			            final String pathName = AppCommonImageUtils.get().findImageDataPath(fileLogo);
			            try
			            {
			                final BitmapDrawable bd = (BitmapDrawable) Drawable.createFromPath(pathName);
			                holder.ivIcon.setImageDrawable(bd);
			            }
                        catch(final Exception exception)
                        {
                        	
                        }
					} else {

				        final GetHttpImageBinaryPacket imgPacket = new GetHttpImageBinaryPacket(fileLogo, fileLogo, new AppFileObserver(){
				            @Override
				            public void onReadBinaryDataFromFile(BinaryRawData binaryRawData){}
				            @Override
				            public void onReadGwVoiceDataFailed(String msg){}
				            @Override
				            public void onWriteBinaryDataIntoFileFailed(String msg){}
				            @Override
				            public void onWriteGwApkDataIntoFile(){}
				            @Override
				            public void onWriteGwVoiceDataIntoFile(){}
				            @Override
				            public void onWriteGwImageDataIntoFile()
				            {
				                // Skips the update if this holder has been rebound to another row
				                // since the request was sent.
				                if (holder.position != position)
				                    return;
					            final String pathName = AppCommonImageUtils.get().findImageDataPath(fileLogo);
			                    
				                try
				                {
				                    final BitmapDrawable bd = (BitmapDrawable) Drawable.createFromPath(pathName);
				                    holder.ivIcon.setImageDrawable(bd);
				                }
                                catch(final Exception exception)
                                {
                                	
                                }
				            }
			            });

			             imgPacket.sendHttpRequestForBinary(null);  
					}
					 
					//记录所有收藏的id，用于全选
					final String aid = bean.get_id();
					if(!m_ListAllAids.contains(aid))
					{
					   m_ListAllAids.add(aid);
					}
				
				    //标题
				    final String title = bean.getAppname();
					holder.tvName.setText(title);
					
					//类型
					final String type = bean.getGame_type();
					holder.tvContent.setText(type);	
					
					//size
					final String size = bean.getGame_size();
					// The size text is shown in megabytes, for example "35" becomes "35M".
					holder.tvSize.setText(size + "M");
					
					//下载链接
					final String durl = bean.getDurl();
				    // A download listener is attached only for a non-null, non-empty link that is
				    // not the literal "null"; otherwise it is cleared, because a recycled row view
				    // may still carry the listener from its previous item.
				    if((durl != null) && (!durl.equalsIgnoreCase("")) && (!durl.equalsIgnoreCase("null"))){
					holder.ivDownload.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v)
						{
							// While a download is running, clicks on any row's download button are
							// ignored.
							if(!downloadIng)
							{
					            
					            downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);  
		                        Uri resource = Uri.parse(durl);  
		                        DownloadManager.Request request = new DownloadManager.Request(resource);  
		                         /** 
				                 * 设置文件类型  
				                 */  
				                MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();  
				                // The MIME type is looked up from the link's file extension.
				                String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(durl));  
				                request.setMimeType(mimeString);  
				                request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
				                /** 
				                 * 在通知栏中显示 
				                 */  
				                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);  
				                request.setVisibleInDownloadsUi(true);  
				                request.allowScanningByMediaScanner();  
				                request.setVisibleInDownloadsUi(true);  
				                /** 
				                 * sdcard的目录下的download文件夹 
				                */  
				                int index = durl.lastIndexOf("/");
				                // The saved file name is the text after the last slash, for
				                // example ".../files/game.apk" gives "game.apk"; a link with no
				                // slash gives index -1 and keeps the whole string.
				                String fname = durl.substring(index + 1);
				                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fname);  
				                long id = downloadManager.enqueue(request);  
				                
				                /** 
								 * 保存id到sharedpreferences 
								 */  
								prefs.edit().putLong(DL_ID, id).commit();  
								messageCollection(220, 40,"开始下载文件");
								holder.ivDownload.setBackgroundResource(R.drawable.collection_download_gray);
				                /** 
				                 * 注册广播 
				                 */  
				                registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE)); 
				                downloadIng = true;
				                // Remembers this row's holder and bean so the completion callbacks
				                // update this icon and report this item's id, at least until
				                // getView reassigns the holder field.
				                CollectiblesActivity.this.holder = holder;
				                CollectiblesActivity.this.bean = beanLists.get(position);
							}
							
						}
					});	
				    } else {
				    	holder.ivDownload.setOnClickListener(null);
				    }
					
					/** 
					 * checkbox点击事件
					 */
					final View.OnClickListener ocl = new View.OnClickListener() 
					{
						// Captures the bind-time position so the listener reads the bean for the
						// row it was attached to.
						final int checkedpos=position;
						@Override
						public void onClick(View v)
						{
							RewardActBean actBeantemp = beanLists.get(checkedpos);
							String aid = actBeantemp.get_id();
							
							CheckBox cb = (CheckBox) v;
						    if(cb.isChecked())
						    {
						    	// The contains check keeps each id at most once even if the box is
						    	// clicked repeatedly.
						    	if(!m_ListCheckedAids.contains(aid))
						    	{
									m_ListCheckedAids.add(aid);
						    	}
						    	
								ivActionbarMenu.setVisibility(View.GONE);
					    		ivDel.setVisibility(View.VISIBLE);
						    	status = 2;
						    }
						    else
						    {
						    	if(m_ListCheckedAids.contains(aid))
						    	{
						    		m_ListCheckedAids.remove(aid);
						    	}
						    	
						    	// When the last ticked box is cleared, the bar goes back to status
						    	// 1 with select-all visible and delete hidden.
						    	if (m_ListCheckedAids.size() == 0) 
						    	{
									ivActionbarMenu.setVisibility(View.VISIBLE);
							    	ivDel.setVisibility(View.GONE);
							    	status = 1;
								}				    	
						    }
						}
					};
			
					holder.checkCollection.setOnClickListener(ocl);
			}
	}
	
}
