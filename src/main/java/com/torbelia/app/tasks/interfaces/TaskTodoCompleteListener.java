package com.torbelia.app.tasks.interfaces;

public interface TaskTodoCompleteListener {

	void onTaskDone();
}
