/*
 * Base fragment for a level-up task tab. onCreateView clears the task list, shows a progress bar
 * and calls the subclass's sendGetTasksHttpPacket, whose packet reports to jsonObserver. The
 * observer passes the reply to parseJsonData. That method matches each key of the "data" object
 * against the locally cached task catalogue and appends one TaskBean per match to lists.
 * doGetJsonResult then hides the progress bar, shows the list and binds a new TaskBaseListAdapter.
 * The adapter draws each bean and wires its button to the subclass's getTaskTodoBtnListener, and
 * setTaskTodoValue writes button state back into lists so it survives row recycling.
 */
package com.torbelia.app.fragments.levelup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.go.core.utils.json.JSONUtil;
import com.go.core.utils.json.me.JSONException;
import com.go.core.utils.json.me.JSONObjectDef;
import com.go.core.utils.json.me.impl.JSONObject;
import com.torbelia.app.R;
import com.torbelia.app.activties.LevelUpActivity;
import com.torbelia.app.activties.LoginActivity;
import com.torbelia.app.bean.TaskBean;
import com.torbelia.app.bean.TaskCacheBean;
import com.torbelia.app.commons.AppCommonUtils;
import com.torbelia.app.database.AppDatabaseManager;
import com.torbelia.app.fragments.common.CommonFragement;
import com.torbelia.app.http.AppJsonResultObserverAdapter;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * LevelUp Task Base Fragement
 *
 */
public class LevelUpTaskBaseFragment extends CommonFragement {

	/* Fields */
	protected final TaskBaseJsonObserver jsonObserver = new TaskBaseJsonObserver();

	protected static final String TAG = LevelUpTaskBaseFragment.class.getName();
	/**
	 * Set only when a reply contains "code", so a reply without one is judged by the code from an
	 * earlier parse.
	 */
	private String jsonCode;
	private String jsonMsg;
	private ListView newerTaskListView;
	private ProgressBar pbTaskLoad;
	/**
	 * 自定义的TaskBean数组
	 */
	private final List<TaskBean> lists = new ArrayList<TaskBean>();
	/**
	 * Rebuilt on every reply in initListView, always over the same lists instance.
	 */
	private TaskBaseListAdapter adapter;
	private View view;
	/**
	 * Set in onAttach before super runs. It serves as the adapter's context, the login redirect
	 * and the task anchor.
	 */
	protected LevelUpActivity fatherActivity;
	/**
	 * These labels are compared against the button's text to find the state, so the text shown and
	 * the state check must use the same strings. They map from the server values "0", "1" and "2".
	 */
	protected static final String TASK_GOTO_COMPLETE = "去完成";
	protected static final String TASK_GOTO_GET_EXPERIENCES = "去领取";
	protected static final String TASK_HAS_GET_EXPERIENCES = "已领取";

	/* Getters & Setters */
	public LevelUpActivity getFatherActivity() {
		return fatherActivity;
	}

	public String getJsonMsg() {
		return jsonMsg;
	}

	/**
	 * Returns null here, so rows of a subclass that does not override this get their click
	 * listener cleared.
	 */
	public View.OnClickListener getTaskTodoBtnListener() {
		return null;
	}

	@Override
	public void onAttach(Activity activity) {
		// The cast throws ClassCastException if the host is not a LevelUpActivity.
		setFatherActivity((LevelUpActivity) activity);
		super.onAttach(activity);
	}

