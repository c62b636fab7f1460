/*
 * Shows a news wall in a fragment: a header carousel requested three items at a time, and a
 * pull-to-refresh list below it, where each item opens a detail screen. onCreate requests the
 * header items. Once they are parsed, the stored list is loaded and page 1 of the list is
 * requested, and that response replaces the shown list only if it holds an id not in listid.
 * Parsed JSON becomes PublicWallGameBean objects through reflection, which setNewsBeanList sorts
 * newest first and PublicWallListAdapter shows, taking each row image from a local file or
 * downloading it. Pull-down reloads page 1 at most once per 30 minutes, pull-up loads further
 * pages through the start condition, and a Timer shifts the header image every six seconds until
 * onDestroy cancels it.
 */
package com.torbelia.app.activties;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.torbelia.app.activties.condition.PublicWallActivityStartCondition;
import com.torbelia.app.bean.PublicWallGameBean;
import com.torbelia.app.bean.PublicWallItemListBean;
import com.torbelia.app.commons.AppCommonActivityUtils;
import com.torbelia.app.commons.AppCommonApplication;
import com.torbelia.app.commons.AppCommonImageUtils;
import com.torbelia.app.commons.AppCommonUtils;
import com.torbelia.app.commons.AppConditionRefreshDoneListener;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.file.AppFileManager;
import com.torbelia.app.file.AppFileObserver;
import com.torbelia.app.file.AppFileObserverAdapter;
import com.torbelia.app.fragments.common.CommonFragement;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpImageBinaryPacket;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;
import com.torbelia.app.utils.AppMsg;
import com.torbelia.app.view.PopupDefinedDialog;
import com.torbelia.app.view.main.AppPullToRefreshListView;
import com.torbelia.app.view.panel.PopupPanel;
import com.torbelia.app.widget.MyImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the header-image listener of its own list view (registered in initListView), so the
 * view calls back onCreateHeaderImage.
 */
public class PublicWallActivity extends CommonFragement implements AppPullToRefreshListView.OnCreateHeaderImageListener {
	protected  static final String TAG = PublicWallActivity.class.getName();
	public final static String PUBLIC_WALL_PARCEL_KEY = "public_request";
	/**
	 * Static, so one listener is shared by every instance of this fragment.
	 */
	static ClassNameListener classNameListener;

