/*
 * Shows a paged list of gift bundles fetched from the server, with a header row of image buttons
 * for managing, searching and refreshing. onCreate requests page 1, and GiftActivityJsonObserver
 * parses each reply into giftBeanList through parseJSONData and handleGiftBean. On a result,
 * currPage advances and getGiftWallDataSuccess sorts the new beans, formats their dates, marks
 * date headers and appends them to gameBeanList, which the adapter reads directly. The list view
 * is built on the first reply; pulling from the bottom requests the next page, and the refresh
 * image reloads everything from page 1. currPage, listDate, isListViewInited and isrefresh are
 * shared across these steps.
 */
package com.torbelia.app.activties;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.go.core.data.BinaryRawData;
import com.go.core.threads.UiThreadRunnableThrower;
import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONException;
import com.go.core.utils.json.me.JSONObjectDef;
import com.go.core.utils.json.me.impl.JSONObject;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.torbelia.app.R;
import com.torbelia.app.bean.GiftWallBean;
import com.torbelia.app.bean.GiftWallItemListBean;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppCommonActivityUtils;
import com.torbelia.app.commons.AppCommonImageUtils;
import com.torbelia.app.commons.AppCommonUtils;
import com.torbelia.app.commons.AppConditionRefreshDoneListener;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.file.AppFileManager;
import com.torbelia.app.file.AppFileObserver;
import com.torbelia.app.fragments.common.CommonFragement;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpImageBinaryPacket;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;
import com.torbelia.app.view.PopupDefinedDialog;
import com.torbelia.app.view.main.GiftAppPullToRefreshListView;
import com.torbelia.app.view.panel.PopupPanel;
import com.torbelia.app.widget.MyImageView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

/**
 * Fragment that also supplies the click behaviour of the list's header images through
 * onCreateHeaderImage.
 */
public class GiftBagActivity extends CommonFragement implements GiftAppPullToRefreshListView.OnCreateHeaderImageListener{

	private static final String 				TAG = GiftBagActivity.class.getName();
	
	private GiftAppPullToRefreshListView 		refreshListView;
	private GiftWallListAdapter 				adapter;
	private LinearLayout                        rylayout;
	private ImageView imgOri;
	private TextView txtViewOri;
	private LayoutInflater 						layoutInflaterNew;
	private View 								view;
	private boolean 							ifFirstResume = true;
	private ImageView                        viewRefersh;//刷新
    /**
     * Holds the date text of the most recent row that displayed a date header.
     */
    private String strDate="";
    /**
     * Next page to ask for: starts at 1, and each reply that reaches doGetJsonResult adds one, so
     * after page 1 loads, a pull asks for page 2.
     */
    private int                              currPage = 1;
    /**
     * Formatted dates that already have a header row; a bean gets showDate "1" only when its date
     * is not in here yet.
     */
    private List<String> listDate = new ArrayList<String>();
	private final GiftActivityJsonObserver giftJsonObserver = new GiftActivityJsonObserver ();
	private final RefreshListViewItemClickListener itemClickListener = new RefreshListViewItemClickListener();
	private UserBean userBean = AppContextUtil.getUserInfo();
    public static final String GiftBAG_CONDITION_BUNDLE = "gift_bag_condition_bundle";
    public static final String GiftBAG_NUM_CONDITION_BUNDLE = "gift_bag_num_condition_bundle";
	/**
	 * False only while a refresh started from the header image is waiting for its reply; it
	 * decides whether "刷新成功" is shown.
	 */
	private boolean isrefresh = true;
	private boolean isFaildResh = true;
	/**
	 * True until the first reply is handled, so an empty first reply does not show the "all
	 * loaded" message.
	 */
	private boolean isFirstJiazai = true;
	/**
	 * Page size kept as text because it goes straight into the request; RefreBagGiftList parses it
	 * to multiply by currPage.
	 */
	private String defPageSize = "10";
	/**
	 * Rows on screen, accumulated across pages; the adapter holds this same list, so adding to it
	 * and notifying is enough to show new rows.
	 */
	private List<GiftWallBean> gameBeanList = new ArrayList<GiftWallBean>();
	/**
	 * Beans from the latest reply only; parseJSONData clears it before filling it.
	 */
	private List<GiftWallBean> giftBeanList = new ArrayList<GiftWallBean>();
	/**
	 * Cleared by a refresh so the next successful reply rebuilds the adapter through initListView.
	 */
	private boolean isListViewInited = false;
	/**
	 * Keeps the header from being created a second time when initListView runs again after a
	 * refresh.
	 */
	private boolean isHeaderInited = false;
	private PopupPanel panel;// 退出窗口
	private PopupDefinedDialog panelMsg;// 消息窗口
	private RelativeLayout rlGiftWall;
	private ImageView ivGiftloading;
	private final AddedPopupContentCallback giftBagAddedPopupContentCallback = new AddedPopupContentCallback();

