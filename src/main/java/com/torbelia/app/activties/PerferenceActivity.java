/*
 * Lets the user add or remove preference items within a quota. The rows come from the mapping
 * table stored locally, and each row's button flips between the added and not-added texts. The
 * click listener moves items between userAddedBeanList (committed), toAddedBeanList (pending
 * additions) and cancelAddedBeanList (cancellations), adjusts leftAddNumber and writes it back
 * into the stored user info. commitAddedPerference sends the changes through PropertyHttpHelper on
 * the back key, on action-bar back and in onStop. The adapter recomputes each row's state from the
 * merged added lists, matching by name and ignoring case.
 */
package com.torbelia.app.activties;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torbelia.app.R;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.activties.http.PropertyHttpHelper;
import com.torbelia.app.bean.MappingBean;
import com.torbelia.app.bean.PerferenceItemBean;
import com.torbelia.app.bean.PerferenceItemsListBean;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.database.AppDatabaseManager;
import com.torbelia.app.tasks.PerferenceSetTaskToDo;
import com.torbelia.app.utils.AppMsg;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 偏好设置主页面<br>
 * 
 */
public class PerferenceActivity extends CommonActivity {

	/** 控制太,log记录日志标记 */
	protected static final String TAG = PerferenceActivity.class.getName();

	/** 已添加状态时按钮显示的文字 */
	protected static final String CANCEL_SUB = "已添加";

	/** 未添加状态时按钮显示的文字 */
	protected static final String ASURE_SUB = "立即添加";

	/** 剩余可添加的数量的提示文本 */
	public static final String LEFT_ADD_NUMBER_TAG = "可添加偏好 ";

	/** 偏好设置列表适配器 */
	private PreferenceListAdapter adapter;

	/**
	 * Remaining number of items that may still be added; it is parsed from the user's
	 * left-subscribes string and written back to it as a string after every toggle.
	 */
	private int leftAddNumber;

	private ListView preferenceListView;

	/** 当前等级提示 显示文字 */
	public static final String CURRENT_LEVEL_TAG = "当前等级 ";

	/** 当前等级显示 */
	private TextView tvPerCurrentLevel;

	/** 偏好设置剩余名额显示 */
	private TextView tvPerLeftAddNumber;

	/** 是否取消某此添加偏好 标志 绑定临时的偏好项集合 */
	private final List<PerferenceItemBean> cancelAddedBeanList = new ArrayList<PerferenceItemBean>();

	/** 偏好设置列表中的所有项的集合(包括已经添加的) */
	private final List<PerferenceItemBean> staticBeanlist = new ArrayList<PerferenceItemBean>();

	/** 用户将要添加的偏好 列表 */
	private final List<PerferenceItemBean> toAddedBeanList = new ArrayList<PerferenceItemBean>();

	/** 用户已经添加过的偏好列表 */
	private final List<PerferenceItemBean> userAddedBeanList = new ArrayList<PerferenceItemBean>();

