/*
 * Runs the startup screen. It plays an entry animation, checks connectivity, and compares the
 * installed version with the server's version. It then either offers an APK update or continues
 * startup, and a stored "loginsucess" preference decides between showing register/login buttons
 * and logging in automatically with the locally stored user. After a login response is parsed, the
 * observers refresh the mapping table and load home messages, from the server or the message
 * table. Then goMainHome either opens role creation or requests preference tags and reward
 * activities, and the reward path opens the main screen. The flow shares mutable fields across the
 * HTTP observers and background tasks: userBean, isChanged, indexMsgBeans, the reward lists and
 * animationDrawable.
 */
package com.torbelia.app.activties;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.go.core.threads.UiThreadRunnableThrower;
import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONException;
import com.go.core.utils.json.me.JSONObjectDef;
import com.go.core.utils.json.me.impl.JSONArray;
import com.go.core.utils.json.me.impl.JSONObject;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torbelia.app.R;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.activties.http.LoginHttpHelper;
import com.torbelia.app.activties.http.VersionHttpHelper;
import com.torbelia.app.bean.IndexMessageBean;
import com.torbelia.app.bean.MappingBean;
import com.torbelia.app.bean.PerferenceItemBean;
import com.torbelia.app.bean.RewardActBean;
import com.torbelia.app.bean.RewardActListBean;
import com.torbelia.app.bean.RewardActQuestionBean;
import com.torbelia.app.bean.TaskCacheBean;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppCommonUtils;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.database.AppDatabaseManager;
import com.torbelia.app.file.AppFileManager;
import com.torbelia.app.file.AppFileObserverAdapter;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpApkBinaryPacket;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;
import com.torbelia.app.view.PopupDefinedDialog;
import com.torbelia.app.view.dialog.AppViewDefineDialog;
import com.torbelia.app.view.dialog.IDefinedDialogListener;
import com.torbelia.app.view.panel.PopupPanel;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/*
* 启动加载界面
*/
public class SplashActivity extends CommonActivity
{
	public static final String SPLASH_CONDITION_BUNDLE = "splash_condition_bundle";
	protected static final String TAG = SplashActivity.class.getName();
	/**
	 * Registered in onCreate for ACTION_CLOSE_SYSTEM_DIALOGS; it finishes this screen when the
	 * home key is pressed.
	 */
	private HomeKeyEventBroadCastReceiver receiver;
	private AnimationDrawable animationDrawable;
	private LinearLayout llLoading;
	private LinearLayout llLoadingLogo;
	private RelativeLayout rlStartShow;
	private RelativeLayout rlStartShowNew;
	private RelativeLayout rlStart;

	/**
	 * Progress panel for an APK download; startDownLoadingDialog creates it, and
	 * stopDownLoadingDialog and onPause dismiss it and null the reference.
	 */
	private PopupPanel downloadingPopupPanel;
	private IDefinedDialogListener dialogListener;
	/**
	 * Handed to every APK download packet; its callback tries the install and then closes the
	 * progress panel.
	 */
	private final ApkFilePreparedObserver apkObserver = new ApkFilePreparedObserver();

	/**
	 * Installed versionName, shown as the current version in the update popup; it stays empty if
	 * the package lookup fails.
	 */
	private String cachedVersion = "";
	/**
	 * Latest version and release notes from the server, filled by the version callback before the
	 * update popup reads them.
	 */
	private String serverVersion;
	private String versionMsg;
	private final Gson gson = new Gson();
	/**
	 * Credentials of the stored user; after a successful login the password is copied back into
	 * the freshly parsed userBean before it is saved.
	 */
	private String password;
	protected String phone;

	/**
	 * jsonObserver handles the login response; getMsgObserver handles the home-message response.
	 */
	private final SplashJsonObserver jsonObserver = new SplashJsonObserver();
	private final GetMsgJsonObserver getMsgObserver = new GetMsgJsonObserver();
	/**
	 * Holds the stored user first, then is replaced by parseJSONData with the server's login
	 * response, which every later step reads.
	 */
	private UserBean userBean = null;
	private TextView tvVersionToast;
	private TextView tvVersionToastNew;
	private PopupPanel panel;

