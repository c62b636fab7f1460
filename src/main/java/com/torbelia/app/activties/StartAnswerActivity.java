/*
 * Shows the details of a reward game passed in the intent's "condition-bundle" Bundle and lets the
 * user download it or go on to answering. The game icon is loaded from the local image file store
 * if present; otherwise it is fetched over HTTP, and a file observer sets it once written. The
 * download button queues the bean's durl with the system DownloadManager, saves the download id in
 * the default SharedPreferences and registers a receiver for completion broadcasts. On each
 * broadcast the stored id is queried: success reports a DownloadNum request to the server, failure
 * removes the download and clears the preferences, and both unregister the receiver and reset the
 * button. The downloadIng flag tracks whether the receiver is registered, so onDestroy unregisters
 * only when needed.
 */
package com.torbelia.app.activties;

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
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torbelia.app.R;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.bean.RewardActBean;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppCommonImageUtils;
import com.torbelia.app.commons.AppCommonUtils;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.file.AppFileManager;
import com.torbelia.app.file.AppFileObserverAdapter;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.packet.GetHttpImageBinaryPacket;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;
import com.torbelia.app.view.PopupDefinedDialog;

import java.util.HashMap;

public class StartAnswerActivity extends CommonActivity{

	// 传递过来的BEAN
	private RewardActBean actBean;

	private ImageView ivStartAnswerIcon;
	private Button btnStartDownloadAnswer;

	// download
	private static final String DL_ID = "downloadId";
	private DownloadManager downloadManager;
	private SharedPreferences prefs;
	private UserBean userInfoBean;
	/**
	 * True exactly while the completion receiver is registered: set after registerReceiver and
	 * cleared before each unregisterReceiver, which keeps the receiver from being registered twice
	 * or unregistered when it is not registered.
	 */
	private Boolean downloadIng = false;