	/** 用户信息对象 */
	private UserBean userBean;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preference);

		// The committed list starts from the items passed in the intent bundle under
		// "perferences"; a saved instance state, if present, replaces it entirely.
		userAddedBeanList.clear();
		final PerferenceItemsListBean listBean = (PerferenceItemsListBean) this
				.getIntent().getBundleExtra("perferences")
				.getSerializable("perferences");

		if (listBean != null && listBean.perferenceItemBeans != null
				&& listBean.perferenceItemBeans.size() > 0) {
			for (final PerferenceItemBean bean : listBean.perferenceItemBeans) {
				userAddedBeanList.add(bean);
			}
		}
		if (savedInstanceState != null
				&& savedInstanceState.getSerializable("perferences") != null) {
			@SuppressWarnings("unchecked")
			final List<PerferenceItemBean> savedBeans = (List<PerferenceItemBean>) savedInstanceState
					.getSerializable("perferences");
			userAddedBeanList.clear();
			userAddedBeanList.addAll(savedBeans);
		}
		userBean = AppContextUtil.getUserInfo();
		initViews();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
		// Pending additions are saved merged with the committed ones, so after recreation they
		// come back as committed items and toAddedBeanList starts empty; e.g. committed [A] plus
		// pending [B] is restored as committed [A, B].
		final ArrayList<PerferenceItemBean> addedBeans = new ArrayList<PerferenceItemBean>(userAddedBeanList);
		addedBeans.addAll(toAddedBeanList);
		outState.putSerializable("perferences", addedBeans);
	}

	@Override
	protected void onStop() {
		// Committing on every stop keeps changes from being lost whatever route leaves the page; a
		// commit empties both pending lists, so the second call that onStop makes after the back
		// key returns early.
		commitAddedPerference();
		super.onStop();
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		boolean rlt;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			commitAddedPerference();// 提交新增的偏好，
			PerferenceActivity.this.finish();
			rlt = true;
		} else {
			rlt = super.onKeyDown(keyCode, event);
		}
		return rlt;
	}

	/**
	 * actionbar 按钮 back图标按钮 取消按钮 点击处理
	 */
	@Override
	protected void postHandleMenuBack() {
		commitAddedPerference();// 提交本次偏好修改
		super.postHandleMenuBack();
	}

	/**
	 * 添加偏好时，权限不够时 提示<br>
	 * 
	 * @param errorMsg
	 *            提示的文字<br>
	 */
	private void alertNoAddNumber(final String errorMsg) {
		AppMsg appmsg;
		appmsg = AppMsg.makeText(this, errorMsg, AppMsg.STYLE_INFO);
		appmsg.setLayoutGravity(Gravity.BOTTOM);
		appmsg.setAlpha(120);
		appmsg.setDuration(1500);
		appmsg.show();
	}

	/** 退出为修改前提交用户本次偏好设置的修改变更 */
	private void commitAddedPerference() {
		// 把之前已经添加的偏好放入到前者表中
		if (cancelAddedBeanList.size() > 0) {// 已添加的偏好内有的偏好已经去取消添加
			// Any cancellation or any pending addition leads to a commit, and both branches append
			// the committed items to the pending ones, so the full current set is sent, not just
			// the changes. Example: with committed [A, B], cancelling B and adding C leaves
			// userAdded [A] and toAdded [C], so [C, A] is sent.
			for (PerferenceItemBean perferenceItemBean : userAddedBeanList) {
				toAddedBeanList.add(perferenceItemBean);
			}
		} else if (toAddedBeanList.size() == 0) {// 已添加的偏好内 没有 取消项，并且 本次没有新增偏好
			return;
		} else {
			for (PerferenceItemBean perferenceItemBean : userAddedBeanList) {
				toAddedBeanList.add(perferenceItemBean);
			}
		}

		// 传送过去的偏好数量 可能为 0
		PropertyHttpHelper.get().commitPerference(new ArrayList<PerferenceItemBean>(toAddedBeanList));
		// The sent set becomes the new committed list and both pending lists are cleared, so the
		// next call returns early unless the user changes something again.
		userAddedBeanList.clear();
		userAddedBeanList.addAll(toAddedBeanList);
		toAddedBeanList.clear();
		cancelAddedBeanList.clear();
	}

	/**
	 * 偏好设置列表ListView初始化
	 */
	private void initListView() {
		try {
			// The adapter holds staticBeanlist itself, not a copy, so it shows the rows that
			// initViews builds.
			adapter = new PreferenceListAdapter(this, staticBeanlist);
			preferenceListView = (ListView) findViewById(R.id.lv_preference_items);
			preferenceListView.setAdapter(adapter);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/** 初始化 其它textview数据 */
	private void initOtherView() {
		tvPerCurrentLevel = (TextView) findViewById(R.id.tv_preference_current_level);
		tvPerLeftAddNumber = (TextView) findViewById(R.id.tv_preference_left_items);

		// A non-numeric left-subscribes value throws NumberFormatException here; it reaches the
		// try in initViews, which logs it, and the label texts and action bar setup are skipped.
		leftAddNumber = Integer.parseInt(userBean.getLeftSubcribes());
		// 初始化title提示信息

		tvPerCurrentLevel.setText(CURRENT_LEVEL_TAG + userBean.getData().level);
		tvPerLeftAddNumber.setText(LEFT_ADD_NUMBER_TAG
				+ userBean.getLeftSubcribes());
	}

	private void initViews() {
		try {
			// 所有信息 都应从本地读取，而非请求网络中的数据
			final MappingBean mappingBean = AppDatabaseManager.get()
					.getMappingTable().getMappingBean();
			// Without a stored mapping bean, the list, labels and action bar are not initialised
			// at all.
			if (mappingBean != null) {
				final List<MappingBean.Data.Mapping> maps = mappingBean
						.getData().maps;
				final int mapsSize = maps.size();
				// Each row is rebuilt from the mapping's name, icon and tag in mapping order, so a
				// row's position is also its index in staticBeanlist, which the click listener
				// relies on.
				staticBeanlist.clear(); // 首次应当清空
				for (int i = 0; i < mapsSize; i++) {
					final PerferenceItemBean bean = new PerferenceItemBean();
					bean.setName(maps.get(i).mapName);
					bean.setIcon(maps.get(i).mapIcon);
					bean.setTag(maps.get(i).tag);
					staticBeanlist.add(bean);
				}
				title = this.getResources().getString(
						R.string.preference_actionbar_title);
				initListView(); // 偏好设置列表ListView初始化
				initOtherView();// 初始化其他textview显示
				initActionBar();// 设置actionbar home
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	/** < Button 按钮点击事件 》<br> */
	private final View.OnClickListener addPerferenceClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			final Button btnAddedPerButton = (Button) v; // 已添加 与 立即添加
			// The row position reaches this listener through a tag chain set in updateHolderViews:
			// the button's tag is the shadow view, and that view's tag is the position as a
			// string.
			final View vShadowAddPerference = (View) v.getTag();
			final String positionText = (String) vShadowAddPerference.getTag();
			final int index = Integer.parseInt(positionText);
			final PerferenceItemBean bean = staticBeanlist.get(index);

			if (bean != null) {
				// The current button text decides the action: the added text means cancel, and any
				// other text means add.
				if (btnAddedPerButton.getText().toString().equals(CANCEL_SUB)) { // 已添加
					// 变为灰色不可用的
					btnAddedPerButton.setBackgroundResource(R.drawable.area_view_gray);
					vShadowAddPerference.setBackgroundResource(R.drawable.area_view_bottom_dark_gray);
					PerferenceItemBean removeBean = null;
					// Matches by name, ignoring case, and removes the first match from the
					// committed list and then from the pending list, so an item is un-added
					// whether or not it was committed.
					for (final PerferenceItemBean addedBean : userAddedBeanList) {
						if (addedBean.getName().equalsIgnoreCase(
								bean.getName())) {
							removeBean = addedBean;
							break;
						}
					}
					if (removeBean != null) {
						userAddedBeanList.remove(removeBean);
					}

					for (final PerferenceItemBean addedBean : toAddedBeanList) {
						if (addedBean.getName().equalsIgnoreCase(
								bean.getName())) {
							removeBean = addedBean;
							break;
						}
					}
					if (removeBean != null) {
						toAddedBeanList.remove(removeBean);
					}
					// Recording the cancellation makes the next commit send the reduced set even
					// when nothing was added.
					cancelAddedBeanList.add(bean);
					// 设置文字并提示
					btnAddedPerButton.setText(ASURE_SUB);
					btnAddedPerButton.setBackgroundResource(R.drawable.area_view_green);
					vShadowAddPerference.setBackgroundResource(R.drawable.area_view_bottom_dark_green);
					// Cancelling gives back one slot, and the new count is stored in the user
					// table at once, before any commit.
					leftAddNumber++;
					userBean.setLeftSubcribes("" + leftAddNumber);
					AppDatabaseManager.get().getUserTable()
							.restoreCurrentUserInfo(userBean);
				} else {// 立即添加
					// With no slots left the item is not added, the colours are reset to the
					// not-added green, and the method returns before the label refresh and task
					// callback.
					if (leftAddNumber == 0) {// 偏好已用完
						alertNoAddNumber("添加名额已用完");
						// 文字还是显示 立即添加，但是不添加该偏好
						btnAddedPerButton.setBackgroundResource(R.drawable.area_view_green);
						vShadowAddPerference.setBackgroundResource(R.drawable.area_view_bottom_dark_green);
						return;
					}
					toAddedBeanList.add(bean);
					btnAddedPerButton.setText(CANCEL_SUB);// 可以设置成已添加的状态
					btnAddedPerButton.setBackgroundResource(R.drawable.area_view_gray);
					vShadowAddPerference.setBackgroundResource(R.drawable.area_view_bottom_dark_gray);
					leftAddNumber--;
					userBean.setLeftSubcribes("" + leftAddNumber);
					AppDatabaseManager.get().getUserTable()
							.restoreCurrentUserInfo(userBean);
				}

				// Both branches end here: the remaining-count label is refreshed and, if a
				// task-done listener is registered, its onTaskDone is called.
				tvPerLeftAddNumber.setText(LEFT_ADD_NUMBER_TAG + leftAddNumber);
				// 任务完成回调，显示本次任务已经完成
				if (PerferenceSetTaskToDo.myTaskDoneListener != null) {
					PerferenceSetTaskToDo.myTaskDoneListener.onTaskDone();
				}
			}
		}
	};

	/** < 偏好设置主页ListView 适配器 >< 内部类 > */
	public class PreferenceListAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;

		private final List<PerferenceItemBean> beanLists;

		public PreferenceListAdapter(final Context context,
				final List<PerferenceItemBean> lists) {
			this.beanLists = lists;
		}

		@Override
		public int getCount() {
			return beanLists.size();
		}

		@Override
		public Object getItem(final int position) {
			// Returns the position itself as the item, not the bean at that position.
			return position;
		}

		@Override
		public long getItemId(final int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(final int position, View convertView,
				final ViewGroup parent) {
			try {
				final ViewHolder holder = new ViewHolder();
				layoutInflater = LayoutInflater.from(PerferenceActivity.this);

				// Both branches inflate a fresh row and attach the shared click listener, so a
				// recycled convertView is replaced rather than reused, and the holder is never
				// stored on the view.
				if (convertView == null) {
					convertView = layoutInflater.inflate(R.layout.list_item_preference, null);
					holder.ivPreferenceItemLogo = (ImageView) convertView.findViewById(R.id.iv_peference_item_logo);
					holder.tvPreferenceItemDesc = (TextView) convertView.findViewById(R.id.tv_peference_decs);
					holder.tvPreferenceItemName = (TextView) convertView.findViewById(R.id.tv_peference_name);
					holder.btnAddreference = (Button) convertView.findViewById(R.id.btn_add_preference_item);
					holder.btnAddreference.setOnClickListener(addPerferenceClickListener);
					holder.vShadowAddPerference = convertView.findViewById(R.id.view_shadow_add_perference);
				} else {
					convertView = layoutInflater.inflate(R.layout.list_item_preference, null);
					holder.ivPreferenceItemLogo = (ImageView) convertView
							.findViewById(R.id.iv_peference_item_logo);
					holder.tvPreferenceItemDesc = (TextView) convertView
							.findViewById(R.id.tv_peference_decs);
					holder.tvPreferenceItemName = (TextView) convertView
							.findViewById(R.id.tv_peference_name);
					holder.btnAddreference = (Button) convertView
							.findViewById(R.id.btn_add_preference_item);
					holder.btnAddreference
							.setOnClickListener(addPerferenceClickListener);
					holder.vShadowAddPerference = convertView
							.findViewById(R.id.view_shadow_add_perference);
				}
				holder.position = position;
				// Binding runs on every call, so each row's text, colours, tags and icon are
				// recomputed from the current lists.
				updateHolderViews(holder, position);
			} catch (final Exception e) {
				Log.e(TAG, e.toString());
			}
			return convertView;
		}

		private void updateHolderViews(final ViewHolder holder,
				final int position) {
			try {
				Boolean founed = false;
				final PerferenceItemBean bean = beanLists.get(position);
				holder.tvPreferenceItemName.setText(bean.getName());
				holder.tvPreferenceItemDesc.setText(bean.getDesc());
				
				//设置按钮显示状态
				holder.vShadowAddPerference.setTag(String.valueOf(position));
				holder.btnAddreference.setTag(holder.vShadowAddPerference);
				// A row counts as added if its item is committed or pending, so a row added during
				// this visit already shows the added text.
				final List<PerferenceItemBean> addedBeans = new ArrayList<PerferenceItemBean>(userAddedBeanList);
				addedBeans.addAll(toAddedBeanList);
				for (final PerferenceItemBean addedBean : addedBeans) {
					if (addedBean.getName().equalsIgnoreCase(bean.getName())) {
						holder.btnAddreference.setText(CANCEL_SUB);
						founed = true;
						break;
					}
				}
				if (!founed) {
					holder.btnAddreference.setText(ASURE_SUB);
					holder.btnAddreference.setBackgroundResource(R.drawable.area_view_green);
					holder.vShadowAddPerference.setBackgroundResource(R.drawable.area_view_bottom_dark_green);
				}
				// The text decides the colours: rows already added or just added turn grey, all
				// others green.
				if (holder.btnAddreference.getText().toString().equals(CANCEL_SUB)) {
					//已经添加过
					holder.btnAddreference.setBackgroundResource(R.drawable.area_view_gray);
					holder.vShadowAddPerference.setBackgroundResource(R.drawable.area_view_bottom_dark_gray);
				} else {
					holder.btnAddreference.setBackgroundResource(R.drawable.area_view_green);
					holder.vShadowAddPerference.setBackgroundResource(R.drawable.area_view_bottom_dark_green);
				}
				
				int resId = -1;
				final Class<R.drawable> drawableClazz = R.drawable.class;
				try {
					// 使用反射 获取到资源id
					String tagName = bean.getTag();
					// The icon field name comes from the tag: if the tag starts with an uppercase
					// ASCII letter (code 65 to 90), the lowercased tag is doubled around an
					// underscore, so "Ab" becomes "ab_ab"; other tags are looked up unchanged.
					final int codeInt = tagName.codePointAt(0); // 得到其unicode码
					// 小写字母转换
					if (codeInt >= 65 && codeInt <= 90) {
						tagName = tagName.toLowerCase() + "_"
								+ tagName.toLowerCase();
					}
					// The drawable id is read by reflection from the R.drawable class; a missing
					// field is logged and leaves resId at -1, which selects the default icon
					// below.
					final Field resField = drawableClazz.getDeclaredField(tagName);
					if (resField != null) {
						resId = resField.getInt(drawableClazz);
						holder.ivPreferenceItemLogo.setImageResource(resId);
					}
				} catch (final NoSuchFieldException e) {
					Log.e(TAG, e.getMessage());
				} catch (final IllegalAccessException e) {
					Log.e(TAG, e.getMessage());
				} catch (final IllegalArgumentException e) {
					Log.e(TAG, e.getMessage());
				}
				// The value -1 marks that no icon was found. A null or empty tag throws outside
				// the three inner catches, so the outer catch handles it and this default is not
				// applied.
				if (resId == -1) {
					holder.ivPreferenceItemLogo.setImageResource(R.drawable.default_perference);
				}

			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}

		/**
		 * < ListItem View 持有者 > < 内部类 ></br> 持有单个item里面的所有子View</br>
		 */
		class ViewHolder {
			ImageView ivPreferenceItemLogo;
			TextView tvPreferenceItemName;
			TextView tvPreferenceItemDesc;
			Button btnAddreference;
			View vShadowAddPerference;
			int position;
		}

	}

}