	/**
	 * is_change of the stored user, captured just before the login response replaces userBean.
	 * Example: stored "5" and response "6" differ, so the home messages are fetched again instead
	 * of read from the table.
	 */
	private String isChanged = "";
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private Button btnComeRegiste;
	private Button btnComeLogin;
	private Boolean isShowBtn;
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.activity_start, null);
		setContentView(view);
		rlStart = (RelativeLayout)this.findViewById(R.id.rl_start);
		llLoading = (LinearLayout)this.findViewById(R.id.ll_start_loading);
		llLoadingLogo = (LinearLayout)this.findViewById(R.id.ll_start_loading_logo);
		rlStartShow = (RelativeLayout)this.findViewById(R.id.rl_start_show);
		rlStartShowNew = (RelativeLayout)this.findViewById(R.id.rl_start_show_new);
		panel = new PopupPanel(this);
		/**注册home键监听**/
		receiver = new HomeKeyEventBroadCastReceiver();
		// Close-system-dialogs broadcasts carry a reason extra, which the receiver uses to detect
		// the home key.
		registerReceiver(receiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		tvVersionToast = (TextView)this.findViewById(R.id.tv_version_toast);
		tvVersionToastNew = (TextView)this.findViewById(R.id.tv_version_toast_new);

		isShowBtn = getIntent().getBooleanExtra("showLoginBtn", false);
		// Connectivity is sampled once here; the decision taken after the entry animation uses
		// this snapshot, so connecting during the animation changes nothing.
		final ConnectivityManager cm = (ConnectivityManager) AppContextUtil.getSharedContext().getSystemService(Context.CONNECTIVITY_SERVICE);  
        final NetworkInfo activeNetwork = cm.getActiveNetworkInfo();  
		
		btnComeRegiste = (Button)findViewById(R.id.btn_come_splashregister);
		btnComeLogin = (Button)findViewById(R.id.btn_come_splashlogin);
		// Register opens RegisterActivity and finishes this screen; login goes through goLogin,
		// which finishes it as well.
		btnComeRegiste.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				startUserRegisterActivity();
				finish();
			}
		});
		btnComeLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				goLogin();
			}
		});
		// The same versionName, looked up by a fixed package name, is written to the three version
		// labels; if the lookup fails the labels keep their layout text.
		try {
			tvVersionToast.setAlpha(0.8f);
			tvVersionToast.setText(getPackageManager().getPackageInfo("com.torbelia.app", 0).versionName);
			tvVersionToastNew.setAlpha(0.8f);
			tvVersionToastNew.setText(getPackageManager().getPackageInfo("com.torbelia.app", 0).versionName);
			TextView tvVrsionLoading =(TextView)findViewById(R.id.tv_version_loading);
			tvVrsionLoading.setAlpha(0.8f);
			tvVrsionLoading.setText(getPackageManager().getPackageInfo("com.torbelia.app", 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		try
		{
			// After a 100 ms delay the start panel slides in, and only when that animation ends
			// does the connectivity or version step begin, so the request never starts during the
			// entry animation.
			AppCommonUtils.get().delayExecute(new Runnable() {
				@Override
				public void run() {
						Animation tweenScaleAnimation = AnimationUtils.loadAnimation(SplashActivity.this, R.anim.anim_start_translate);
						tweenScaleAnimation.setFillAfter(true);
						rlStartShow.startAnimation(tweenScaleAnimation);
						rlStartShow.setVisibility(View.VISIBLE);
						tweenScaleAnimation.setAnimationListener(new Animation.AnimationListener() {
							@Override
							public void onAnimationStart(Animation animation) {}
							@Override
							public void onAnimationRepeat(Animation animation) {}
							@Override
							public void onAnimationEnd(Animation animation) {
								// When offline, a 320 by 40 message dialog is shown and startup
								// stops there; no version check or login follows.
								if(activeNetwork == null){
									messageCommon(320, 40, "尚未联网，联网后可使用");
								}else{
									checkNewVersion();
								}
							}
						});
				}
			}, 100);
		}
		catch (Exception e)
		{
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Dismissing and nulling both popups means leaving this screen also removes the download
		// progress panel; a later call builds a new one.
		if(panelMsg != null){
			panelMsg.dismiss();
			panelMsg = null;
		}
		if(downloadingPopupPanel != null){
			downloadingPopupPanel.dismiss();
			downloadingPopupPanel = null;
		}
	}

	private PopupDefinedDialog panelMsg;
	@Override
	public void messageCommon(final int width, final int height, final String msg)
	{
		// Each call builds a fresh dialog and overwrites panelMsg, so onPause only dismisses the
		// most recent message dialog.
		panelMsg = new PopupDefinedDialog(this, width, height);
		panelMsg.addContent(R.layout.dialog_message_user, new PopupDefinedDialog.AddedPopupContentCallback() {
			@Override
			public void onAddedContent(View view) {
				TextView tvMessageUser = (TextView)view.findViewById(R.id.tv_message_user);
				tvMessageUser.setText(msg);
				tvMessageUser.setAlpha(0.8f);
			}
		});
		panelMsg.show(null);
	}

	protected void startUserRegisterActivity()
	{
		Intent intent = new Intent(this,RegisterActivity.class);
		startActivity(intent);
	}
	/**
	 * 重写onKeyDown
	 */
	@Override 
	public boolean onKeyDown(final int keyCode, final KeyEvent event)
	{
		// Back does not return to a previous screen: it dismisses any download panel, opens the
		// launcher home screen, finishes this activity and consumes the event.
		if ((keyCode == KeyEvent.KEYCODE_BACK))
		{
			if(downloadingPopupPanel!=null)
			{
				downloadingPopupPanel.dismiss();
			}
			Intent intent= new Intent(Intent.ACTION_MAIN);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			finish();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}

	public boolean parseJSONData(String jsonData) 
	{
		boolean flag = false;
		// The code checks are substring matches on the raw text, so they depend on the exact form
		// "code":N with no space. A -2 response is rejected without touching userBean.
		if (jsonData.contains("\"code\":-2")) 
		{
			flag = false;
		} 
		else 
		{
			try 
			{
				Type type = new TypeToken<UserBean>() 
				{
				}.getType();
				// A response with code 3 or 4 still replaces userBean but yields false. If Gson
				// throws, userBean keeps its previous value and false is returned.
				userBean= gson.fromJson(jsonData, type);
				flag = !jsonData.contains("\"code\":3")
						&& !jsonData.contains("\"code\":4");
			}
			catch (Exception e)
			{
				Log.e(LoginActivity.TAG,e.toString());
			}
		}
		return flag;
	}

	private ArrayList<IndexMessageBean> indexMsgBeans = new ArrayList<IndexMessageBean>();
	public boolean parseMsgJSONData(final String jsonData)
	{
		boolean isSuccess = false;
		try
		{
			// Cleared first, so a failed or rejected parse leaves the list empty rather than
			// holding the previous response.
			indexMsgBeans.clear();
			final JSONObjectDef jsonObj = JSONUtil
					.createJSONObject(jsonData);
			final String jsonCode = JSONUtil.getStringFromJson("code", jsonObj);
			// Only code "1" continues. A missing or null data entry still returns true with an
			// empty list, while a data object with no keys returns false.
			if (!jsonCode.equals("1")) {
				return isSuccess;
			}
			if (JSONUtil.hasKey("data", jsonObj)) {
				JSONObject dataJsonObj = (JSONObject) JSONUtil
						.getObjectFromJsonThenRemove("data", jsonObj);
				if (dataJsonObj != null)
				{
					final Enumeration<String> recordsKeys = dataJsonObj
							.keys();
					if (!recordsKeys.hasMoreElements()) {
						return isSuccess;
					}
					final Class<IndexMessageBean> recordsDataClazz = IndexMessageBean.class;
					while (recordsKeys.hasMoreElements()) {
						final String key = recordsKeys.nextElement();
						final JSONObject recordJsonObject = (JSONObject) JSONUtil
								.getObjectFromJsonThenRemove(key, dataJsonObj);
						IndexMessageBean bean = new IndexMessageBean();
						
						// Each value under data must be an object; every declared field of
						// IndexMessageBean gets the string stored under the key of the same name,
						// so all its declared fields are expected to accept a String.
						final Field[] recordsDataFields = recordsDataClazz
								.getDeclaredFields();
						for (final Field field : recordsDataFields)
						{
							final String fieldName = field.getName();
							String value = JSONUtil.getStringFromJson(
									fieldName, recordJsonObject);
							field.set(bean, value);
						}
						indexMsgBeans.add(bean);
					}
				}
			}
			isSuccess = true;
		}
		catch (final Exception e) 
		{
			Log.e(TAG, e.toString());
		}
		return isSuccess;
	}
	private void checkNeedUpdateLevelCachedTables(){
	}
	/*
	* 判断是否要更新映射表
	*/
	private void checkNeedUpdateMappingCachedTables()
	{
		// Runs on a background task. A new mapping table is requested when none is cached or when
		// the login response's is_change differs from the cached version (for example "7" against
		// cached "6").
		AppCommonUtils.runAsyncTask(new Runnable()
		{
			@Override
			public void run() 
			{
				Boolean res = false;
				MappingBean tmpBean = AppDatabaseManager.get()
						.getMappingTable().getMappingBean();
				if (tmpBean != null) {
					if (!userBean.getData().is_change
							.equals(tmpBean.getData().version)) {
						res = true;
					}
				} else {
					res = true;
				}
				if (res)
					LoginHttpHelper.get().sendHttpMappingRequest();
			}
		});
	}
	/*
	 * 判断是否要更新任务表
	 */
	private void checkNeedUpdateTaskCachedTables()
	{
		// Same rule as the mapping check, applied to the cached task table: request when absent or
		// when its version differs from is_change.
		AppCommonUtils.runAsyncTask(new Runnable()
		{
			@Override
			public void run() 
			{
				Boolean res = false;
				TaskCacheBean tmpBean = AppDatabaseManager.get()
						.getTaskCachedTable().getTaskCachedBean();
				if (tmpBean != null) {
					if (!userBean.getData().is_change.equals(tmpBean.getData().version)) {
						res = true;
					}
				} else {
					res = true;
				}
				if (res)
					LoginHttpHelper.get().sendHttpTaskCacheRequest();
			}
		});
	}
	/*
	 * 验证版本号
	 */
	private void checkNewVersion() {
		try {
			// The callback compares versions ignoring case, so "1.2.0" against "1.2.0" continues
			// startup, while "1.2.1" opens the update popup. A null server version also continues
			// startup.
			VersionHttpHelper.get().sendGetVersionHttpPacket(new VersionHttpHelper.VersionGetListener() {
				@Override
				public void onGetVersion(final String version, final String content) {
					serverVersion = version;
					versionMsg = content;
					String pkName = "com.torbelia.app";// 游戏的包名
					try {
						// If this lookup fails, cachedVersion keeps its earlier value (initially
						// empty), which never equals a non-null server version, so the update
						// popup is shown.
						cachedVersion = getPackageManager().getPackageInfo(pkName, 0).versionName;
					} catch (PackageManager.NameNotFoundException e) {
						Log.e(TAG, e.getMessage());
					}
					if ((cachedVersion != null && cachedVersion.equalsIgnoreCase(serverVersion)) || serverVersion == null) {
						doNotNeedGetNewApkFile();
					} else {
						doNeedGetNewApkFile();
					}
				}
			});
		} catch (final Exception e) {
			Log.e("CommonActivity", e.getMessage());
		}
	}

	private void doNeedGetNewApkFile() {
		new AppViewDefineDialog();
		showPanel();
	}
	//加载显示弹窗
	protected void showPanel() {
		// Inflates the update layout with splashAddedPopupContentCallback, which fills the version
		// texts and wires the confirm and cancel buttons, then shows it over rlStart.
		panel.addContent(R.layout.popup_update, splashAddedPopupContentCallback);
		panel.show(rlStart);
	}

    private final IDefinedDialogListener versionDialogListener = new IDefinedDialogListener()
	{
		@Override
		public void onNegativeClick(final int requestCode) {
			doNotNeedGetNewApkFile();
		}

		@Override
		public void onPositiveClick(final int requestCode) {
			VersionHttpHelper.get().sendGetApkFilePathHttpPacket(
					getApkFileReadyListener());
			startDownLoadingDialog("正在下载", null);
		}
	};

	private void doNotNeedGetNewApkFile()
	{
		// Also reached after the installer returns and when a downloaded APK is missing or fails
		// the signature check. A false or absent "loginsucess" flag (for example on a first
		// launch) shows the register and login choice; true starts the automatic login.
		preferences= getSharedPreferences("loginsucess",MODE_PRIVATE);
		boolean flag = preferences.getBoolean("loginsucess", false);
		if(!flag)
		{
			llLoading.setVisibility(View.GONE);
			llLoadingLogo.setVisibility(View.GONE);
			Animation tweeAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_start_alpha);
			tweeAnimation.setFillAfter(true);
			rlStartShowNew.startAnimation(tweeAnimation);
			rlStartShowNew.setVisibility(View.VISIBLE);

			Animation tweeAnimationShow = AnimationUtils.loadAnimation(this, R.anim.anim_start_alpha);
			tweeAnimationShow.setFillAfter(true);
			btnComeLogin.startAnimation(tweeAnimationShow);
			btnComeLogin.setVisibility(View.VISIBLE);
			
			Animation tweeAnima = AnimationUtils.loadAnimation(this, R.anim.anim_start_alpha);
			tweeAnima.setFillAfter(true);
			btnComeRegiste.startAnimation(tweeAnima);
			btnComeRegiste.setVisibility(View.VISIBLE);
		}
		else
		{
			llLoading.setVisibility(View.VISIBLE);
			llLoadingLogo.setVisibility(View.VISIBLE);
			ImageView ivLoadingStrat = (ImageView)findViewById(R.id.iv_loading_strat);
			// The loading image's background must be an AnimationDrawable. It is kept in a field
			// because getRewardWallDataSuccess stops it later, and this branch is the only place
			// in this class that assigns it.
			animationDrawable = (AnimationDrawable) ivLoadingStrat.getBackground();
			if (!animationDrawable.isRunning())
			{
				animationDrawable.start();
			}
			AppCommonUtils.get().delayExecute(new Runnable() {
				@Override
				public void run() {
					// After 1.5 s the user is taken from the in-memory context. If it is missing,
					// or its phone is the literal string "null", the default user from the user
					// table is used instead.
					userBean = getUserBeanFormDb();
					if (userBean == null || userBean.getData().phone.equalsIgnoreCase("null")) {
						userBean = AppDatabaseManager.get().getUserTable()
								.getDefaultUserInfo();
					}
					// With no usable user the login screen opens; otherwise the stored phone and
					// password are sent as a login request, whose answer goes to
					// SplashJsonObserver.
					if (userBean == null)
					{
						Log.e("SplashActivity.this.userBean == null", "SplashActivity.this.userBean == null");
						goLogin();
					}
					else if (userBean.getData() == null) {
						goLogin();
					} else {
						password = userBean.getData().password;
						phone = userBean.getData().phone;
						sendHttpLoginPacket(phone, password);
					}
				}
			}, 1500);
		}
	}
	/**
	 * 得到本地UserBean
	 *
	 */
	private UserBean getUserBeanFormDb()
	{
		return AppContextUtil.getUserInfo();
	}

	/**
	 * 跳转登陆界面
	 */
	private void goLogin()
	{
		// Finishing here keeps the splash out of the back stack for every caller.
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * 跳转到主界面
	 */
	private void goMainHome()
	{
		// An is_final of "0" sends the user to role creation after 1280 ms. Otherwise the
		// preference-tag and reward requests start, and only the reward path goes on to the main
		// screen.
		if (userBean.getData().is_final.equalsIgnoreCase("0"))
		{

			AppCommonUtils.get().delayExecute(new Runnable()
				{
					@Override
					public void run()
					{
						Intent intent = new Intent(SplashActivity.this,RoleCreationStartActivity.class);
						startActivity(intent);
						finish();
					}
				}, 1280);
		}
		else
		{
			sendGetNMasHttpPacket();
			sendHttpGetRewardWallPacket();
		}
	}
	private void restoreUserInfoIntoDB()
	{
		// The field is copied into a local so the background task saves the bean current at call
		// time. Only a response with code "1" is written to the user table.
		final UserBean userBean = this.userBean;
		AppCommonUtils.runAsyncTask(new Runnable()
		{
			@Override
			public void run()
			{
				if (userBean != null)
				{
					if (userBean.getCode().equals("1"))
					{
						AppDatabaseManager.get().getUserTable()
								.restoreCurrentUserInfo(userBean);
					}
				}
			}
		});

	}

	private void restoreMsgInfoDB()
	{
		// Runs on the thread that delivers the message result and writes the list that
		// parseMsgJSONData just filled.
		AppDatabaseManager.get().getmessageIndexTable()
		.restoreIndexMessageBeanIntoDb(this.indexMsgBeans);
	}

	private void startDownLoadingDialog(final String title,
			final String message)
	{
		downloadingPopupPanel = new PopupPanel(this);
		downloadingPopupPanel.addContentToMatchParent(R.layout.popup_downloading, new PopupPanel.OnAddedPopupContentCallback()
		{
			@Override
			public void onAddedContent(View view)
			{
				final View v = view
						.findViewById(R.id.rl_loading_outter_container);
				// A long press on the progress layout only closes the panel; returning false
				// leaves the event available to other handlers.
				v.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(final View v) {
						stopDownLoadingDialog();
						return false;
					}
				});
			}
		});
		downloadingPopupPanel.showWrapContent(getWindow().getDecorView().getRootView());
	}

	/**
	 * 安装已下载的新版APK
	 */
	private void startInstallNewVersion()
	{
		// apkUrl, the server path, is mapped to the local file the download wrote.
		String url = AppFileManager.get().getApkFilePath(apkUrl);
		final Intent intent = new Intent(Intent.ACTION_VIEW);
		File apkFile = new File(url);
		// A missing file or an APK that does not match this app resumes normal startup instead of
		// installing.
		if (!apkFile.exists() || !isApkSignedLikeThisApp(apkFile))
		{
			doNotNeedGetNewApkFile();
		}
		else
		{
			try
			{
				// Local tables are cleared before the installer opens, and any error there is
				// ignored so installation still proceeds.
				AppDatabaseManager.get().deleteTables();
			}
			catch(Exception e){}
			// The installer is started with a file URI and the Android package-archive MIME type,
			// under request code APK_FROM_INSTALL, and this screen finishes.
			intent.setDataAndType(Uri.parse("file://" + apkFile.toString()),
					"application/vnd.android.package-archive");
			startActivityForResult(intent, APK_FROM_INSTALL);
			finish();
		}
	}

	/**
	 * 校验下载的APK与当前应用包名及签名一致
	 */
	private boolean isApkSignedLikeThisApp(final File apkFile)
	{
		try
		{
			final PackageManager pm = getPackageManager();
			final PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
			// The archive must parse and declare this app's own package name; otherwise false is
			// returned.
			if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName))
			{
				return false;
			}
			final PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			// Both signature arrays must be non-empty. Comparing them as sets ignores order and
			// duplicates, so [A] against [A] matches but [A, B] against [A] does not.
			if (archiveInfo.signatures == null || archiveInfo.signatures.length == 0
					|| installedInfo.signatures == null || installedInfo.signatures.length == 0)
			{
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(archiveInfo.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installedInfo.signatures)));
		}
		catch (Exception e)
		{
			// String.valueOf keeps a null exception message from reaching Log.e; any exception
			// makes the check fail.
			Log.e(TAG, String.valueOf(e.getMessage()));
			return false;
		}
	}

	private void stopDownLoadingDialog()
	{
		// Nulling the reference makes a second call a no-op.
		if(downloadingPopupPanel!=null)
		{
			downloadingPopupPanel.dismiss();
			downloadingPopupPanel=null;
		}
	}

	/**
	 * Server path of the APK, set when the path arrives and reused by startInstallNewVersion to
	 * locate the downloaded file.
	 */
	private String apkUrl;

	@Override
	protected VersionHttpHelper.ApkFilePathGetListener getApkFileReadyListener()
	{
		// The server path serves as both the download location and the file name, and completion
		// is reported to apkObserver.
		return new VersionHttpHelper.ApkFilePathGetListener() {
			@Override
			public void onGetApkFilePath(final String apkFilePath) {
				apkUrl = apkFilePath;
				String apkName = apkFilePath;
				new GetHttpApkBinaryPacket(apkFilePath, apkName,
						apkObserver).sendHttpRequestForBinary(null);
			}
		};
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {
		// An installer result with APK_FROM_INSTALL resumes normal startup; other request codes
		// are ignored.
		switch (requestCode) {
		case APK_FROM_INSTALL:
			doNotNeedGetNewApkFile();
			break;
		default:
			break;
		}
	}

	public static final int APK_FROM_INSTALL = 0;

	protected void sendHttpLoginPacket(final String phone, final String password)
	{
		// c, a and phone go into the query string; pwd is added only after the URL is built, so it
		// appears in the body parameter string but not in the URL.
		String url = "p.php";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "Public");
		params.put("a", "Login");
		params.put("phone", phone);
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		params.put("pwd", password);
		final String paramsString = AppHttpUrlRequestCreator
				.createRequestParamsString(params);
		final GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,
				jsonObserver);
		packet.sendHttpRequestForJson(paramsString);
	}

	private void sendHttpGetMsgPacket()
	{
		// The URL and the body string carry the same four parameters, and the response goes to
		// getMsgObserver.
		String url = "p.php";
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "Public");
		params.put("a", "GetHomeMsg");
		params.put("phone", "10");
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		final String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);
		final GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,getMsgObserver);
		packet.sendHttpRequestForJson(paramsString);
	}

	private class SplashJsonObserver extends AppJsonResultObserverAdapter
	{
		@Override
		public boolean doParsingJsonData(final String jsonData)
		{
			boolean flag = false;
			if (jsonData == null)
			{
				Log.i(LoginActivity.TAG, "Get a null json data object");
			}
			else
			{
				Log.i("beginto parse a Json-String", jsonData);
				try {
					// 这里需要判断返回的唯一标识
					isChanged = userBean.getData().is_change;
					flag = SplashActivity.this.parseJSONData(jsonData);
					if (flag) {
						userBean.getData().password = password;
						// An experience value of "null", empty or "0" is normalised to "0.0"
						// before the user is saved and published.
						if (userBean.getData().exp.equals("null")
								|| userBean.getData().exp.equals("")
								|| userBean.getData().exp.equals("0")) {
							userBean.getData().exp = "0.0";
						}
						// 登录成功 保存用户信息到数据库
						restoreUserInfoIntoDB();
						// 在全局Context中保存用户基本信息
						AppContextUtil.setUserInfo(userBean);
					} else {
						// A rejected login opens the login screen on the UI thread, since this
						// callback may not run there.
						UiThreadRunnableThrower.doThrow(new Runnable() {
							@Override
							public void run() {
								goLogin();
							}
						});
					}
				} catch (final JSONException e) {
					Log.e(LoginActivity.TAG, e.toString());
				}
			}
			return flag;
		}

		@Override
		public void doGetJsonResult(final String jsonData) 
		{
			Log.i("Get a parsed Json object", jsonData);
			// The mapping check starts first on its own background task, without waiting for the
			// message step.
			checkNeedUpdateMappingCachedTables();
			if(!SplashActivity.this.isChanged.equalsIgnoreCase(userBean.getData().is_change))
			{
				sendHttpGetMsgPacket();
			}
			else
			{
				// With an unchanged is_change, up to 10 stored messages are read. An empty result
				// fetches messages from the server, a non-empty one goes straight to goMainHome,
				// and a null list ends the flow here.
				ArrayList<IndexMessageBean> indexMsgBeans = (ArrayList<IndexMessageBean>) AppDatabaseManager.get().
						getmessageIndexTable().getIndexMessageBeansByLimit(10);
				if(indexMsgBeans != null){
					if(indexMsgBeans.size()==0){
						sendHttpGetMsgPacket();
					}
					else{
						goMainHome();
					}
				}
			}
		}
	}

	private class GetMsgJsonObserver extends AppJsonResultObserverAdapter
	{
		@Override
		public boolean doParsingJsonData(final String jsonData)
		{
			boolean result = false;
			if (jsonData == null)
			{
				Log.i(LoginActivity.TAG, "Get a null json data object");
			}
			else 
			{
				Log.i("beginto parse a Json-String", jsonData);
				try 
				{
					// A true result stores the parsed list through restoreMsgInfoDB and then
					// continues to goMainHome.
					result = parseMsgJSONData(jsonData);
				}
				catch (final JSONException e)
				{
					Log.e(LoginActivity.TAG, e.toString());
				}
			}
			return result;
		}

		@Override
		public void doGetJsonResult(final String jsonData) 
		{
			Log.i("Get a parsed Json object", jsonData);
			restoreMsgInfoDB();
			goMainHome();
		}
	}

	class ApkFilePreparedObserver extends AppFileObserverAdapter
	{
		@Override
		public void onWriteGwApkDataIntoFile()
		{
			// The install attempt runs before the progress panel is closed; when the install
			// screen opens, this activity has already been asked to finish.
			startInstallNewVersion();
			stopDownLoadingDialog();
		}
	}

	/**
	 * code is written by parseMsgJSONDataMain from the reward response and read back there to
	 * choose a branch.
	 */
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

	private String code;
	private String msg;

	/*
	 * 自定义更新
	 */
	class AddedPopupContentCallback implements PopupPanel.OnAddedPopupContentCallback{

		@Override
		public void onAddedContent(View view) {
				final Button  mainConfirmBtn = (Button)view.findViewById(R.id.splash_confirm_btnok);

				final Button mainCancelBtn = (Button)view.findViewById(R.id.splash_cancel_btncancel);

				TextView tvCurrentVersion = (TextView)view.findViewById(R.id.tv_current_version);

				TextView tvNewVersion = (TextView)view.findViewById(R.id.tv_new_version);

				TextView tvSpalshInfo = (TextView)view.findViewById(R.id.tv_spalsh_info);

				TextView tvSplashRemind = (TextView)view.findViewById(R.id.tv_splash_remind);

				// Literal backslash-n pairs in the release notes become line breaks, so "fix\nnew"
				// shows on two lines.
				tvCurrentVersion.setText("当前版本: "+cachedVersion);
				tvNewVersion.setText("最新版本: "+ serverVersion);
				tvSpalshInfo.setText(versionMsg.replace("\\n", "\n"));
				tvSplashRemind.setText("温馨提醒：更新版本才能正常使用");
				// Confirm requests the APK path, shows the progress panel and closes the update
				// popup. Cancel closes the popup and finishes, so startup does not continue.
				mainConfirmBtn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {
							VersionHttpHelper.get().sendGetApkFilePathHttpPacket(
									getApkFileReadyListener());
							startDownLoadingDialog("正在下载", null);
						if(panel!=null){
								panel.dismiss();
						}
						}
				});
				mainCancelBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if(panel!=null){
							panel.dismiss();
						}
						finish();
					}
				});
			
		}
	}
    /**
     * 更新弹窗内容回调
     */
    private final AddedPopupContentCallback splashAddedPopupContentCallback = new AddedPopupContentCallback();

	/**
	 * 监听Home键--监听
	 */
	class HomeKeyEventBroadCastReceiver extends BroadcastReceiver
	{
        static final String SYSTEM_REASON = "reason";
        static final String SYSTEM_HOME_KEY = "homekey";
        static final String SYSTEM_RECENT_APPS = "recentapps";
        
		@Override
		public void onReceive(final Context context, final Intent intent) 
		{
            // Only the "homekey" reason finishes this screen; "recentapps" and all other reasons
            // are ignored.
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) 
            {
            	String reason = intent.getStringExtra(SYSTEM_REASON);
            	if (reason != null) 
            	{
                    if (reason.equals(SYSTEM_HOME_KEY))
                    {
                    	finish();
                    } 
                    else if (reason.equals(SYSTEM_RECENT_APPS))
                    {
                    }
                }
            }
		}

	}
	//实例化奖励活动管理类
		private final MainActivityJsonObserver conditionJsonObserver = new MainActivityJsonObserver();
		/**
		 * rewardActBeans receives the parsed activities; after sorting, rewardBeanList refers to
		 * that same list object, and noerewardBeans holds activities whose isGetRewards is "2".
		 */
		private final List<RewardActBean> rewardActBeans = new ArrayList<RewardActBean>();
		private  List<RewardActBean> rewardBeanList = new ArrayList<RewardActBean>();
		private final List<RewardActBean> noerewardBeans = new ArrayList<RewardActBean>();
		private final RewardActListBean rewardActListBean = new RewardActListBean();
		private List<String>testList = new ArrayList<String>();
		Boolean type = true;
		
		/**
		 * Per-user next fetch time for reward activities, stored as epoch milliseconds under
		 * "nextTime" plus the phone number in the "nextGetActTime" file.
		 */
		private SharedPreferences preferencesTwo;
		private SharedPreferences.Editor editorTwo;
		/**
		 * Reads up to 9 stored activities for the current phone and splits them: isGetRewards "2"
		 * goes to noerewardBeans, anything else to rewardActBeans. Both lists are then handed to
		 * rewardActListBean.
		 */
		private void getActsFromDb()
		{
			UserBean userBean  = AppContextUtil.getUserInfo();
			rewardActBeans.clear();
			noerewardBeans.clear();
			List<RewardActBean> tmpBeans = AppDatabaseManager.get()
					.getRewardActBeansTable().getRewardActBeansByLimit(9,userBean.getData().phone);
			if(tmpBeans.size() == 0){
				Log.e("999999999999999999999", "999999999");
			}
			for(int i = 0; i < tmpBeans.size(); i++){
				type = tmpBeans.get(i).getIsGetRewards().equals("2")?true:false;
				if(type.equals(true)){
					Log.e("test ;;;;;;;;;;;;;", "已参与活动");
					noerewardBeans.add(tmpBeans.get(i));
				}else{
					rewardActBeans.add(tmpBeans.get(i));
				}
			}
			rewardActListBean.setRewardActBeanListSortByType(rewardActBeans,noerewardBeans);
		}
		/**
		 * 开启主界面
		 */
		private void startMainAct()
		{
			getRewardWallDataSuccess();
		}
		/**
		 * 访问服务器获取奖励活动数据失败
		 */
		private void getRewardWallDataFailed()
		{
			UiThreadRunnableThrower.doThrow(new Runnable() 
			{
				
				@Override
				public void run() 
				{
				}
			});
		}
		/**
		 * 访问服务器获取奖励活动数据成功
		 */
		private void getRewardWallDataSuccess()
		{
			// On a background task, it stops the loading animation, opens XMBActivity and finishes
			// the splash.
			AppCommonUtils.runAsyncTask(new Runnable() 
			{
				@Override
				public void run() 
				{
					if (animationDrawable.isRunning()) 
					{
			            animationDrawable.stop();
			        }
					Intent intent = new Intent(SplashActivity.this,XMBActivity.class);
					startActivity(intent);
					finish();
				}
			});
		}

		private void handleBeanAmount(RewardActBean actBean)
		{
			try
			{
				String amount = actBean.getData().amount;
				// The amount is divided by 20 and stored back as text, so "100" becomes "5.0". A
				// value that is not a number is logged and left unchanged.
				float amountValue =  Float.parseFloat(amount)/20;
				String amountLast = String.valueOf(amountValue);
				actBean.getData().amount = amountLast;
			}
			catch (Exception e)
			{
				Log.e(TAG,e.getMessage());
			}
		}

		private void handleBeanUserId(final RewardActBean actBean)
		{
			final UserBean userbean = AppContextUtil.getUserInfo();
			// Each activity is tagged with the phone of the current context user.
			actBean.setUserId(userbean.getData().phone);
		}

		private boolean parseMsgJSONDataMain(final String jsonData)
		{
			Boolean flag = false;
			try {
				final JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
				if(JSONUtil.hasKey("code", jsonObj))
				{
					setCode(JSONUtil.getStringFromJson("code", jsonObj));
				}
				// Codes "3" and "2" leave an empty activity list and count as success; any code
				// other than "1" counts as failure.
				if(code.equalsIgnoreCase("3")){
					rewardActBeans.clear();
					rewardActListBean.setRewardActBeanList(rewardActBeans);
					 return true;
				}
				if(code.equalsIgnoreCase("2")){
					rewardActBeans.clear();
					rewardActListBean.setRewardActBeanList(rewardActBeans);
					return true;
				}
				if(!code.equalsIgnoreCase("1"))
				{
					getRewardWallDataFailed();
				}
				else
				{
					if(JSONUtil.hasKey("msg", jsonObj))
					{
						setMsg(JSONUtil.getStringFromJson("msg", jsonObj));
					}
					if(JSONUtil.hasKey("data", jsonObj))
					{
						rewardActBeans.clear();
						JSONUtil.getStringFromJson("code", jsonObj);
						JSONObject dataJsonObj = (JSONObject) JSONUtil.getObjectFromJsonThenRemove("data", jsonObj);
						// Each value under data is one activity object. An empty data object
						// returns false. Keys read with the ...ThenRemove calls are taken out of
						// the object as they are consumed.
						final Enumeration<String> dataKeys = dataJsonObj.keys();
						if (!dataKeys.hasMoreElements())
						{
							getRewardWallDataFailed();
							return flag;
						}
						final Class<RewardActBean.Data> rewardsDataClazz = RewardActBean.Data.class;
						
						while (dataKeys.hasMoreElements())
						{
							final String key = dataKeys.nextElement();
							
							RewardActBean actBean = new RewardActBean();
							JSONObject currentData = (JSONObject) JSONUtil.getObjectFromJsonThenRemove(key, dataJsonObj);
							
							ArrayList<String> screens  = new ArrayList<String>();
							// A missing or malformed screen array is only logged, and the activity
							// keeps an empty screen list.
							try 
							{
								JSONArray screensArray = (JSONArray) JSONUtil.getArrayFromJsonThenRemove("screen", currentData);
								for(int i = 0; i < screensArray.length(); i ++)
								{
									String screen = (String) screensArray.get(i);
									screens.add(screen);
								}
							}
							catch (Exception e) 
							{
								Log.e(TAG,e.getMessage());
							}
							actBean.getData().screen = screens;
							String data = JSONUtil.getStringFromJsonThenRemove("stime", currentData);
							actBean.getData().stime = data;
							
							// Unlike screen, a failure while reading qst is not caught here, so it
							// ends the whole parse with false through the outer catch. In each
							// question, c, w and q are read directly and i only when present.
							JSONArray qstArray = (JSONArray) JSONUtil.getArrayFromJsonThenRemove("qst", currentData);
							ArrayList<RewardActQuestionBean> qstList = new ArrayList<RewardActQuestionBean>();
							for(int i = 0; i < qstArray.length(); i ++)
							{
								JSONObject qstJsonObject = (JSONObject) qstArray.getJSONObject(i);
								RewardActQuestionBean qstBean = new RewardActQuestionBean();
								qstBean.setC(qstJsonObject.getString("c"));
								qstBean.setW(qstJsonObject.getString("w"));
								qstBean.setQ(qstJsonObject.getString("q"));
								if(qstJsonObject.has("i"))
								{
									qstBean.setI(qstJsonObject.getString("i"));
								}
								qstList.add(qstBean);
							}
							
							actBean.getData().qst = qstList;
							
							// The remaining declared fields of the data class are filled by name
							// through reflection; cash, qst, stime and screen are skipped because
							// they are set above or not taken from the JSON.
							final Field[] fields = rewardsDataClazz.getDeclaredFields();
							
							for(final Field field : fields)
							{
								final String keyName = field.getName();
								if(keyName.equals("cash") || keyName.equals("qst") || keyName.equals("stime") || keyName.equals("screen"))
								{
									continue;
								}
								String value = JSONUtil.getStringFromJsonThenRemove(keyName, currentData);
								field.set(actBean.getData(),value);
							}
							handleBeanAmount(actBean);
							handleBeanUserId(actBean);
							rewardActBeans.add(actBean);
						}
						
						// After the loop the list is sorted newest-first, published through
						// AppContextUtil, and the parse reports success.
						setRewardActBeanList(rewardActBeans);
						
						rewardBeanList = rewardBeanList;
						AppContextUtil.setRewardActBeans(rewardBeanList);
						flag = true;
					}
					else
					{
						getRewardWallDataFailed();
					}
				}
			} catch (Exception e) {
				Log.e(TAG,e.getMessage());
			}
			return flag;
		}
		
		public void setRewardActBeanList(List<RewardActBean> rewardActBeanList) 
		{
			// Sorts in place by the stime strings, then reverses the list, giving descending
			// order. Because the comparison is by string, "1700000000" comes before "1690000000"
			// only because the two have the same width.
			Collections.sort(rewardActBeanList,new Comparator<RewardActBean>()
			{
				@Override
				public int compare(RewardActBean arg0, RewardActBean arg1)
				{
					return arg0.getStime().compareTo(arg1.getStime());
				}
			});
			
			Collections.reverse(rewardActBeanList);
			this.rewardBeanList = rewardActBeanList;
		}

		/**
		 * 开启线程获取奖励活动数据
		 */
		public void sendHttpGetRewardWallPacket()
		{
			Log.e("begin sendHttpGetRewardWallPacket ...... ", "begin sendHttpGetRewardWallPacket ...... ");
			String url = "p.php";
			UserBean userBean  = AppContextUtil.getUserInfo();
		    // Without a context user, no request is sent and the main screen is not opened from
		    // here.
		    if(userBean == null)
		    {
		    	Log.e("userBean == null...... ", "userBean == null ...... ");
		    	getRewardWallDataFailed();
		    }
		    else
		    { 
	    	Log.e("end userbean sendHttpGetRewardWallPacket ...... ", "end userbean  sendHttpGetRewardWallPacket ...... ");
		    	
		    	preferencesTwo = AppContextUtil.getSharedContext().getSharedPreferences("nextGetActTime", MODE_PRIVATE);
		        // The default "0" means a user with no saved time always takes the network branch.
		        String nextGetActTime = preferencesTwo.getString("nextTime"+userBean.getData().phone, "0");
				long now = System.currentTimeMillis();
				long next = Long.parseLong(nextGetActTime);
				Log.e("now and next is ", "now = "+String.valueOf(now)+" and next is "+String.valueOf(next));
				if (now < next) 
				{
					Log.e("debugssss", "from cache db888888888888888888** **********");
					
					// Before the saved time, the main screen opens straight away if activities are
					// already in memory; otherwise they are requested from the server.
					int size = AppContextUtil.getRewardActBeans().size();
					if(size > 0){
						
							startMainAct();
					}
					else 
					{
						String userSessionId = AppContextUtil.getUserInfo().getData().session_id;
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("c", "U");
							params.put("a", "AppAct");
							params.put("session_id", userSessionId);
							url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
							final String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);
							final GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, conditionJsonObserver);
							packet.sendHttpRequestForJson(paramsString);
					}
					
				}
				else
				{
					// Once the saved time has passed, or no activities are held, the next fetch is
					// set to 04:00 the following day. At 22:00 this gives 04:00 tomorrow, and at
					// 02:00 it gives 04:00 tomorrow as well, because 04:00 today is moved one day
					// forward.
					if (now > next || rewardActListBean.getRewardActBeanList().size() == 0) {
						Log.e("debugssss", "from network 888888888888888888************");
						// 设置下一次次请求的时间为明天
						Calendar calendar = Calendar.getInstance();
						//0晚12点,1晚1点,2凌晨两点,.....
						calendar.set(Calendar.AM_PM, Calendar.AM);
						calendar.set(Calendar.HOUR, 4);
						calendar.set(Calendar.MINUTE, 0);
						calendar.set(Calendar.SECOND, 0);
						calendar.add(Calendar.DAY_OF_YEAR, 1);
						Date date = calendar.getTime();
						long nextActTime = date.getTime();
						String nextString = String.valueOf(nextActTime);

						// 已经过了上次的拉取奖励活动的时间
						// 在这里将下次拉取时间缓存到本地
						editorTwo = preferencesTwo.edit();
						editorTwo.putString("nextTime"+userBean.getData().phone, nextString); 
						editorTwo.commit();
						
						}
						// In this branch the request is sent whether or not the next time was just
						// rewritten.
						String userSessionId = AppContextUtil.getUserInfo().getData().session_id;
							HashMap<String, String> params = new HashMap<String, String>();
							params.put("c", "U");
							params.put("a", "AppAct");
							params.put("session_id", userSessionId);
							url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
							final String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);
							final GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, conditionJsonObserver);
							packet.sendHttpRequestForJson(paramsString);
					
				}
				}
		}
		
		//自定义用户设置选项类
			private final List<PerferenceItemBean> userMasBeanlist = new ArrayList<PerferenceItemBean>();
			
			private GetNMasJsonObserver getNMasJsonObserver = new GetNMasJsonObserver();
			/**
			 * Keeps the last code read; if a later response has no code key, the earlier value is
			 * used.
			 */
			private String jsonCode;
			private void sendGetNMasHttpPacket()
			{
				// Requests the user's preference tags with the context user's session id; with no
				// user, nothing is sent.
				String url = "p.php";
				UserBean userBean = AppContextUtil.getUserInfo();
				if(userBean == null)
				{
					// 没有用户信息时不发送请求
				}
				else
				{
					final String userSessionId = userBean.getData().session_id;
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("c", "U");
					params.put("a", "GetNMas");
					params.put("session_id", userSessionId);
					url = AppHttpUrlRequestCreator.createGetRequestParams(url,params);
					final String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);
					final GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,getNMasJsonObserver);
					packet.sendHttpRequestForJson(paramsString);
				}
			}
	/*
	 * 解析自定义用户属性 设置
	 */
		private boolean parseGetNMasJson(final String jsonData) 
		{
			// Reaching the end without an exception returns true regardless of the code. Any
			// exception is swallowed and false is returned.
			boolean flag = false;
			try
			{
				final JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
				if(JSONUtil.hasKey("code", jsonObj))
				{
					jsonCode =JSONUtil.getStringFromJson("code", jsonObj);
				}
				if(jsonCode.equals("1"))
				{
					flag=true;
				}
				if(JSONUtil.hasKey("data", jsonObj))
				{
					JSONArray mapJsonArray = (JSONArray)JSONUtil.getArrayFromJsonThenRemove("data", jsonObj);
					if (mapJsonArray.length() == 0) {
					}
					if(mapJsonArray != null)
					{
						// The list is cleared before the mapping table is read; without a cached
						// mapping table the exception leaves it empty and the result false.
						userMasBeanlist.clear();
						MappingBean mappingBean =  AppDatabaseManager.get().getMappingTable().getMappingBean();
						List<MappingBean.Data.Mapping> maps = mappingBean.getData().maps;
						int mapSize =  mapJsonArray.length();
						for(int i =0; i < mapSize; i++)
						{
							// Each entry in data is a tag string that is turned into a preference
							// item through the cached mappings.
							String mapKey = (String)mapJsonArray.get(i);
							createPerferenceItemFormKey(mapKey,maps);
						}
					}
				}
				flag = true;
			}
			catch(Exception e){
				
			}
			return flag;
		}
		//插入偏好 选项表中数据
		private void createPerferenceItemFormKey(String mapKey, List<MappingBean.Data.Mapping> maps) 
		{
			PerferenceItemBean bean = new PerferenceItemBean();
			MappingBean.Data.Mapping tmpMapping = null;
			// Uses the first mapping whose tag equals the key. A key with no match, for example a
			// tag missing from the cached table, adds no item.
			for(int i = 0; i < maps.size(); i++)
			{
				MappingBean.Data.Mapping map = maps.get(i);
				if(mapKey.equals(map.tag)){
					tmpMapping = map;
					break;
				}
			}
			if(tmpMapping != null){
				bean.setName(tmpMapping.mapName);
				bean.setIcon(tmpMapping.mapIcon);
				bean.setSort(tmpMapping.sort);
				bean.setTag(mapKey);
				userMasBeanlist.add(bean);
			}
		}
	
	/**
	 * 获取奖励活动 回调
	 */
		private class MainActivityJsonObserver  extends AppJsonResultObserverAdapter
		{
			@Override
			public void doGetJsonResult(final String jsonData) 
			{
					Log.i("Get a parsed Json object", jsonData);
					// A successful reward parse goes on to the main screen;
					// getRewardWallDataSuccess runs on a background task.
					getRewardWallDataSuccess();
			}
			@Override
			public boolean doParsingJsonData(final String jsonData)
			{
				boolean result = false;
				if (jsonData == null)
				{
					// A null response is treated as a failed parse.
					result = false;
				}
				else 
				{
					Log.i("beginto parse a Json-String", jsonData);
					try 
					{
						result = parseMsgJSONDataMain(jsonData);
					}
					catch (final JSONException e) 
					{
					}
				}
				return result;
			}
		}
		/**
		 * 获取自定义属性 回调
		 */
			private class GetNMasJsonObserver extends AppJsonResultObserverAdapter
			{
				@Override
				public boolean doParsingJsonData(final String jsonData)
				{
					boolean result = false;
					if (jsonData == null)
					{
						result = false;
					}
					else 
					{
						Log.i("beginto parse a Json-String", jsonData);
						try 
						{
							result = parseGetNMasJson(jsonData);
						}
						catch (final JSONException e)
						{
						}
					}
					return result;
				}
				
				@Override
				public void doGetJsonResult(final String jsonData) 
				{
						// Publishes the collected preference items to the shared context; this
						// result does not trigger any navigation.
						AppContextUtil.setUserMasBeanlist(userMasBeanlist);
				}
			}
}
