package com.torbelia.app.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torbelia.app.activties.MainActivity;
import com.torbelia.app.activties.RefreshActivity;
import com.torbelia.app.tasks.http.GetExperienceHttpHelper;
import com.torbelia.app.tasks.interfaces.TaskExGetListener;
import com.torbelia.app.tasks.interfaces.TaskToDo;
import com.torbelia.app.tasks.interfaces.TaskTodoCompleteListener;

public class DailyAnwserTaskTodo implements TaskToDo {

    private static final String tag = "8";

    private static String name;

    public static String getName() {
        return name;
    }

    public static String getTag() {
        return DailyAnwserTaskTodo.tag;
    }

    public static void setName(String name) {
        DailyAnwserTaskTodo.name = name;
    }

    @Override
    public void todo(View anchor, Activity act, TaskTodoCompleteListener taskDoneListener) {
        this.fromAct = act;
        // On the first call the listener is not told; from the second call on it is told and no
        // navigation happens.
        if (isDone) {
            taskDoneListener.onTaskDone();
        }
        else {
            // Set before navigating, since the calling activity is finished inside goMainHome.
            isDone = true;
            goMainHome();
        }
    }

    @Override
    public void toGetExperience(TaskExGetListener taskExGetListener) {
        // Claims experience with this task's tag "8".
        GetExperienceHttpHelper.get().sendFirstTaskGetExHttpPacket(tag, taskExGetListener);
    }

    private Activity fromAct;
    private static boolean isDone = false;

    protected void goMainHome() {
        // RefreshActivity gets MainActivity's class name under "refresh_request"; the caller is
        // finished after the start so Back does not return to it.
        Intent intent = new Intent(this.fromAct, RefreshActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("refresh_request", MainActivity.class.getName());
        intent.putExtras(bundle);
        this.fromAct.startActivity(intent);
        this.fromAct.finish();
    }

}