	@Override
	public void onCreateHeaderImage(ImageView view, int curItem) {
		// curItem is the index of the header image: 0 opens gift management, 1 opens search, 2
		// starts a refresh.
		view.setOnClickListener(new View.OnClickListener() { //设置每个imageview被点击之后的行为
			@Override
			public void onClick(View v){

				boolean bisNetAvaiable = isNetWorkAvaiable();
				if (! bisNetAvaiable) {
					messageCommon(320, 40, "尚未联网，联网后可使用");
					return;
				}

					if (curItem == 0) {
						//礼包管理
						Intent intent = new Intent(getActivity(),GiftBagManageActivity.class);
						startActivity(intent);
					}
					if (curItem == 1) {
						//礼包搜索
						Intent intent = new Intent(getActivity(),GiftBagSearchActivity.class);
						startActivity(intent);
					}
					if (curItem == 2) {
						//礼包刷新
						view.setBackgroundResource(R.drawable.gift_loading_b);
						viewRefersh = view;
						RefreBagGiftList();
					}
			}
		});
	}

	@Override
	public void onResume() {
		// Coming back to the fragment resets the flags, so a list rebuild not started by the
		// refresh image does not show the refresh confirmation.
		isrefresh = true;
		isFaildResh = true;
		super.onResume();
	}

	protected void showPanel() {

		// The exit confirmation layout is filled in by giftBagAddedPopupContentCallback and shown
		// over rlGiftWall.
		panel.addContent(R.layout.dialog_main, giftBagAddedPopupContentCallback);
		panel.show(rlGiftWall);
	}
	public void messageCommon(int width,int height,final String msg ){

		// panelMsg is overwritten on each call; the delayed dismiss closes this call's own dialog.
		final PopupDefinedDialog dialog = new PopupDefinedDialog(this.getActivity(),width,height);
		panelMsg = dialog;

		panelMsg.addContent(R.layout.dialog_message_user, new PopupDefinedDialog.AddedPopupContentCallback() {
			@Override
			public void onAddedContent(View view) {
				TextView tvMessageUser = (TextView) view.findViewById(R.id.tv_message_user);// 提示消息
				tvMessageUser.setText(msg);
				tvMessageUser.setAlpha(0.8f);
				
				AppCommonUtils.get().delayExecute(new Runnable() {
					@Override
					public void run() {
						dialog.dismiss();
					}
				}, 1000L);
			}
		});
		panelMsg.show(null);
	
	}

	// 刷新
	private void RefreBagGiftList() {
		 // Reloads the whole list in one request from page 1, sized to cover what paging has
		 // reached; for example currPage 3 gives num "30".
		 ConnectivityManager cm = (ConnectivityManager) AppContextUtil.getSharedContext().getSystemService(Context.CONNECTIVITY_SERVICE); 
	        NetworkInfo activeNetwork = cm.getActiveNetworkInfo(); 
	        if (activeNetwork == null) {
				messageCommon(320, 40, "尚未联网，联网后可使用");
	        }else {
				// Clearing the flags and listDate makes the next reply rebuild the list view,
				// recompute date headers from scratch and show the refresh confirmation.
				isListViewInited = false;
				isrefresh = false;
				gameBeanList.clear();
				if (adapter != null)
					adapter.notifyDataSetChanged();
				listDate.clear();
				//数目=页数*默认数量
				int pagesize = currPage * Integer.valueOf(defPageSize);
				initGameBeanList(String.valueOf(pagesize));
			}
	}
	
	public void addPublicWallGameBeanList(GiftWallItemListBean actListBean) {
		
	}

