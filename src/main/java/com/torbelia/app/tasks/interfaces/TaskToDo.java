package com.torbelia.app.tasks.interfaces;

import android.app.Activity;
import android.view.View;

public interface TaskToDo {

	/**
	 * 去完成这个任务的方法
	 * @param itemView  这个任务的itemView
	 * @param myFatherActivity  这个任务所在的activity
	 * @param myListener 完成这个任务的回调
	 */
	void todo(View itemView, Activity myFatherActivity, TaskTodoCompleteListener myListener);

	/**
	 * Requests this task's experience; the outcome is reported through
	 * myListener.onTaskExperienceGet.
	 */
	void toGetExperience(TaskExGetListener myListener);
}
