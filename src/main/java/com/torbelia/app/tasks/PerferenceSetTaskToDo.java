/*
 * Opens the preference screen with the preference items the property helper already holds, and
 * reports the task done at once when that list is non-empty; it also claims this task's reward
 * with the act value "4".
 */
package com.torbelia.app.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.torbelia.app.activties.PerferenceActivity;
import com.torbelia.app.activties.http.PropertyHttpHelper;
import com.torbelia.app.bean.PerferenceItemsListBean;
import com.torbelia.app.tasks.http.GetExperienceHttpHelper;
import com.torbelia.app.tasks.interfaces.TaskExGetListener;
import com.torbelia.app.tasks.interfaces.TaskToDo;
import com.torbelia.app.tasks.interfaces.TaskTodoCompleteListener;

public class PerferenceSetTaskToDo implements TaskToDo {
	private static String name;
	private static final String tag = "4";
	protected static final String TAG = PerferenceSetTaskToDo.class.getName();
	public static  TaskTodoCompleteListener myTaskDoneListener;
	private Activity fromAct;
	
	public static String getName() {
		return name;
	}
	
	public static String getTag() {
		return PerferenceSetTaskToDo.tag;
	}
	
	public static void setName(String name) {
		PerferenceSetTaskToDo.name = name;
	}
	
	@Override
	public void todo(View anchor, Activity act,
			TaskTodoCompleteListener taskDoneListener) {
		// Must be set before startPreferenceActivity, which builds the Intent from it and starts
		// the activity on it.
		fromAct = act;
		startPreferenceActivity();
		myTaskDoneListener = taskDoneListener;
		
		// An exception here, such as from a null item list, is only logged, so onTaskDone is
		// simply not called.
		try {
			if (PropertyHttpHelper.get().getPerferenceItemBeans().size() > 0) {
				myTaskDoneListener.onTaskDone();
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	public void toGetExperience(TaskExGetListener taskExGetListener) {
		GetExperienceHttpHelper.get().sendFirstTaskGetExHttpPacket(tag, taskExGetListener);
	}

	protected void startPreferenceActivity() {
		Bundle bundle = new Bundle();
		PerferenceItemsListBean l  =new PerferenceItemsListBean();
		l.perferenceItemBeans = PropertyHttpHelper.get().getPerferenceItemBeans();
		bundle.putSerializable("perferences", l);
		
		Intent i  = new Intent(fromAct,PerferenceActivity.class);
		i.putExtra("perferences", bundle);
		fromAct.startActivity(i);	
	}
}
