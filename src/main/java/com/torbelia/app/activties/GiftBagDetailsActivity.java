/*
 * Shows one game's gift packs. On creation it requests the game's details using the id passed in
 * the intent, then parses the reply into a header bean and a list of pack beans. It then binds the
 * header, a download button and an expandable list whose group rows each carry a state button. The
 * state button's label chooses one of three actions: view a code already claimed, claim a new code
 * from the server, or fetch a batch of shared codes and show up to five of them. A click records
 * the row index in iposition and the clicked button in stateKey, and the reply handlers and popup
 * callbacks read both back, so both are set before any of those requests go out. Downloads go
 * through the system DownloadManager, with the request id kept in default shared preferences and a
 * broadcast receiver registered only while a download is in flight.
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
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.go.core.data.BinaryRawData;
import com.go.core.threads.UiThreadRunnableThrower;
import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONArrayDef;
import com.go.core.utils.json.me.JSONException;
import com.go.core.utils.json.me.JSONObjectDef;
import com.go.core.utils.json.me.impl.JSONObject;
import com.google.gson.Gson;
import com.torbelia.app.R;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.bean.DetailGiftBean;
import com.torbelia.app.bean.GiftWallBean;
import com.torbelia.app.bean.GiftWallDetailBean;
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
import com.torbelia.app.view.panel.PopupGiftDetailPanel;
import com.torbelia.app.view.panel.PopupPanel;
import com.torbelia.app.view.panel.PopupSysPanel;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;

public class GiftBagDetailsActivity extends CommonActivity {


	/**
	 * Default shared preferences. Between enqueue and the completion broadcast they hold the
	 * current download id under DL_ID, and a failed download clears the whole file.
	 */
	private SharedPreferences prefs;
	private PopupSysPanel SysPanel;
	private PopupPanel panel;
	// constant
	private static final String DL_ID = "downloadId";
	// downloadMnager
	private DownloadManager downloadManager;
	/**
	 * Shown only when the header bean has a usable url; its label and background switch between
	 * the idle and in-progress looks as downloads start and finish.
	 */
	private Button btnDownloadGDetail;
	private ImageView ivGDetailIcon;
	private TextView tvGDetailName;
	/**
	 * stateKey is never looked up in the layout. updateHolderViews points it at the clicked row's
	 * state button, and showGetAndCheckPanel and the code popup callback then read and relabel
	 * that button.
	 */
	private TextView tvGiftType, tvGiftDownloadData,stateKey;
	private TextView tvGDetailCompany;
	private String pathName;
	private TextView tvGiftBagNum;//礼包数目
	/**
	 * Sent as gid in the Info request. It comes from the intent extra, or from the _id of a
	 * SearchEX reply in parseDetailJSONData.
	 */
	private String gameId;
	private ExpandableListView expandableListView;
	/**
	 * getGroupView overwrites both each time a row is bound, so they hold the values of the last
	 * bound row, not of a clicked one. Click handlers use their own captured copies instead.
	 */
	private String gaId,num;
	private LinearLayout llGiftDetail;
	private PopupGiftDetailPanel giftDetailPanel;
	
	// 广播接受者，接收下载状态
