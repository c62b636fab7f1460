/*
 * Placeholder screen that runs the background refresh of the component named by targetClassName
 * and reports the result to its host CommonActivity. On each resume it looks up that component's
 * AppComponentStartCondition, registers one shared listener and starts the work. On stop it
 * removes the listener. setTargetClassName must be called before the fragment resumes, because the
 * name is the lookup key.
 */
package com.torbelia.app.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torbelia.app.R;
import com.torbelia.app.activties.common.CommonActivity;
import com.torbelia.app.commons.AppCommonFragmentUtils;
import com.torbelia.app.commons.AppComponentStartCondition;
import com.torbelia.app.commons.AppConditionRefreshDoneListener;
import com.torbelia.app.fragments.common.CommonFragement;

public class RefreshFragment extends CommonFragement {

    public static final String REFRESH_PARCEL_KEY = "refresh_request";
    /**
     * Key under which onRefreshDone gives the host the target class name.
     */
    public static final String REFRESH_COMPLETED_FRAGMENT_CLASS_NAME = "refresh_completed_fragment";

    private CommonActivity fatherActivity;
    private String targetClassName;

    /**
     * One instance for the fragment's whole life, so the object registered in onResume is the same
     * one removed in onStop.
     */
    private final MyRefreshDoneListener refreshDoneListener = new MyRefreshDoneListener();

    public CommonActivity getFatherActivity() {
        return fatherActivity;
    }

    public String getTargetClassName() {
        return targetClassName;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a CommonActivity, or this cast throws ClassCastException. It is stored
        // before super.onAttach runs.
        this.setFatherActivity((CommonActivity) activity);
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_refresh, container, false);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume starts the refresh again, so coming back after onStop repeats the
        // background work.
        this.doRefreshWorks();
        // Puts back the data listener that CommonFragement.onPause removed.
        this.registerDataListener();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        AppComponentStartCondition condition = AppCommonFragmentUtils.get()
                .getFragmentStartConditionByName(this.getTargetClassName());
        if (null != condition) {
            condition.unRegisterRefreshDoneListener(this.refreshDoneListener);
        }
        super.onStop();
    }

    public void setFatherActivity(CommonActivity fatherActivity) {
        this.fatherActivity = fatherActivity;
    }

    public void setTargetClassName(String className) {
        this.targetClassName = className;
    }

    // ****************************
    // private methods
    // ****************************
    private void doRefreshWorks() {
        AppComponentStartCondition condition = AppCommonFragmentUtils.get()
                .getFragmentStartConditionByName(this.getTargetClassName());
        if (null != condition) {
            // The listener is registered before the work starts, so a result that the work reports
            // at once still reaches this fragment.
            condition.registerRefreshDoneListener(this.refreshDoneListener);
            condition.doBgWorkToStartAct();
        }
    }

    private class MyRefreshDoneListener implements AppConditionRefreshDoneListener {

        @Override
        public void onRefreshDone(Bundle bundle) {
            // 处理回调接口，将目标类名传递给父界面
            Bundle newBundle = new Bundle();
            newBundle.putString(REFRESH_COMPLETED_FRAGMENT_CLASS_NAME, getTargetClassName());
            fatherActivity.fragmentRefreshCompleted(newBundle);
        }

        @Override
        public void onRefreshFailed() {
            fatherActivity.fragmentRefreshFailed();
        }
    }
}