	// 礼包列表/初始化listview设置对应视图
	private void initListView() {
		// Each call builds a new adapter over gameBeanList. PULL_FROM_END means only a pull at the
		// bottom fires onRefreshListViewListener, which loads the next page.
		try{
			refreshListView = (GiftAppPullToRefreshListView)view.findViewById(R.id.lv_gift);
			adapter = new GiftWallListAdapter(this.getActivity(), gameBeanList);
			
			refreshListView.setAdapter(adapter);// ListView适配器
			if (! isHeaderInited)
				refreshListView.setCreateHeaderListener(this);// 创建头监听事件

			// 刷新事件
			refreshListView.setOnRefreshListener(onRefreshListViewListener);
			// 设置列表项的点击监听事件 
			refreshListView.setOnItemClickListener(itemClickListener);
			// 设置刷新模式
			refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
			if (! isHeaderInited) {
			// Header creation and its first create event run only once per fragment, guarded by
			// isHeaderInited.
			refreshListView.createHeaderView();//调用创建头方法
			// 第一次触发创建事件
			refreshListView.triggerCreateHeaderEvent();
			isHeaderInited = true;
			}
		} catch (Exception e) {
			Log.e(PublicWallActivity.TAG, e.getMessage());
		}
	}
	/**
	 * 响应ListView刷新事件
	 */
	private final PullToRefreshBase.OnRefreshListener<ListView> onRefreshListViewListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		// 刷新时才调用 //
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			//异步加载
			AppCommonUtils.runAsyncTask(new Runnable() {
				@Override
				public void run() {
					// currPage is read when the task runs, so it reflects the last reply that
					// reached doGetJsonResult.
					String strCurpage = String.valueOf(currPage );
					sendHttpGetGiftWallListPacket(strCurpage, defPageSize);		
				}
			});
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The first page is requested before any view exists; the list itself is built when the
		// reply arrives.
		super.onCreate(savedInstanceState);
		
		initGameBeanList(defPageSize);
	}
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// 加载视图
		view = inflater.inflate(R.layout.activity_gift_bag, container, false);
		// 加载对应加载视图
		ivGiftloading = (ImageView)view.findViewById(R.id.iv_gift_loading);
		
		
		// The view is only inflated here; the list view is set up later from
		// getGiftWallDataSuccess.
		panel = new PopupPanel(this.getActivity());
		rlGiftWall = (RelativeLayout) view.findViewById(R.id.rl_gift_wall);
		
		return view;
	}

private void initGameBeanList(String pageSize) {
	
	// Always asks for page "1"; only the amount varies, 10 at start or currPage times 10 on
	// refresh.
	sendHttpGetGiftWallListPacket("1", pageSize);
}

	/////////////////////////////////////////////////////////////////////////////////////////////////////////////
