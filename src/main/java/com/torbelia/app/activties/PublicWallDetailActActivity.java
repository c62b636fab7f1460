/*
 * Shows one public-wall entry passed in as a serialized PublicWallGameBean under the "bean" extra,
 * fills the detail layout from it, and lets the user download the entry's file through the system
 * DownloadManager. onCreate stores the bean, runs initViews (text fields, icon, download button,
 * popup panel, screenshot adapter, action bar) and then sends an HTTP packet built from the same
 * bean. Download state is shared by downloadIng, the id saved in the default SharedPreferences
 * under DL_ID, and a completion receiver that is registered only while a download runs. The
 * receiver queries that id, and either the done handler or the failed handler resets the flag,
 * unregisters the receiver and restores the button.
 */
package com.torbelia.app.activties;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.DownloadManager;
import android.app.DownloadManager.Request;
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
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbelia.app.R;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.activties.http.AppReadPublicWallActHttpHelper;
import com.torbelia.app.activties.listeners.DetailImageItemClickListener;
import com.torbelia.app.bean.PublicWallGameBean;
import com.torbelia.app.commons.AppCommonImageUtils;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.file.AppFileManager;
import com.torbelia.app.file.AppFileObserverAdapter;
import com.torbelia.app.http.packet.GetHttpImageBinaryPacket;
import com.torbelia.app.utils.AppMsg;
import com.torbelia.app.view.dialog.IDefinedDialogListener;
import com.torbelia.app.view.main.HorizontalListView;
import com.torbelia.app.view.main.HorizontalListViewAdapter;
import com.torbelia.app.view.panel.PopupPanel;
import com.torbelia.app.view.panel.PopupPanel.OnAddedPopupContentCallback;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

public class PublicWallDetailActActivity extends CommonActivity {

	protected static final String TAG = PublicWallDetailActActivity.class.getName();
	
	/**
	 * Preference key for the id returned by DownloadManager.enqueue, so queryDownloadStatus and
	 * the failure cleanup can look the download up again.
	 */
	private static final String DL_ID = "downloadId";

	private DownloadManager downloadManager;
	private SharedPreferences prefs;
	private PublicWallGameBean detailBean;
	
	private ImageView ivGameIcon;
	private HorizontalListView hListView;
	private TextView tvGameCom;
	
	private View rlOutterContainer;
	private HorizontalListViewAdapter hListAdapter;
	private PopupPanel picturePopupPanel;
	private Button btnDownloadGame;
	View viewShadowDownloadGame;
	
	private AppMsg appMsg;
	
	protected IDefinedDialogListener dialogListener = new IDefinedDialogListener() {

		@Override
		public void onNegativeClick(int requestCode) {

		}

		@Override
		public void onPositiveClick(int requestCode) {


		}
	};
	
	
	 private final AdapterView.OnItemClickListener listItemClickListener = new DetailImageItemClickListener();
	 private final AddedPopupContentCallback myAddedPopupContentCallback = new AddedPopupContentCallback();

