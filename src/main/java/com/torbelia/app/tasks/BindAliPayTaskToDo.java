package com.torbelia.app.tasks;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.torbelia.app.activties.AccountActivity;
import com.torbelia.app.tasks.http.GetExperienceHttpHelper;
import com.torbelia.app.tasks.interfaces.TaskExGetListener;
import com.torbelia.app.tasks.interfaces.TaskToDo;
import com.torbelia.app.tasks.interfaces.TaskTodoCompleteListener;

public class BindAliPayTaskToDo implements TaskToDo {

    private static final String tag = "2";

    /**
     * Serves as both the intent extra key and the key inside the Bundle, so readers find the
     * Bundle under this name and the flag under the same name within it.
     */
    public static final String TO_BIND_ALI_PAY_TAG = "bindalipay-todo";

    private static String name;

    public static String getName() {
        return name;
    }


    public static String getTag() {
        return BindAliPayTaskToDo.tag;
    }


    public static void setName(String name) {
        BindAliPayTaskToDo.name = name;
    }

    public static TaskTodoCompleteListener myTaskDoneListener;


    @Override
    public void todo(View anchor, Activity act, TaskTodoCompleteListener taskDoneListener) {
        // Must be set first because startAccountToSetAlipayActivity builds the intent from this
        // activity.
        this.fromAct = act;
        startAccountToSetAlipayActivity();

        myTaskDoneListener = taskDoneListener;
    }

    @Override
    public void toGetExperience(TaskExGetListener taskExGetListener) {
        GetExperienceHttpHelper.get().sendFirstTaskGetExHttpPacket(tag, taskExGetListener);
    }

    private Activity fromAct;

    protected void startAccountToSetAlipayActivity() {
        Bundle bundle = new Bundle();
        // The flag is stored as the string "true", not as a boolean.
        bundle.putString(TO_BIND_ALI_PAY_TAG, String.valueOf(true));

        Intent intent = new Intent(this.fromAct, AccountActivity.class);
        intent.putExtra(TO_BIND_ALI_PAY_TAG, bundle);
        this.fromAct.startActivity(intent);
    }

}
