/*
 * Shows the detail screen for one reward activity, built from the RewardActBean passed in the
 * launching Intent, and lets the user download the game, open its web page, look up its gift bag
 * and toggle whether it is collected. onCreate checks the network type, asks the server whether
 * the item is already collected, and then fills the views. The collected state lives in strStatus
 * and the tvCollection background, which the three collection parsers update on the UI thread.
 * Screenshots come from local files or are fetched over HTTP into the da, db and dc slots, and
 * setGallery builds the gallery once they are ready. A download goes to DownloadManager with its
 * id kept in shared preferences, and a broadcast receiver is registered only while downloadIng is
 * true to report completion or failure.
 */
package com.torbelia.app.activties;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.go.core.threads.UiThreadRunnableThrower;
import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONException;
import com.go.core.utils.json.me.JSONObjectDef;
import com.go.core.utils.json.me.impl.JSONObject;
import com.torbelia.app.R;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.bean.RewardActBean;
import com.torbelia.app.bean.RewardActQuestionBean;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppCommonImageUtils;
import com.torbelia.app.commons.AppCommonUtils;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.commons.AppScreenDataHolder;
import com.torbelia.app.database.AppDatabaseManager;
import com.torbelia.app.file.AppFileManager;
import com.torbelia.app.file.AppFileObserverAdapter;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpImageBinaryPacket;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;
import com.torbelia.app.utils.AppMsg;
import com.torbelia.app.view.PopupDefinedDialog;
import com.torbelia.app.view.main.HorizontalListView;
import com.torbelia.app.view.main.HorizontalListViewAdapter;
import com.torbelia.app.view.panel.PopupFullPanel;
import com.torbelia.app.view.panel.PopupPanel;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Expects the launching Intent to carry a bundle extra named "condition-bundle" that holds a
 * RewardActBean under the same key. onCreate reads it before any view is filled, and most later
 * methods read actBean.
 */
public class DetailPagesActivity extends CommonActivity {
	public static final String DETAIL_CONDITION_NAME_BUNDLE = "detail_condition_name_bundle";
	public static final String DETAIL_CONDITION_ID_BUNDLE = "detail_condition_id_bundle";

	/**
	 * Filled from the "_id" inside the gift search response's data object, then passed to
	 * GiftBagDetailsActivity under "gift_bag_condition_bundle".
	 */
	private String gameId;// 获取礼包id时接收的id
	private LayoutInflater mInflater;
	private ImageButton btnDownloadDetail;
	private ImageView ivDetailIcon;
	private SharedPreferences prefs;
	/**
	 * Each holds the last "code" string read by its own parser. A response without "code" leaves
	 * the previous value in place; while the field is still null, the equals call throws and the
	 * parser's catch swallows it.
	 */
	private String jsonCode, jsonRemoveCode, jsonisCode;
	private TextView tvCollection;
	private Context myContext;
	private DownloadManager downloadManager;
	/**
	 * Preference key for the id of the most recently enqueued download. queryDownloadStatus reads
	 * it back with a default of 0.
	 */
	private final static String DL_ID = "downloadId";
	/**
	 * Screen size in pixels, taken in onCreate and handed to GameDetailGallery; both stay 0 if
	 * reading the display metrics throws.
	 */
	private int width, height;
	private Map ht_game = new HashMap();// 缓存搜索到的游戏
	private Map ht_Hotgame = new HashMap();// 热门游戏
	private List<String> imageNames;// 游戏截图名列表
	private RelativeLayout rlPages;
	private HorizontalListView hlListView;
	private HorizontalListViewAdapter hListAdapter;
	private PopupPanel panel;
	private PopupDefinedDialog panelMsg;

	ImageView ivShowIndicatorA;
	ImageView ivShowIndicatorB;
	ImageView ivShowIndicatorC;
	/**
	 * Holds "收藏" when not collected and "已收藏" when collected. The collection click compares these
	 * exact strings, so it does nothing while the field is still null, before the is-collected
	 * reply arrives.
	 */
	private String strStatus;
	private ImageView ivWfiMessage;
	private final ArrayList<Fragment> fragmentList = new ArrayList<Fragment>();// viewPager中要显示的fragment集合
	private ViewPager viewPager;
	private GameDetailFragmentPagerAdapter adaper;
	// 防止重复点击下载按钮
	private Boolean downloadIng = false;
	// 图像
	private ImageView[] mImageViews;

	private TextView tvCurrentImage;