private BroadcastReceiver receiver = new BroadcastReceiver() {
	// The id carried by the broadcast is only logged. The status is queried for the id stored in
	// prefs, so the check always concerns the last download this activity enqueued.
	public void onReceive(Context context, Intent intent) {
		Log.v("intent", intent.getLongExtra(
				DownloadManager.EXTRA_DOWNLOAD_ID, 0L) + "");
		queryDownloadStatus();
	}
};
	// 下载是否正在进行,默认为没有下载
	private Boolean downloadIng = false;
	private String gameName;
	/**
	 * Index into groupsChildsData of the row whose state button was clicked last.
	 * parseJCodeSONData, showGetAndCheckPanel and both popup callbacks read the bean at this
	 * index.
	 */
	private int iposition;//控件位置
	
	/**
	 * Handles the Info reply: parseJSONData fills giftbean and groupsChildsData, then
	 * getGiftWallDataSuccess binds them to the views.
	 */
	private GameDetailActivityJsonObserver giftDetailsJsonObserver = new GameDetailActivityJsonObserver();
	/**
	 * Handles the SearchEX reply, whose parse step itself sends a new Info request.
	 */
	private DetailActivityJsonObserver detailsJsonObserver =new DetailActivityJsonObserver();
	
	private UserBean userBean;
	private MainListExpandableListAdapter adapter = null; 
	/**
	 * Pack beans in display order. handleGiftDetailBean appends to this list, setRewardActBeanList
	 * sorts it newest first, and the adapter keeps a reference to the same list object.
	 */
	List<GiftWallDetailBean> groupsChildsData;
	/**
	 * Header bean for the game. handleGiftBean replaces it as a whole, and its fields feed the
	 * header views, the download url and the id reported by DownloadNum.
	 */
	private GiftWallBean giftbean=new GiftWallBean();
	
	
	/**
	 * Fills the popup that shows a claimed code; it runs after a "查看" click or after a successful
	 * claim. When the bean at iposition has a code, the popup shows the title and code, the
	 * clicked button is relabelled "查看" and the copy action is wired. An empty code leaves the
	 * title, key and copy action unset and the button label unchanged.
	 */
	class GetAndCheckAddedPopupContentCallback implements
			PopupGiftDetailPanel.OnAddedPopupContentCallback {

		@Override
		public void onAddedContent(View view) {
			
			
			TextView tvTitle=(TextView) view.findViewById(R.id.tv_popup_get_title);
			 final TextView tvKey=(TextView) view.findViewById(R.id.tv_popup_gift_key);
			final TextView tvCopy=(TextView) view.findViewById(R.id.tv_popup_copy_key);
			int index = iposition;
			GiftWallDetailBean giftBean = groupsChildsData.get(index);
			String key=giftBean.code;
			
			ImageView ivCheckQuit=(ImageView) view.findViewById(R.id.iv_check_quit);
			ivCheckQuit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					giftDetailPanel.dismiss();
				}
			});
			if (!key.equalsIgnoreCase("")) {
				tvTitle.setText(giftBean.title);
				tvKey.setText(key);
				// Refreshes the list so the claimed bean's row, whose code was just set, is
				// rebound with the "查看" label.
				adapter.notifyDataSetChanged();
				stateKey.setBackgroundResource(R.drawable.area_view_gift_detail_check);
				stateKey.setText("查看");
				stateKey.setTextColor(getResources().getColor(R.color.gift_detail_check_color));
				//复制激活码
				tvCopy.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Copies the key text shown in the popup, so the clipboard always matches
						// what the user sees.
						ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
						cmb.setText(tvKey.getText().toString());
						messageDetailAnswer(260, 40,"激活码已复制成功" );
					}
				});
				
				
			}

		
			
		}}
	
	private GetAndCheckAddedPopupContentCallback getAndCheckAddedPopupContentCallback = new GetAndCheckAddedPopupContentCallback();

	private WashNumrAddedPopupContentCallback washNumberAddedPopupContentCallback = new WashNumrAddedPopupContentCallback();

	/**
	 * Fills the popup that lists shared codes from listTaoCode. GiftTaoCodeJsonObserver fills that
	 * list before the panel is shown.
	 */
	class WashNumrAddedPopupContentCallback implements
	PopupGiftDetailPanel.OnAddedPopupContentCallback {
		/**
		 * Binds up to five codes to slots A to E in list order. A slot whose index is at or beyond
		 * the list size is emptied and hidden together with its copy button; with three codes, for
		 * example, D and E are hidden. Slots that receive a code are not made visible here, so
		 * they keep whatever visibility they already have.
		 */
		private void upDateTaoKey(final View view) {
			int index = iposition;
			GiftWallDetailBean giftBean = groupsChildsData.get(index);
			TextView tvTitle = (TextView) view
					.findViewById(R.id.tv_popup_wash_number_title);
			tvTitle.setText(giftBean.title);
			
			final TextView tvKeyA = (TextView) view
					.findViewById(R.id.tv_popup_gift_wash_key_a);
			final Button btnCopyA = (Button) view
					.findViewById(R.id.btn_popup_wash_copy_kry_a);
			final TextView tvKeyB = (TextView) view
					.findViewById(R.id.tv_popup_gift_wash_key_b);
			final Button btnCopyB = (Button) view
					.findViewById(R.id.btn_popup_wash_copy_kry_b);
			final TextView tvKeyC = (TextView) view
					.findViewById(R.id.tv_popup_gift_wash_key_c);
			final Button btnCopyC = (Button) view
					.findViewById(R.id.btn_popup_wash_copy_kry_c);
			final TextView tvKeyD = (TextView) view
					.findViewById(R.id.tv_popup_gift_wash_key_d);
			final Button btnCopyD = (Button) view
					.findViewById(R.id.btn_popup_wash_copy_kry_d);
			final TextView tvKeyE = (TextView) view
					.findViewById(R.id.tv_popup_gift_wash_key_e);
			final Button btnCopyE = (Button) view
					.findViewById(R.id.btn_popup_wash_copy_kry_e);
			if (listTaoCode.size() > 0) {
				tvKeyA.setText(listTaoCode.get(0));
			}else{
				tvKeyA.setText("");
				tvKeyA.setVisibility(View.GONE);
				btnCopyA.setVisibility(View.GONE);
			}
			if (listTaoCode.size() > 1) {
				tvKeyB.setText(listTaoCode.get(1));
			}else{
				tvKeyB.setText("");
				tvKeyB.setVisibility(View.GONE);
				btnCopyB.setVisibility(View.GONE);
			}
			if (listTaoCode.size() > 2) {
				tvKeyC.setText(listTaoCode.get(2));
			}else{
				tvKeyC.setText("");
				tvKeyC.setVisibility(View.GONE);
				btnCopyC.setVisibility(View.GONE);
			}
			if (listTaoCode.size() > 3) {
				tvKeyD.setText(listTaoCode.get(3));
			}else{
				tvKeyD.setText("");
				tvKeyD.setVisibility(View.GONE);
				btnCopyD.setVisibility(View.GONE);
			}
			if (listTaoCode.size() > 4) {
				tvKeyE.setText(listTaoCode.get(4));
			}else{
				tvKeyE.setText("");
				tvKeyE.setVisibility(View.GONE);
				btnCopyE.setVisibility(View.GONE);
			}
			
			
			// 复制激活码
			btnCopyA.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(tvKeyA.getText().toString());
					messageDetailAnswer(260, 40,"激活码已复制成功" );
				}
			});
			// 复制激活码
			btnCopyB.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(tvKeyB.getText().toString());
					messageDetailAnswer(260, 40,"激活码已复制成功" );
				}
			});
			
			// 复制激活码
			btnCopyC.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(tvKeyC.getText().toString());
					messageDetailAnswer(260, 40,"激活码已复制成功" );
				}
			});
			
			// 复制激活码
			btnCopyD.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(tvKeyD.getText().toString());
					messageDetailAnswer(260, 40,"激活码已复制成功" );
				}
			});
			
			// 复制激活码
			btnCopyE.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
					cmb.setText(tvKeyE.getText().toString());
					messageDetailAnswer(260, 40,"激活码已复制成功" );
				}
			});
		}

		/**
		 * Binds the codes once, then wires the close and reshuffle actions. Reshuffling reorders
		 * listTaoCode in place and rebinds, so the same codes appear in a new order; the list size
		 * does not change, so the same slots stay hidden.
		 */
		public void onAddedContent(final View viewPanel) {
			upDateTaoKey(viewPanel);
		
			ImageView ivWashQuit = (ImageView) viewPanel
					.findViewById(R.id.iv_wash_quit);
			ivWashQuit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					giftDetailPanel.dismiss();
				}
			});
			ImageView ivWashBatch = (ImageView) viewPanel
					.findViewById(R.id.iv_wash_batch);
			ivWashBatch.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Collections.shuffle(listTaoCode);
					upDateTaoKey(viewPanel);
				}
			});
		}
	}
	
	
	private final Gson gson = new Gson();
	
	/**
	 * Sent as currentpage with every TGift request.
	 */
	private int currPage = 1;//当前页码
	
	/**
	 * Codes from the last TGift reply. parseTaoCodeSONData clears and refills this list, and the
	 * wash popup shows at most its first five entries.
	 */
	private List<String> listTaoCode = new ArrayList<String>();
	private DetailGiftBean giftBeanList = new DetailGiftBean();//礼包列表礼包码数据
	

	private GiftCodeJsonObserver giftCodeJsonObserver=new GiftCodeJsonObserver();
	
	
	private GiftTaoCodeJsonObserver giftTaoCodeJsonObserver=new GiftTaoCodeJsonObserver();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// groupsChildsData and the popups are created after sendHttpGetGiftDetailListPacket is
		// called. handleGiftDetailBean appends to that list when the reply is parsed.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_bag_details);
		isShowMenu = false;
		title = getResources().getString(R.string.gift_bag_detail_title);
		initActionBar();
		gameId=getIntent().getStringExtra("gift_bag_condition_bundle");
		 prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		sendHttpGetGiftDetailListPacket();
		panel = new PopupPanel(this);
		SysPanel = new PopupSysPanel(this);
		 giftDetailPanel=new PopupGiftDetailPanel(this);
		groupsChildsData = new ArrayList<GiftWallDetailBean>();
		 llGiftDetail=(LinearLayout) findViewById(R.id.ll_gift_detail);
	}


	@Override
	protected void initActionBar() {
		// Replaces the action bar with a custom layout whose back arrow finishes the activity. The
		// menu icon is made INVISIBLE, so it still takes up its space in the layout.
		getSherlock().getActionBar().setDisplayShowCustomEnabled(false);
		// 显示自定义视图
		getSherlock().getActionBar().setDisplayOptions(16);
		getSherlock().getActionBar().setCustomView(R.layout.action_bar_custom_layout);
		TextView tvActionBarTitle = (TextView) findViewById(R.id.tv_action_bar_title);
		ImageView ivActionBarMenu = (ImageView) findViewById(R.id.iv_action_bar_menu);
		ivActionBarMenu.setVisibility(View.INVISIBLE);
		tvActionBarTitle.setText(title);
		ImageView ivActionbarBack = (ImageView) findViewById(R.id.iv_action_bar_back);

		ivActionbarBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	//获取礼包详情数据
		private void sendHttpGetGiftDetailListPacket() {
			// Builds the Info request for gameId, signed with the stored default user's session
			// id. The same params map becomes both the GET url and a separate params string passed
			// to the send call.
			HashMap<String, String> params = new HashMap<String, String>();
			String url = "p.php";
			userBean = AppDatabaseManager.get().getUserTable().getDefaultUserInfo();
			String userSessionId = userBean.getData().session_id;
			params.put("c", "Gift");
			params.put("a", "Info");
			params.put("session_id", userSessionId);
			params.put("gid", gameId);
			url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
			String paramsString = AppHttpUrlRequestCreator
					.createRequestParamsString(params);
			GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,
					giftDetailsJsonObserver);
			packet.sendHttpRequestForJson(paramsString);
		}	
		
		
		/**
		 * Looks up a game by name with the SearchEX action. The name is URL-encoded as UTF-8
		 * before it goes into params; the ignored encoding exception cannot occur, because Java
		 * always supports UTF-8.
		 */
		private void sendHttpGetDetailPacket(String name) {
			HashMap<String, String> params = new HashMap<String, String>();
			String url = "p.php";
			userBean = AppDatabaseManager.get().getUserTable().getDefaultUserInfo();
			String userSessionId = userBean.getData().session_id;
			try {
				name=URLEncoder.encode(name,"utf-8");
			} catch (UnsupportedEncodingException e) {}
			params.put("c", "Gift");
			params.put("a", "SearchEX");
			params.put("session_id", userSessionId);
			params.put("appname", name);
			url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
			String paramsString = AppHttpUrlRequestCreator
					.createRequestParamsString(params);
			GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,
					detailsJsonObserver);
			packet.sendHttpRequestForJson(paramsString);
		}
	// 刷新礼包列表
	private void getGiftWallDataSuccess() {
		
	// Binds everything parsed from the Info reply. The whole body sits inside one try, so an
	// exception at any step stops binding at that point without a message, and the list adapter is
	// set only if every earlier step succeeded.
	try{
		 tvGiftBagNum=(TextView) findViewById(R.id.btv_gift_bag_num);
			// Shows the number of packs parsed, which is the count of giftlist entries that
			// handleGiftDetailBean managed to build.
			int size = groupsChildsData.size();
			tvGiftBagNum.setText(String.valueOf(size));
		ivGDetailIcon = (ImageView) findViewById(R.id.iv_gift_detail_icon);
		final String fileName = giftbean.applogo;//头图
	
		// Uses the cached header image when the file exists; otherwise it downloads the image and
		// sets it from the file in the write callback. The pathName field, which is also handed to
		// the adapter as the row icon, is set only in the cached branch. The callback uses its own
		// local path, so in that case the adapter receives the field's earlier value.
		if (AppFileManager.get().checkImageFileExit(fileName)) {
			pathName = AppCommonImageUtils.get().findImageDataPath(fileName);
			ivGDetailIcon.setImageDrawable((BitmapDrawable) Drawable
					.createFromPath(pathName));
		} else {

			GetHttpImageBinaryPacket binaryPacket = new GetHttpImageBinaryPacket(fileName, fileName, new AppFileObserver() {

				
				@Override
				public void onWriteGwVoiceDataIntoFile() {}

				@Override
				public void onWriteGwImageDataIntoFile() {

					String pathName = AppCommonImageUtils.get()
							.findImageDataPath(fileName);
					ivGDetailIcon.setImageDrawable((BitmapDrawable) Drawable
							.createFromPath(pathName));
				}

				
				@Override
				public void onWriteGwApkDataIntoFile() {}

				
				@Override
				public void onWriteBinaryDataIntoFileFailed(String reason) { }

				
				@Override
				public void onReadGwVoiceDataFailed(final String reason) { }

				
				@Override
				public void onReadBinaryDataFromFile(final BinaryRawData data) { }
			});
			binaryPacket.sendHttpRequestForBinary(null);
		}
		tvGDetailName = (TextView) findViewById(R.id.tv_gift_detail_name);
		tvGDetailName.setText(giftbean.appname);
		tvGiftType = (TextView) findViewById(R.id.tv_gift_type);
		tvGiftType.setText(giftbean.apptype);
		tvGiftDownloadData = (TextView) findViewById(R.id.tv_gift_download_data);
		tvGiftDownloadData.setText(giftbean.appsize);
		tvGDetailCompany = (TextView) findViewById(R.id.tv_gift_detail_company);
		tvGDetailCompany.setText("已有"+giftbean.num+"位玩家对此游戏感兴趣");
		// 下载按钮
		btnDownloadGDetail = (Button) findViewById(R.id.btn_download_gift_detail);
		 // The url is final so the click listener can capture it. The button shows only when the
		 // url is non-null, non-empty and not the literal text "null".
		 final String durl = giftbean.appurl;
		if (durl != null && !durl.equalsIgnoreCase("")
				 && !durl.equalsIgnoreCase("null")) {//有下载地址显示，没有地址则去显示
			btnDownloadGDetail.setVisibility(View.VISIBLE);
			btnDownloadGDetail.setText("下载");
		} else {
			btnDownloadGDetail.setVisibility(View.GONE);
		}
		btnDownloadGDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* 初始化，创建downloadManager对象,并获取downloadManager的系统服务 */
				try {
					// downloadIng blocks a second enqueue while a download is in flight. It
					// becomes true only after the receiver is registered, and fileDownloadDone or
					// fileDownloadFailed clears it.
					if (!downloadIng) {
						downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
						/* 创建一个下载请求 */
					Uri resource = Uri.parse(durl);
					// An exception while building or enqueuing the request, such as from a
					// malformed url, is logged and leaves downloadIng false, so the button can be
					// pressed again.
					DownloadManager.Request request = new DownloadManager.Request(
							resource);
					MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
					String mimeString = mimeTypeMap
							.getMimeTypeFromExtension(MimeTypeMap
									.getFileExtensionFromUrl(durl));
					// 设置MIME类型
					request.setMimeType(mimeString);
					// 设置该下载用于哪种网络，调用setAllowedNetworkTypes()中网络标志的位域
					request.setAllowedNetworkTypes(
							DownloadManager.Request.NETWORK_MOBILE
									| DownloadManager.Request.NETWORK_WIFI);
					// 下载中及下载完成后都显示通知
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					// 设置是否可见
					request.setVisibleInDownloadsUi(true);
					// 设置对下载是否要用扫描器来扫描并加入到所有下载中
					request.allowScanningByMediaScanner();
					request.setVisibleInDownloadsUi(true);
					// 设置下载路径
					int index = durl.lastIndexOf("/");
					// Names the saved file after the url's last path segment in the public
					// Downloads folder. For example, a url ending in /files/game.apk is saved as
					// game.apk, and a url ending in / gives an empty name.
					String fname = durl.substring(index + 1);
					request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
							fname);
					/* 对Manager进行请求下载 */
					long id = downloadManager.enqueue(request);
					/* 存储下载的标识，以便之后查询 */
					// 以ID存储在prefences的
					prefs.edit().putLong(DL_ID, id).commit();
					// The id is already in prefs at this point, so the receiver registered below
					// can always find it.
					messageGiftDetail(220, 40, "开始下载文件");
					btnDownloadGDetail.setText("下载中");
					btnDownloadGDetail.setBackgroundResource(R.drawable.area_view_gray_q);
					// 注册系统广播动作
					registerReceiver(receiver, new IntentFilter(
							DownloadManager.ACTION_DOWNLOAD_COMPLETE));
					downloadIng = true;
					}
				} catch (Exception e) {
					Log.e("download error", e.toString());
				}

			}
		});
		
		expandableListView = (ExpandableListView) findViewById(R.id.expandable_id);
		// 去除默认的背景色
		expandableListView.setCacheColorHint(0);
		// 去除系统原来的group的箭头
		expandableListView.setGroupIndicator(null);
		setRewardActBeanList(groupsChildsData);
		// 创建ListView适配器
		adapter = new MainListExpandableListAdapter(
				this.getApplicationContext(), groupsChildsData,pathName);
		// The adapter uses the application context only to inflate rows; the colors and drawables
		// in getGroupView come from the activity's resources.
		expandableListView.setAdapter(adapter);
	}catch(Exception e){}
}

	/**
	 * Sorts by ftime compared as strings, then reverses the list, giving descending order. The
	 * comparison is lexicographic, so after reversal "9" comes ahead of "10"; values of equal
	 * length are ordered by value. Every bean needs a non-null ftime, or the sort throws.
	 */
	public void setRewardActBeanList(List<GiftWallDetailBean> groupsChilds) {
	Collections.sort(groupsChilds, new Comparator<GiftWallDetailBean>() {
		@Override
		public int compare(GiftWallDetailBean obj1, GiftWallDetailBean obj2) {
			return obj1.ftime.compareTo(obj2.ftime);
		}
	});
	Collections.reverse(groupsChilds);
	// Rebinds the field to the sorted list; when called with groupsChildsData this is the same
	// list object.
	this.groupsChildsData = groupsChilds;
	
}
	
	// 查询下载状态
	private void queryDownloadStatus() {
		// Queries id 0 when none is stored. An empty cursor changes nothing, so the receiver stays
		// registered and downloadIng stays true.
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(prefs.getLong(DL_ID, 0));
		Cursor c = downloadManager.query(query);
		if (c.moveToFirst()) {
			int status = c.getInt(c
					.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
			// PAUSED and PENDING have no break, so each falls through and also logs the later tags
			// before breaking at RUNNING. None of these three cases change any state.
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
				// 清除已下载的内容
				fileDownloadFailed();
				// Removes the failed download by its stored id, then clears the whole default
				// preferences file, not only the DL_ID key.
				downloadManager.remove(prefs.getLong(DL_ID, 0));
				prefs.edit().clear().commit();
				break;
			}
		}
	}
	/**
	 * Resets the button and drops the receiver. It is called only from the failed branch, which is
	 * reached while the receiver is registered, so the unregister call has a matching
	 * registration.
	 */
	private void fileDownloadFailed() {
		downloadIng = false;
		unregisterReceiver(receiver);
		messageGiftDetail(230, 40, "文件下载失败");
		btnDownloadGDetail.setText("下载");
		btnDownloadGDetail.setBackgroundResource(R.drawable.area_key_item_green);

	}

	/**
	 * Reports the completed download to the server first, then resets the button and drops the
	 * receiver in the same way as the failure path.
	 */
	private void fileDownloadDone() {
		sendHttpDownload();
		 downloadIng = false;
		unregisterReceiver(receiver);
		messageGiftDetail(230, 40, "文件下载完成");
		btnDownloadGDetail.setText("下载");
		btnDownloadGDetail.setBackgroundResource(R.drawable.area_key_item_green);

	}

	@Override
	protected void onDestroy() {
		// The receiver is registered only while downloadIng is true, so this check skips
		// unregistering one that was never registered.
		if (downloadIng) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	private void sendHttpDownload() {
		// Sends a DownloadNum count for the header bean's id. The observer is null, so the reply
		// is not handled in this class.
		String rid=giftbean.get_id();
		HashMap<String, String> params = new HashMap<String, String>();
		UserBean userInfoBean = AppDatabaseManager.get().getUserTable().getDefaultUserInfo();
		String url = "p.php";
		String userSessionId = userInfoBean.getData().session_id;

		params.put("c", "U");
		params.put("a", "DownloadNum");
		params.put("rid", rid);

		params.put("session_id", userSessionId);

		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,null);
		packet.sendHttpRequestForJson(paramsString);
	}

	/**
	 * Shows a short message dialog that dismisses itself 1000 ms after its content is added; width
	 * and height are passed straight to the dialog.
	 */
	public void messageGiftDetail(final int width, final int height,
			final String msg) {
		final PopupDefinedDialog panelMsgDone = new PopupDefinedDialog(this,
				width, height);
		panelMsgDone.addContent(R.layout.dialog_message_user,
				new PopupDefinedDialog.AddedPopupContentCallback() {

					@Override
					public void onAddedContent(View view) {
						TextView tvMessageUser = (TextView) view
								.findViewById(R.id.tv_message_user);
						tvMessageUser.setText(msg);
						tvMessageUser.setAlpha(0.8f);
						AppCommonUtils.get().delayExecute(new Runnable() {

							@Override
							public void run() {
								panelMsgDone.dismiss();
							}
						}, 1000);
					}
				});
		panelMsgDone.show(null);
	}
	//------------礼包列表显示------------------
	public class MainListExpandableListAdapter extends BaseExpandableListAdapter {
		/**
		 * Label of the state button of the last row bound. getGroupView writes it and passes it on
		 * to updateHolderViews.
		 */
		private String state;
		/**
		 * Same list object as the activity's groupsChildsData, so bean changes made there, such as
		 * a newly claimed code, appear on the next bind.
		 */
		private List<GiftWallDetailBean> groupsChildsData;
		private LayoutInflater mGroupInflater;
		private LayoutInflater mChildInflater;
		private  String pathName;
		public MainListExpandableListAdapter(Context context,List<GiftWallDetailBean> groupData,String pathName) {
			groupsChildsData = groupData;
			this.pathName=pathName;
			mChildInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mGroupInflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		// --------gruop部分实现的接口---------------
		
		@Override
		public Object getChild(int groupPosition, int j) {
			// Each group has exactly one child, and that child is the same bean as the group, so
			// the child position is ignored.
			return groupsChildsData.get(groupPosition);
		}

		@Override
		public long getChildId(int groupPosition, int j) {
			// Ids are group positions, so they refer to different beans whenever the list is
			// re-sorted.
			return groupPosition;
		}

		@Override
		public int getChildrenCount(int i) {
			return 1;
		}

		@Override
		public Object getGroup(int i) {
			return groupsChildsData.get(i);
		}

		@Override
		public int getGroupCount() {
			return groupsChildsData.size();
		}

		@Override
		public long getGroupId(int i) {
			return i;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public boolean isChildSelectable(int i, int j) {
			return true;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getGroupView(final int groupPosition, boolean flag, View convertView,
				ViewGroup viewgroup) {
			// Reuses a recycled row through its holder tag. Any view state that the branches below
			// set only conditionally keeps the recycled row's value when no branch applies.
			ExpandableGroupHolder holder;
			if (convertView == null) {
				convertView = mGroupInflater.inflate(R.layout.list_group_item_gift_detail, null);
				holder = new ExpandableGroupHolder();
				holder.ivGiftDetailIcon = (ImageView) convertView.findViewById(R.id.iv_group_gift_detail_icon);
				holder.tvGiftDetailName = (TextView) convertView.findViewById(R.id.tv_group_gift_detail_name);
				holder.btnState = (TextView) convertView.findViewById(R.id.btn_group_state);//按钮判断领取查看
				holder.progressGiftDetail = (ProgressBar) convertView.findViewById(R.id.progress_horizontal_gift_detail);//进度条
				holder.tvGiftDetailNumber = (TextView) convertView.findViewById(R.id.tv_group_gift_number);
				holder.tvGftDetailContent = (TextView) convertView.findViewById(R.id.tv_group_gift_detail_content);
				holder.ivGiftDetailLaunch = (ImageView) convertView.findViewById(R.id.iv_group_gift_detail_launch);
				convertView.setTag(holder);
			} else {	
				holder = (ExpandableGroupHolder) convertView.getTag();
			}
			// Every row uses the same icon, the header image path passed in at construction.
			holder.ivGiftDetailIcon.setImageDrawable((BitmapDrawable) Drawable.createFromPath(pathName));//显示头图(礼包图标)
			 String title =groupsChildsData.get(groupPosition).title;
			 holder.tvGiftDetailName.setText(groupsChildsData.get(groupPosition).title);

			 // num is the pack total and cnum the count already handed out; both must parse as
			 // integers or this throws. Remaining is num minus cnum: num 100 and cnum 30 give 70
			 // remaining, a ratio of 0.7 and a stateColor of 70. With num 0 the ratio is 0/0,
			 // which is NaN, and stateColor becomes 0.
			 num=groupsChildsData.get(groupPosition).num;//礼包总数
			int iNum=Integer.parseInt(num);
			String cnum=groupsChildsData.get(groupPosition).cnum;
			 int iCnum=Integer.parseInt(cnum);
			 
			 int ssnum=Integer.parseInt(num)-Integer.parseInt(cnum);
			 
			 String sssnum= ssnum+"";
			 Float  snum=Float.parseFloat(sssnum)/Float.parseFloat(num);
			 
			 int stateColor=(int) (snum*100);
			// An assigned code always wins and shows "查看". Otherwise a remaining count above 0
			// shows "领取" and exactly 0 shows "淘号"; a negative remaining matches neither branch and
			// keeps the recycled label.
			if (!groupsChildsData.get(groupPosition).code.equalsIgnoreCase("")) {
				holder.btnState.setBackgroundResource(R.drawable.area_view_gift_detail_check);
				holder.btnState.setText("查看");
				holder.btnState.setTextColor(getResources().getColor(R.color.gift_detail_check_color));
			}else{
			 if (iNum-iCnum>0) {
				 holder.btnState.setBackgroundResource(R.drawable.area_view_gift_detail_get);
				 holder.btnState.setText("领取");
					holder.btnState.setTextColor(getResources().getColor(R.color.gift_detail_get_color));
				
			 }else if (iNum-iCnum==0) {
				 holder.btnState.setBackgroundResource(R.drawable.area_view_gift_detail_wash_number);
				 holder.btnState.setText("淘号");
					holder.btnState.setTextColor(getResources().getColor(R.color.gift_detail_wash_number_color));
				
			}}
			
			
			// The label just chosen becomes the action of this row's click handler, so a click
			// acts on the label the user saw.
			state=holder.btnState.getText().toString();
			gaId=groupsChildsData.get(groupPosition)._id;
			updateHolderViews(holder, state,gaId,groupPosition);
			
			
			// Formats the ratio as a percent (0.7 becomes 70%) for the remaining-count text below.
			NumberFormat percentFormat=NumberFormat.getPercentInstance();
			String parent=percentFormat.format(snum);
			// The bar runs from 0 to num and shows the remaining count, so 70 of 100 fills it to
			// 70%. Colors: stateColor 2 to 9 is red, 10 to 49 yellow and 50 to 100 green; 0 and 1
			// set no drawable here.
			holder.progressGiftDetail.setMax(Integer.parseInt(num));
			if (stateColor>1&&stateColor<10) {
				holder.progressGiftDetail.setProgressDrawable(GiftBagDetailsActivity.this.getResources().getDrawable(R.drawable.progress_bar_red));
			}
			if (stateColor>=10&&stateColor<50) {
				holder.progressGiftDetail.setProgressDrawable(GiftBagDetailsActivity.this.getResources().getDrawable(R.drawable.progress_bar_yellow));
			}
			if (stateColor>=50&&stateColor<=100) {
				holder.progressGiftDetail.setProgressDrawable(GiftBagDetailsActivity.this.getResources().getDrawable(R.drawable.progress_bar_green));
			}
			holder.progressGiftDetail.setProgress(ssnum);
			holder.tvGiftDetailNumber.setText("剩余"+parent+" 发放中");
			 String desc=groupsChildsData.get(groupPosition).desc;
			holder.tvGftDetailContent.setText(desc);
			
			 // flag is the group's expanded state. A collapsed row shows its description with the
			 // unfold icon; an expanded row hides the description, because the child row then
			 // shows the pack content.
			 if(!flag){
				 holder.ivGiftDetailLaunch.setBackgroundResource(R.drawable.unfold);
				 holder.tvGftDetailContent.setVisibility(View.VISIBLE);
			 }else if(flag){
				 holder.ivGiftDetailLaunch.setBackgroundResource(R.drawable.pack_up);
				 holder.tvGftDetailContent.setVisibility(View.GONE);
				
				
			}
			 
				
			 // dtime is in seconds, so the current time in milliseconds is divided by 1000 before
			 // the comparison. A row whose dtime is earlier than now hides its button and bar and
			 // shows the expired text, which replaces the remaining text set above.
			 Date curDate =new Date(System.currentTimeMillis());
			 Long cur_time =curDate.getTime();
			 cur_time=cur_time/1000;
			 String dtime=groupsChildsData.get(groupPosition).dtime;

			 Long end_time=Long.valueOf(dtime);
	
			 if (end_time<cur_time) {
				 holder.btnState.setVisibility(View.GONE);
					holder.progressGiftDetail.setVisibility(View.GONE);
					holder.tvGiftDetailNumber.setText("该礼包已失效");
			 }else{
				 holder.btnState.setVisibility(View.VISIBLE);
					holder.progressGiftDetail.setVisibility(View.VISIBLE);
			 }
				
			 
			 
			notifyDataSetChanged();
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup viewgroup) {
		    // Shows the description, the usage text and the validity range. stime and dtime are in
		    // seconds and are multiplied by 1000 before formatting as yyyy-MM-dd in the default
		    // time zone; stime 86400 becomes 86400000 ms.
		    ExpandableChildHolder holder;
			if (convertView == null) {
				convertView = mChildInflater.inflate(R.layout.list_child_item_gift_detail, null);
			    holder=new ExpandableChildHolder();
				holder.tvInfo = (TextView) convertView.findViewById(R.id.tv_child_gift_detail_info);
				holder.tvUse = (TextView) convertView.findViewById(R.id.tv_child_gift_detail_use);
				holder.tvValidity = (TextView) convertView.findViewById(R.id.tv_child_gift_detail_validity);
				convertView.setTag(holder);
			} else {
				holder=(ExpandableChildHolder) convertView.getTag();
			}
			
			GiftWallDetailBean unitData=groupsChildsData.get(groupPosition);
			
			holder.tvInfo.setText("礼包内容："+unitData.desc);
			holder.tvUse.setText(unitData.explain);
				
				String stime =unitData.stime;
				String dtime =unitData.dtime;
				
				SimpleDateFormat formatter =new SimpleDateFormat ("yyyy年MM月dd日");  
			
			       Date curDate =new Date(System.currentTimeMillis());//获取当前时间
			       formatter.format(curDate);
			       SimpleDateFormat startdate=new SimpleDateFormat("yyyy-MM-dd");
			       Long lcc_time=Long.valueOf(stime);

			       String startTime=startdate.format(new Date(lcc_time*1000));
			       SimpleDateFormat endDate=new SimpleDateFormat("yyyy-MM-dd");
			       Long lend_time=Long.valueOf(dtime);
			       
			      String endtime=endDate.format(new Date(lend_time*1000));
			      
			     
				holder.tvValidity.setText("有效期： "+startTime+"-"+endtime);
			
				
			return convertView;
			
		}

		/**
		 * Caches a group row's views in the row's tag, so rebinding skips findViewById.
		 */
		class ExpandableGroupHolder {
			ImageView ivGiftDetailIcon;
			TextView tvGiftDetailName;
			TextView btnState;
			ProgressBar progressGiftDetail;
			TextView tvGiftDetailNumber;
			TextView tvGftDetailContent;
			ImageView ivGiftDetailLaunch;
		}

		class ExpandableChildHolder {
			TextView tvInfo;
			TextView tvUse;
			TextView tvValidity;
		}
		
	}
	//为控件设置动作
	private void updateHolderViews(MainListExpandableListAdapter.ExpandableGroupHolder holder, final String state,final String gaId,final int postion) {
		// Sets the click action of a group's state button. state, gaId and postion are captured
		// when the row is bound, so a click acts on the label the row had then. A click points
		// stateKey at the clicked row's button, which the reply handlers and popups relabel.
		 holder.btnState.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					stateKey = (TextView) v;
					if (state.equals("查看")) {
						iposition=postion;
						showGetAndCheckPanel();
					}
					if(state.equals("领取")){
						iposition=postion;
						sendHttpGetGiftCode(gaId);
					}
					if(state.equals("淘号")){
						iposition=postion;
						sendHttpTaoGiftCode(gaId);
					}
				}
			});
	}
	// 获取礼包码
	private void sendHttpGetGiftCode(String gaId) {
		// Claims a code for pack gaId with the GetGift action. giftCodeJsonObserver receives the
		// reply and stores the code on the bean at iposition.
		HashMap<String, String> params = new HashMap<String, String>();
		String url = "p.php";
		userBean = AppDatabaseManager.get().getUserTable().getDefaultUserInfo();
		String userSessionId = userBean.getData().session_id;
		params.put("c", "Gift");
		params.put("a", "GetGift");
		params.put("session_id", userSessionId);
		params.put("giftid", gaId);
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		String paramsString = AppHttpUrlRequestCreator
				.createRequestParamsString(params);
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,
				giftCodeJsonObserver);
		packet.sendHttpRequestForJson(paramsString);
	}
	
	// 淘号CodE
		private void sendHttpTaoGiftCode(String gaId) {
			// Requests shared codes for pack gaId with the TGift action, asking for 100 per page
			// at page currPage; the reply refills listTaoCode.
			HashMap<String, String> params = new HashMap<String, String>();
			String url = "p.php";
			userBean = AppDatabaseManager.get().getUserTable().getDefaultUserInfo();
			String userSessionId = userBean.getData().session_id;
			params.put("c", "Gift");
			params.put("a", "TGift");
			params.put("session_id", userSessionId);
			params.put("giftid", gaId);
			params.put("num", "100");
			params.put("currentpage", String.valueOf(currPage));
			url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
			String paramsString = AppHttpUrlRequestCreator
					.createRequestParamsString(params);
			GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,
					giftTaoCodeJsonObserver);
			packet.sendHttpRequestForJson(paramsString);
		}
	//解析领取Code数据
		public boolean parseJCodeSONData(String jsonData) {
			// Only code "1" stores anything: "2" passes the outer check but not the inner one, and
			// a missing code key leaves an empty string, so both return false. On "1" with a data
			// key, the data string becomes the code of the bean at iposition, and the literal
			// "null" is turned into an empty string so the row stays unclaimed.
			Boolean result =false;
			JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			String code="";
			if (JSONUtil.hasKey("code", jsonObj)) {
				code = JSONUtil.getStringFromJson("code",jsonObj);
			}
			if (code.equalsIgnoreCase("1")
					|| code.equalsIgnoreCase("2")) {
				if (!code.equalsIgnoreCase("2")) {
					JSONUtil.hasKey("msg", jsonObj);
					if (JSONUtil.hasKey("data", jsonObj)) {
						String strcode = JSONUtil.getStringFromJson("data", jsonObj);// 领取的激活码
						if (strcode.equalsIgnoreCase("null")||strcode==null) {
							strcode="";
						}
						int index = iposition;
						GiftWallDetailBean giftBean = groupsChildsData.get(index);
						giftBean.code = strcode;
						result=true;
					}
				}
			}
			return result;
		}
	
	//处理礼包头图信息
		private void handleGiftBean(JSONObject beanJsonObj) {
			// Copies JSON values onto a new GiftWallBean by matching each declared field name to a
			// key, skipping showDate and giftnum; each matched key is removed from the JSON as it
			// is read. If any step throws, the exception is dropped and giftbean keeps its
			// previous value.
			try {
				GiftWallBean groupBean = new GiftWallBean();
				final Class<GiftWallBean> beanClazz = GiftWallBean.class;
				Field[] fields = beanClazz.getDeclaredFields();

				for (final Field field : fields) {
					final String fieldName = field.getName();
					if(fieldName.equalsIgnoreCase("showDate")||fieldName.equalsIgnoreCase("giftnum")){continue;}
					if (JSONUtil.hasKey(fieldName, beanJsonObj)) {
						String value = JSONUtil.getStringFromJsonThenRemove(fieldName,beanJsonObj);
						field.set(groupBean, value);
					}
				}

				if (groupBean != null) {
					giftbean=groupBean;

				}
			} catch (Exception e) {}
		}
	
		//处理礼包内容数据
		private void handleGiftDetailBean(JSONObject beanJsonObj) {
			// Builds one pack bean the same reflective way and appends it to groupsChildsData. A
			// bean whose fields fail to set is never appended, so the pack count shown counts only
			// complete beans.
			try {
				GiftWallDetailBean groupBean = new GiftWallDetailBean();
				Class<GiftWallDetailBean> beanClazz = GiftWallDetailBean.class;
				Field[] fields = beanClazz.getDeclaredFields();

				for (Field field : fields) {
					String fieldName = field.getName();
					if (JSONUtil.hasKey(fieldName, beanJsonObj)) {
						String value = JSONUtil.getStringFromJsonThenRemove(
								fieldName, beanJsonObj);
						field
								.set(groupBean,
										value);
					}
				}

				if (groupBean != null) {
					groupsChildsData.add(groupBean);
				}
			} catch (Exception e) {

			}
		}
	
		/**
		 * Parses the Info reply; only code "1" with a data key goes further. gameinfo fills
		 * giftbean, and each value in the giftlist object is parsed as a JSON object of its own
		 * and turned into one pack bean. An empty giftlist returns false. Keys are visited in the
		 * object's enumeration order, and setRewardActBeanList reorders the beans later.
		 */
		public boolean parseJSONData(String jsonData) {
			Boolean result=false;
			JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			String code="";
			if (JSONUtil.hasKey("code", jsonObj)) {
				code = JSONUtil.getStringFromJson("code",
						jsonObj);
			}

			if (code.equalsIgnoreCase("1")
					|| code.equalsIgnoreCase("2")) {
				if (!code.equalsIgnoreCase("2")) {
					JSONUtil.hasKey("msg", jsonObj);
					if (JSONUtil.hasKey("data", jsonObj)) {
						JSONObject dataJsonObj = null;
						try {
							// A data value that is not a JSON object fails the cast and returns
							// false before anything is stored.
							dataJsonObj = (JSONObject) JSONUtil
									.getObjectFromJsonThenRemove(
											"data", jsonObj);
						} catch (Exception e) {
							return false;
						}
						JSONObject dataJsonObjGift=(JSONObject) JSONUtil.getObjectFromJsonThenRemove("gameinfo", dataJsonObj);
						handleGiftBean(dataJsonObjGift);//头图
						JSONObject dataJsonObj1 = (JSONObject) JSONUtil
								.getObjectFromJsonThenRemove("giftlist",
										dataJsonObj);
						Enumeration<String> dataKeys1 = dataJsonObj1.keys();
						if (dataKeys1.hasMoreElements()) {
							while (dataKeys1.hasMoreElements()) {
								String key = dataKeys1.nextElement();
								String currentData = JSONUtil.getStringFromJson(
										key, dataJsonObj1);
								JSONObject beanJsonObj = (JSONObject) JSONUtil
										.createJSONObject(currentData);
								handleGiftDetailBean(beanJsonObj);
							}
						} else {
							return false;
						}
						result=true;
					}
				}
			}
			return result;
		}
		
		/**
		 * Parses the SearchEX reply, and code "2" also shows a no-packs message on the UI thread.
		 * With either code, the _id of a data object becomes gameId and a new Info request is
		 * sent, so this reply continues along the same path as onCreate.
		 */
		public boolean parseDetailJSONData(String jsonData) {
			Boolean result=false;
			JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			String code="";
			if (JSONUtil.hasKey("code", jsonObj)) {
				code = JSONUtil.getStringFromJson("code",
						jsonObj);
			}

			if (code.equalsIgnoreCase("1")
					|| code.equalsIgnoreCase("2")) {
				if (code.equalsIgnoreCase("2")) {
					UiThreadRunnableThrower.doThrow(new Runnable() {
						
						@Override
						public void run() {
							 message(260,40, "该游戏没有礼包");
						}
					});
				}
				JSONUtil.hasKey("msg", jsonObj);
				if (JSONUtil.hasKey("data", jsonObj)) {
					JSONObject dataJsonObj = null;
					try {
						dataJsonObj = (JSONObject) JSONUtil
								.getObjectFromJsonThenRemove(
										"data", jsonObj);
						gameId= JSONUtil.getStringFromJsonThenRemove(
								"_id", dataJsonObj);
						sendHttpGetGiftDetailListPacket();
					} catch (Exception e) {
						return false;
					}
					result=true;
				}
			}
			return result;
		}
		/**
		 * Works like messageGiftDetail but stays on screen for 2000 ms; used for the no-packs
		 * notice.
		 */
		public void message(final int width,final int height, final String msg){
			final PopupDefinedDialog panelMsg = new PopupDefinedDialog(this, width, height);
			panelMsg.addContent(R.layout.dialog_message_user, new PopupDefinedDialog.AddedPopupContentCallback() {

				@Override
				public void onAddedContent(View view) {
					TextView tvMessageUser = (TextView) view
							.findViewById(R.id.tv_message_user);
					tvMessageUser.setText(msg);
					tvMessageUser.setAlpha(0.8f);
					AppCommonUtils.get().delayExecute(new Runnable() {

						@Override
						public void run() {
							panelMsg.dismiss();
						}
					}, 2000);
				}
			});
			panelMsg.show(null);
		}
		/**
		 * Fills a DetailGiftBean the same reflective way and stores it in giftBeanList. Exceptions
		 * are dropped and leave the previous value in place.
		 */
		private void handleDetailGiftBean(JSONObject beanJsonObj) {
			try {
				DetailGiftBean actBean = new DetailGiftBean();
				Class<DetailGiftBean> beanClazz = DetailGiftBean.class;
				Field[] fields = beanClazz.getDeclaredFields();

				for (Field field : fields) {
					String fieldName = field.getName();
					if (JSONUtil.hasKey(fieldName, beanJsonObj)) {
						String value = JSONUtil.getStringFromJsonThenRemove(
								fieldName, beanJsonObj);
						field.set(actBean, value);
					}
				}
				if (actBean != null) {
					giftBeanList = actBean;
				}
			} catch (Exception e) {

			}
		}

	
	//弹出查看或领取界面
		public void showGetAndCheckPanel() {
		// Decides by the clicked button's current label. "查看" opens the code popup directly. After
		// a claim the label is still "领取": if the claim left the bean without a code, the button
		// is relabelled "淘号" so the next click fetches shared codes. Otherwise the popup opens and
		// its callback relabels the button "查看".
		GiftWallDetailBean giftBean = groupsChildsData.get(iposition);
		if (stateKey.getText().toString().equalsIgnoreCase("查看")) {
			giftDetailPanel.addContent(R.layout.popup_gift_detail_get_and_check, getAndCheckAddedPopupContentCallback);
			giftDetailPanel.show(llGiftDetail);
		}else{
			
			if (giftBean.code.equalsIgnoreCase("")) {
				stateKey.setBackgroundResource(R.drawable.area_view_gift_detail_wash_number);
				stateKey.setText("淘号");
				stateKey.setTextColor(getResources().getColor(R.color.gift_detail_wash_number_color));
			}else{
				giftDetailPanel.addContent(R.layout.popup_gift_detail_get_and_check, getAndCheckAddedPopupContentCallback);
				giftDetailPanel.show(llGiftDetail);
			}
		}
   }
		
	private class GiftCodeJsonObserver extends AppJsonResultObserverAdapter {

			@Override
			public boolean doParsingJsonData(String jsonData) {
				// A null reply returns false, and JSON errors are caught and also return false.
				// Parsing stores the code, and doGetJsonResult then opens the popup.
				if (jsonData == null) {
					return false;
				}
				Log.e("beginto parse a Json-String", jsonData);
				boolean result = false;
				try {
					result = parseJCodeSONData(jsonData);
				} catch (JSONException e) {
				}
				return result;
			}
			
			@Override
			public void doGetJsonResult(String jsonData) {
				getGiftCodeSuccess();
				
			}
			
		}
		
		private void getGiftCodeSuccess(){
			
			showGetAndCheckPanel();
		}
		
		//弹出淘号界面
		public void showWashNUmberPanel() {
			// The wash popup reads listTaoCode, so this is called only after a TGift reply has
			// filled that list.
			giftDetailPanel.addContent(R.layout.popup_gift_detail_wash_number, washNumberAddedPopupContentCallback);
			giftDetailPanel.show(llGiftDetail);
	}
		
		/**
		 * Same as messageGiftDetail, dismissing after 1000 ms; used for the copy confirmations and
		 * the empty-codes notice.
		 */
		public void messageDetailAnswer(final int width,final int height, final String msg){
			final PopupDefinedDialog panelMsgDone = new PopupDefinedDialog(this, width, height);
			panelMsgDone.addContent(R.layout.dialog_message_user, new PopupDefinedDialog.AddedPopupContentCallback() {

				@Override
				public void onAddedContent(View view) {
					TextView tvMessageUser = (TextView) view
							.findViewById(R.id.tv_message_user);
					tvMessageUser.setText(msg);
					tvMessageUser.setAlpha(0.8f);
					AppCommonUtils.get().delayExecute(new Runnable() {

						@Override
						public void run() {
							panelMsgDone.dismiss();
						}
					}, 1000);
				}
			});
			panelMsgDone.show(null);
		}
		
		private class DetailActivityJsonObserver extends
				AppJsonResultObserverAdapter {

			/**
			 * Nothing to do here, because parseDetailJSONData already sent the follow-up Info
			 * request while parsing.
			 */
			@Override
			public void doGetJsonResult(String jsonData) {

			}

			@Override
			public boolean doParsingJsonData(String jsonData) {
				if (jsonData == null) {
					return false;
				}
				Log.e("beginto parse a Json-String", jsonData);
				boolean result = false;
				try {
					result = parseDetailJSONData(jsonData);
				} catch (JSONException e) {
				}
				return result;
			}

		}

		private class GameDetailActivityJsonObserver extends
				AppJsonResultObserverAdapter {

			@Override
			public void doGetJsonResult(String jsonData) {
				// Runs after parseJSONData has filled giftbean and groupsChildsData, which
				// getGiftWallDataSuccess then binds.
				getGiftWallDataSuccess();
			}

			@Override
			public boolean doParsingJsonData(String jsonData) {
				if (jsonData == null) {
					return false;
				}
				Log.e("beginto parse a Json-String", jsonData);
				boolean result = false;
				try {
					result = parseJSONData(jsonData);
				} catch (JSONException e) {
				}
				return result;
			}

		}

		private class GiftTaoCodeJsonObserver extends
				AppJsonResultObserverAdapter {

			@Override
			public void doGetJsonResult(String jsonData) {

				// An empty list, from a reply without data or with an empty array, shows the
				// notice instead of the popup.
				if (listTaoCode.size() == 0) {
					getTaoCodeFailed();
				} else {
					showWashNUmberPanel();
				}

			}

			@Override
			public boolean doParsingJsonData(String jsonData) {
				if (jsonData == null) {
					return false;
				}
				Log.e("beginto parse a Json-String", jsonData);
				boolean result = false;
				try {

					result = parseTaoCodeSONData(jsonData);
				} catch (JSONException e) {
				}
				return result;
			}

		}

		// 淘号返回数据解析
		public boolean parseTaoCodeSONData(String jsonData) {
			// Unlike the other parsers, this one accepts both "1" and "2" and clears the list
			// first, so a reply with no data gives an empty list and returns true. Each array
			// element is cast to String; a non-string element throws and returns false, leaving in
			// the list the codes added before it.
			Boolean result = false;
			JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			String code = "";
			if (JSONUtil.hasKey("code", jsonObj)) {
				code = JSONUtil.getStringFromJson("code",
						jsonObj);
			}
			if (code.equalsIgnoreCase("1")
					|| code.equalsIgnoreCase("2")) {
				listTaoCode.clear();
				if (JSONUtil.hasKey("data", jsonObj)) {
					JSONArrayDef dataJsonObj = null;
					try {
						dataJsonObj = JSONUtil.getArrayFromJson(
								"data", jsonObj);
						for (int i = 0; i < dataJsonObj.length(); i++) {
							listTaoCode.add((String) dataJsonObj.get(i));
						}
					} catch (Exception e) {
						return false;
					}
				}
				result = true;
			}

			return result;
		}
		
		// 淘号码为空提示
		private void getTaoCodeFailed() {
			// Called only from GiftTaoCodeJsonObserver when a TGift reply has left listTaoCode
			// empty.
			messageDetailAnswer(260, 90, "淘号即将开放，请稍后再来~");
		}

	
	
}