	/* Event Handlers */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 加载布局
		View view = inflater.inflate(R.layout.fragment_level_up_base_task, container, false);
		// Kept in a field because preInitViews looks up the progress bar and list inside it.
		this.view = view;
		// 对已有的数据进行清零，重新设置
		lists.clear();
		// Must run before the request so that pbTaskLoad and newerTaskListView exist when the
		// observer calls initViews.
		preInitViews();
		// 发送获取任务数据请求，返回结果在Observer中进行解析
		sendGetTasksHttpPacket();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// 注册数据监听器
		this.registerDataListener();
	}

	/* Public Methods */
	/**
	 * 解析Json数据，格式为：
	 * {"code":"1","msg":"...","data":{x123:"1",x222:"1"}}
	 * 解析成功，Lists中则存入TaskBean类（具体定义见TaskBean类），返回true,
	 * 解析失败，返回false
	 */
	public boolean parseJsonData(String jsonData) {
		// Worked example: {"code":"1","data":{"x123":"0"}} with a cached task tagged x123 adds one
		// bean that takes its name and experience from the cache and has state "去完成". The method
		// returns true when code is "1" and data is missing or all its keys are unknown. It
		// returns false for an empty data object, a missing cache or any exception. Beans are
		// appended, since lists is only cleared in onCreateView.
		boolean flag = false;
		try {
			// Json-Object-Definition
			JSONObjectDef jsonObj = JSONUtil.createJSONObject(jsonData);
			// 从JsonObject中获取Code响应码
			if (JSONUtil.hasKey("code", jsonObj)) {
				jsonCode = JSONUtil.getStringFromJson("code", jsonObj);
			}
			// If "code" has never been seen, jsonCode is null, equals throws, and the catch below
			// makes the result false.
			if (jsonCode.equals("1")) {
				// 从Json中获取响应消息，Json中可能没有Msg，因此对它作存在性判断
				if (JSONUtil.hasKey("msg", jsonObj)) {
					this.setJsonMsg(JSONUtil.getStringFromJson("msg", jsonObj));
				}
				// 从Json中获取Data数据，可能没有Data数据，因此对其也作存在性判断
				if (JSONUtil.hasKey("data", jsonObj)) {
					JSONObject dataJsonObj = (JSONObject) JSONUtil.getObjectFromJsonThenRemove("data", jsonObj);
					if (dataJsonObj != null) {
						// 从Data json-object中解析出每个IDTag
						Enumeration<String> tasksKeys = dataJsonObj.keys();
						// An empty data object returns false even though code was "1".
						if (!tasksKeys.hasMoreElements()) {
							return false;
						}
						// The cached catalogue supplies names and experience. Without it no bean
						// can be built and the parse reports failure.
						TaskCacheBean taskCachedBean = AppDatabaseManager.get().getTaskCachedTable().getTaskCachedBean();
						if (taskCachedBean == null) {
							return false;
						}
						// 获取缓存的任务列表
						List<TaskCacheBean.Data.TaskCache> tasks = taskCachedBean.getData().getTaskCacheList();
						while (tasksKeys.hasMoreElements()) {
							TaskBean newerTask = new TaskBean();
							// 从任务总数中找到tag=该Key的任务
							String key = tasksKeys.nextElement();
							TaskCacheBean.Data.TaskCache taskCache = getTaskCacheByTag(tasks, key);
							if (taskCache != null) {
								// The value under each key is the status code "0", "1" or "2". Any
								// other value maps to an empty label.
								String todoTag = JSONUtil.getStringFromJson(key, dataJsonObj);
								String todoValue = getTodoValueFromTag(todoTag);
								newerTask.setTaskName(taskCache.sign);
								newerTask.setTaskExperience(taskCache.source);
								newerTask.setTaskTodoTag(todoTag);
								newerTask.setTaskTodoValue(todoValue);
								// The key becomes the bean's tag, used both to find the TaskToDo
								// on click and to match beans in setTaskTodoValue.
								newerTask.setTag(key);
								// 设置好后增加到Lists中
								lists.add(newerTask);
							}
						}
					}
				}
				flag = true;
			}
		} catch (Exception e) {
			// Every exception, including casts and null values, is logged and leaves flag false.
			Log.e(LoginActivity.TAG, e.toString());
		}
		return flag;
	}

	public void setFatherActivity(LevelUpActivity fatherActivity) {
		this.fatherActivity = fatherActivity;
	}

	public void setJsonMsg(String jsonMsg) {
		this.jsonMsg = jsonMsg;
	}

	/* Inner Methods */
	protected void sendGetTasksHttpPacket() {
	}

	// 切换按钮的状态，并记入该任务的数据，列表重新绑定时保持
	protected void setTaskTodoValue(Button btnTaskTodo, String tag, String todoValue) {
		// Changes the visible button at once. The loop updates every bean with this tag, so
		// getView redraws the same state when the row is recycled.
		btnTaskTodo.setText(todoValue);
		for (TaskBean bean : lists) {
			if (bean.getTag().equals(tag)) {
				bean.setTaskTodoValue(todoValue);
			}
		}
	}

	/**
	 * Linear search that returns the first entry whose tag equals the key, or null when none does;
	 * parseJsonData then skips the key.
	 */
	private TaskCacheBean.Data.TaskCache getTaskCacheByTag(List<TaskCacheBean.Data.TaskCache> tasks, String tag) {
		TaskCacheBean.Data.TaskCache retTaskCache = null;
		for (int i = 0; i < tasks.size(); i++) {
			TaskCacheBean.Data.TaskCache tmpTaskCache = tasks.get(i);
			if (tmpTaskCache.tag.equals(tag)) {
				retTaskCache = tmpTaskCache;
				break;
			}
		}
		return retTaskCache;
	}
	/**
	 * 0.去完成，1.去领取，2.已领取
	 */
	private String getTodoValueFromTag(String value) {
		// Any value other than "0", "1" or "2" yields an empty label, which matches no branch in
		// the click listeners.
		String todoValue = "";
		if (value.equals("0")) {
			todoValue = TASK_GOTO_COMPLETE;
		} else if (value.equals("1")) {
			todoValue = TASK_GOTO_GET_EXPERIENCES;
		} else if (value.equals("2")) {
			todoValue = TASK_HAS_GET_EXPERIENCES;
		}
		return todoValue;
	}

	/**
	 * Hides the progress bar, shows the list and binds a fresh adapter. An exception here is only
	 * logged.
	 */
	private void initListView() {
		try {
			pbTaskLoad.setVisibility(View.GONE);
			newerTaskListView.setVisibility(View.VISIBLE);
			adapter = new TaskBaseListAdapter(fatherActivity, lists);
			newerTaskListView.setAdapter(adapter);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	private void initViews() {
		try {
			// ListView初始化
			initListView();
		} catch (Exception e) {
			Log.e("Init View Error", e.getMessage());
		}
	}

	/**
	 * Shows the progress bar and hides the list until a reply arrives. The delayed hide runs after
	 * 3000 ms whether or not initListView has run, so without a reply both views end up hidden.
	 */
	private void preInitViews() {
		pbTaskLoad = (ProgressBar) view.findViewById(R.id.pb_tasks);
		pbTaskLoad.setVisibility(View.VISIBLE);
		newerTaskListView = (ListView) view.findViewById(R.id.lv_base_task_list_items);
		newerTaskListView.setVisibility(View.GONE);
		// 3秒后隐藏ProgressBar
		AppCommonUtils.get().delayExecute(new Runnable() {
			@Override
			public void run() {
				pbTaskLoad.setVisibility(View.GONE);
			}
		}, 3000L);
	}

	/* Inner Classes */
	/**
	 * 在HTTP数据包被解析执行后，仍旧需要执行一个操作，观察者模式
	 */
	private class TaskBaseJsonObserver extends AppJsonResultObserverAdapter {

		@Override
		public boolean doParsingJsonData(String jsonData) {
			// A null reply returns false without calling parseJsonData.
			boolean flag = false;
			// 对Json数据进行解析，解析成功返回真，否则返回为假
			if (jsonData == null) {
				Log.i(TAG, "Get a null json data object");
				flag = false;
			} else {
				Log.i("beginto parse a Json-String", jsonData);
				try {
					flag = parseJsonData(jsonData);
				} catch (JSONException e) {
					Log.e(TAG, e.toString());
				}
			}
			return flag;
		}

		@Override
		public void doGetJsonResult(String jsonData) {
			// Ignores jsonData and builds the list from whatever parseJsonData has already
			// appended to lists.
			initViews();
		}
	}

	/**
	 * 任务列表适配器
	 * 
	 */
	public class TaskBaseListAdapter extends BaseAdapter {
		/**
		 * Holds the fragment's lists reference directly, so bean updates from setTaskTodoValue
		 * show on the next bind.
		 */
		private final List<TaskBean> beanLists;
		private LayoutInflater layoutInflater;

		/**
		 * 构造函数
		 * 
		 * @param context
		 *            上下文对象
		 * @param lists
		 *            子控件列表
		 */
		public TaskBaseListAdapter(Context context, List<TaskBean> lists) {
			this.beanLists = lists;
		}

		/**
		 * 获取数据项数量，即数组中元素的个数
		 * 
		 * @return 列表项总数
		 */
		@Override
		public int getCount() {
			return beanLists.size();
		}

		/**
		 * 获取指定位置的列表项
		 * 
		 * @param arg0
		 *            列表项位置
		 * @return 当前列表项的位置
		 */
		@Override
		public Object getItem(int arg0) {
			// Returns the position itself, not the TaskBean.
			return arg0;
		}

		/**
		 * 获取指定位置列表项的ID
		 * 
		 * @param arg0
		 *            列表项位置
		 * @return 列表项ID
		 */
		@Override
		public long getItemId(int arg0) {
			// The row id is simply its position.
			return arg0;
		}

		/**
		 * 获取指定位置列表项的视图对象
		 * 
		 * @param position
		 *            列表项位置
		 * @return 列表项View视图
		 */
		@Override
		@SuppressLint("InflateParams")
		public View getView(final int position, View convertView, ViewGroup parent) {
			try {
				// A new holder is created on every call, but when convertView is reused it is
				// replaced by the stored holder.
				ViewHolder holder = new ViewHolder();
				layoutInflater = LayoutInflater.from(fatherActivity);
				if (convertView == null) {
					// 加载界面布局
					convertView = layoutInflater.inflate(R.layout.list_item_newer_task, null);
					holder.tvTaskName = (TextView) convertView.findViewById(R.id.tv_newer_task_item_name);
					holder.tvTaskExperience = (TextView) convertView.findViewById(R.id.tv_newer_task_item_experience);
					holder.btnTaskTodo = (Button) convertView.findViewById(R.id.btn_newer_task_todo);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				holder.position = position;
				updateHolderViews(holder, position);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			return convertView;
		}

		// 根据数据源\position重新设置相应的值
		private void updateHolderViews(ViewHolder holder, int position) {
			try {
				TaskBean bean = beanLists.get(position);
				holder.tvTaskName.setText(bean.getTaskName());
				// The experience is shown with a plus sign, for example 20 becomes "+20".
				holder.tvTaskExperience.setText("+" + String.valueOf(bean.getTaskExperience()));
				holder.btnTaskTodo.setText(bean.getTaskTodoValue());
				// 将Tag值保存到按钮中，点击时用于查找任务
				String beanTag = bean.getTag();
				holder.btnTaskTodo.setTag(beanTag);
				// The tag and listener are set again on every bind because a recycled row may
				// still carry another task's tag.
				holder.btnTaskTodo.setOnClickListener(getTaskTodoBtnListener());
			} catch (Exception e) {
				Log.e(TAG, e.getMessage());
			}
		}

		/**
		 * 视图容器，存放缓存数据
		 */
		class ViewHolder {
			TextView tvTaskName;
			TextView tvTaskExperience;
			Button btnTaskTodo;
			int position;
		}
	}
}