	public RewardActBean getActBean() {
		return actBean;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_answer);
		// 获取传递过来得值
		actBean = (RewardActBean) getIntent().getBundleExtra("condition-bundle")
				.getSerializable("condition-bundle");
		//download
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// 初始化界面
		initViews();
		// 初始化ActionBar相关信息
		initActionBar();

	}

	private void initViews() {
		isShowMenu = false;
		title = getResources().getString(R.string.title_one_guide_answer);
		ivStartAnswerIcon = (ImageView) findViewById(R.id.iv_start_answer_icon);
		String imageName = actBean.getGame_icon();
		// A cached icon file is drawn straight away; otherwise the packet fetches it by name and
		// GameIconPreparedListener sets the image after the file is written.
		if (ivStartAnswerIcon != null) {
			if (AppFileManager.get().checkImageFileExit(imageName)) {
				String pathName = AppCommonImageUtils.get().findImageDataPath(
						imageName);
				Drawable drawable = Drawable.createFromPath(pathName);
				ivStartAnswerIcon.setImageDrawable(drawable);
			} else {
				GetHttpImageBinaryPacket packet = new GetHttpImageBinaryPacket(
						imageName, imageName, new GameIconPreparedListener());
				packet.sendHttpRequestForBinary(null);
			}
		}

		TextView tvStartAnswerName = (TextView) findViewById(R.id.tv_start_answer_name);
		tvStartAnswerName.setText(getActBean().getAppname());

		TextView tvStratAnswerType = (TextView) findViewById(R.id.tv_strat_answer_type);
		tvStratAnswerType.setText(getActBean().getGame_type());

		TextView tvStartAnswerCompany = (TextView) findViewById(R.id.tv_start_answer_company);

		tvStartAnswerCompany.setText(actBean.getData().fname);//发行商

		TextView tvStratAnswerNumber = (TextView) findViewById(R.id.tv_strat_answer_number);
		// The size value is shown with an "M" suffix appended.
		tvStratAnswerNumber.setText(actBean.getGame_size()+"M");

		btnStartDownloadAnswer = (Button) findViewById(R.id.btn_start_download_answer);

		// set the durl
		final String durl = actBean.getDurl();

		// A durl that is null, empty or the text "null" (any case) hides the button, and a GONE
		// view cannot be clicked, so the listener below only runs with a usable URL.
		if((durl == null) || (durl.equalsIgnoreCase("")|| (durl.equalsIgnoreCase("null")))){
			btnStartDownloadAnswer.setVisibility(View.GONE);
		}else{ 
			btnStartDownloadAnswer.setVisibility(View.VISIBLE);
			btnStartDownloadAnswer.setText("下载");
			
		}

		btnStartDownloadAnswer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try{
					// Guards against queuing the same game again while a download is still in
					// progress.
					if(!downloadIng){
						
						downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
						Uri uri = Uri.parse(durl);
						DownloadManager.Request request = new DownloadManager.Request(uri);

						// 指定下载的文件内容类型
						MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
						// The MIME type is looked up from the URL's file extension; an unknown
						// extension yields null.
						String mimeString = mimeTypeMap
								.getMimeTypeFromExtension(MimeTypeMap
										.getFileExtensionFromUrl(durl));
						request.setMimeType(mimeString);

						// 设置可用的网络类型
						request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
						// 设置为可被媒体扫描器找到
						request.allowScanningByMediaScanner();
						request.setVisibleInDownloadsUi(true);
						
						// 指定下载到外部存储
						// 下载后展现的文件名
						int  index = durl.lastIndexOf("/");
						String fname =durl.substring(index+1);
						request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fname);
						// 设置在通知栏是否可见
						request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
						request.setVisibleInDownloadsUi(true);

						long id = downloadManager.enqueue(request);
						// Only one id is kept under DL_ID, so a later download overwrites it;
						// queryDownloadStatus reads it back.
						prefs.edit().putLong(DL_ID, id).commit();
						//done
						String msg = "开始下载文件";
						messageMainAnswer(230, 40,msg);
						btnStartDownloadAnswer.setText("下载中");
						btnStartDownloadAnswer.setBackgroundResource(R.drawable.area_gray);
						
						//enqueue-Done
						registerReceiver(receiver, new IntentFilter(
								DownloadManager.ACTION_DOWNLOAD_COMPLETE));
						
						// Set only after the receiver is registered, so an exception thrown
						// earlier in this block leaves the flag false and the button usable again.
						downloadIng = true; 
					}
				}catch (Exception e){
					// Failures while building or queuing the request are only logged; no message
					// is shown to the user.
					Log.e("download error", e.toString() );
				}
					
			}
		});

		LinearLayout llIncludeMainStart = (LinearLayout) findViewById(R.id.ll_include_main_start);
		llIncludeMainStart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// 页面跳转
				Intent intent = new Intent(StartAnswerActivity.this,MainAnswer.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("condition-bundle",
						actBean);
				intent.putExtra(
						"condition-bundle",
						bundle);
				if (System.currentTimeMillis() - 0 > 2000)
					startActivity(intent);
				
			}
		});

	}
	
	/**
	 * Handles every ACTION_DOWNLOAD_COMPLETE broadcast, but the status is looked up by the id
	 * stored in preferences, not by the id in the broadcast, which is only logged.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("intent", "" + intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0));
			queryDownloadStatus();
			
		}
	};

	private void queryDownloadStatus() {
		DownloadManager.Query query = new DownloadManager.Query();
		// Falls back to id 0 when nothing is stored.
		query.setFilterById(prefs.getLong(DL_ID, 0));
		Cursor c = downloadManager.query(query);
		// An empty cursor, meaning no download with that id, leaves everything unchanged.
		if (c.moveToFirst()) {
			int status = c.getInt(c
					.getColumnIndex(DownloadManager.COLUMN_STATUS));
			switch (status) {
			// Paused and pending fall through to the running case's break, so in-progress states
			// only log and keep the receiver registered.
			case DownloadManager.STATUS_PAUSED:
	            Log.v("down", "STATUS_PAUSED");
	        case DownloadManager.STATUS_PENDING:
	            Log.v("down", "STATUS_PENDING");
	        case DownloadManager.STATUS_RUNNING:
	        	Log.v("down", "STATUS_RUNNING");
	            break;
	       //下载完成
			case DownloadManager.STATUS_SUCCESSFUL:
				fileDownloadDone();
				Log.v("down", "下载完成");
                return;
            //下载失败
			case DownloadManager.STATUS_FAILED:
	        	Log.v("down", "STATUS_FAILED");
	        	fileDownloadFailed();
	            // Removes the failed download and then clears every key in the default shared
	            // preferences, not only DL_ID.
	            downloadManager.remove(prefs.getLong(DL_ID, 0));
	            prefs.edit().clear().commit();
                break;
			}
		}
	}
	
	private void fileDownloadDone() {
		// Reports the finished download to the server, then unregisters the receiver; clearing
		// downloadIng first stops onDestroy from unregistering a second time, which would throw.
		sendHttpDownload();
		downloadIng = false;
		unregisterReceiver(receiver);
		messageMainAnswer(220, 40,"文件下载完成");
		btnStartDownloadAnswer.setText("下载");
		btnStartDownloadAnswer.setBackgroundResource(R.drawable.area_s_green);
	}
	
	private void fileDownloadFailed() {
		downloadIng = false;
		unregisterReceiver(receiver);
		messageMainAnswer(220, 40,"文件下载失败");
		btnStartDownloadAnswer.setText("下载");
		btnStartDownloadAnswer.setBackgroundResource(R.drawable.area_s_green);
	}

	@Override
	protected void onDestroy() {
		// Unregisters only while a download is pending, since unregistering a receiver that is not
		// registered throws IllegalArgumentException.
		if (downloadIng) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	
	/**
	 * Runs after the fetched icon has been written to a file; it looks up the path again and draws
	 * the icon from that file.
	 */
	class GameIconPreparedListener extends AppFileObserverAdapter {

		@Override
		public void onWriteGwImageDataIntoFile() {
			String imageName = actBean.getGame_icon();
			String pathName = AppCommonImageUtils.get().findImageDataPath(
					imageName);
			Drawable drawable = Drawable.createFromPath(pathName);
			ivStartAnswerIcon.setImageDrawable(drawable);

		}
	}

	
	private void sendHttpDownload() {

		// The request identifies the game by the bean's id and the user by the session id from
		// freshly read user info.
		String rid = actBean.get_id();
		userInfoBean = AppContextUtil.getUserInfo();

		// prepare connection
		String url = "p.php";

		String userSessionId = userInfoBean.getData().session_id;
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("c", "U");
		params.put("a", "DownloadNum");
		params.put("rid", rid);
		params.put("session_id", userSessionId);

		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);

		// prepare packet, url, observer
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,
				null);
		// http packet
		packet.sendHttpRequestForJson(paramsString);
	}


	/**
	 * Shows a small dialog of the given size with msg at 0.8 alpha and dismisses it after 1000 ms
	 * through AppCommonUtils.delayExecute.
	 */
	public void messageMainAnswer(int width,int height,final String msg){
        final PopupDefinedDialog panelMsgDone = new PopupDefinedDialog(this,width,height);
        panelMsgDone.addContent(R.layout.dialog_message_user, new PopupDefinedDialog.AddedPopupContentCallback() {
                @Override
                public void onAddedContent(View view) {
                        TextView tvMessageUser = (TextView) view.findViewById(R.id.tv_message_user);
                        tvMessageUser.setText(msg);
                        tvMessageUser.setAlpha(0.8f);

                        // 延时消除对话框
                        AppCommonUtils.get().delayExecute(new Runnable() {
                                @Override
                                public void run() {
                                        panelMsgDone.dismiss();
                                }
                        }, 1000L);
                }
        });
        panelMsgDone.show(null);
    }
	
	/**
	 * 初始化ActionBar
	 */
	@SuppressWarnings("deprecation")
	@Override
	protected void initActionBar() {
		getSherlock().getActionBar().setDisplayShowCustomEnabled(false);
		getSherlock().getActionBar().setDisplayOptions(16);
		getSherlock().getActionBar().setCustomView(
				R.layout.action_bar_custom_layout);

		TextView tvActionBarTitle = (TextView) findViewById(R.id.tv_action_bar_title);
		ImageView imageView = (ImageView) findViewById(R.id.iv_action_bar_menu);
		imageView.setVisibility(View.INVISIBLE);
		tvActionBarTitle.setText(title);

		ImageView ivActionbarBack = (ImageView) findViewById(R.id.iv_action_bar_back);
		ivActionbarBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Back only finishes this screen, returning to whichever screen opened it.
				finish();
			}

		});

	}



}