	private RelativeLayout rlPublicWall;
	private ImageView imgOri;
	private TextView txtViewOri;
	private PopupPanel panel;
	private PopupDefinedDialog panelMsg;
	private final AppMsg.Style appMsgStyle = AppMsg.STYLE_INFO;
	/**
	 * Page number for pull-up loads. initOtherView sets it to 1, a pull-down that brings new ids
	 * resets it to 1, and each pull-up raises it by one.
	 */
	private int currentPage;
	private PublicWallListAdapter adapter;
	private LayoutInflater layoutInflaterNew;
	private LinearLayout rylayout;
	private Set<BitmapDrawable> cachedDrawables = new HashSet<BitmapDrawable>();
	private Bundle conditionBundle;
	private Bundle conditionPublic;
	/**
	 * Ids of the items last loaded; a response counts as new only if it holds an id missing here.
	 */
	private List<String> listid = new ArrayList<String>();
	private String msg, code;
	/**
	 * The list the adapter shows. The adapter keeps the reference it was built with, so assigning
	 * a new list here needs initListView to build a new adapter, while clearing and adding in
	 * place only needs notifyDataSetChanged.
	 */
	private List<PublicWallGameBean> gameBeanList = new ArrayList<PublicWallGameBean>();
	private List<PublicWallGameBean> gameBeanListFirstHttp = new ArrayList<PublicWallGameBean>();
	private PublicWallActivityStartCondition condition;
	private ShiftMonitorTimer shiftTimer;
	private AppMsg appMsg;
	private View view;
	private AppPullToRefreshListView refreshListView;
	private final RefreshListViewItemClickListener itemClickListener = new RefreshListViewItemClickListener();
	private final myRefreshLoadListener myRefreshLoadListener = new myRefreshLoadListener();
	/**
	 * Set to true when a list response holds an unseen id. No shown code sets it back to false, so
	 * after that every later list response takes the replace path.
	 */
	private Boolean change = false;
	/**
	 * Set once the stored list has started the shift timer, so the list response does not start it
	 * again.
	 */
	private Boolean isfinishShiftImg = false;
	/**
	 * Milliseconds of the last accepted pull-down; zero means none yet, which lets the first
	 * pull-down through.
	 */
	private long dtRefresh = 0;
	private Boolean canRefresh = false;
	private int curHeader = 0;
	/**
	 * Built with the no-argument constructor, so it handles messages on the Looper of the thread
	 * that constructs the fragment; the page-limit thread sends message 0 here so views are
	 * touched from that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Ends the pull first so the list does not stay in the refreshing state while the
			// message shows.
			refreshListView.onRefreshComplete();

			final PopupDefinedDialog dialog = new PopupDefinedDialog(getActivity(), 200, 40);
			panelMsg = dialog;
			panelMsg.addContent(R.layout.dialog_message_user, new PopupDefinedDialog.AddedPopupContentCallback() {

				@Override
				public void onAddedContent(View view) {
					TextView textView = (TextView) view.findViewById(R.id.tv_message_user);
					textView.setText("没有更多数据");
					textView.setAlpha(0.8f);

					// The dialog closes itself 2000 ms after its content is added.
					AppCommonUtils.get().delayExecute(new Runnable() {
						@Override
						public void run() {
							dialog.dismiss();
						}
					}, 2000);
				}
			});
			panelMsg.show(null);

		}
	};

	public static ClassNameListener getClassNameListener() {
		return classNameListener;
	}

	public static void setClassNameListener(ClassNameListener classNameListener) {
		PublicWallActivity.classNameListener = classNameListener;
	}

	private final PullToRefreshBase.OnRefreshListener<ListView> onRefreshListViewListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {

			AppCommonUtils.runAsyncTask(new Runnable() {
				@Override
				public void run() {
					// Any mode other than PULL_FROM_START counts as a pull-up, which moves to the
					// next page before the limit check below.
					if (refreshListView.getCurrentMode() != PullToRefreshBase.Mode.PULL_FROM_START) {
						// when pull up
						currentPage++;
					} else {
						if (dtRefresh == 0) {
							SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							java.sql.Date curDate = new java.sql.Date(System.currentTimeMillis());

							dtRefresh = curDate.getTime();
							canRefresh = true;
						} else {
							SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
							java.sql.Date curDate = new java.sql.Date(System.currentTimeMillis());
							long now = curDate.getTime();
							long diff = (now - dtRefresh);
							long day = diff / (24 * 60 * 60 * 1000);
							long hour = (diff / (60 * 60 * 1000) - day * 24);
							long min = ((diff / (60 * 1000)) - day * 24 * 60 - hour * 60);
							// With dtRefresh at T, a pull at T plus 10 minutes gives diff 600000,
							// below 1800000, so it is refused and the pull ends after one second.
							// A pull at T plus 31 minutes gives 1860000, so dtRefresh moves to now
							// and page 1 is requested.
							if (diff < 30 * 60 * 1000) {
								canRefresh = false;

								AppCommonUtils.get().delayExecute(new Runnable() {
									@Override
									public void run() {
										refreshListView.onRefreshComplete();
									}
								}, 1000);

							} else {
								dtRefresh = now;
								canRefresh = true;
							}
						}

						// A refused pull-down stops here, before the limit check and any request.
						if (!canRefresh)
							return;
					}

					// Past page 5 a pull-up sends no request. After a one-second pause the handler ends
					// the pull and shows the dialog. currentPage keeps growing with each further
					// pull-up.
					if (currentPage > 5 && refreshListView.getCurrentMode() != PullToRefreshBase.Mode.PULL_FROM_START) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									Thread.sleep(1000);
									handler.sendEmptyMessage(0);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
					} else {
						// Requests go only through the start condition found in initOtherView;
						// without one, nothing is sent.
						if (condition != null) {
							// Pull-down always asks for page 1 and leaves currentPage alone;
							// onRefreshDone resets it only when new ids arrive.
							if (refreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
								condition.setCurrentPage(String.valueOf(1));
								condition.registerRefreshDoneListener(myRefreshLoadListener);
								condition.doBgWorkToStartAct();
							} else {
								condition.setCurrentPage(String.valueOf(currentPage));
								condition.registerRefreshDoneListener(myRefreshLoadListener);
								condition.doBgWorkToStartAct();
							}
						}
					}
				}
			});
		}
	};
	/**
	 * headerBeanList and headerImgList are appended together, so index i in each refers to the
	 * same header item, and onCreateHeaderImage maps an image to its bean by that index.
	 * parseHeaderJSONData clears only headerBeanList.
	 */
	private List<PublicWallGameBean> headerBeanList = new ArrayList<>();
	private List<String> headerImgList = new ArrayList<>();
	/**
	 * Keeps the header view from being built more than once, though initListView can run again.
	 */
	private boolean initedHeader = false;
	private final PublicWallActivityJsonObserver conditionJsonObserver = new PublicWallActivityJsonObserver();
	private final PublicWallHeaderActivityJsonObserver headerJsonObserver = new PublicWallHeaderActivityJsonObserver();