	// 下载完成后查询下载状态
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.v("intent",
					"" + intent.getLongExtra(
							DownloadManager.EXTRA_DOWNLOAD_ID, 0));
			// The receiver reacts to any download-complete broadcast, but the query filters by the
			// stored id, so only this screen's last enqueued download is checked.
			queryDownloadStatus();// 查询下载状态
		}
	};

	/**
	 * Marks the indicator of the selected page (0, 1 or 2) white and the other two black. Any
	 * other position leaves all three unchanged.
	 */
	private void updateTabIndicatorByPosition(int position) {

		if (position == 0) {
			ivShowIndicatorA.setImageResource(R.drawable.show_indicator_white);
			ivShowIndicatorB.setImageResource(R.drawable.show_indicator_black);
			ivShowIndicatorC.setImageResource(R.drawable.show_indicator_black);
		}
		if (position == 1) {
			ivShowIndicatorB.setImageResource(R.drawable.show_indicator_white);
			ivShowIndicatorA.setImageResource(R.drawable.show_indicator_black);
			ivShowIndicatorC.setImageResource(R.drawable.show_indicator_black);
		}
		if (position == 2) {
			ivShowIndicatorC.setImageResource(R.drawable.show_indicator_white);
			ivShowIndicatorA.setImageResource(R.drawable.show_indicator_black);
			ivShowIndicatorB.setImageResource(R.drawable.show_indicator_black);
		}
	}

	private RewardActBean actBean;
	private AppMsg appMsg;

	public RewardActBean getActBean() {
		return actBean;
	}

	/**
	 * Reads the is-collected reply: code "1" shows the collected state and code "2" shows the
	 * not-collected state. The result is true once the body runs to its end, whatever the code;
	 * only an exception, caught here, leaves it false.
	 */
	private boolean parseIsCollectionJson(String jsonData) {
		Boolean flag = false;
		try {

			final JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			if (JSONUtil.hasKey("code",
					jsonObj)) {
				jsonisCode = JSONUtil.getStringFromJson(
						"code", jsonObj);
			}
			// The view and strStatus change inside the posted Runnable, so they update only when
			// the UI thread runs it, not before this method returns.
			if (jsonisCode.equals("1")) {
				UiThreadRunnableThrower.doThrow(new Runnable() {
					@Override
					public void run() {
						tvCollection
								.setBackgroundResource(R.drawable.detail_collection_gray);
						strStatus = "已收藏";
					}
				});
				flag = true;
			}
			if (jsonisCode.equals("2")) {
				UiThreadRunnableThrower.doThrow(new Runnable() {
					@Override
					public void run() {
						tvCollection
								.setBackgroundResource(R.drawable.detail_collection_show);
						strStatus = "收藏";
					}
				});
				flag = false;
			}
			flag = true;
		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * Reads the collect reply. Code "1" (success) and "3" (already collected) show the collected
	 * state, "2" (failure) shows the not-collected state, and each shows a 260 by 40 message
	 * through message(). Any other code changes nothing on screen.
	 */
	private boolean parseCollectionJson(String jsonData) {
		Boolean flag = false;
		try {

			final JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			if (JSONUtil.hasKey("code",
					jsonObj)) {
				jsonCode = JSONUtil.getStringFromJson(
						"code", jsonObj);
			}
			if (jsonCode.equals("1")) {
				UiThreadRunnableThrower.doThrow(new Runnable() {
					@Override
					public void run() {
						message(260, 40, "收藏成功");
						tvCollection
								.setBackgroundResource(R.drawable.detail_collection_gray);
						strStatus = "已收藏";

					}
				});
				flag = true;
			}
			if (jsonCode.equals("2")) {
				UiThreadRunnableThrower.doThrow(new Runnable() {
					@Override
					public void run() {
						message(260, 40, "收藏失败");
						tvCollection
								.setBackgroundResource(R.drawable.detail_collection_show);
						strStatus = "收藏";
					}
				});
				flag = true;
			}
			if (jsonCode.equals("3")) {
				UiThreadRunnableThrower.doThrow(new Runnable() {
					@Override
					public void run() {
						message(260, 40, "已经收藏，请不要重复收藏");
						tvCollection
								.setBackgroundResource(R.drawable.detail_collection_gray);
						strStatus = "已收藏";
					}
				});
				flag = false;
			}

			flag = true;

		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * Reads the remove-collection reply. Code "1" switches to the not-collected state; code "2"
	 * (failure) keeps the collected state. Both show a short message.
	 */
	private boolean parseRemoveCollectionJson(String jsonData) {
		Boolean flag = false;
		try {
			final JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			if (JSONUtil.hasKey("code",
					jsonObj)) {
				jsonRemoveCode = JSONUtil.getStringFromJson(
						"code", jsonObj);
			}
			if (jsonRemoveCode.equals("1")) {
				UiThreadRunnableThrower.doThrow(new Runnable() {
					@Override
					public void run() {
						message(260, 40, "取消收藏成功");
						tvCollection
								.setBackgroundResource(R.drawable.detail_collection_show);
						strStatus = "收藏";
					}
				});
				flag = true;
			}
			if (jsonRemoveCode.equals("2")) {
				UiThreadRunnableThrower.doThrow(new Runnable() {
					@Override
					public void run() {
						message(260, 40, "取消收藏失败");
						tvCollection
								.setBackgroundResource(R.drawable.detail_collection_gray);
						strStatus = "已收藏";
					}
				});
				flag = true;
			}
			flag = true;

		} catch (Exception e) {
		}
		return flag;
	}

	/**
	 * Builds a new dialog of the given size on every call and dismisses it 2000 ms after its
	 * content is added. msg is copied into a final local so the anonymous callbacks can read it.
	 */
	public void message(int width, int height, String msg) {
		final String msg1 = msg;
		final PopupDefinedDialog panelMsg = new PopupDefinedDialog(this, width,
				height);
		panelMsg.addContent(R.layout.dialog_message_user,
				new PopupDefinedDialog.AddedPopupContentCallback() {
					@Override
					public void onAddedContent(View view) {

						TextView tvMessageUser = (TextView) view
								.findViewById(R.id.tv_message_user);
						tvMessageUser.setText(msg1);
						tvMessageUser.setAlpha((float) 0.8);
						// delay a message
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
	 * Order matters here: the layout must be set before any findViewById, ivWfiMessage must be
	 * found before isUseWifi, and actBean must be read before the is-collected request and
	 * initViews, which both use it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_detail_pages);
		// 获得手机分辨率
		try {
			// Any failure while reading the metrics is swallowed, which leaves width and height at
			// 0.
			DisplayMetrics metric = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metric);
			width = metric.widthPixels; // 屏幕宽度（像素）
			height = metric.heightPixels; // 屏幕高度（像素）
		} catch (Exception ex) {
		}
		panel = new PopupPanel(this);
		tvCollection = (TextView) this.findViewById(R.id.tv_collection);
		rlPages = (RelativeLayout) findViewById(R.id.rl_outter_detail_pages);
		ivWfiMessage = (ImageView) findViewById(R.id.iv_detail_wfi_message);
		// 获取到传回的actBean，并解析到页面各个空间上面
		isUseWifi();
		// If the extra or its entry is missing, actBean is null and the get_id call below throws.
		actBean = (RewardActBean) getIntent().getBundleExtra(
				"condition-bundle").getSerializable(
				"condition-bundle");

		String aid = actBean.get_id();

		// Sent before the listeners exist. The reply sets strStatus later, on the UI thread.
		// Without a logged-in user no request goes out, so strStatus stays null and taps on the
		// collection view do nothing.
		sendIsCollectActHttpPages(aid);

		initViews();
		isShowMenu = false;
		// Assigned after initViews. This works because only the download click handler and the
		// receiver path read prefs, and both run later.
		prefs = PreferenceManager.getDefaultSharedPreferences(this);// 存放和取出downloadiId
	}

	/**
	 * Adds dialog_detail_message to the shared panel and anchors it to the outer layout.
	 * myAddedPopupContentCallback leaves the inflated view as it is.
	 */
	protected void showMessagePanel() {
		panel.addContent(R.layout.dialog_detail_message, myAddedPopupContentCallback);
		panel.show(rlPages);
	}

	/**
	 * Set to true when the active network is Wi-Fi and false when it is mobile. Any tap on the
	 * collection view also sets it to true.
	 */
	private boolean isRet = false;

	private int curItem = 0;

	/**
	 * With no active network, or with a type other than Wi-Fi or mobile, neither the banner
	 * visibility nor isRet changes.
	 */
	private void isUseWifi() {
		ConnectivityManager cm = (ConnectivityManager)AppContextUtil.getSharedContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if (activeNetwork != null) {
			if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
				ivWfiMessage.setVisibility(View.GONE);
				isRet = true;
			} else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
				ivWfiMessage.setVisibility(View.VISIBLE);
				isRet = false;
			}
		}
	}

	private final AddedPopupContentCallback myAddedPopupContentCallback = new AddedPopupContentCallback();

	class AddedPopupContentCallback implements PopupPanel.OnAddedPopupContentCallback {
		@Override
		public void onAddedContent(View view) {
			int a = 3;
			int i = a + 1;
		}
	}

	/**
	 * Replaces the action bar content with a custom layout, hides its menu icon, shows the app
	 * name as the title and makes the back icon finish the activity. It is called from
	 * initOtherView, so actBean must already be set.
	 */
	@Override
	protected void initActionBar() {
		getSherlock().getActionBar().setDisplayShowCustomEnabled(false);
		getSherlock().getActionBar().setDisplayOptions(android.app.ActionBar.DISPLAY_SHOW_CUSTOM);
		getSherlock().getActionBar().setCustomView(R.layout.action_bar_custom_layout);
		TextView tvActionBarTitle = (TextView)findViewById(R.id.tv_action_bar_title);
		
		ImageView ivActionBarMenu = (ImageView)findViewById(R.id.iv_action_bar_menu);
		ivActionBarMenu.setVisibility(View.INVISIBLE);
		tvActionBarTitle.setText(getActBean().getAppname());
		ImageView ivActionbarBack = (ImageView)findViewById(R.id.iv_action_bar_back);
		ivActionbarBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				DetailPagesActivity.this.finish();
			}
		});
	}

	private BitmapDrawable da = null, db = null, dc = null;
	private String ca = "", cb = "", cc = "";
	private String titleDetail = "";
	private Drawable logoDetail = null;

	/**
	 * The receiver is unregistered only while downloadIng is true, because it is registered only
	 * then and unregistering an unregistered receiver throws IllegalArgumentException. Bitmap
	 * cleanup errors are swallowed so super.onDestroy always runs.
	 */
	@Override
	public void onDestroy() {
		if (downloadIng) {
			unregisterReceiver(receiver);
		}
		// 清理图片表面的资源
		try {

			if (da != null) {
				Bitmap ba = da.getBitmap();
				// Recycling frees the pixel memory now; setCallback(null) detaches the drawable
				// from any view that still refers to it.
				ba.recycle();
				da.setCallback(null);
			}
			if (db != null) {
				Bitmap bb = db.getBitmap();
				bb.recycle();
				db.setCallback(null);
			}
			if (dc != null) {
				Bitmap bc = dc.getBitmap();
				bc.recycle();
				dc.setCallback(null);
			}

			System.gc();
		} catch (Exception ex) {
		}

		super.onDestroy();
	}

	/**
	 * initViews() 控件初始化
	 * */
	private void initViews() {
		initOtherView();// 非Http相关的其他View的初始化
	}

	/**
	 * initOtherView() 非Http相关的其他View的初始化
	 * */
	private void initOtherView() {
		// A local icon file is shown at once. Otherwise the icon is requested, and
		// GameIconPreparedListener sets it after the file has been written.
		ivDetailIcon = (ImageView) findViewById(R.id.iv_detail_icon);
		String imageName = actBean.getGame_icon();
		try {
			if (ivDetailIcon != null) {
				// 获取图片的本地路径
				if (AppFileManager.get().checkImageFileExit(imageName)) {
					final String pathName = AppCommonImageUtils.get()
							.findImageDataPath(imageName);
					Drawable d = Drawable.createFromPath(pathName);
					ivDetailIcon.setImageDrawable(d);
				} else {
					// 本地不存在，则发送http请求下载图片
					GetHttpImageBinaryPacket packet = new GetHttpImageBinaryPacket(
							imageName, imageName, new GameIconPreparedListener());
					final String param = "?imageView2/2/w/320/quality/100/interlace/1";
					packet.sendHttpRequestForBinary(param);
				}
			}
		} catch (Exception e2) {
		}

		// game name
		TextView tvDetailName = (TextView) findViewById(R.id.tv_detail_name);
		tvDetailName.setText(getActBean().getAppname());

		// action bar
		initActionBar();

		// game type
		TextView tvDetailType = (TextView) findViewById(R.id.tv_detail_type);
		tvDetailType.setText(getActBean().getGame_type());

		// game size
		TextView tvDetailNumber = (TextView) findViewById(R.id.tv_detail_number);
		// The size gets an "M" suffix, so a game_size of 35 shows as "35M".
		tvDetailNumber.setText(actBean.getGame_size() + "M");

		// game company name
		TextView tvDetailCompany = (TextView) findViewById(R.id.tv_detail_company);
		tvDetailCompany.setText(actBean.getData().fname);

		// download
		btnDownloadDetail = (ImageButton) findViewById(R.id.btn_download_detail);
		// Captured once at setup, so the click always downloads the URL held when the view was
		// built.
		final String durl = actBean.getDurl();
		btnDownloadDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击之后将button颜色置灰，防止重复点击启动多次下载
				if (downloadIng == false) {
					// downloadIng blocks a second enqueue until fileDownloadDone or
					// fileDownloadFailed clears it. The button is greyed at the same moment.
					downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
					// 将下载链接转化成URI
					Uri resource = Uri.parse(durl);

					DownloadManager.Request request = new DownloadManager.Request(resource);
					// 获取下载文件的MIME type
					MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
					// The MIME type is looked up from the URL's extension, so "a/b/game.apk" uses
					// the type registered for "apk". An unknown extension gives null.
					String mimeString = mimeTypeMap
							.getMimeTypeFromExtension(MimeTypeMap
									.getFileExtensionFromUrl(durl));
					request.setMimeType(mimeString);
					request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI
							| DownloadManager.Request.NETWORK_MOBILE);
					// 在通知栏显示下载进度，下载完成后仍然显示
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
					// 在系统下载管理界面中可见
					request.setVisibleInDownloadsUi(true);
					// 允许被MediaScanner扫描
					request.allowScanningByMediaScanner();
					request.setVisibleInDownloadsUi(true);

					// 使用URL截取文件名
					int index = durl.lastIndexOf("/");
					String fname = "";
					// The file name is everything after the last slash, so "a/b/game.apk" gives
					// "game.apk". A URL with no slash keeps the whole string, because lastIndexOf
					// returns -1 and substring starts at 0.
					fname = durl.substring(index + 1);

					request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
							fname);
					// The returned id is the only handle used later to query or remove this
					// download.
					long id = downloadManager.enqueue(request);

					// 将下载后得到的id存起来,清理对于的下载文件使用
					prefs.edit().putLong(DL_ID, id).commit();
					messageDetailPages(220, 40, "开始下载文件");
					btnDownloadDetail
							.setBackgroundResource(R.drawable.detail_download_gray);
					// 注册下载完成的广播，用于查询下载状态
					registerReceiver(receiver, new IntentFilter(
							DownloadManager.ACTION_DOWNLOAD_COMPLETE));
					// Set only after registerReceiver, so onDestroy and the finish handlers
					// unregister only a receiver that was actually registered.
					downloadIng = true;
				}
			}
		});

		// title
		TextView tvGameDetailTitle = (TextView) findViewById(R.id.tv_game_detail_title);
		tvGameDetailTitle.setText(getActBean().getTitle());

		// game desc
		TextView tvGameDetialA = (TextView) findViewById(R.id.tv_game_detial_a);
		tvGameDetialA.setText(actBean.getDesc());

		// gift bag of the game
		TextView tvGiftBag = (TextView) this.findViewById(R.id.tv_gift_bag);
		final String gameName = actBean.getAppname();
		tvGiftBag.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Searches for gift bags by the game name captured when the view was set up; the
				// reply goes to detailsJsonObserver.
				sendHttpGetDetailPacket(gameName);
			}
		});

		// send a Http send about the collection events
		tvCollection.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isRet == false) {
					isRet = true;
				}
				// strStatus is read once on the UI thread, and the request itself runs off it
				// through runAsyncTask. A null or other value sends neither request.
				final String text = strStatus;
				final String aid = getActBean().get_id();
				if ("收藏".equals(text)) {
					AppCommonUtils.runAsyncTask(new Runnable() {
						@Override
						public void run() {
							sendCollectActHttpPages(aid);
						}
					});
				}
				if ("已收藏".equals(text)) {
					AppCommonUtils.runAsyncTask(new Runnable() {
						@Override
						public void run() {
							sendRemoveCollectActHttpPages(aid);
						}
					});
				}
			}
		});
		// open the url in a browser
		TextView webHttp = (TextView) this.findViewById(R.id.tv_http);
		webHttp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the activity's URL in whatever app handles ACTION_VIEW for it.
				String url = getActBean().getUrl();
				Intent intent = new Intent();
				intent.setAction("android.intent.action.VIEW");
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				startActivity(intent);
			}
		});

		// get create_time
		SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd");
		Long lcc_time = Long.valueOf(getActBean().getStime());
		// 时间戳
		java.util.Date time = new Date(lcc_time * 1000);
		form.format(time);

		// Kept in imageNames and passed on to load the screenshots into the gallery slots.
		imageNames = actBean.getScreen();

		// 初始化游戏截图
		initGameScene(imageNames);

	}

	/**
	 * Codes "1" and "2" both continue; "2" also posts a "no gift bag" message. When "data" is
	 * present, its "_id" becomes gameId, GiftBagDetailsActivity is launched, and the result is
	 * true. Any other code, a missing "data" key, or a failed extraction returns false.
	 */
	public boolean parseDetailJSONData(String jsonData) {
		Boolean flag = false;

		// Parse errors here are not caught in this method; DetailActivityJsonObserver catches the
		// JSONException and returns false.
		final JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);

		// 提取错误信息
		String code = "";

		if (JSONUtil.hasKey("code", jsonObj)) {
			code = JSONUtil.getStringFromJson(
					"code", jsonObj);
		}
		if (code.equalsIgnoreCase("1") || code.equalsIgnoreCase("2")) {

			if (code.equalsIgnoreCase("2")) {
				UiThreadRunnableThrower.doThrow(new Runnable() {
					@Override
					public void run() {
						message(260, 40, "该游戏暂无礼包");
					}
				});
				flag = false;
			}

			JSONUtil.hasKey("msg", jsonObj);

			// 解析data的值,为了取出"_id"的值
			if (JSONUtil.hasKey("data",
					jsonObj)) {
				try {
					JSONObject dataJsonObj = (JSONObject) JSONUtil
							.getObjectFromJsonThenRemove(
									"data",
									jsonObj);

					// 获取data中_id的值
					gameId = JSONUtil
							.getStringFromJsonThenRemove(
									"_id",
									dataJsonObj);
					// The Runnable reads the gameId field when it runs, not the value captured at
					// posting time.
					UiThreadRunnableThrower.doThrow(new Runnable() {
						@Override
						public void run() {

							// 启动 giftbagDetials activity
							Intent intent = new Intent(DetailPagesActivity.this,
									GiftBagDetailsActivity.class);
							// 将礼包id传给礼包详情页
							Bundle bundle = new Bundle();
							bundle.putString(
									"gift_bag_condition_bundle",
									gameId);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					});
				} catch (Exception e) {
					return flag;
				}
				flag = true;
			}

		}

		return flag;

	}

	/** 根据游戏名查询礼包 */
	private void sendHttpGetDetailPacket(String name) {
		String url = "p.php";
		final UserBean userInfo = AppContextUtil.getUserInfo();
		// With no logged-in user, no request is sent, as in the collect requests.
		if (userInfo == null) {
			return;
		}
		final String session_id = userInfo.getData().session_id;
		try {
			// The name is URL-encoded as UTF-8 before it goes into params, so "A B" becomes "A+B".
			// If encoding fails, the raw name is kept.
			name = URLEncoder.encode(name, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "Gift");
		params.put("a", "SearchEX");
		params.put("session_id", session_id);
		params.put("appname", name);
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		final String paramsString = AppHttpUrlRequestCreator
				.createRequestParamsString(params);

		final GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,
				detailsJsonObserver);
		packet.sendHttpRequestForJson(paramsString);
	}

	private DetailActivityJsonObserver detailsJsonObserver = new DetailActivityJsonObserver();

	private class DetailActivityJsonObserver extends
			AppJsonResultObserverAdapter {

		@Override
		public void doGetJsonResult(String jsonData) {
		}

		/**
		 * A null reply, or a JSONException thrown while parsing, yields false.
		 */
		@Override
		public boolean doParsingJsonData(String jsonData) {
			if (jsonData == null) {
				return false;
			}
			Log.e("beginto parse a Json-String", jsonData);
			try {
				return parseDetailJSONData(jsonData);
			} catch (JSONException e) {
				return false;
			}
		}
	}

	private final List<GameObject> gameList = new ArrayList<GameObject>();

	private final List<GameObject> hotGameList = new ArrayList<GameObject>();

	private class GameObject {
		public String _id = "";
		public String appname = "";
	}

	/**
	 * Adds each game's appname to listGamesStr and maps appname to _id in ht_game. With duplicate
	 * names both are listed, but the map keeps the last _id.
	 */
	private void initSearchResult() {
		for (int i = 0; i < gameList.size(); i++) {
			GameObject gmObject = gameList.get(i);
			listGamesStr.add(gmObject.appname);
			ht_game.put(gmObject.appname, gmObject._id);

		}
	}

	/** handle game detials results */
	private List<String> listGamesStr = new ArrayList<String>();

	/**
	 * it's a Http to get the infomation about the Collection; send a
	 * RewardActivityBean'_id to the server
	 * **/
	private CollectionJsonObserver CollectionJsonObserver = new CollectionJsonObserver();

	private class CollectionJsonObserver extends AppJsonResultObserverAdapter {

		@Override
		public void doGetJsonResult(String jsonData) {
		}

		@Override
		public boolean doParsingJsonData(String jsonData) {
			if (jsonData == null) {
				return false;
			}
			Log.i("beginto parse a Json-String", jsonData);
			try {
				return parseCollectionJson(jsonData);
			} catch (JSONException e) {
				return false;
			}
		}
	}

	// 发送收藏请求
	private void sendCollectActHttpPages(String aid) {
		String url = "p.php";
		final UserBean userBean = AppContextUtil.getUserInfo();
		if (userBean == null) {
			return;
		}
		final String userSessionId = userBean.getData().session_id;

		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "Collect");
		params.put("a", "CollectAct");
		params.put("aid", aid);
		params.put("session_id", userSessionId);
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		final String paramsString = AppHttpUrlRequestCreator
				.createRequestParamsString(params);

		final GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,
				CollectionJsonObserver);
		packet.sendHttpRequestForJson(paramsString);
	}

	private IsCollectionJsonObserver isCollectionJsonObserver = new IsCollectionJsonObserver();

	// 发送取消收藏请求
	private void sendRemoveCollectActHttpPages(String aid) {
		String url = "p.php";
		final UserBean userBean = AppContextUtil.getUserInfo();
		if (userBean == null) {
			return;
		}
		final String userSessionId = userBean.getData().session_id;

		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "Collect");
		params.put("a", "RemoveCollect");
		params.put("aids", aid);
		params.put("session_id", userSessionId);
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		final String paramsString = AppHttpUrlRequestCreator
				.createRequestParamsString(params);

		final GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,
				removeCollectionJsonObserver);
		packet.sendHttpRequestForJson(paramsString);
	}

	private RemoveCollectionJsonObserver removeCollectionJsonObserver = new RemoveCollectionJsonObserver();

	private class RemoveCollectionJsonObserver extends
			AppJsonResultObserverAdapter {

		@Override
		public void doGetJsonResult(String jsonData) {
		}

		@Override
		public boolean doParsingJsonData(String jsonData) {
			if (jsonData == null) {
				return false;
			}
			Log.i("beginto parse a Json-String", jsonData);
			try {
				return parseRemoveCollectionJson(jsonData);
			} catch (JSONException e) {
				return false;
			}
		}
	}

	// 发送http请求，判断是否已经收藏
	private void sendIsCollectActHttpPages(String aid) {
		String url = "p.php";
		final UserBean userBean = AppContextUtil.getUserInfo();
		if (userBean == null) {
			return;
		}
		final String userSessionId = userBean.getData().session_id;

		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "Collect");
		params.put("a", "IsCollectAct");
		params.put("aid", aid);
		params.put("session_id", userSessionId);
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		final String paramsString = AppHttpUrlRequestCreator
				.createRequestParamsString(params);

		final GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,
				isCollectionJsonObserver);
		packet.sendHttpRequestForJson(paramsString);
	}

	private class IsCollectionJsonObserver extends AppJsonResultObserverAdapter {

		@Override
		public void doGetJsonResult(String jsonData) {
		}

		@Override
		public boolean doParsingJsonData(String jsonData) {
			if (jsonData == null) {
				return false;
			}
			Log.i("beginto parse a Json-String", jsonData);
			try {
				return parseIsCollectionJson(jsonData);
			} catch (JSONException e) {
				return false;
			}
		}
	}

	/**
	 * Opens the URL stream, decodes it, and closes the stream in finally even when decoding
	 * throws. It returns null on an IOException or when the data cannot be decoded.
	 */
	private Drawable loadImageFromNetwork(String urladdr) {
		Drawable drawable = null;
		try {
			final InputStream is = new URL(urladdr).openStream();
			try {
				drawable = Drawable.createFromStream(is, "image.jpg");
			} finally {
				is.close();
			}
		} catch (IOException e) {
			Log.d("test", e.getMessage());
		}
		if (drawable == null) {
			Log.d("test", "null drawable");
		} else {
			Log.d("test", "not null drawable");
		}

		return drawable;
	}

	/**
	 * An ordinary void method: it replaces myContext and imageNames and gets a LayoutInflater from
	 * the given context.
	 */
	public void HorizontalListViewAdapter(Context context,
			List<String> imageNames) {
		this.myContext = context;
		this.imageNames = imageNames;
		mInflater = (LayoutInflater) myContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	// get download result state
	private void queryDownloadStatus() {
		// Looks up the stored download id (default 0) and reads the status of the first matching
		// row. downloadManager is set by the click that also registered the receiver, so it is
		// non-null when this runs.
		DownloadManager.Query query = new DownloadManager.Query();
		query.setFilterById(prefs.getLong(DL_ID, 0));
		Cursor c = downloadManager.query(query);
		if (c.moveToFirst()) {
			int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
			// PAUSED and PENDING have no break, so they fall through to RUNNING; all three only
			// log.
			switch (status) {
			case DownloadManager.STATUS_PAUSED:
				Log.v("down", "STATUS_PAUSED");
			case DownloadManager.STATUS_PENDING:
				Log.v("down", "STATUS_PENDING");
			case DownloadManager.STATUS_RUNNING:
				// 正在下载，暂不做任何事情
				Log.v("down", "STATUS_RUNNING");
				break;
			case DownloadManager.STATUS_SUCCESSFUL:
				// 完成
				fileDownloadDone();
				Log.v("down", "下载完成");
				break;
			case DownloadManager.STATUS_FAILED:
				Log.v("down", "STATUS_FAILED");
				fileDownloadFailed();
				// 清除已下载的内容，重新下载
				downloadManager.remove(prefs.getLong(DL_ID, 0));
				// clear() removes every key in the default shared preferences, not only DL_ID.
				prefs.edit().clear().commit();
				break;
			}
		}
	}

	/**
	 * Clears downloadIng and unregisters the receiver before re-enabling the button, so the next
	 * click can register it again.
	 */
	private void fileDownloadFailed() {
		downloadIng = false;
		unregisterReceiver(receiver);
		messageDetailPages(230, 40, "文件下载失败");
		btnDownloadDetail
				.setBackgroundResource(R.drawable.detail_download_green);
	}

	/**
	 * Reports the finished download to the server first, then resets the same state as the failure
	 * path.
	 */
	private void fileDownloadDone() {
		sendHttpDownload();
		downloadIng = false;
		unregisterReceiver(receiver);
		messageDetailPages(230, 40, "文件下载完成");
		btnDownloadDetail
				.setBackgroundResource(R.drawable.detail_download_green);
	}

	/**
	 * Takes the session from the database's default user rather than AppContextUtil. A null
	 * observer means the reply is not read.
	 */
	private void sendHttpDownload() {
		final String rid = actBean.get_id();
		final UserBean userInfoBean = AppDatabaseManager.get().getUserTable()
				.getDefaultUserInfo();
		String url = "p.php";
		final String userSessionId = userInfoBean.getData().session_id;

		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("c", "U");
		params.put("a", "DownloadNum");
		params.put("rid", rid);
		params.put("session_id", userSessionId);
		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		final String paramsString = AppHttpUrlRequestCreator
				.createRequestParamsString(params);

		final GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, null);
		packet.sendHttpRequestForJson(paramsString);
	}

	/**
	 * Same as message() except the dialog closes after 1000 ms.
	 */
	public void messageDetailPages(int width, int height, String msg) {
		final String msg1 = msg;
		final PopupDefinedDialog panelMsgDone = new PopupDefinedDialog(this,
				width, height);
		panelMsgDone.addContent(R.layout.dialog_message_user,
				new PopupDefinedDialog.AddedPopupContentCallback() {
					@Override
					public void onAddedContent(View view) {

						TextView tvMessageUser = (TextView) view
								.findViewById(R.id.tv_message_user);
						tvMessageUser.setText(msg1);
						tvMessageUser.setAlpha((float) 0.8);
						// delay a message
						AppCommonUtils.get().delayExecute(new Runnable() {
							@Override
							public void run() {
								panelMsgDone.dismiss();
							}
							// 1Sec
						}, 1000);
					}
				});
		panelMsgDone.show(null);
	}

	/**
	 * One listener is shared by every screenshot download, which is why its callback has to work
	 * out which pending file arrived.
	 */
	private ImageFilePreparedListener imageFileListener = new ImageFilePreparedListener();

	private class ImageFilePreparedListener extends AppFileObserverAdapter {

		/**
		 * The callback does not say which file arrived. It takes the first pending name whose file
		 * now decodes, fills that name's slot only if the slot is still null, and drops the name
		 * from both pending lists. When none decodes it does nothing.
		 */
		@Override
		public void onWriteGwImageDataIntoFile() {

			BitmapDrawable d = null;
			int index=0;
			for (String s : lstGetImages) {
				d = (BitmapDrawable) BitmapDrawable.createFromPath(AppCommonImageUtils
						.get().findImageDataPath(lstGetImages.get(index)));
				if (d != null)
					break;	index++;
			}
			if (index == lstGetImages.size()) {
				return;
			}
			// Names from the fourth position on have no tag in ht_screen; they are still dropped
			// from lstGetImages below.
			if (ht_screen.containsKey(lstGetImages.get(index))) {

				String tag = (String) ht_screen.get(lstGetImages.get(index));
				if (tag.equalsIgnoreCase("da") && da == null && d != null) {
					da = d;
				}
				if (tag.equalsIgnoreCase("db") && db == null && d != null) {
					db = d;
				}
				if (tag.equalsIgnoreCase("dc") && dc == null && d != null) {
					dc = d;
				}
				ht_screen.remove(lstGetImages.get(index));
			}

			lstGetImages.remove(index);	
			// Once every tagged slot has arrived, the gallery is built. Later callbacks for
			// untagged names find ht_screen empty and build it again.
			if (ht_screen.size() == 0) {
				setGallery();
			}

		}
	}

	/**
	 * Decodes the written icon file, stores it in logoDetail and shows it. Any failure is
	 * swallowed and leaves the previous icon.
	 */
	class GameIconPreparedListener extends AppFileObserverAdapter {

		@Override
		public void onWriteGwImageDataIntoFile() {
			try {
				String imageName = actBean.getGame_icon();
				final String pathName = AppCommonImageUtils.get()
						.findImageDataPath(imageName);
				Drawable d = Drawable.createFromPath(pathName);
				logoDetail = d;
				ivDetailIcon.setImageDrawable(d);
			} catch (Exception e) {
			}
			

		}
	}

	/**
	 * Maps each pending screenshot name to its slot tag "da", "db" or "dc". Only names at
	 * positions 0 to 2 are entered.
	 */
	private Map ht_screen = new HashMap();

	/**
	 * Every screenshot name whose file was requested, at any position, until its callback removes
	 * it.
	 */
	private List<String> lstGetImages = new ArrayList<String>();

	private void initGameScene(List<String> listImages) {
		try {
			int index = 0;
			for (String screenName : listImages) {
				// Skipped names do not advance index, so ["", "x", "y"] puts "x" in da and "y" in
				// db.
				if (screenName == null||screenName.equals("")) {
					continue;
				}

				// 获取图片的本地路径
				if (AppFileManager.get().checkImageFileExit(screenName)) {
					final String pathName = AppCommonImageUtils.get()
							.findImageDataPath(screenName);
					BitmapDrawable d = (BitmapDrawable) Drawable
							.createFromPath(pathName);
					if (index == 0)
						da = d;
					if (index == 1)
						db = d;
					if (index == 2)
						dc = d;
					// With only local files, the gallery is first built once the third slot is
					// filled, or after the loop when there are fewer than three. It is built again
					// for every later local screenshot, because dc stays set.
					if (dc != null) {
						setGallery();
					}
				} else {
					// 本地不存在，则发送http请求下载图片
					new GetHttpImageBinaryPacket(screenName, screenName,
							imageFileListener).sendHttpRequestForBinary(null);
					// Recorded so ImageFilePreparedListener can later find this name among those
					// still pending.
					lstGetImages.add(screenName);
					if (index == 0)
						ht_screen.put(screenName, "da");
					if (index == 1)
						ht_screen.put(screenName, "db");
					if (index == 2)
						ht_screen.put(screenName, "dc");
					
				}

				index++;
			}
			// When any of the first three is still downloading, ht_screen is non-empty and
			// building the gallery is left to ImageFilePreparedListener.
			if (dc == null && ht_screen.size() == 0) {
				setGallery();
			}

		} catch (Exception ex) {
		}
	}

	// 用截图、问题和游戏图标填充画廊
	private void setGallery() {

		try {
			List<RewardActQuestionBean> listqst =  actBean.getQst();
			int sizeR= listqst.size();
			if(sizeR!=0){
			for (int i = 0; i < listqst.size(); i++) {
				String ttag = listqst.get(i).getI();
				if (i == 0)
					ca = listqst.get(0).getI();
				if (i == 1)
					cb = listqst.get(1).getI();
				if (i == 2)
					cc = listqst.get(2).getI();
			}
			}

			titleDetail = actBean.getData().appname;
			String imageName = actBean.getGame_icon();
			// If the icon file is missing, another download is requested and the adapter gets the
			// current logoDetail; a later GameIconPreparedListener call updates the field but not
			// this adapter.
			if (AppFileManager.get().checkImageFileExit(imageName)) {
				String pathName = AppCommonImageUtils.get().findImageDataPath(
						imageName);
				Drawable d = Drawable.createFromPath(pathName);
				logoDetail = d;
			} else {
				// 本地不存在，则发送http请求下载图片
				GetHttpImageBinaryPacket packet = new GetHttpImageBinaryPacket(
						imageName, imageName, new GameIconPreparedListener());
				String param = "?imageView2/2/w/320/quality/100/interlace/1";
				packet.sendHttpRequestForBinary(param);
			}
		} catch (Exception e) {
		}

		// Each call creates a new adapter and reattaches the listeners, so repeated builds replace
		// the earlier gallery content.
		Gallery gallery = (Gallery) findViewById(R.id.gallery);

		adapter = new GameDetailGallery(DetailPagesActivity.this, da, db, dc,
				ca, cb, cc, titleDetail, logoDetail, width, height);
		gallery.setAdapter(adapter);
		gallery.setSpacing(20);
		gallery.setSelection(5001);
		gallery.setOnItemClickListener(listItemClickListener);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Passes the selected position to the adapter.
				adapter.setSelectItem(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
	}

	/**
	 * Serves fragments by position from the list it was given; the count follows the list's size.
	 */
	class GameDetailFragmentPagerAdapter extends FragmentPagerAdapter {

		ArrayList<Fragment> list;

		public GameDetailFragmentPagerAdapter(FragmentManager fm,
				ArrayList<Fragment> list) {
			super(fm);
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Fragment getItem(int position) {
			return list.get(position);
		}

	}

	/**
	 * Only page selection matters here: it updates the three indicators.
	 */
	class GameDetailOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageSelected(int position) {
			updateTabIndicatorByPosition(position);
		}
	}

	// 游戏详细信息的adapter
	GameDetailGallery adapter;

	// 图片单张处理
	public class DetailImageClickListener implements
			AdapterView.OnItemClickListener {

		/**
		 * A new full panel is created on each item click; stopImageShowPanel dismisses it and sets
		 * the field to null.
		 */
		protected PopupFullPanel imageShowPopupPanel;

		private ImageView ivImageView;

		private Drawable drawable;

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			// Items without the logo ImageView are ignored. The drawable is stored in a field
			// because the panel's callback reads it later.
			ivImageView = (ImageView) view.findViewById(R.id.iv_list_detail_logo);
			if (ivImageView != null) {
				drawable = ivImageView.getDrawable();
				startImageShowPanel("null", "null", view);
			}

		}

		/**
		 * Builds the popup on the shared application context, sizes both the root and the image to
		 * AppScreenDataHolder's screen size, and closes it when the image is tapped.
		 */
		public void startImageShowPanel(String title, String message, View anchor) {

			imageShowPopupPanel = new PopupFullPanel(
					AppContextUtil.getSharedContext());
			imageShowPopupPanel.addContent(R.layout.popup_detail_image,
					new PopupFullPanel.OnAddedPopupContentCallback() {

						@SuppressLint("NewApi")
						@Override
						public void onAddedContent(View view) {
							ViewGroup.LayoutParams vlp = view
									.getLayoutParams();
							vlp.width = AppScreenDataHolder.get()
									.getScreenWidthDip();
							vlp.height = AppScreenDataHolder.get()
									.getScreenHeightDip();
							view.setLayoutParams(vlp);
							ImageView ivItemScreen = (ImageView) view
									.findViewById(R.id.img_detail_screen);
							ViewGroup.LayoutParams lp = ivItemScreen
									.getLayoutParams();
							lp.width = AppScreenDataHolder.get()
									.getScreenWidthDip();
							lp.height = AppScreenDataHolder.get()
									.getScreenHeightDip();
							ivItemScreen.setLayoutParams(lp);
							ivItemScreen.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									stopImageShowPanel();
								}
							});
							ivItemScreen.setImageDrawable(drawable);

						}
					});
			imageShowPopupPanel.show(anchor);
		}

		private void stopImageShowPanel() {
			if (imageShowPopupPanel != null) {
				imageShowPopupPanel.dismiss();
				imageShowPopupPanel = null;
			}
		}
	}

	/**
	 * The click listener that setGallery attaches to every gallery it builds.
	 */
	private final AdapterView.OnItemClickListener listItemClickListener = new DetailImageClickListener();

}
