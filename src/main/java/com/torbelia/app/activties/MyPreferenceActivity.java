/*
 * Lets the user pick up to six preference tags from a mapping list kept in the local database, and
 * saves the choice to the server. onCreate loads every mapping, then sends a GetNMas request whose
 * tags fill userMasBeanlist. The response handler then redraws two grids: the selected items and
 * the remaining available ones. A tap on either grid adds or removes a tag through
 * changepreferenceDraw, which updates userMasBeanlist and rebuilds staticBeanlist, tagsList and
 * both adapters. Leaving with bchanged set sends the tags in a DoNMas request; on success the list
 * goes to AppContextUtil, the static listener is notified and the screen closes.
 */
package com.torbelia.app.activties;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.go.core.threads.UiThreadRunnableThrower;
import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONException;
import com.go.core.utils.json.me.JSONObjectDef;
import com.go.core.utils.json.me.impl.JSONArray;
import com.torbelia.app.R;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.bean.MappingBean;
import com.torbelia.app.bean.PerferenceItemBean;
import com.torbelia.app.bean.UserBean;
import com.torbelia.app.commons.AppCommonUtils;
import com.torbelia.app.commons.AppContextUtil;
import com.torbelia.app.database.AppDatabaseManager;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.AppJsonResultObserverAdapter;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;
import com.torbelia.app.utils.AppMsg;
import com.torbelia.app.view.PopupDefinedDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class MyPreferenceActivity extends CommonActivity {

	// 我的偏好
	private static final String TAG = PropertyActivity.class.getName();

	/**
	 * Grid of mappings the user has not selected yet, filled from staticBeanlist by
	 * initOtherPreference.
	 */
	private GridView gridview;
	/**
	 * Grid of the user's selected items, filled from userMasBeanlist by initMyPreference.
	 */
	private GridView gridviewadded;
	/**
	 * Adapter rows for the available grid, each a map with an "ItemImage" drawable id and an
	 * "ItemText" display name.
	 */
	private ArrayList<HashMap<String, Object>> lstImageItem;
	ArrayList<HashMap<String, Object>> lstImageItemadded;

	private TextView tvPreference;

	private PopupDefinedDialog panelMsg;

	/**
	 * Every stored mapping, sorted by sort; getTagByName searches it to turn a tapped display name
	 * back into a tag.
	 */
	private final List<PerferenceItemBean> mappingBeanlist = new ArrayList<PerferenceItemBean>(); // 可选偏好数据存储

	/**
	 * Rebuilt on each initStaticsBeans call from the database, minus any mapping whose name is
	 * already in userMasBeanlist.
	 */
	private final List<PerferenceItemBean> staticBeanlist = new ArrayList<PerferenceItemBean>(); // 可选偏好（去除已有偏好）

	/**
	 * Filled from the GetNMas response and changed by taps; after a successful commit it is handed
	 * to AppContextUtil.
	 */
	private List<PerferenceItemBean> userMasBeanlist = new ArrayList<PerferenceItemBean>(); // 用户已有偏好

	/**
	 * Set only in initMapplingBeans and stays null when the database holds no mapping bean;
	 * changepreferenceDraw passes it on when adding a tag.
	 */
	List<MappingBean.Data.Mapping> maps; // 源数据

	private GetNMasJsonObserver getNMasJsonObserver = new GetNMasJsonObserver();
	private final DoNMasJsonObserver commitNMasJsonObserver = new DoNMasJsonObserver();

	/**
	 * Written by both parse methods; it holds the "code" value of whichever response was parsed
	 * last.
	 */
	private String jsonCode;

	/**
	 * Set by any tap on either grid and cleared after a successful commit; the back arrow and back
	 * key send a commit only while it is true.
	 */
	private boolean bchanged = false;

	/*
	 * 偏好设置更改监听
	 */
	public static interface UpdategetPreferenceListener {
		/**
		 * Called from DoNMasJsonObserver after the server accepts the new tags.
		 */
		public void onGetNewPerference();
	}

	/**
	 * Held statically, so a listener set from elsewhere outlives any single instance of this
	 * activity and is used by each one.
	 */
	static UpdategetPreferenceListener updatePerference;

	public static UpdategetPreferenceListener getUpdatePerference() {
		return updatePerference;
	}

	public static void setUpdatePerference(
			UpdategetPreferenceListener updatePerference) {
		MyPreferenceActivity.updatePerference = updatePerference;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The steps run in a set order. Mappings are loaded first so that name-to-tag lookups
		// work. initViews must set title before initActionBar reads it. initOtherPreference draws
		// staticBeanlist, which this method never fills. That grid stays empty until the GetNMas
		// handler has run initStaticsBeans.
		setContentView(R.layout.activity_my_preference);
		/*
		 * 初始化数据
		 */
		initMapplingBeans();

		/*
		 * 初始化控件
		 */
		initViews();

		initActionBar(); // 初始化动作栏


		MyPreferenceActivity.this.sendGetNMasHttpPacket();

		tvPreference = (TextView) findViewById(R.id.tv_my_preference_num);

		initOtherPreference();// 初始化可选偏好图标

	}

	/*
	 * 源数据，Mapping名字和图标
	 */
	private void initMapplingBeans() {
		// When no mapping bean is stored, maps and mappingBeanlist are left as they are, so
		// nothing can be looked up by name.
		MappingBean mappingBean = AppDatabaseManager.get().getMappingTable()
				.getMappingBean();
		if (mappingBean != null) {
			maps = mappingBean.getData().maps;
			int mapsSize = maps.size();
			mappingBeanlist.clear(); // 清空列表
			for (int i = 0; i < mapsSize; i++) {
				PerferenceItemBean bean = new PerferenceItemBean();
				bean.setName(maps.get(i).mapName);
				bean.setIcon(maps.get(i).mapIcon);
				bean.setTag(maps.get(i).tag);
				bean.setSort(maps.get(i).sort);

				mappingBeanlist.add(bean);

			}

			// 排序
			Collections.sort(mappingBeanlist, new Comparator<PerferenceItemBean>() {
				@Override
				public int compare(PerferenceItemBean lhs,
						PerferenceItemBean rhs) {
					// Ascending by sort value, e.g. sorts 3, 1, 2 come out as 1, 2, 3; the same
					// order is used for all three lists.
					return Integer.valueOf(lhs.getSort()).compareTo(
							Integer.valueOf(rhs.getSort()));
				}
			});
		}
	}

	/*
	 * 去除掉已有偏好的剩余偏好
	 */
	private void initStaticsBeans() {
		// Reads the mappings from the database again instead of using the field maps. The local
		// variable hides that field.
		MappingBean mappingBean = AppDatabaseManager.get().getMappingTable()
				.getMappingBean();
		if (mappingBean != null) {
			List<MappingBean.Data.Mapping> maps = mappingBean.getData().maps;
			int mapsSize = maps.size();
			staticBeanlist.clear();
			for (int i = 0; i < mapsSize; i++) {
				PerferenceItemBean bean = new PerferenceItemBean();
				bean.setName(maps.get(i).mapName);
				bean.setIcon(maps.get(i).mapIcon);
				bean.setTag(maps.get(i).tag);
				bean.setSort(maps.get(i).sort);

				if (!isContainThisTag(bean)) {
					staticBeanlist.add(bean);
				}

			}

			// 排序
			Collections.sort(staticBeanlist,
					new Comparator<PerferenceItemBean>() {
						@Override
						public int compare(PerferenceItemBean lhs,
								PerferenceItemBean rhs) {
							return Integer.valueOf(lhs.getSort()).compareTo(
									Integer.valueOf(rhs.getSort()));
						}
					});
		}

	}

	/*
	 * brief 判断已有偏好中是否包含此项（按名称比较）
	 * @param bean 可选偏好
	 * @return 是否包含此项小偏好 
	 */
	private boolean isContainThisTag(PerferenceItemBean bean) {
		// Matches on display name, not tag, ignoring case, so "Food" counts as already selected
		// when "food" is. A null selection list gives false.
		boolean flag = false;
		// 提取偏好的小偏好名称
		String tagName = bean.getName();
		if (userMasBeanlist != null) {
			for (int i = 0; i < userMasBeanlist.size(); i++) {
				PerferenceItemBean userBean = userMasBeanlist.get(i);

				// 属于然后返回
				if (userBean.getName().equalsIgnoreCase(tagName)) {
					flag = true;
					break;
				}
			}
			return flag; // 遍历结束返回
		}
		return flag;
	}

	/*
	 * 已有偏好
	 */
	List<String> tagsList = new ArrayList<String>();

	/**
	 * With no selections only the counter text is refreshed, from tagsList as it stands; the
	 * selected grid's adapter is left untouched in that case.
	 */
	private void initMyPreference() {

		if (userMasBeanlist != null) {

			if (userMasBeanlist.size() == 0) {
				tvPreference
						.setText(String.valueOf(new StringBuilder(String
								.valueOf(tagsList.size())).append("/").append(6)
								.toString()));
			} else {

				// tagsList is rebuilt from the sorted selection, so after this it mirrors
				// userMasBeanlist entry for entry.
				tagsList.clear();// 清除选中数据
				/* 排序 */
				Collections.sort(userMasBeanlist,
						new Comparator<PerferenceItemBean>() {
							@Override
							public int compare(PerferenceItemBean lhs,
									PerferenceItemBean rhs) {
								return Integer.valueOf(lhs.getSort()).compareTo(
										Integer.valueOf(rhs.getSort()));
							}
						});

				/* 生成动态数组，加入数据 */
				gridviewadded = (GridView) findViewById(R.id.gv_preference_added);

				// The icon is found by reflection on R.drawable. A tag starting with an uppercase
				// letter A to Z is turned into lowercase, underscore, lowercase: "AB" looks up
				// field "ab_ab". Any other tag, e.g. "xy", is used as is. An empty tag makes
				// codePointAt throw StringIndexOutOfBoundsException, which these catch blocks do
				// not handle.
				Class<?> drawableClazz = R.drawable.class;
				lstImageItemadded = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < userMasBeanlist.size(); i++) {
					PerferenceItemBean bean = userMasBeanlist.get(i);

					tagsList.add(bean.getTag());
					// 根据tag生成icon

					int resId = -1;
					try {
						String tagName = bean.getTag();
						int codeInt = tagName.codePointAt(0);
						if (codeInt >= 65 && codeInt <= 90) {
							tagName = new StringBuilder(
									String.valueOf(tagName.toLowerCase()))
									.append("_").append(tagName.toLowerCase())
									.toString();
						}
						Field resField = drawableClazz
								.getDeclaredField(tagName);
						if (resField != null) {
							// Drawable ids are static fields, so the object passed to getInt is
							// ignored.
							resId = resField.getInt(drawableClazz);
						}
					} catch (NoSuchFieldException e) {
						Log.e(TAG, e.getMessage());
						resId = -1;
					} catch (IllegalAccessException ie) {
						Log.e(TAG, ie.getMessage());
						resId = -1;
					} catch (IllegalArgumentException ae) {
						Log.e(TAG, ae.getMessage());
						resId = -1;
					}
					// A tag with no matching drawable field falls back to R.drawable.f.
					if (resId == -1) {
						resId = R.drawable.f;
					}

					HashMap<String, Object> map = new HashMap<String, Object>();
					// These keys must match the from array handed to SimpleAdapter below, which
					// binds them to the icon and label views.
					map.put("ItemImage", resId);// 添加图像资源的ID
					map.put("ItemText", "" + bean.getName()); // 偏好名称做ItemText
					lstImageItemadded.add(map);
				}

				/* 添加并且显示 */
				SimpleAdapter saImageItemsadded = new SimpleAdapter(this,
						lstImageItemadded,
						R.layout.list_item_my_preference,// 每个GridView项显示内容的布局器
						new String[] { "ItemImage", "ItemText" }, new int[] {
								R.id.iv_my_preference_logo,
								R.id.tv_my_preference_label });
				// Each redraw installs a new adapter over freshly built rows rather than updating
				// the old one.
				gridviewadded.setAdapter(saImageItemsadded);
				gridviewadded.setOnItemClickListener(new ItemClickListenerRemove());

				// E.g. four selected tags show as "4/6".
				tvPreference
						.setText(String.valueOf(new StringBuilder(String
								.valueOf(tagsList.size())).append("/").append(6)
								.toString())); // 设置已经选中的个数
			}
		}

	}

	/*
	 * 初始化偏好
	 */
	private void initOtherPreference() {

		/* 生成动态数组，加入数据 */
		gridview = (GridView) findViewById(R.id.gv_preference);

		// Uses the same tag-to-drawable lookup and R.drawable.f fallback as initMyPreference,
		// applied to staticBeanlist.
		Class<?> drawableClazz = R.drawable.class;

		lstImageItem = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < staticBeanlist.size(); i++) {

			PerferenceItemBean bean = staticBeanlist.get(i);
			// 根据tag生成icon
			int resId = -1;
			try {
				String tagName = bean.getTag();
				int codeInt = tagName.codePointAt(0);
				if (codeInt >= 65 && codeInt <= 90) {
					tagName = new StringBuilder(
							String.valueOf(tagName.toLowerCase())).append("_")
							.append(tagName.toLowerCase()).toString();
				}
				Field resField = drawableClazz.getDeclaredField(tagName);
				if (resField != null) {
					resId = resField.getInt(drawableClazz);
				}
			} catch (NoSuchFieldException e) {
				Log.e(TAG, e.getMessage());
				resId = -1;
			} catch (IllegalAccessException ie) {
				Log.e(TAG, ie.getMessage());
				resId = -1;
			} catch (IllegalArgumentException ae) {
				Log.e(TAG, ae.getMessage());
				resId = -1;
			}

			if (resId == -1) {
				resId = R.drawable.f;
			}

			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("ItemImage", resId);// 添加图像资源的ID
			map.put("ItemText", "" + bean.getName()); // 偏好名称做ItemText
			lstImageItem.add(map);
		}

		/* 添加并且显示 */
		SimpleAdapter saImageItems = new SimpleAdapter(
				this,
				lstImageItem,
				R.layout.list_item_my_preference,// 每个GridView项显示内容的布局器
				new String[] { "ItemImage", "ItemText" }, new int[] {
						R.id.iv_my_preference_logo, R.id.tv_my_preference_label });
		gridview.setAdapter(saImageItems);
		gridview.setOnItemClickListener(new ItemClickListener());
		// 点击偏好事件
	}

	/*
	 * 提示消息
	 */
	public void messageMyPreference(int width, int height, final String msg) {
		// panelMsg keeps the most recent dialog. The callback fills the message and schedules
		// dismiss() 2000 ms later, so the message closes by itself.
		final PopupDefinedDialog dialog = new PopupDefinedDialog(this, width, height);
		panelMsg = dialog;
		panelMsg.addContent(R.layout.dialog_message_user,
				new PopupDefinedDialog.AddedPopupContentCallback() {

					@Override
					public void onAddedContent(View content) {
						TextView tvMessageUser = (TextView) content
								.findViewById(R.id.tv_message_user);
						tvMessageUser.setText(msg);
						tvMessageUser.setAlpha(0.8f);
						AppCommonUtils.get().delayExecute(new Runnable() {
							@Override
							public void run() {
								dialog.dismiss();
							}
						}, 2000L);
					}
				});
		panelMsg.show(null);
	}

	/*
	 * 点击更改后数据变化
	 */
	private void changepreferenceDraw(int type, String tag) {

		// Type 1 adds the tag's mapping to the selection and type 0 removes it; any other value
		// only redraws. The selection must change first, because initStaticsBeans filters against
		// it and initMyPreference rebuilds tagsList from it.
		if (type == 1) {
			createPerferenceItemFormKey(tag, maps);
		}

		if (type == 0) {
			removePerferenceItemFormKey(tag);
		}
		initStaticsBeans();
		// 可选小偏好中去除已有的
		initMyPreference();
		initOtherPreference();

	}

	private void initViews() {
		// Sets fields inherited from CommonActivity; title is read later by initActionBar.
		isShowMenu = false;
		title = getResources().getString(R.string.preference_actionbar_title);

	}

	/**
	 * Handles the GetNMas response. Parsing returns false for null data, and otherwise returns
	 * whatever parseGetNMasJson yields.
	 */
	private class GetNMasJsonObserver extends AppJsonResultObserverAdapter {

		@Override
		public boolean doParsingJsonData(String jsonData) {
			if (jsonData == null) {
				Log.i(TAG, "Get a null json data object");
				return false;
			}
			Log.i("beginto parse a Json-String", jsonData);
			boolean isSuccess = false;
			try {
				// 1.a获取jsonData后然后需要进行解析成java类之后才能通知界面更改
				isSuccess = parseGetNMasJson(jsonData);
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}

			return isSuccess;
		}

		@Override
		public void doGetJsonResult(String jsonData) {

			// 1.c 如果json数据解析成功则通知界面更改
			initMyPreference();
			/*
			 * 初始化
			 */
			initStaticsBeans();
			initOtherPreference();
		}
	}

	/**
	 * Handles the DoNMas commit response; parsing succeeds only when its code is "1".
	 */
	private class DoNMasJsonObserver extends AppJsonResultObserverAdapter {

		@Override
		public boolean doParsingJsonData(String jsonData) {
			if (jsonData == null) {
				Log.i(TAG, "Get a null json data object");
				return false;
			}
			Log.i("beginto parse a Json-String", jsonData);
			boolean isSuccess = false;
			try {
				// 1.a获取jsonData后然后需要进行解析成java类之后才能通知界面更改
				isSuccess = parseDoNMasJson(jsonData);
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}

			return isSuccess;
		}

		@Override
		public void doGetJsonResult(String jsonData) {

			// Clearing bchanged before leaving stops the closing back press from sending the tags
			// a second time.
			AppContextUtil.setUserMasBeanlist(userMasBeanlist);
			if (updatePerference != null) { // 提交偏好之后更新缓存的偏好
				updatePerference.onGetNewPerference();
			}
			bchanged = false;
			UiThreadRunnableThrower.doThrow(new Runnable() {

				@Override
				public void run() {
					onBackPressed();// 关闭偏好界面
				}
			});
		}
	}

	/*
	 * 获取完全属性
	 */
	private boolean parseGetNMasJson(String jsonData) {

		// E.g. code "1" with data ["a","b"] rebuilds userMasBeanlist from the mappings tagged a
		// and b and returns true. Code "0" still rebuilds the list from data but returns false. A
		// missing stored mapping bean throws inside the try and returns false.
		Boolean flag = false;
		try {
			JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);

			jsonCode = null;
			if (JSONUtil.hasKey("code", jsonObj)) {
				jsonCode = JSONUtil.getStringFromJson("code", jsonObj);
			}

			// Without a "code" key, jsonCode is null. A null value throws here, and the catch
			// returns false.
			if (jsonCode.equals("1")) {
				flag = true;
			}
			if (JSONUtil.hasKey("data", jsonObj)) {

				// 1.获取偏好tag数组
				JSONArray mapJsonArray = (JSONArray) JSONUtil
						.getArrayFromJsonThenRemove("data", jsonObj);

				if (mapJsonArray.length() == 0) {
					// 如果data数据为空
				}

				if (mapJsonArray != null) {
					// The old selection is dropped before each response tag is added. Tags with no
					// stored mapping are skipped by createPerferenceItemFormKey.
					userMasBeanlist.clear();

					MappingBean mappingBean = AppDatabaseManager.get()
							.getMappingTable().getMappingBean();

					List<MappingBean.Data.Mapping> maps = mappingBean.getData().maps;

					int mapSize = mapJsonArray.length();
					for (int i = 0; i < mapSize; i++) {
						String mapKey = (String) mapJsonArray.get(i);
						createPerferenceItemFormKey(mapKey, maps);
					}
				}

			}

			// Once parsing gets this far without an exception, the result follows the code value.
			flag = jsonCode.equals("1");
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		return flag;
	}

	/**
	 * Finds the first mapping whose tag equals mapKey exactly (case matters here, unlike the name
	 * lookups). An unknown key adds nothing. An existing entry is not checked, so the same key
	 * passed twice is added twice.
	 */
	private void createPerferenceItemFormKey(String mapKey,
			List<MappingBean.Data.Mapping> maps) {
		PerferenceItemBean bean = new PerferenceItemBean();
		MappingBean.Data.Mapping tmpMapping = null;
		for (int i = 0; i < maps.size(); i++) {
			MappingBean.Data.Mapping map = maps.get(i);
			if (mapKey.equals(map.tag)) {
				tmpMapping = map;
				break;
			}
		}
		if (tmpMapping != null) {
			bean.setName(tmpMapping.mapName);
			bean.setIcon(tmpMapping.mapIcon);
			bean.setSort(tmpMapping.sort);
			bean.setTag(mapKey);

			userMasBeanlist.add(bean);
		}
	}

	/**
	 * Removes only the first entry whose tag equals mapKey; a key not in the selection leaves the
	 * list unchanged.
	 */
	private void removePerferenceItemFormKey(String mapKey) {
		PerferenceItemBean bean = new PerferenceItemBean();
		int index = 0;
		boolean find = false;
		for (int i = 0; i < userMasBeanlist.size(); i++) {
			bean = userMasBeanlist.get(i);
			if (mapKey.equals(bean.getTag())) {
				find = true;
				index = i;
				break;
			}
		}

		if (find) {
			userMasBeanlist.remove(index);
		}
	}

	/*
	 * 解析提交偏好的结果
	 */
	private boolean parseDoNMasJson(String jsonData) {
		Boolean flag = false;
		try {
			JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);

			jsonCode = null;
			if (JSONUtil.hasKey("code", jsonObj)) {
				jsonCode = JSONUtil.getStringFromJson("code", jsonObj);
			}

			if (jsonCode.equals("1")) {
				flag = true;
			}

		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}

		return flag;
	}

	/*
	 * 获取完全属性
	 */
	private void sendGetNMasHttpPacket() {
		String url = "p.php";
		UserBean userBean = AppContextUtil.getUserInfo();

		if (userBean != null) {
			String userSessionId = userBean.getData().session_id;

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("c", "U");
			params.put("a", "GetNMas");
			params.put("session_id", userSessionId);
			url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
			String paramsString = AppHttpUrlRequestCreator
					.createRequestParamsString(params);
			GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,
					getNMasJsonObserver);
			packet.sendHttpRequestForJson(paramsString);
		}
	}

	/*
	 * 提交
	 */
	private void sendCommitNMasHttpPacket(List<String> tags) {
		String url = "p.php";
		UserBean userBean = AppContextUtil.getUserInfo();

		if (userBean != null) {
			String userSessionId = userBean.getData().session_id;

			HashMap<String, String> params = new HashMap<String, String>();
			params.put("c", "U");
			params.put("a", "DoNMas");
			params.put("session_id", userSessionId);
			int i = 0;
			for (String tag : tags) {

				params.put("attrs[" + String.valueOf(i) + "]", tag);
				i++;
			}

			url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);

			String paramsString = AppHttpUrlRequestCreator
					.createRequestParamsString(params);
			GetHttpJsonDataPacket packet = new GetHttpJsonDataPacket(url,
					commitNMasJsonObserver);
			packet.sendHttpRequestForJson(paramsString);

		}
	}

	private void refreshSelectedPreference(String itemPos) {

	}

	/*
	 * 点击添加偏好
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position,
				long id) {

			if (tagsList.size() == 6) { // 最多添加6个
				UiThreadRunnableThrower.doThrow(new Runnable() {

					@Override
					public void run() {
						messageMyPreference(320, 40, "偏好总数不能超过6个，请先删除部分偏好");
					}
				});

			} else {
				@SuppressWarnings("unchecked")
				HashMap<String, Object> item = (HashMap<String, Object>) parent
						.getItemAtPosition(position);
				// 读取每个Item的数据

				setTitle((String) item.get("ItemText"));
				// The tapped cell is hidden at once; changepreferenceDraw then replaces the whole
				// adapter.
				view.setVisibility(View.GONE);// 隐藏点击的图标
				bchanged = true; // 属性改变
				String tag = getTagByName(item.get("ItemText").toString());
				tagsList.add(tag);
				changepreferenceDraw(1, tag);
			}

		}
	}

	/*
	 * 点击取消偏好
	 */
	class ItemClickListenerRemove implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, final int position,
				long id) {

			@SuppressWarnings("unchecked")
			HashMap<String, Object> item = (HashMap<String, Object>) parent
					.getItemAtPosition(position);
			// 读取每个Item的数据

			setTitle((String) item.get("ItemText"));
			view.setVisibility(View.GONE);// 隐藏点击的图标
			bchanged = true; // 属性改变
			String tag = getTagByName(item.get("ItemText").toString());
			// Needed when this removes the last selection: initMyPreference then takes its empty
			// branch and does not rebuild tagsList. This removal is what keeps the counter and the
			// committed tags right.
			tagsList.remove(tag);
			changepreferenceDraw(0, tag);

		}
	}

	/*
	 * 获取标记值
	 */
	private String getTagByName(String name) {
		String tag = "";
		for (int i = 0; i < mappingBeanlist.size(); i++) {
			PerferenceItemBean userBean = mappingBeanlist.get(i);

			// 属于然后返回
			if (userBean.getName().equalsIgnoreCase(name)) {
				tag = userBean.getTag();
				break;
			}
		}
		userMasBeanlist.size();

		return tag; // 遍历结束返回
	}

	/*
	 * 初始化Action Bar
	 */
	@Override
	protected void initActionBar() {
		getSherlock().getActionBar().setDisplayShowCustomEnabled(false);
		getSherlock().getActionBar().setDisplayOptions(16); // 只显示自定义视图
		getSherlock().getActionBar()
				.setCustomView(R.layout.action_bar_custom_layout);

		TextView tvActionBarTitle = (TextView) findViewById(R.id.tv_action_bar_title);
		ImageView ivActionbarMenu = (ImageView) findViewById(R.id.iv_action_bar_menu);

		ivActionbarMenu.setVisibility(View.INVISIBLE);
		tvActionBarTitle.setText(title);

		ImageView ivActionbarBack = (ImageView) findViewById(R.id.iv_action_bar_back);
		ivActionbarBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With changes, the screen stays open until the commit handler calls
				// onBackPressed. Without changes it finishes at once.
				if (bchanged) {
					sendCommitNMasHttpPacket(tagsList);
				} else {

					finish();
				}

			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back key with pending changes sends the commit, and the event is still passed on to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && bchanged == true) {
			sendCommitNMasHttpPacket(tagsList);
		}
		return super.onKeyDown(keyCode, event);
	}
}