	/**
	 * Appends in place, keeping the reference the adapter holds, and adds every bean without
	 * checking ids.
	 */
	public void addPublicWallGameBeanList(PublicWallItemListBean actListBean) {
		List<PublicWallGameBean> tmpGameBeanList = actListBean.getPublicWallItemBeans();
		int size = tmpGameBeanList.size();
		for (int i = 0; i < size; i++) {
			PublicWallGameBean bean = (PublicWallGameBean) tmpGameBeanList.get(i);
			gameBeanList.add(bean);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starts the load chain: the header response triggers the stored-list load and then the
		// page 1 list request.
		sendHttpGetPublicWallHeaderPacket("1");

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.activity_public_wall, container, false);
		panel = new PopupPanel(getActivity());
		rlPublicWall = (RelativeLayout) view.findViewById(R.id.rl_public_wall);

		// Only sets currentPage and the start condition; the list view is wired later, when data
		// arrives, by initListView.
		initViews();
		return view;
	}

	@Override
	public void onCreateHeaderImage(ImageView view, final int curItem) {
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final PublicWallGameBean bean = headerBeanList.get(curItem);
				StartPublicWallDetailAdvActivity(1, bean);
			}
		});
		curHeader += 1;
	}

	/**
	 * Wires the exit dialog of showPanel: confirm sends the user to the home screen and closes
	 * every activity, cancel only closes the panel.
	 */
	class AddedPopupContentCallback implements PopupPanel.OnAddedPopupContentCallback {

		@Override
		public void onAddedContent(View view) {

			Button mainConfirmBtn = (Button) view.findViewById(R.id.main_confirm_btnok);
			Button mainCancelBtn = (Button) view.findViewById(R.id.main_cancel_btncancel);

			mainConfirmBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// ACTION_MAIN with CATEGORY_HOME and FLAG_ACTIVITY_NEW_TASK opens the
					// launcher; the activity stack is then cleared through AppCommonActivityUtils.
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
				public void onClick(View arg0) {
					panel.dismiss();
				}
			});

		}
	}

	private final AddedPopupContentCallback my2AddedPopupContentCallback = new AddedPopupContentCallback();

	/**
	 * Each call adds the dialog_main content again before showing the panel anchored on
	 * rlPublicWall.
	 */
	protected void showPanel() {

		panel.addContent(R.layout.dialog_main, my2AddedPopupContentCallback);
		panel.show(rlPublicWall);
	}

	private boolean isLoad = false;

	public void initPublicWallActvityData() {
		if (!isLoad) {
			isLoad = true;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		// Cancels the shift timer first so its task stops reaching refreshListView, then recycles
		// each cached bitmap and drops references. Any exception is ignored, so super.onDestroy
		// always runs.
		try {
			stopTimer();
			for (BitmapDrawable drawable : cachedDrawables) {
				Bitmap b = drawable.getBitmap();
				if (b != null) {
					b.recycle();
					drawable.setCallback(null);
				}
			}

			cachedDrawables.clear();
			cachedDrawables = null;

			this.refreshListView.removeAllViews();
			this.refreshListView = null;
			this.adapter = null;
			System.gc();
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	// 从数据库中加载
	private void loadDataFromDB() {
		AppCommonUtils.runAsyncTask(new Runnable() {

			@Override
			public void run() {
				UiThreadRunnableThrower.doThrow(new Runnable() {
					@Override
					public void run() {
						gameBeanList = AppContextUtil.getPublicNewsBeans();
						// A stored list needs more than one item to be shown. With one item
						// nothing happens here, listid stays empty, and the page 1 response treats
						// every id as new.
						if (gameBeanList.size() > 1) {
							isfinishShiftImg = true;
							downLoadActPictures();
							initListView();
							initShiftTimer();
							// listid gets the stored ids so the page 1 response can tell whether
							// it holds anything not already shown.
							for (PublicWallGameBean bean : gameBeanList) {
								listid.add(bean._id);
							}

						} else {
							return;
						}
					}
				});
			}
		});

	}

	/**
	 * Builds a new adapter over whatever gameBeanList refers to now, so it is called after each
	 * replacement of that list. Mode BOTH enables both pull-down and pull-up.
	 */
	private void initListView() {
		try {
			refreshListView = (AppPullToRefreshListView) view.findViewById(R.id.lv_public_wall_content);
			adapter = new PublicWallListAdapter(getActivity(), gameBeanList);
			refreshListView.setAdapter(adapter);
			refreshListView.setCreateHeaderListener(this);
			refreshListView.setOnRefreshListener(onRefreshListViewListener);
			refreshListView.setOnItemClickListener(itemClickListener);
			refreshListView.setMode(PullToRefreshBase.Mode.BOTH);

			if (!initedHeader) {
				initedHeader = true;
				refreshListView.createHeaderView(headerImgList);
				// Leads to onCreateHeaderImage on this fragment, registered above as the header
				// listener.
				refreshListView.triggerCreateHeaderEvent();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}
	
	private void initOtherView() {
		try {
			this.currentPage = 1;
			// The condition is looked up by this class's name. A failed lookup or cast is logged
			// and leaves condition null, which stops pull requests from being sent.
			condition = (PublicWallActivityStartCondition) AppCommonActivityUtils.get().getActivityStartConditionByName(PublicWallActivity.class.getName());
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Each call creates a new timer, and the field keeps only the latest one for stopTimer.
	 */
	private void initShiftTimer() {
		shiftTimer = new ShiftMonitorTimer();
		shiftTimer.startMonitor();
	}

	private void initViews() {
		try {
			String msgCount = AppCommonApplication.msgCount;

			initOtherView();
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/**
	 * Swaps one drawable for another in cachedDrawables, the set whose bitmaps onDestroy recycles.
	 */
	private void insertNewDrawable(BitmapDrawable oldDrawable, BitmapDrawable newDrawable) {
		try {
			cachedDrawables.remove(oldDrawable);
			cachedDrawables.add(newDrawable);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	class RefreshListViewItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions are offset by one: a click at position 1 opens gameBeanList index 0.
			final PublicWallGameBean bean = gameBeanList.get(position - 1);
			StartPublicWallDetailAdvActivity(position, bean);
		}
	}

	/**
	 * Passes the bean as a Serializable extra under the key "bean".
	 */
	private void StartPublicWallDetailAdvActivity(int position, final PublicWallGameBean bean) {
		Intent intent = new Intent(getActivity(), PublicWallDetailAdvActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("bean", bean);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	// 刷新数据
	class myRefreshLoadListener implements AppConditionRefreshDoneListener {

		@Override
		public void onRefreshDone(Bundle bundle) {
			// The page arrives under refresh_not_condition_bundle. If that entry is absent,
			// actListBean is null and the calls below throw.
			PublicWallItemListBean actListBean = (PublicWallItemListBean) bundle.getSerializable("refresh_not_condition_bundle");

			// For a pull-down, the page replaces the list only if it holds an id not in listid;
			// otherwise only the pull ends. listid is not rebuilt here, so it keeps the ids of the
			// last full load.
			if (refreshListView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
				List<PublicWallGameBean> tmpGameBeanList = actListBean.getPublicWallItemBeans();
				int size = tmpGameBeanList.size();
				Boolean change = false;
				for (int i = 0; i < size; i++) {
					PublicWallGameBean bean = (PublicWallGameBean) tmpGameBeanList.get(i);
					if (!listid.contains(bean._id)) {
						change = true;
					}
				}
				if (change) {
					// The next pull-up increments before it requests, so it asks for page 2.
					currentPage = 1;
					gameBeanList.clear();
					addPublicWallGameBeanList(actListBean);
					adapter.notifyDataSetChanged();
					refreshListView.onRefreshComplete();
					restoreNewsToContext();
				} else {
					refreshListView.onRefreshComplete();
				}
			} else {
				// A pull-up appends the page to the end without sorting.
				addPublicWallGameBeanList(actListBean);
				adapter.notifyDataSetChanged();
				refreshListView.onRefreshComplete();
			}
		}

		@Override
		public void onRefreshFailed() {
			refreshListView.onRefreshComplete();
		}
	}

	/**
	 * A Timer runs its tasks on its own background thread, so shiftImageHeader is called off the
	 * UI thread.
	 */
	class ShiftMonitorTimer extends Timer {

		private TimerTask timerTask;

		void startMonitor() {
			if (timerTask == null) {
				timerTask = new TimerTask() {
					@Override
					public void run() {
						try {
							// refreshListView is null before initListView runs and after
							// onDestroy, so those ticks are skipped.
							if (refreshListView != null)
								refreshListView.shiftImageHeader();
						} catch (Exception e) {
						}
					}
				};
			}

			// First shift after 200 ms, then one every 6000 ms until stopTimer. A TimerTask can be
			// scheduled only once, so a second startMonitor on the same timer throws
			// IllegalStateException.
			this.schedule(timerTask, 200, 6 * 1000);
		}
	}

	public interface ClassNameListener {
		void onClassName(String className);
	}

	/**
	 * Holds the list reference given at construction, not a copy; getItem and getItemId both
	 * return the position itself.
	 */
	class PublicWallListAdapter extends BaseAdapter {

		private List<PublicWallGameBean> beanLists;
		private LayoutInflater layoutInflater;

		public PublicWallListAdapter(Context context, List<PublicWallGameBean> lists) {

			this.beanLists = lists;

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
		public View getView(int position, View convertView, ViewGroup parent) {
			try {

				layoutInflater = LayoutInflater.from(getActivity());
				ViewHolder holder;

				if (convertView == null) {
					holder = new ViewHolder();
					convertView = layoutInflater.inflate(R.layout.list_item_public_wall, null);
					holder.ivPublicWallItemScene = (MyImageView) convertView.findViewById(R.id.iv_public_wall_item_scene);
					holder.tvPublicWallItemTitle = (TextView) convertView.findViewById(R.id.tv_public_wall_item_title);
					holder.tvPublicWallItemContent = (TextView) convertView.findViewById(R.id.tv_public_wall_item_content);
					holder.tvPublicWallItemDate = (TextView) convertView.findViewById(R.id.tv_public_wall_item_date);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}

				// Records which position this reused row now shows; the download callback compares
				// against it.
				holder.position = position;

				updateHolderViews(holder, position);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			return convertView;
		}

		private void updateHolderViews(final ViewHolder holder, final int position) {
			try {
				Log.e("try#########", "postion is " + String.valueOf(position));

				final PublicWallGameBean bean = beanLists.get(position);

				if (bean != null) {
					final String fileName = bean.getPost_url();
					// A file already on disk is decoded now; otherwise a download starts, and the
					// image is set once the file is written.
					if (AppFileManager.get().checkImageFileExit(fileName)) {
						try {
							String pathName = AppCommonImageUtils.get().findImageDataPath(fileName);

							BitmapDrawable oldDrawable = (BitmapDrawable) holder.ivPublicWallItemScene.getDrawable();

							// The reused row's previous bitmap is recycled, and the view is
							// cleared of it right after, before the new image is set.
							if (oldDrawable != null && oldDrawable instanceof BitmapDrawable) {
								Bitmap b = oldDrawable.getBitmap();
								if (b != null && !b.isRecycled()) {
									Log.e("recycle......", "postion is " + String.valueOf(position) + " fileName is " + fileName);
									b.recycle();
								}

								holder.ivPublicWallItemScene.setImageBitmap(null);
								holder.ivPublicWallItemScene.setImageDrawable(null);
								oldDrawable.setCallback(null);
							}

							Log.e("try#########", "begin to createfrompath local" + pathName);
							showImage(pathName, holder.ivPublicWallItemScene);
							Log.e("try#########", "end createfrompath local" + pathName);
						} catch (Exception e) {
							Log.e(TAG, e.getMessage());
						}
					} else {
						// Here the bare post_url is both the download URL and the file key, while
						// downLoadActPictures adds a query string to the URL.
						new GetHttpImageBinaryPacket(fileName, fileName, new AppFileObserver() {

							@Override
							public void onWriteGwImageDataIntoFile() {
								try {
									// Drops the result if the row was reused meanwhile, for
									// example a row requested for position 3 that now shows
									// position 12.
									if (holder.position != position) return;

									String pathName = AppCommonImageUtils.get().findImageDataPath(fileName);

									BitmapDrawable oldDrawable = (BitmapDrawable) holder.ivPublicWallItemScene.getDrawable();

									if (oldDrawable != null && oldDrawable instanceof BitmapDrawable) {
										Bitmap b = oldDrawable.getBitmap();
										if (b != null && !b.isRecycled()) {
											b.recycle();
										}

										holder.ivPublicWallItemScene.setImageBitmap(null);
										holder.ivPublicWallItemScene.setImageDrawable(null);
										oldDrawable.setCallback(null);
									}

									Log.e("try#########", "begin to createfrompath onWriteGwImageDataIntoFile" + pathName);
									// createFromPath returns null when the file cannot be decoded;
									// the setCallback call then throws, and the catch logs it.
									BitmapDrawable newDrawable = (BitmapDrawable) Drawable.createFromPath(pathName);

									holder.ivPublicWallItemScene.setImageDrawable(newDrawable);
									newDrawable.setCallback(null);
									Log.e("try#########", "end createfrompath onWriteGwImageDataIntoFile" + pathName);
								} catch (Exception e) {
									Log.e(TAG, e.getMessage());
								}

							}

							@Override
							public void onWriteGwApkDataIntoFile() {

							}

							@Override
							public void onWriteGwVoiceDataIntoFile() {

							}

							@Override
							public void onReadBinaryDataFromFile(BinaryRawData binaryRawData) {

							}

							@Override
							public void onReadGwVoiceDataFailed(String arg0) {

							}

							@Override
							public void onWriteBinaryDataIntoFileFailed(String arg0) {

							}
						}).sendHttpRequestForBinary(null);
					}

					String title = bean.getTitle();
					String content = bean.getDesc();
					String get_time = bean.getTime();

					SimpleDateFormat form = new SimpleDateFormat("yyyy-MM-dd");
					// Time holds epoch seconds as text: 1500000000 becomes 1500000000000 ms and is
					// shown as yyyy-MM-dd in the device time zone. Non-numeric text throws, and no
					// text view is set.
					Long lcc_time = Long.valueOf(get_time);
					String re_StrTime = form.format(new java.util.Date(lcc_time * 1000L));

					// Titles longer than 11 characters break after the tenth: 14 characters show
					// as 10 and then 4 on the next line, while an 11-character title stays on one
					// line.
					if (title.length() > 11) {
						title = title.substring(0, 10) + "\r\n" + title.substring(10);
					}

					holder.tvPublicWallItemTitle.setText(title);
					holder.tvPublicWallItemContent.setText(content);
					holder.tvPublicWallItemDate.setText(re_StrTime);
				}

			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}

		class ViewHolder {
			int position;
			MyImageView ivPublicWallItemScene;
			TextView tvPublicWallItemTitle;
			TextView tvPublicWallItemContent;
			TextView tvPublicWallItemDate;
			TextView tvPublicWallItemShare;
		}

		/**
		 * Decodes through the file descriptor with purgeable, input-shareable options and a 32 KB
		 * temp buffer. If the file cannot be opened or read, bm stays null and the view is
		 * cleared.
		 */
		private void showImage(String path, MyImageView im) {
			Log.i("showImage", "loading:" + path);
			BitmapFactory.Options bfOptions = new BitmapFactory.Options();
			bfOptions.inDither = false;
			bfOptions.inPurgeable = true;
			bfOptions.inInputShareable = true;
			bfOptions.inTempStorage = new byte[32 * 1024];
			File file = new File(path);
			FileInputStream fs = null;
			try {
				fs = new FileInputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			Bitmap bm = null;
			try {
				if (fs != null)
					bm = BitmapFactory.decodeFileDescriptor(fs.getFD(), null, bfOptions);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (fs != null) {
					try {
						fs.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			im.setImageBitmap(bm);
		}

	}

	/**
	 * Fetches only files not yet on disk. The request URL adds a fixed query string to post_url,
	 * but the plain post_url is passed as the file name, which checkImageFileExit and the adapter
	 * look up.
	 */
	private void downLoadActPictures() {
		for (PublicWallGameBean bean : gameBeanList) {
			final String fileName = bean.getPost_url();
			final String FullimageUrl = fileName + "?imageView2/2/w/300/quality/100/interlace/1";
			if (!AppFileManager.get().checkImageFileExit(fileName)) {
				GetHttpImageBinaryPacket gwImageDownloader = new GetHttpImageBinaryPacket(FullimageUrl, fileName, new ImageFilePreparedListener());
				gwImageDownloader.sendHttpRequestForBinary(null);
			}
		}
	}

	/**
	 * Keeps every callback of AppFileObserverAdapter, so a finished download here updates no row
	 * by itself.
	 */
	private class ImageFilePreparedListener extends AppFileObserverAdapter {

	}

	/**
	 * Asks for the header items (action GetNews, three per page); the result goes to
	 * headerJsonObserver.
	 */
	public void sendHttpGetPublicWallHeaderPacket(String currentPage) {
		String url = "p.php";
		HashMap<String, String> params = new HashMap<String, String>(0);
		params.put("c", "Public");
		params.put("a", "GetNews");
		params.put("currentpage", currentPage);
		params.put("num", "3");

		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, headerJsonObserver);
		packet.sendHttpRequestForJson(paramsString);
	}

	/**
	 * Asks for the list (action GetActAll, page size from PublicWallActivityStartCondition); the
	 * result goes to conditionJsonObserver.
	 */
	public void sendHttpGetPublicWallListPacket(String currentPage) {
		String url = "p.php";
		HashMap<String, String> params = new HashMap<String, String>(0);
		params.put("c", "Public");
		params.put("a", "GetActAll");
		params.put("currentpage", currentPage);
		params.put("num", PublicWallActivityStartCondition.PAGE_SIZE);

		url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
		String paramsString = AppHttpUrlRequestCreator.createRequestParamsString(params);
		GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url, conditionJsonObserver);
		packet.sendHttpRequestForJson(paramsString);
	}

	private void stopTimer() {
		if (shiftTimer != null) {
			shiftTimer.cancel();
		}
	}

	private class PublicWallActivityJsonObserver extends AppJsonResultObserverAdapter {
		@Override
		public boolean doParsingJsonData(String jsonData) {
			// A null body or a JSONException counts as a failed parse and returns false.
			if (jsonData == null) {
				return false;
			}

			Log.e("beginto parse a Json-String", jsonData);
			boolean val = false;
			try {
				val = parseJSONData(jsonData);
			} catch (JSONException e) {

			}
			return val;
		}

		@Override
		public void doGetJsonResult(String jsonData) {
			Log.i("Get a parsed Json object", jsonData);
			// Any parsed id missing from listid sets change; an empty parse changes nothing.
			for (PublicWallGameBean bean : gameBeanListFirstHttp) {
				String id = bean.get_id();
				if (!listid.contains(id)) {
					change = true;
				}
			}
			if (change) {
				// After this both fields refer to one list, so a later clear of
				// gameBeanListFirstHttp in either parser also empties the list the adapter shows.
				gameBeanList = gameBeanListFirstHttp;
			}
			setNewsBeanList();

			if (change) {
				downLoadActPictures();
				initListView();
				// Stores the new list for loadDataFromDB and rebuilds listid from it.
				restoreNewsToContext();
				listid.clear();
				for (PublicWallGameBean bean : gameBeanList) {
					listid.add(bean._id);
				}
			}

			if (!isfinishShiftImg) {
				initShiftTimer();
			}
		}
	}

	private class PublicWallHeaderActivityJsonObserver extends AppJsonResultObserverAdapter {
		@Override
		public boolean doParsingJsonData(String jsonData) {
			if (jsonData == null) {
				return false;
			}

			Log.e("beginto parse a Json-String", jsonData);
			boolean val = false;
			try {
				val = parseHeaderJSONData(jsonData);
			} catch (JSONException e) {

			}
			return val;
		}

		@Override
		public void doGetJsonResult(String jsonData) {
			// Runs only after the header items are parsed, so headerImgList is filled before
			// initListView builds the header.
			loadDataFromDB();
			setNewsBeanList();
			sendHttpGetPublicWallListPacket("1");
		}
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {

		this.msg = msg;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Accepts a response only when code equals 1 (case ignored) and data is present. Each value in
	 * data is itself a JSON string, parsed again into one header bean. Returns false for a wrong
	 * code or a missing or empty data object. Returns true once data has a key, even if no bean is
	 * built. Also clears gameBeanListFirstHttp.
	 */
	public boolean parseHeaderJSONData(String jsonData) {
		headerBeanList.clear();
		Boolean result = false;

		JSONObjectDef htmlJson = JSONUtil.createJSONObject(jsonData);

		setCode(null);
		if (JSONUtil.hasKey("code", htmlJson)) {
			setCode(JSONUtil.getStringFromJson("code", htmlJson));
		}

		if ("1".equalsIgnoreCase(code)) {
			if (JSONUtil.hasKey("msg", htmlJson)) {
				setMsg(JSONUtil.getStringFromJson("msg", htmlJson));
			}

			if (JSONUtil.hasKey("data", htmlJson)) {
				result = true;
				conditionBundle = new Bundle();
				gameBeanListFirstHttp.clear();

				JSONObject dataJsonObj = null;
				try {
					dataJsonObj = (JSONObject) JSONUtil.getObjectFromJsonThenRemove("data", htmlJson);
				} catch (Exception e1) {
					return false;
				}

				@SuppressWarnings("unchecked")
				Enumeration<String> keys = (Enumeration<String>) dataJsonObj.keys();

				if (!keys.hasMoreElements()) // empty list
				{
					return false;
				}

				while (keys.hasMoreElements()) {
					String key = keys.nextElement();
					String currentData = JSONUtil.getStringFromJson(key, dataJsonObj);

					JSONObject beanJsonObj = (JSONObject) JSONUtil.createJSONObject(currentData);
					handlePublicWallHeaderBean(beanJsonObj);
				}
			}
		}
		return result;
	}

	/**
	 * Follows the same rules as parseHeaderJSONData, but the beans go to gameBeanListFirstHttp, in
	 * the key order of data, and setNewsBeanList sorts them later.
	 */
	public boolean parseJSONData(String jsonData) {
		gameBeanListFirstHttp.clear();
		Boolean result = false;

		JSONObjectDef htmlJson = JSONUtil.createJSONObject(jsonData);

		setCode(null);
		if (JSONUtil.hasKey("code", htmlJson)) {
			setCode(JSONUtil.getStringFromJson("code", htmlJson));
		}

		if ("1".equalsIgnoreCase(code)) {
			if (JSONUtil.hasKey("msg", htmlJson)) {
				setMsg(JSONUtil.getStringFromJson("msg", htmlJson));
			}

			if (JSONUtil.hasKey("data", htmlJson)) {
				result = true;
				conditionBundle = new Bundle();
				gameBeanListFirstHttp.clear();

				JSONObject dataJsonObj = null;
				try {
					dataJsonObj = (JSONObject) JSONUtil.getObjectFromJsonThenRemove("data", htmlJson);
				} catch (Exception e1) {
					return false;
				}

				@SuppressWarnings("unchecked")
				Enumeration<String> keys = (Enumeration<String>) dataJsonObj.keys();

				if (!keys.hasMoreElements()) // empty list
				{
					return false;
				}

				while (keys.hasMoreElements()) {
					String key = keys.nextElement();
					String currentData = JSONUtil.getStringFromJson(key, dataJsonObj);

					JSONObject beanJsonObj = (JSONObject) JSONUtil.createJSONObject(currentData);
					handlePublicWallNewsBean(beanJsonObj);
				}
			}
		}
		return result;
	}

	/**
	 * Every declared field of PublicWallGameBean whose name is a key in the object gets that key's
	 * string value, and the key is removed. A non-String or inaccessible field throws, and the
	 * catch drops the whole bean.
	 */
	private void handlePublicWallHeaderBean(JSONObject beanJsonObj) {
		try {
			PublicWallGameBean actBean = new PublicWallGameBean();
			Class beanClazz = PublicWallGameBean.class;
			Field[] fields = beanClazz.getDeclaredFields();

			for (Field field : fields) {
				String fieldName = field.getName();
				if (!field.equals("screen")) {
					if (JSONUtil.hasKey(fieldName, beanJsonObj)) {
						String value = JSONUtil.getStringFromJsonThenRemove(fieldName, beanJsonObj);
						field.set(actBean, value);
					}
				}
			}

			if (actBean != null) {
				headerImgList.add(actBean.post_url);
				headerBeanList.add(actBean);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Same field mapping as handlePublicWallHeaderBean; the bean goes only to
	 * gameBeanListFirstHttp.
	 */
	private void handlePublicWallNewsBean(JSONObject beanJsonObj) {
		try {
			PublicWallGameBean actBean = new PublicWallGameBean();
			Class beanClazz = PublicWallGameBean.class;
			Field[] fields = beanClazz.getDeclaredFields();

			for (Field field : fields) {
				String fieldName = field.getName();
				if (!field.equals("screen")) {
					if (JSONUtil.hasKey(fieldName, beanJsonObj)) {
						String value = JSONUtil.getStringFromJsonThenRemove(fieldName, beanJsonObj);
						field.set(actBean, value);
					}
				}
			}

			if (actBean != null) {
				gameBeanListFirstHttp.add(actBean);
			}
		} catch (Exception e) {

		}
	}

	/**
	 * Saves the current list through AppContextUtil, where loadDataFromDB reads it back.
	 */
	private void restoreNewsToContext() {
		AppContextUtil.setPublicNewsBeans(gameBeanList);
	}

	/**
	 * Sorts in place by the time text, ascending, then reverses to put the newest first. The
	 * comparison is on text, so it matches number order only for equal lengths: "999999999" sorts
	 * after "1000000000". A null time throws, and the catch skips the rest.
	 */
	public void setNewsBeanList() {
		try {
			Collections.sort(gameBeanList, new Comparator<PublicWallGameBean>() {
				@Override
				public int compare(PublicWallGameBean arg0, PublicWallGameBean arg1) {
					return arg0.getTime().compareTo(arg1.getTime()); // 按升序排列

				}
			});
			Collections.reverse(gameBeanList);
		} catch (Exception e) {

		}
	}
}