	/**
	 * True from the moment a download is enqueued until fileDownloadDone or fileDownloadFailed
	 * runs; it blocks a second enqueue and tells onDestroy whether the receiver is still
	 * registered.
	 */
	private Boolean downloadIng=false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_wall_detail_act);
		
		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		final PublicWallGameBean tmpBean = (PublicWallGameBean) getIntent().getSerializableExtra("bean");
		this.detailBean = tmpBean;
		
		this.initViews();
		
		// Runs after initViews, so the screen is already filled from the bean when the request
		// goes out.
		AppReadPublicWallActHttpHelper.get().sendPrHttpPacket(this.detailBean);
		
	}

	
	@Override
	protected void initActionBar() {
		
		getSherlock().getActionBar().setDisplayShowCustomEnabled(true);
		getSherlock().getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSherlock().getActionBar().setCustomView(R.layout.action_bar_share_layout);
		
		TextView tvActionBarTitle = (TextView) this.findViewById(R.id.tv_action_bar_title);
		tvActionBarTitle.setText(this.title);
		
		ImageView ivActionbarBack = (ImageView) this.findViewById(R.id.iv_action_bar_back);
		ivActionbarBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PublicWallDetailActActivity.this.finish();
			}
		});
		
		
		
	}
	
	
	
	
	
	/**
	 * All steps share one try block: an exception in initOtherView, such as a non-numeric time, is
	 * logged and skips the screenshot adapter and the action bar setup.
	 */
	protected void initViews() {
		try {
			this.isShowMenu = true;
			
			this.initOtherView();
			this.initHListViews();
 
			this.initActionBar();
			
		} catch (Exception e) {
			Log.e(GameRewardActivity.TAG, String.valueOf(e.getMessage()));
		}

	}

	 
	
	@Override
	protected void onDestroy() {
		
		// unregisterReceiver throws IllegalArgumentException for a receiver that is not
		// registered, so it is called only while a download is still running; the done and failed
		// handlers unregister it themselves.
		if (downloadIng) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
		
		
		
	}
	
	
	/**
	 * Needs picturePopupPanel, which initPicturesPopupPanel creates at the end of initOtherView;
	 * the panel is shown anchored on the outer container view.
	 */
	protected void showPopupPanel() {
			picturePopupPanel.addContent(R.layout.popup_content_answer_reward, this.myAddedPopupContentCallback);
	
			picturePopupPanel.show(this.rlOutterContainer);
	}
 
	
	
	
	 class AddedPopupContentCallback implements  OnAddedPopupContentCallback{

		@Override
		public void onAddedContent(View view) {
		 
		}

	 	
	 }
	 
	 
	 private void initHListViews() {
			
		    final List<String> imageNames = this.detailBean.getScreen();
			
			this.hListAdapter = new HorizontalListViewAdapter(AppContextUtil.getSharedContext(), imageNames);
	}
	 
	
	
	@SuppressLint("ResourceAsColor")
	private void initOtherView() {
		
		
		rlOutterContainer = this.findViewById(R.id.rl_outter_reward_detail_container);
		
		TextView tvGameName = (TextView) findViewById(R.id.tv_game_name);
		tvGameName.setText(this.detailBean.getAppname());
		
		TextView tvSubTitle = (TextView) findViewById(R.id.tv_game_title_info);
		tvSubTitle.setText(this.detailBean.getTitle());
		
		String dbt = this.detailBean.getTime();

		// the time is given in seconds
		SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd"); 
		// The time string holds seconds since the epoch and Date takes milliseconds, hence the
		// factor 1000; "86400" becomes 86400000 ms, which is 1970-01-02 in UTC, though the
		// formatter uses the device's default time zone.
		Long lcc_time = Long.valueOf(dbt);
		String re_StrTime = form.format(new Date(lcc_time * 1000L)); 

		
		TextView tvGameDate = (TextView) findViewById(R.id.tv_game_date_info);
		tvGameDate.setText(re_StrTime);
		
		TextView tvGameType = (TextView) findViewById(R.id.tv_game_type);
		tvGameType.setText(this.detailBean.getGame_type());
		
		TextView tvGameActContent = (TextView) findViewById(R.id.tv_game_act_content);
		tvGameActContent.setText(this.detailBean.getContent());
		
		viewShadowDownloadGame = findViewById(R.id.view_shadow_download_game);
		
	 
		TextView tvGameBrief = (TextView) findViewById(R.id.tv_game_subscribe_info_content);
		tvGameBrief.setText(this.detailBean.getFeature());
		
		ivGameIcon = (ImageView) this.findViewById(R.id.iv_game_icon);
		
		 
		String imageName = this.detailBean.getGame_icon();

		if (ivGameIcon!= null) {
			
			// A cached icon file is decoded straight from disk; otherwise the icon is fetched, and
			// GameIconPreparedListener sets it once the image data has been written to file.
			if ( AppFileManager.get().checkImageFileExit(imageName)) {
				
		 
				String pathName = AppCommonImageUtils.get().findImageDataPath(imageName);
				Drawable d = Drawable.createFromPath(pathName);
				ivGameIcon.setImageDrawable(d);
				
			 
			} else {
		
				GetHttpImageBinaryPacket packet = new GetHttpImageBinaryPacket(imageName, imageName, new GameIconPreparedListener());
    		    packet.sendHttpRequestForBinary(null);
			 
			}
		} 
		
		btnDownloadGame = (Button) findViewById(R.id.btn_download_game);
		
		final String durl = this.detailBean.getDurl();
		
		// Null, an empty string and the literal text "null" in any letter case all count as no
		// download link, so the button stays hidden but keeps its place in the layout.
		if (durl != null && !durl.equalsIgnoreCase("") && !durl.equalsIgnoreCase("null")) {
			
			btnDownloadGame.setVisibility(View.VISIBLE);
			// The label joins the size field with "M", so a size of "35" reads 下载35M.
			btnDownloadGame.setText("下载" + this.detailBean.getGame_size() + "M");
			
		}
		else { 
			btnDownloadGame.setVisibility(View.INVISIBLE);
		}
		
		btnDownloadGame.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
			
				// Clicks while a download is running do nothing, so the same file is not enqueued
				// twice and the receiver is not registered twice.
				if (!downloadIng) { 
					btnDownloadGame.setText("下载中");
					btnDownloadGame.setBackgroundResource(R.drawable.area_view_top_dark_gray);
					viewShadowDownloadGame.setBackgroundResource(R.drawable.area_view_bottom_dark_gray);
					
					downloadManager= (DownloadManager)PublicWallDetailActActivity.this.getSystemService(DOWNLOAD_SERVICE);  
					 
					Uri resource = Uri.parse(durl);
				    Request request = new Request(resource);
				    MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
				    String mimeString = mimeTypeMap.getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(durl));
				     
				    request.setMimeType(mimeString);
				    
				    int networkType = Request.NETWORK_WIFI | Request.NETWORK_MOBILE;
				    request.setAllowedNetworkTypes(networkType);
				    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
				    request.setVisibleInDownloadsUi(true);
				    
			        request.allowScanningByMediaScanner();
			        request.setVisibleInDownloadsUi(true);
			        //指定下载路径和下载文件名
				    final int index = durl.lastIndexOf("/");
				    // The file name is everything after the last slash, so a link ending in
				    // /files/game.apk is saved as game.apk in the public Downloads directory; with
				    // no slash, lastIndexOf gives -1 and the whole string is used.
				    final String fname = durl.substring(index+1);
			        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fname);
				    
		
					final long id = downloadManager.enqueue(request); //enqueue会开始下载并返回downloadId
					// The id is committed before the receiver is registered, so it is stored
					// before any completion broadcast can reach the receiver.
					prefs.edit().putLong(DL_ID, id).commit();
					
					String msg = "开始下载文件";
					
					appMsg = AppMsg.makeText(PublicWallDetailActActivity.this, msg,  AppMsg.STYLE_INFO);
					appMsg.setLayoutGravity(Gravity.BOTTOM);
					appMsg.setAlpha(120);
					appMsg.setDuration(2000);
					appMsg.show();
					
					btnDownloadGame.setText("下载中");
					btnDownloadGame.setBackgroundResource(R.drawable.area_view_top_dark_gray);
					viewShadowDownloadGame.setBackgroundResource(R.drawable.area_view_bottom_dark_gray);
					
				    // Matches every download-complete broadcast, not only this download's;
				    // queryDownloadStatus narrows it to the stored id.
				    registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));  
				  	
				    downloadIng = true;
				}
			}
		});
		
		String company =  this.detailBean.getFname() + "发布";
		
		tvGameCom = (TextView) findViewById(R.id.tv_game_company);
		tvGameCom.setText(company);
		
		this.initPicturesPopupPanel();

	}
	
	
	private BroadcastReceiver  receiver = new BroadcastReceiver(){
		
		   @Override
		   public void onReceive(Context context, Intent intent) {
			
			   Log.v("intent", intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L) + "");
			   queryDownloadStatus();  
		   }
		
	 };
	
	
	/**
	 * Reads the status row for the saved id, or for id 0 if none is saved; an empty cursor leaves
	 * the UI and flag unchanged.
	 */
	private void queryDownloadStatus() {
		
		    DownloadManager.Query query = new DownloadManager.Query();
		    query.setFilterById(prefs.getLong(DL_ID, 0));
		    Cursor c = downloadManager.query(query);
		    if (c.moveToFirst()) {
		      int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
		      switch (status) {
		      
		  
		        // PAUSED and PENDING fall through to the RUNNING case, so they only log and wait
		        // for a later broadcast.
		        case DownloadManager.STATUS_PAUSED:
		          Log.v("down", "STATUS_PAUSED");
		        case DownloadManager.STATUS_PENDING:
		          Log.v("down", "STATUS_PENDING");
		        case DownloadManager.STATUS_RUNNING:
		          //正在下载，不做任何事情
		          Log.v("down", "STATUS_RUNNING");
		          break;
		          
		        case DownloadManager.STATUS_SUCCESSFUL:
		        	
		          //完成
		          fileDownloadDone();
		          
		          Log.v("down", "下载完成");
		         
		          break;
		        // On failure the UI is reset first. The entry is then removed from
		        // DownloadManager, and every key in the default preferences is cleared, not only
		        // DL_ID.
		        case DownloadManager.STATUS_FAILED:
		          //清除已下载的内容
		          Log.v("down", "STATUS_FAILED");
		          fileDownloadFailed();
		          downloadManager.remove(prefs.getLong(DL_ID, 0));
		          prefs.edit().clear().commit();
		          break;
		      
		      }
		    }
    }
	
	
	/**
	 * Ends the download session: it resets the flag and unregisters the receiver so onDestroy will
	 * not unregister it again, then shows a notice and returns the button to its plain label and
	 * green background.
	 */
	private void fileDownloadDone() {
		
		downloadIng=false;
		unregisterReceiver(receiver);
		
		String msg = "文件下载完成";
		
		btnDownloadGame.setText("下载");
		
		appMsg = AppMsg.makeText(PublicWallDetailActActivity.this, msg,  AppMsg.STYLE_INFO);
		appMsg.setLayoutGravity(Gravity.BOTTOM);
		appMsg.setAlpha(120);
		appMsg.setDuration(2000);
		appMsg.show();
		
		btnDownloadGame.setBackgroundResource(R.drawable.area_view_green);
		viewShadowDownloadGame.setBackgroundResource(R.drawable.area_view_bottom_dark_green);
		
	}
	
	private void fileDownloadFailed() {
		
		downloadIng=false;
		unregisterReceiver(receiver);
		
		String msg = "文件下载失败";
		
		btnDownloadGame.setText("下载");
		
		appMsg = AppMsg.makeText(PublicWallDetailActActivity.this, msg,  AppMsg.STYLE_INFO);
		appMsg.setLayoutGravity(Gravity.BOTTOM);
		appMsg.setAlpha(120);
		appMsg.setDuration(2000);
		appMsg.show();
		
		btnDownloadGame.setBackgroundResource(R.drawable.area_view_green);
		viewShadowDownloadGame.setBackgroundResource(R.drawable.area_view_bottom_dark_green);
		
	}
 
	
	
	/**
	 * Called back after GetHttpImageBinaryPacket writes the icon to file; it reads the icon name
	 * from the bean again and decodes the file at the resolved path into the icon view.
	 */
	class GameIconPreparedListener extends AppFileObserverAdapter {

		@Override
		public void onWriteGwImageDataIntoFile() {
		
			final String imageName = detailBean.getGame_icon();
			
 			final String pathName = AppCommonImageUtils.get().findImageDataPath(imageName);
			 
			Drawable d = Drawable.createFromPath(pathName);
		 	
		 
			ivGameIcon.setImageDrawable(d);
		}
		
		
	}
	
	private void initPicturesPopupPanel() {
		
		picturePopupPanel = new PopupPanel(this);
		
	}
	
}