// 请求网络
	public void sendHttpGetGiftWallListPacket(String currentPage,String pageNum) {

		// Builds a Gift/HList request with the session id, page number and page size. The query is
		// both appended to the URL and passed as a string to the packet. Every request reports to
		// the same giftJsonObserver.
		String url = "p.php";

		// userBean is read once when the fragment object is created.
		String userSessionId = userBean.getData().session_id;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "Gift");
		params.put("a", "HList");
		params.put("session_id", userSessionId);
        params.put("currentpage",currentPage);
        params.put("num", pageNum);
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);

		String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);
		
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, giftJsonObserver);
		packet.sendHttpRequestForJson(paramsString);
	}
	private class GiftActivityJsonObserver extends AppJsonResultObserverAdapter {
		
		@Override
		public void doGetJsonResult(String jsonData) {
			// Moving to the next page here keeps paging in step with replies that completed rather
			// than with requests sent.
			currPage++;
			getGiftWallDataSuccess();
		}
		
		@Override
		public boolean doParsingJsonData(String jsonData) {
			boolean result = true;
			// A null reply counts as a failed parse with no failure message.
			if (jsonData == null)
				return false;

			Log.e("beginto parse a Json-String", jsonData);

			result = false;
			try {
				result = parseJSONData(jsonData);
			} catch (JSONException e) {
				// A JSON error reports failure to the user and leaves result false.
				getGiftDataFailed();
			}

			return (result);
		}
	}

	public boolean parseJSONData(String jsonData) {

		// code "1" fills giftBeanList from "data". code "2" empties it and returns true, which the
		// success path shows as "已全部加载". A missing code becomes "" and fails without a message.
		boolean result = true;
		JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
		// 满足code为1或2
		String code = "";
		if (JSONUtil.hasKey("code", jsonObj)){
			code = JSONUtil.getStringFromJson("code", jsonObj);
		}
		if (code.equalsIgnoreCase("1")||code.equalsIgnoreCase("2")) {
			
			if (code.equalsIgnoreCase("2")){
				giftBeanList.clear();
				return true;
			}
			JSONUtil.hasKey("msg", jsonObj);// 服务器返回提示信息
			if (JSONUtil.hasKey("data", jsonObj)) {
				giftBeanList.clear();
				JSONObject dataJsonObj = null;
				
				try {
					dataJsonObj = (JSONObject)JSONUtil.getObjectFromJsonThenRemove("data", jsonObj);
				} catch (Exception e) {
					getGiftDataFailed();
					return false;
				}
				// Each value under "data" is itself JSON text, parsed separately into one bean; an
				// empty "data" object is treated as a failure.
				Enumeration<String> dataKeys = dataJsonObj.keys();
				if (! dataKeys.hasMoreElements()) {
					getGiftDataFailed();
					return false;
				}
				
				while (dataKeys.hasMoreElements()) {
					String key = dataKeys.nextElement();
					String currentData = JSONUtil.getStringFromJson(key, dataJsonObj);
					JSONObject beanJsonObj = (JSONObject)JSONUtil.createJSONObject(currentData);
					
					handleGiftBean(beanJsonObj);
				}
				
			} else {
				getGiftDataFailed();
				result = false;
			}
		}else {
			
			result = false;
		}
		return result;
	}
	private void handleGiftBean(JSONObject beanJsonObj) {
		try{
			// Fills a bean by reflection: every declared field whose name is a key in the JSON
			// receives that key's string value. Any exception, such as a field that cannot take a
			// String, drops the whole bean with nothing logged.
			GiftWallBean actBean = new GiftWallBean();
			
			Class<?> beanClazz = actBean.getClass();
			//类属性
			Field[] fields = beanClazz.getDeclaredFields();
			for (Field field : fields) {
				String fieldName = field.getName();
				if (field.equals("showDate"))
					continue;
				//键名相同
				if (JSONUtil.hasKey(fieldName, beanJsonObj) == false)
					continue;
				//json键名下值
				String value = JSONUtil.getStringFromJsonThenRemove(fieldName, beanJsonObj);
				field.set(actBean, value);
			}
			
			if (actBean != null) {
				giftBeanList.add(actBean);
			}
		} catch (Exception e) {
		}
	}
