package com.torbelia.app.tasks;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.torbelia.app.R;
import com.torbelia.app.tasks.http.NickNameSetHttpHelper;
import com.torbelia.app.tasks.interfaces.TaskExGetListener;
import com.torbelia.app.tasks.interfaces.TaskToDo;
import com.torbelia.app.tasks.interfaces.TaskTodoCompleteListener;
import com.torbelia.app.view.panel.PopupPanel;

public class NickNameTaskToDo implements TaskToDo {
	/**
	 * Static, so one value is shared by every instance of this task.
	 */
	private static  String name ;
	/**
	 * Sent as the act parameter of the reward request, marking which task the reward is for.
	 */
	private final static String tag = "3";
	private final AddedPopupContentCallback addedPopupContentCallback = new AddedPopupContentCallback();
	private final int layoutId = R.layout.popup_task_nick_name;
	private  TaskTodoCompleteListener taskDoneListener;

	
	public static String getName() {
		return name;
	}
	
	public static String getTag() {
		return NickNameTaskToDo.tag;
	}
	
	public static void setName(String name) {
		NickNameTaskToDo.name = name;
	}

	@Override
	public void todo(View anchor, Activity act,
			TaskTodoCompleteListener taskDoneListener) {
		this.taskDoneListener = taskDoneListener;
		AppTaskManager.get().getTaskToDoPopupPanel().addContent(R.layout.popup_task_nick_name, addedPopupContentCallback);
		AppTaskManager.get().getTaskToDoPopupPanel().show(anchor);
	}
	@Override
	public void toGetExperience(TaskExGetListener taskExGetListener) {	
		NickNameSetHttpHelper.get().sendNickNameGetExHttpPacket(tag, taskExGetListener);
	}

	
	class AddedPopupContentCallback implements PopupPanel.OnAddedPopupContentCallback{

		@Override
		public void onAddedContent(View view) {
			final EditText edNickName = (EditText) view.findViewById(R.id.et_task_set_nickname_account);
			
			Button btnSaveNow  = (Button) view.findViewById(R.id.btn_task_set_nickname_save_now);
			btnSaveNow.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					String name = edNickName.getText().toString();
					// An empty entry is ignored and the popup stays open; otherwise the panel is
					// dismissed right after the request is sent, without waiting for the reply.
					if (name != null && !name.equals("")) {
						NickNameSetHttpHelper.get().sendSetNickNameHttpPacket(name , taskDoneListener);
						AppTaskManager.get().getTaskToDoPopupPanel().dismiss();
					}
				}});
			
			TextView tvBack = (TextView) view.findViewById(R.id.tv_task_back);
			tvBack.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					AppTaskManager.get().getTaskToDoPopupPanel().dismiss();
				}});
			
		}
		
	}

}
