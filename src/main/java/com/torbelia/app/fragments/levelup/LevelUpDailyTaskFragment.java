/*
 * Shows the daily task tab. It sends the task-list request using the session of the stored default
 * user, and turns each row's button text into a three-step state machine. The base fragment calls
 * sendGetTasksHttpPacket from onCreateView. The reply goes to the inherited jsonObserver, which
 * fills the shared list and binds the adapter. The adapter attaches taskTodoClickListener to every
 * row button through getTaskTodoBtnListener, and each callback writes the new state back through
 * setTaskTodoValue.
 */
package com.torbelia.app.fragments.levelup;

import android.view.View;
import android.widget.Button;

import com.torbelia.app.bean.UserBean;
import com.torbelia.app.database.AppDatabaseManager;
import com.torbelia.app.http.AppHttpUrlRequestCreator;
import com.torbelia.app.http.packet.GetHttpJsonDataPacket;
import com.torbelia.app.tasks.AppTaskManager;
import com.torbelia.app.tasks.interfaces.TaskExGetListener;
import com.torbelia.app.tasks.interfaces.TaskToDo;
import com.torbelia.app.tasks.interfaces.TaskTodoCompleteListener;

import java.util.HashMap;

public class LevelUpDailyTaskFragment extends LevelUpTaskBaseFragment {

	/**
	 * The button's current label is the task state, and its tag is the task key set in
	 * updateHolderViews. A click on "去完成" starts the task, a click on "去领取" claims experience, and
	 * a click on "已领取" does nothing.
	 */
	protected View.OnClickListener taskTodoClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// 获取Button点击事件，及获取Button的标签
			final Button btnTaskTodo = (Button) v;
			String btnText = btnTaskTodo.getText().toString();
			String tag = (String) v.getTag();
			// If no TaskToDo is registered for this tag, both branches below skip their call and
			// the click has no effect.
			TaskToDo taskToDo = AppTaskManager.get().getTaskTodoByTag(tag);
			// 状态为已领取时，不可再点击
			if (!btnText.equals(TASK_HAS_GET_EXPERIENCES)) {
				// 去完成
				if (btnText.equals(TASK_GOTO_COMPLETE)) {
					if (taskToDo != null) {
						// The button only moves to "去领取" when the task reports completion through
						// onTaskDone, not at the time of the click.
						taskToDo.todo(fatherActivity.getTaskAnchorView(), fatherActivity, new TaskTodoCompleteListener() {

							@Override
							public void onTaskDone() {
								// Daily Task完成后的回调，切换为去领取
								setTaskTodoValue(btnTaskTodo, tag, TASK_GOTO_GET_EXPERIENCES);
							}
						});
					}
				} else if (btnText.equals(TASK_GOTO_GET_EXPERIENCES)) { // 去领取经验
					if (taskToDo != null) {
						// The switch to "已领取" likewise waits for the experience callback, so a
						// failed claim leaves the button on "去领取".
						taskToDo.toGetExperience(new TaskExGetListener() {

							@Override
							public void onTaskExperienceGet() {
								// Daily Task领取经验后的回调，切换为已领取
								setTaskTodoValue(btnTaskTodo, tag, TASK_HAS_GET_EXPERIENCES);
							}
						});
					}
				}
			}
		}
	};

	@Override
	public View.OnClickListener getTaskTodoBtnListener() {
		return taskTodoClickListener;
	}

	@Override
	protected void sendGetTasksHttpPacket() {
		// 发送获取任务的请求
		// p.php?c=UserTask&a=DayTask&session_id=xxxxxxxxxxxxxxx
		String url = "p.php";
		// 使用默认的UserBean信息
		UserBean userBean = AppDatabaseManager.get().getUserTable().getDefaultUserInfo();
		// 如果不存在，则返回登录界面，登录，获取User Info，Session ID
		if (userBean == null) {
			// With no stored user no request is sent. The list stays hidden, and the progress bar
			// still disappears after its 3-second delay.
			fatherActivity.backToLoginActivity();
		} else {
			// 获取Session ID的值
			String userSessionId = userBean.getData().session_id;
			// 封装URL参数
			// 需要c=UserTask & a=DayTask & session_id=xxxxxx
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("c", "UserTask");
			params.put("a", "DayTask");
			// For example, session "abc" yields the parameters c=UserTask, a=DayTask,
			// session_id=abc.
			params.put("session_id", userSessionId);
			// 创建Get请求URL
			url = AppHttpUrlRequestCreator.createGetRequestParams(url, params);
			// 创建发送的Post数据
			String postData = AppHttpUrlRequestCreator.createRequestParamsString(params);
			// The same parameters go into both the URL query and the post body. jsonObserver
			// parses the reply into the fragment's list.
			GetHttpJsonDataPacket retHttpPacket = new GetHttpJsonDataPacket(url, jsonObserver);
			retHttpPacket.sendHttpRequestForJson(postData);
		}
	}

}