//repond sucesse 获得数据成功
	private void getGiftWallDataSuccess() {
		try{
            // The new beans are sorted newest first before dates are formatted, because the sort
            // compares the raw ntime text.
            setNewsBeanList();
            int size = giftBeanList.size();
            //已经全部加载
            if (size == 0){
            	// An empty later page means paging is finished, so the pull is ended and the
            	// method returns without touching the list. An empty first page still builds the
            	// list view.
            	if (! isFirstJiazai){
            		messageDetailAnswer(260, 40, "已全部加载");
            		refreshListView.onRefreshComplete();
            		return;
            	}else{
            		isFirstJiazai = false;
            	}
            }
            isFirstJiazai = false;
            
            for (int i = 0; i < size; i++) {
            	GiftWallBean bean = giftBeanList.get(i);
                // ntime holds seconds since the epoch; for example "1500000000" becomes
                // 1500000000000 ms and is formatted as a day in the device's time zone.
                String dbt = bean.ntime;
               //YYYY-MM-DD
                SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd");
                Long lcc_time = Long.valueOf(dbt);
                String re_StrTime = form.format(new Date(lcc_time * 1000L));
                // Because the list is sorted newest first, the first bean of each day carries the
                // date header. listDate persists across pages, so a day that continues onto the
                // next page gets no second header.
                if (!listDate.contains(re_StrTime)){//添加日期
                	listDate.add(re_StrTime);
                	bean.setShowDate("1");
                }
                // ntime is replaced with the formatted date, which the adapter then shows as is.
                bean.ntime = re_StrTime;
                gameBeanList.add(bean);
            }
            // The list view and adapter are built only on the first response after start or after
            // a refresh. Later pages are appended to gameBeanList, which the adapter holds by
            // reference, and the adapter is told of them.
            if (! isListViewInited) {
            	initListView();//初始化ListView，刷新后新数据也添加
            	isListViewInited = true;
                // The refresh confirmation shows only when isrefresh is false, which
                // RefreBagGiftList sets before reloading. onResume sets it back to true.
                if (!isrefresh){
				//刷新后title变化
                viewRefersh.setBackgroundResource(0);
                viewRefersh.setBackgroundResource(R.drawable.gift_refresh_b);
                messageDetailAnswer(260, 40, "刷新成功");
                }
                // After the first build this stays false until onResume, and isListViewInited
                // keeps this branch from running again.
                isrefresh = false;
			} else {
				adapter.notifyDataSetChanged();
			}
            // Ends the pull animation on both the first-build and append paths.
            refreshListView.onRefreshComplete();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}
	public void messageDetailAnswer(int width, int height, String msg) {
		// Like messageCommon, but the dialog is a local variable and closes after 1.5 seconds
		// instead of 1.
		final PopupDefinedDialog panelMsgDone = new PopupDefinedDialog(this.getActivity(),width,height);
		
				panelMsgDone.addContent(R.layout.dialog_message_user, new PopupDefinedDialog.AddedPopupContentCallback() {
					@Override
					public void onAddedContent(View view) {
						TextView tvMessageUser = (TextView) view.findViewById(R.id.tv_message_user);// 提示消息
						tvMessageUser.setText(msg);
						tvMessageUser.setAlpha(0.8f);
						
						AppCommonUtils.get().delayExecute(new Runnable() {
							@Override
							public void run() {
								panelMsgDone.dismiss();
							}
						}, 1500L);
					}
				});
				panelMsgDone.show(null);
			
	}
    //服务器不给力
	private void getGiftDataFailed() {
		try {
			// Runs the view updates through UiThreadRunnableThrower, since parse failures are
			// reported from the reply-handling path. The spinner is stopped, the refresh picture
			// is restored and the message depends on connectivity.
			UiThreadRunnableThrower.doThrow(new Runnable() {
				@Override
				public void run() {
					if (refreshListView != null)//刷新数据
						refreshListView.onRefreshComplete();
					if (viewRefersh != null)
						viewRefersh.setBackgroundResource(R.drawable.gift_refresh_b);
					
					boolean bisNetAvaiable = isNetWorkAvaiable();
					if (! bisNetAvaiable) {
						messageCommon(320, 40, "尚未联网，联网后可使用");
					}else {
						messageDetailAnswer(260, 40, "服务器不给力，请稍后刷新");
					}
					
				}
			});
		} catch (Exception e) {
			Log.e(GiftBagActivity.class.toString(), e.toString());
		}
	}
	// 判断网络是否可用
	private boolean isNetWorkAvaiable() {
		
		// Counts the network as available whenever an active network exists; any exception, for
		// example from the system service lookup, yields false.
		boolean isAvailable = false;
		try {
			ConnectivityManager cm = (ConnectivityManager)AppContextUtil.getSharedContext().
					getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo(); 
			if (activeNetwork != null) {
				isAvailable = true;
			}
		} catch (Exception e) { }
		return isAvailable;
	}
	
	/**
	 * Adapter over a list it does not copy, so rows added to gameBeanList appear after
	 * notifyDataSetChanged.
	 */
	class GiftWallListAdapter extends BaseAdapter {
		private List<GiftWallBean> beanLists;
		private LayoutInflater layoutInflater;

		public GiftWallListAdapter(Context context, List<GiftWallBean> lists) {
			
			beanLists = lists;
		}

		@Override
		public int getCount() {
			return beanLists.size();
		}

		@Override
		public Object getItem(int arg0) {
			return arg0;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position,  View convertView,  ViewGroup parent) {
			try{
			ViewHolder holder;

			// Recycled rows reuse their ViewHolder; a new row inflates the item layout and looks
			// up its views once.
			layoutInflater = LayoutInflater.from(getActivity());
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = layoutInflater.inflate(
				        R.layout.list_item_gift_bag, null); // 礼包列表项布局

				holder.ivScreen = (MyImageView) convertView
						.findViewById(R.id.iv_gift_item_icon); // 游戏图标
				holder.tvGiftTitle = (TextView) convertView
						.findViewById(R.id.tv_gift_title); // 标题
				holder.tvGiftStatus = (TextView) convertView
						.findViewById(R.id.tv_gift_status); // 状态
				holder.tvGiftType = (TextView) convertView
						.findViewById(R.id.tv_gift_type); // 类型
				holder.tvGiftDate = (TextView) convertView
						.findViewById(R.id.tv_gift_date); // 日期
				holder.btvGiftBagNum = (TextView) convertView
						.findViewById(R.id.btv_gift_bag_num); // 礼包数量

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The position stored in the holder lets a late image download tell whether this row
			// now shows a different item.
			holder.position = position;

			updateHolderViews(holder, position);
		} catch (Exception e) {
			Log.e(PublicWallActivity.TAG, e.toString());
		}
		return convertView;
	}

		private void updateHolderViews(final ViewHolder holder, final int position) {

			try {
				// A cached icon is decoded from disk right away; otherwise it is downloaded and
				// decoded when the file write completes. In both cases the previous bitmap is
				// detached and recycled before the new one is set.
				GiftWallBean bean = beanLists.get(position);
				if (bean == null)
					return;
				
				final String fileName = bean.applogo;//游戏图标
				// 已存在
				if (AppFileManager.get().checkImageFileExit(fileName)) {
					try {
						String pathName = AppCommonImageUtils.get().findImageDataPath(fileName);
						//释放旧图标
						BitmapDrawable oldDrawable = (BitmapDrawable) holder.ivScreen.getDrawable();
						if (oldDrawable != null && oldDrawable instanceof BitmapDrawable) {
							Bitmap bitmap = oldDrawable.getBitmap();
							holder.ivScreen.setImageBitmap(null);
							holder.ivScreen.setImageDrawable(null);

							oldDrawable.setCallback(null);

							if (bitmap != null && bitmap.isRecycled() == false) {
								bitmap.recycle();
							}
						}
						
						//更新图标
						BitmapDrawable newDrawable = (BitmapDrawable) Drawable.createFromPath(pathName);
						holder.ivScreen.setImageDrawable(newDrawable);
						
						newDrawable.setCallback(null);

					} catch (Exception e) {
						Log.e(GiftBagActivity.TAG, e.getMessage());
					}
				}
				//不存在
				else {
					AppFileObserver giftImageObserver = new AppFileObserver() {
						
						@Override
						public void onWriteGwVoiceDataIntoFile() {
							
						}
						
						@Override
						public void onWriteGwImageDataIntoFile () {
							
							try {
								// The row may have been recycled for another position while
								// downloading, in which case the icon belongs to a different item
								// and is not set.
								if (holder.position != position)
									return;
								String pathName = AppCommonImageUtils.get()
										.findImageDataPath(fileName);

								//释放旧图标
								BitmapDrawable oldDrawable = (BitmapDrawable) holder.ivScreen.getDrawable();
								if (oldDrawable != null && oldDrawable instanceof BitmapDrawable) {
									Bitmap bitmap = oldDrawable.getBitmap();
									holder.ivScreen.setImageBitmap(null);
									holder.ivScreen.setImageDrawable(null);

									oldDrawable.setCallback(null);

									if (bitmap != null && bitmap.isRecycled() == false) {
										bitmap.recycle();
									}
								}
								
								//更新图标
								BitmapDrawable newDrawable = (BitmapDrawable) Drawable.createFromPath(pathName);
								holder.ivScreen.setImageDrawable(newDrawable);
								
								newDrawable.setCallback(null);

							} catch (Exception e) {
								Log.e(GiftBagActivity.TAG, e.getMessage());
							}
						}
						
						@Override
						public void onWriteGwApkDataIntoFile() {
						}
						
						@Override
						public void onWriteBinaryDataIntoFileFailed(String reason) {
						}
						
						@Override
                        public void onReadGwVoiceDataFailed(String reason) {
						}
						
						@Override
						public void onReadBinaryDataFromFile(BinaryRawData data) {
						}
					};
					//异步请求http获取图片
					GetHttpImageBinaryPacket packet = new GetHttpImageBinaryPacket(
							fileName, fileName, giftImageObserver);
					packet.sendHttpRequestForBinary(null);// 请求获得图标
				}
				String name = bean.appname;
				String type = bean.apptype;
				String num = bean.num;
				String status = "已有" + num + "位玩家对此游戏感兴趣";
				String giftNum = bean.giftnum;
				//标题
				if(name.length() > 11){
					name = name.substring(0, 10)+ "\r\n" + name.substring(10); 
				}
				//设置标题，类型，领取数，礼包数量
				holder.tvGiftTitle.setText(name);
				holder.tvGiftType.setText(type);
				holder.tvGiftStatus.setText(status);
				holder.btvGiftBagNum.setText(giftNum);
				
				String tempDate = bean.ntime;
				
			         
				String display = bean.getShowDate();
				// Only beans marked "1" in getGiftWallDataSuccess show their date; the rest hide
				// the date view so recycled rows do not keep an old date.
				if (display.equalsIgnoreCase("1")){

					holder.tvGiftDate.setText(tempDate);
					strDate=tempDate;
					holder.tvGiftDate.setVisibility(View.VISIBLE);
				}else {
					holder.tvGiftDate.setVisibility(View.GONE);
				}

			} catch (Exception e) {
				Log.e(GiftBagActivity.TAG, e.getMessage());
			}
		}

		class ViewHolder {

			MyImageView ivScreen;// 游戏图标
			TextView tvGiftTitle;// 标题
			TextView tvGiftStatus;// 状态
			TextView tvGiftType;// 类型
			TextView tvGiftDate;// 日期
			TextView btvGiftBagNum;// 礼包数量
			int position;
		}
	}
	
	/*
	 * ListView点击事件监听器类
	 */
	class RefreshListViewItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Position 0 is the header row, so bean positions are shifted by one; tapping position
			// 3 opens gameBeanList item 2.
			if(position == 0){
				return;
			}
			boolean bisNetAvaiable = isNetWorkAvaiable();
			if (! bisNetAvaiable) {
				messageCommon(320, 40, "尚未联网，联网后可使用");
				return;
			}
				
			GiftWallBean bean = gameBeanList.get(position-1);
			String gameId = bean._id;
			String giftNum = bean.giftnum;
        	Intent intent = new Intent(getActivity(),GiftBagDetailsActivity.class);
        	// The details screen receives the bean's _id and gift count under the two public extra
        	// keys.
        	intent.putExtra(GiftBAG_CONDITION_BUNDLE, gameId);
        	intent.putExtra( GiftBAG_NUM_CONDITION_BUNDLE, giftNum);
        	startActivity(intent);

		}
	}
	public void setNewsBeanList() {
		try {
			// 按照时间降序排序
			Collections.sort(giftBeanList, new Comparator<GiftWallBean>() {
	        @Override
	        public int compare(GiftWallBean arg0, GiftWallBean arg1) {   
	            return arg0.ntime.compareTo(arg1.ntime);   
	           }   
	        }); 
			Collections.reverse(giftBeanList);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
	/**
	 * 退出窗口布局生成回调
	 */
	class AddedPopupContentCallback implements PopupPanel.OnAddedPopupContentCallback {

		/**
		 * Confirm sends the user to the home screen, finishes the host activity and closes every
		 * tracked activity; cancel only closes the panel.
		 */
		@Override
		public void onAddedContent(View view) {

			Button mainConfirmBtn = (Button) view
					.findViewById(R.id.main_confirm_btnok);// 确定
			Button mainCancelBtn = (Button) view
					.findViewById(R.id.main_cancel_btncancel);// 取消

			mainConfirmBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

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
					if (panel != null)
						panel.dismiss();
				}
			});

			
		}
	}
	/**
	 * Listener whose completion redraws the list from the current gameBeanList; a failed refresh
	 * does nothing.
	 */
	class myRefreshLoadListener implements AppConditionRefreshDoneListener {

		@Override
		public void onRefreshFailed() {	
		}

		@Override
		public void onRefreshDone(Bundle conditionBundle) {
			adapter.notifyDataSetChanged();
		}
		
	}
	
}
