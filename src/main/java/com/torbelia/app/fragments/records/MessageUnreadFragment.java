/*
 * Fetches the signed-in user's notice messages from the server, saves each one to the local
 * message table, and shows them newest first in a pull-to-refresh list. onCreateView shows a
 * progress bar and sends a GET request. The inner observer handles the reply in two steps:
 * doParsingJsonData fills the shared lists under its lock through parseJsonData, then
 * doGetJsonResult builds or rebuilds the adapter and ends the refresh. The adapter gets a copy of
 * lists taken under the same lock, so its in-place sort never reorders the shared list. When no
 * messages are parsed, a single placeholder bean with id "fake-bean" stands for the empty state
 * and is drawn as a no-records row.
 */
package com.torbelia.app.fragments.records;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.go.core.threads.UiThreadRunnableThrower;
import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONException;
import com.go.core.utils.json.me.JSONObjectDef;
import com.go.core.utils.json.me.impl.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.torbelia.app.R;
import com.torbelia.app.activties.MessageActivity;
import com.torbelia.app.bean.MessagesBean;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppCommonUtils;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.database.AppDatabaseManager;
import com.torbelia.app.fragments.common.CommonFragement;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;

import java.lang.reflect.Field;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

public class MessageUnreadFragment extends CommonFragement
{
	
	/**
	 * Holds the class name of RecordsBaseFragment, not of this class.
	 */
	protected static final String TAG = RecordsBaseFragment.class
	.getName();
	
	/**
	 * Result code of the last parsed reply; it is reset to null before each parse, so a reply
	 * without "code" reads as failure.
	 */
	private String jsonCode;

	/**
	 * Starts at 1 and grows by one after each delivered reply; the request built here does not
	 * send it.
	 */
	protected int currentPage = 1;
	
	protected final int num = 15;
	
	/**
	 * Holds the "msg" text of the last successful reply; a later reply without "msg" leaves the
	 * earlier text in place.
	 */
	private String jsonMsg;
	
	protected ProgressBar pbRecordsLoad;
	/**
	 * One observer serves the first load and every pull-to-refresh, so all replies take the same
	 * parse and display path.
	 */
	protected final MessageUnreadJsonObserver jsonObserver = new MessageUnreadJsonObserver();
	
	/**
	 * False until the first reply is delivered; it decides whether parseJsonData clears lists and
	 * whether the observer builds the views or only rebuilds the adapter.
	 */
	protected boolean hasInited;
	
	private View view;
	
	protected PullToRefreshListView recordsListView;
	
	private MessagesBaseListAdapter adapter;
	
	/**
	 * Shared message list, filled by the parse step and copied for display; both of those steps
	 * lock on it.
	 */
	protected final List<MessagesBean> lists = new ArrayList<MessagesBean>();
	
	protected MessageActivity fatherActivity;
	
	public MessageActivity getFatherActivity()
	{
		return fatherActivity;
	}

