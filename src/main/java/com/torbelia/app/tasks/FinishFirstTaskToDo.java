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

public class FinishFirstTaskToDo implements TaskToDo {

    private static final String tag = "5";

    private static String name;

    public static String getName() {
        return name;
    }

    public static String getTag() {
        return FinishFirstTaskToDo.tag;
    }

    public static void setName(String name) {
        FinishFirstTaskToDo.name = name;
    }

    @Override
    public void todo(View anchor, Activity act, TaskTodoCompleteListener taskDoneListener) {
        this.fromAct = act;
        // Completion is reported before navigating, while fromAct is still running; unlike the
        // daily task, every call reports it.
        taskDoneListener.onTaskDone();
        goMainHome();
    }

    @Override
    public void toGetExperience(TaskExGetListener taskExGetListener) {
        GetExperienceHttpHelper.get().sendFirstTaskGetExHttpPacket(tag, taskExGetListener);
    }

    private Activity fromAct;

    private void goMainHome() {
        // RefreshActivity is asked to show MainActivity by class name, and finishing the caller
        // keeps it off the back stack.
        Intent intent = new Intent(this.fromAct, RefreshActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("refresh_request", MainActivity.class.getName());
        intent.putExtras(bundle);
        this.fromAct.startActivity(intent);
        this.fromAct.finish();
    }

}