	/**
	 * A pull simply resends the message request; dataChangedNotify ends the refresh state once a
	 * reply arrives.
	 */
	private final PullToRefreshBase.OnRefreshListener<ListView> onRefreshListViewListener = new PullToRefreshBase.OnRefreshListener<ListView>()
	{

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView)
		{
			sendGetMessagesHttpPacket();
		}
	};
	
	public View.OnClickListener getTaskTodoBtnListener()
	{
		return null;
	}
	
	@Override
	public void onAttach(Activity activity)
	{
		// The cast requires a MessageActivity host; any other activity throws ClassCastException
		// here.
		setFatherActivity((MessageActivity) activity);
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.fragment_messages_base, container,
				false);
		// lists is a field and outlives the inflated view, so it is emptied before the first
		// request of each new view.
		lists.clear();
		preInitViews();
		// Sent after preInitViews so the progress bar and list view references exist before a
		// reply is handled.
		sendGetMessagesHttpPacket();
		return view;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		registerDataListener();
	}
	
	protected void dataChangedNotify()
	{
		// adapter stays null until initListView runs, so an early call returns without effect.
		boolean bRight = (adapter != null) & (recordsListView != null);
        if (!bRight)
        {
            return;
        }
        adapter.notifyDataSetChanged();
        // Ends the refresh animation started by a pull from the bottom.
        recordsListView.onRefreshComplete();
	}
	
	protected void initListView()
	{
		try
		{
			pbRecordsLoad.setVisibility(View.GONE);
			recordsListView.setVisibility(View.VISIBLE);
			List<MessagesBean> snapshot;
			synchronized (lists)
			{
				// The copy is taken under the parser's lock, so the adapter never sees a
				// half-filled list and its sort leaves lists untouched.
				snapshot = new ArrayList<MessagesBean>(lists);
			}
			adapter = new MessagesBaseListAdapter(fatherActivity, snapshot);
			recordsListView.setAdapter(adapter);
			recordsListView.setOnRefreshListener(onRefreshListViewListener);
			// Only pulling past the end of the list triggers a refresh.
			recordsListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		} catch (Exception e)
		{
			Log.e(RecordsBaseFragment.TAG, e.getMessage());
		}

	}
	
	protected void initViews()
	{
		try
		{
			initListView();
		} catch (Exception e)
		{
			Log.e("Init View Error", e.getMessage());
		}
		
	}
	
	protected void preInitViews()
	{
		pbRecordsLoad = (ProgressBar) view
				.findViewById(R.id.pb_messages);
		pbRecordsLoad.setVisibility(View.VISIBLE);
		recordsListView = (PullToRefreshListView) view
				.findViewById(R.id.lv_base_messages_list_items);
		recordsListView.setVisibility(View.GONE);
		
		// Hides the progress bar after 3000 ms even if no reply has come; the list stays hidden
		// until initListView runs.
		AppCommonUtils.get().delayExecute(new Runnable() {
			
			@Override
			public void run() {
				pbRecordsLoad.setVisibility(View.GONE);
				
			}
		}, 3000);
		
		
	}
	
	/**
	 * Builds a new adapter from a fresh copy of lists instead of notifying the old one, which
	 * still holds the earlier copy.
	 */
	public void refreshViews()
	{
		// a new adapter puts the messages of later replies in order, newest first
		initListView();
	}
	protected void sendGetMessagesHttpPacket()
	{
		String url = "p.php";
		UserBean userBean = AppContextUtil.getUserInfo();
		// Without a signed-in user there is no session id, so the activity returns to login and no
		// request is sent.
		if (userBean == null)
		{
			this.fatherActivity.backToLoginActivity();
			return;
		}
		String userSessionId = userBean.getData().session_id;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "Notice");
		params.put("a", "GetMsg");
		
		params.put("session_id", userSessionId);
		// The same params go both into the GET url and into the string passed to
		// sendHttpRequestForJson.
		url = AppHttpUrlRequestCreator.createGetRequestParams(
				url, params);
		String paramsString = AppHttpUrlRequestCreator
				.createRequestParamsString(params);
		
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(
				url, jsonObserver);
		packet.sendHttpRequestForJson(paramsString);
	}
	
	class MessageUnreadJsonObserver extends AppJsonResultObserverAdapter
	{
		@Override
		public void doGetJsonResult(String jsonString)
		{
			// The first reply builds the list views; each later reply only replaces the adapter.
			if (MessageUnreadFragment.this.hasInited)
			{
				MessageUnreadFragment.this.refreshViews();
			} else
			{
				MessageUnreadFragment.this.hasInited = true;
				MessageUnreadFragment.this.initViews();
			}
			
			MessageUnreadFragment.this.currentPage++;
			try
			{
				// Runs after the adapter is replaced, so it notifies the new adapter and ends any
				// running refresh.
				MessageUnreadFragment.this.dataChangedNotify();
			} catch (Exception e)
			{
				Log.e(RecordsBaseFragment.TAG, e.getMessage());
			}
		}

		@Override
		public boolean doParsingJsonData(String jsonString)
		{
			boolean bLoaded = false;
			if (jsonString == null)
			{
				Log.i(RecordsBaseFragment.TAG,
						"Get a null json data object");
				return bLoaded;
			}
            Log.i("beginto parse a Json-String", jsonString);
			try
			{
				// Parsing and the placeholder check hold the lock together, so initListView copies
				// the list either before or after a whole reply.
				synchronized (lists)
				{
				bLoaded = parseJsonData(jsonString);
				if (!bLoaded)
				{
					// On a failed parse, dataChangedNotify is handed to UiThreadRunnableThrower so
					// the refresh state can end without new data.
					UiThreadRunnableThrower.doThrow(new Runnable()
					{
						
						@Override
						public void run()
						{
							MessageUnreadFragment.this.dataChangedNotify();
						}
					});
				}
				
				// an empty result shows a single placeholder row
				if (lists.size() == 0)
				{
					// Because bLoaded becomes true here, an empty or failed reply still reports
					// success: for example a reply with code "0" gives false from parseJsonData,
					// then the placeholder is added and true is returned.
					MessagesBean bean = new MessagesBean();
					bean.set_id("fake-bean");
					bean.setType("fake-type");
					lists.add(bean);
					bLoaded = true;
				}
				}
			} catch (JSONException e)
			{
				Log.e(RecordsBaseFragment.TAG, e.toString());
			}
			return bLoaded;
		}

	}
	
	public boolean parseJsonData(String jsonData)
	{
		boolean bLoaded = false;
		try
		{
            /*this sample json(array json) data format 
			 * {            
			 * 		"0":{...},
			 * 		"1":{...},
			 *  	...
			 *  	"20":{...},
			 *		"..."          
			 *}
			 */
			// a later reply also replaces the placeholder row of an empty list
			if (!this.hasInited || lists.size() == 1 && "fake-bean".equals(lists.get(0)._id))
			{
				// After the first reply, lists is cleared only in this placeholder case; otherwise
				// each new reply's records are appended after those already held.
				lists.clear();
			}
			JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			
			jsonCode = null;
			if (JSONUtil.hasKey("code", jsonObj))
			{
				jsonCode = JSONUtil.getStringFromJson("code", jsonObj);
			}
			// Only code "1" counts as success; a response without "code" fails.
			if (!"1".equals(jsonCode))
			{
				// Returning here keeps the clear above, so a failed first reply leaves lists
				// empty.
				return bLoaded;
				
			} else
			{
				if (JSONUtil.hasKey("msg", jsonObj))
				{
					this.setJsonMsg(JSONUtil.getStringFromJson("msg",
							jsonObj));
				}
				if (JSONUtil.hasKey("data", jsonObj))
				{
					// The data object is taken out of the reply, and each record is taken out of
					// data as it is read.
					JSONObject dataJsonObj = (JSONObject) JSONUtil
							.getObjectFromJsonThenRemove("data", jsonObj);
					if (dataJsonObj != null)
					{
						Enumeration<String> recordsKeys = dataJsonObj.keys();
						if (!recordsKeys.hasMoreElements())
						{
							// An empty data object counts as failure, while a reply with no "data"
							// key counts as success with no new records.
							return bLoaded;
						}
						
						@SuppressWarnings("rawtypes")
						Class recordsDataClazz = MessagesBean.class;
						// Records are read in the object's key enumeration order; the adapter's
						// sort by time sets the order shown.
						while (recordsKeys.hasMoreElements())
						{
							String key = recordsKeys.nextElement();
							JSONObject recordJsonObject = (JSONObject) JSONUtil
									.getObjectFromJsonThenRemove(key,
											dataJsonObj);
							MessagesBean bean = new MessagesBean();
							// every declared field of the bean is filled from the same-named json key
							Field[] recordsDataFields = recordsDataClazz
									.getDeclaredFields();
							// field.set throws if a declared field is not a String or is not
							// accessible; the catch below then stops parsing with bLoaded false,
							// and the beans added so far stay in lists.
							for (Field field : recordsDataFields)
							{
								String fieldName = field.getName();
								String value = JSONUtil.getStringFromJson(
										fieldName, recordJsonObject);
								field.set(bean, value);
							}
							lists.add(bean);
							// each message is stored as it comes: the server hands it over once
							AppDatabaseManager.get().getmessageTable().restoreMessageBeanIntoDb(bean,
									AppContextUtil.getUserInfo().getData().phone);
						}
					}
				}
				bLoaded = true;
			}
		} catch (Exception e)
		{
			Log.e(RecordsBaseFragment.TAG, e.toString());
		}
		return bLoaded;
	}
	
	class MessagesBaseListAdapter extends BaseAdapter
	{
		
		/**
		 * The snapshot copy handed over by initListView; the constructor sorts and reverses it in
		 * place.
		 */
		private final List<MessagesBean> beanLists;
		
		private LayoutInflater layoutInflater;
		public MessagesBaseListAdapter(Context context,
				List<MessagesBean> lists)
		{
			this.beanLists = lists;
			// This sorts the given list in place, ascending by the time string, and the
			// reverse below puts the newest first. Because the comparison is by string, it matches
			// numeric order only when the timestamps have the same number of digits.
			Collections.sort(beanLists, new Comparator<MessagesBean>(){
				@Override
		        public int compare(MessagesBean p1, MessagesBean p2) {
			        return String.valueOf(p1.time).compareTo(String.valueOf(p2.time));
		        }
			});
			 Collections.reverse( beanLists);
		}

		@Override
		public int getCount()
		{
			return beanLists.size();
		}

		@Override
		public Object getItem(int position)
		{
			// Returns the position boxed as an Integer, not the bean.
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			try
			{
				// A fresh holder is made on every call but is replaced by the tagged one when a
				// row view is reused.
				ViewHolder holder = new ViewHolder();
				layoutInflater = LayoutInflater.from(fatherActivity);
				if (convertView == null)
				{
					// Inflating with a null parent ignores the layout params of the item layout's
					// root.
					convertView = layoutInflater.inflate(
							R.layout.list_item_message, null);
					holder.tvRecordsDate = (TextView) convertView
							.findViewById(R.id.tv_messages_date);
					holder.tvRecordsState = (TextView) convertView
							.findViewById(R.id.tv_messages_status_info);
					holder.tvMessageDesc = (TextView) convertView
							.findViewById(R.id.tv_messages_detail);
					holder.ivRecordsLogo = (ImageView) convertView
							.findViewById(R.id.iv_messages_item_logo);
					holder.tvNoRecords= (LinearLayout) convertView.
			        		findViewById(R.id.tv_messages_list_item_no_records);
			        holder.outterLayout = (RelativeLayout) convertView.
			        		findViewById(R.id.rl_messages_list_item_outter_container);
			        holder.viewBottomLine = convertView.
			        		findViewById(R.id.view_messages_list_item_bottom_line);
					convertView.setTag(holder);
				} else
				{
					holder = (ViewHolder) convertView.getTag();
				}
				holder.position = position;
				updateHolderViews(holder, position);
			} catch (Exception e)
			{
				Log.e(RecordsBaseFragment.TAG, e.toString());
			}
			return convertView;
		}

		@SuppressLint("ResourceAsColor")
		private void updateHodlerViewsForUnreadMsg(ViewHolder holder, MessagesBean bean)
		{
			try
			{	
				SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd");
				// time holds seconds as text, and multiplying by 1000 gives the milliseconds Date
				// expects: "60" becomes 60000 ms. A non-numeric time throws before any view is
				// set, so the row keeps its earlier text.
				Long lcc_time=Long.valueOf(bean.time);
				String re_StrTime = form.format(new Date(lcc_time * 1000));
				String status = bean.status;
				String title = bean.getContent();
				String desc = bean.getDesc();
				String msgType = bean.getType();
				holder.tvMessageDesc.setText(title);
				holder.tvRecordsDate.setText(re_StrTime);
				//0 : preference , 1: withdraw, 2: version upate , 3: systerm msg , 4: withdraw failed
				if(msgType.equalsIgnoreCase(MESSAGE_STATUS_LABEL_PREFERENCE)){
					holder.tvRecordsState.setText(MESSAGE_STATUS_PREFERENCE_CONTENT);
					holder.ivRecordsLogo.setImageResource(R.drawable.msg_myprefence);
				}
				if(msgType.equalsIgnoreCase(MESSAGE_STATUS_LABEL_WITHDRAW)){
					holder.tvRecordsState.setText(MESSAGE_STATUS_WITHDRAW_CONTENT);
					holder.ivRecordsLogo.setImageResource(R.drawable.msg_pay);
				}
				if(msgType.equalsIgnoreCase("2")){
					// Type "2" shows MESSAGE_STATUS_ADMIN_CONTENT, the version-update label.
					holder.tvRecordsState.setText(MESSAGE_STATUS_ADMIN_CONTENT);
					holder.ivRecordsLogo.setImageResource(R.drawable.msg_update);
				}
				if(msgType.equalsIgnoreCase("3")){
					holder.tvRecordsState.setText("系统消息");
					holder.ivRecordsLogo.setImageResource(R.drawable.msg_activity);
				}
				if(msgType.equalsIgnoreCase(MESSAGE_STATUS_LABEL_WITHDRAW_FAIL)){
					holder.tvRecordsState.setText(MESSAGE_STATUS_ADMIN_CONTENT_FAIL);
					holder.ivRecordsLogo.setImageResource(R.drawable.msg_pay);
				}
			} catch (Exception e)
			{
				Log.e(RecordsBaseFragment.TAG, e.getMessage());
			}
		
		}
		
		private void updateHolderViews(ViewHolder holder, int position)
		{
			try
			{
	        	String id = "";
				// The placeholder is recognised only when it is the only bean; its single row then
				// shows the no-records view.
				if (beanLists.size() == 1) 
				{
					MessagesBean beanFakeBean = beanLists.get(0);
					id = beanFakeBean._id;
				}
        		if (beanLists.size() == 1
						&& id.equals("fake-bean"))
				{
					holder.outterLayout.setVisibility(View.GONE);
				    holder.tvNoRecords.setVisibility(View.VISIBLE);
					holder.viewBottomLine.setVisibility(View.GONE);
				} 
        		else
				{
					// Visibility is set both ways because a reused row view may have shown the
					// placeholder before.
					holder.outterLayout.setVisibility(View.VISIBLE);
					holder.tvNoRecords.setVisibility(View.GONE);
					holder.viewBottomLine.setVisibility(View.VISIBLE);
					
					MessagesBean bean = (MessagesBean) beanLists
							.get(position);
					String beanType = bean.getType();
					updateHodlerViewsForUnreadMsg(holder, bean);
				}
			} catch (Exception e)
			{
				Log.e(RecordsBaseFragment.TAG, e.getMessage());
			}
		
		}
		
		/**
		 * Keeps a row's child views in the row's tag, so a reused row skips the findViewById
		 * lookups.
		 */
		class ViewHolder
		{
			TextView tvRecordsDate;
			TextView tvRecordsState;
			TextView tvMessageDesc;
			
			ImageView ivRecordsLogo;
			LinearLayout tvNoRecords;
		    RelativeLayout outterLayout;
			View viewBottomLine;
			int position;
		}
	}
	public String getJsonMsg()
	{
		return jsonMsg;
	}

	public void setJsonMsg(String jsonMsg)
	{
		this.jsonMsg = jsonMsg;
	}
	
	public void setFatherActivity(MessageActivity fatherActivity)
	{
		this.fatherActivity = fatherActivity;
	}
	
    /**
     * Type codes are compared case-insensitively with MessagesBean.getType(), each paired with the
     * state label shown beside it.
     */
    public static final  String MESSAGE_STATUS_LABEL_PREFERENCE = "0";
    public static final String MESSAGE_STATUS_PREFERENCE_CONTENT = "偏好订阅";
    public static final String MESSAGE_STATUS_LABEL_WITHDRAW = "1";
    public static final String MESSAGE_STATUS_WITHDRAW_CONTENT = "提现成功";
    public static final String MESSAGE_STATUS_LABEL_ADMIN = "3";
    public static final String MESSAGE_STATUS_ADMIN_CONTENT = "版本更新";
    public static final String MESSAGE_STATUS_LABEL_WITHDRAW_FAIL = "4";
    public static final String MESSAGE_STATUS_ADMIN_CONTENT_FAIL = "提现失败";
	

}
