/*
 * Application subclass that keeps process-wide static state: the app context, itself, the current
 * user and several bean lists that other code reads and replaces through static getters and
 * setters. onCreate fills the context and instance fields, so getSharedContext and getInstance
 * return null until the system has created the application. On API 14 and above it also registers
 * activity lifecycle callbacks. Those callbacks turn activity starts, stops and resumes into calls
 * to the ApplicationDidEnterForeground and ApplicationDidEnterBackground hooks, which subclasses
 * override.
 */
package com.torbelia.app.commons;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;

import com.torbelia.app.bean.PerferenceItemBean;
import com.torbelia.app.bean.PublicWallGameBean;
import com.torbelia.app.bean.RewardActBean;
import com.torbelia.app.bean.UserBean;

import java.util.ArrayList;
import java.util.List;

public class AppContextUtil extends Application {

    /**
     * Application context, set once in onCreate; AppScreenDataHolder.init reads it through
     * getSharedContext, so that call must come after onCreate.
     */
    private static Context context;

    /**
     * Starts as an empty UserBean, so getUserInfo returns a non-null bean unless setUserInfo
     * stores null.
     */
    private static UserBean m_userBean = new UserBean();
    private static List<RewardActBean> rewardActBeans = new ArrayList<RewardActBean>();
    private static List<PublicWallGameBean> publicWallBeans = new ArrayList<PublicWallGameBean>();
    private static List<RewardActBean> collectionActBeans = new ArrayList<RewardActBean>();

    private static List<PerferenceItemBean> userMasBeanlist = new ArrayList<PerferenceItemBean>();
    private static AppContextUtil appContext = null;

    /**
     * Returns the live list, not a copy, so edits by one caller are seen by every other caller. No
     * setter exists for this field, so the same list object is kept.
     */
    public static List<RewardActBean> getCollectionActBeans() {
        return collectionActBeans;
    }

    public static List<PerferenceItemBean> getUserMasBeanlist() {
        return userMasBeanlist;
    }

    /**
     * Replaces only the reference: the previous list is not cleared, and a caller still holding it
     * keeps the old contents.
     */
    public static void setUserMasBeanlist(List<PerferenceItemBean> userMapplingList) {
        AppContextUtil.userMasBeanlist = userMapplingList;
    }

    public static AppContextUtil getInstance() {
        return appContext;
    }

    public static Context getSharedContext() {
        return context;
    }

    public static UserBean getUserInfo() {
        return m_userBean;
    }

    public static void setUserInfo(UserBean userBean) {
        m_userBean = userBean;
    }

    public static List<RewardActBean> getRewardActBeans() {
        return rewardActBeans;
    }

    public static List<PublicWallGameBean> getPublicNewsBeans() {
        return publicWallBeans;
    }

    public static void setPublicNewsBeans(List<PublicWallGameBean> publicNewsBeans) {
        AppContextUtil.publicWallBeans = publicNewsBeans;
    }

    public static void setRewardActBeans(List<RewardActBean> rewardActBeans) {
        AppContextUtil.rewardActBeans = rewardActBeans;
    }

    /**
     * 请再子类中不要重写这个父类方法
     */
    public boolean isVersionAboveIceCreamSandwich() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must happen before any static getter that needs a context is used; getInstance reflects
        // this object only after the next line.
        context = getApplicationContext();
        appContext = this;
        if (isVersionAboveIceCreamSandwich()) {
            this.initApplicationLifecycle();

        }
    }

    /**
     * 如果需要监听程序切换到前台事件请在子类中重写
     */
    protected void ApplicationDidEnterForeground(Activity act) {

    }

    /**
     * 如果需要监听程序切换到后台事件请在子类中重写
     */
    protected void ApplicationDidEnterBackground(Activity act) {

    }

    @TargetApi(14)
    private void initApplicationLifecycle() {

        if (isVersionAboveIceCreamSandwich()) {
            // Counts starts against stops. Example: A started gives started 1. Opening B gives
            // started 2, and A stopped gives stopped 1, which is unequal, so the app stays in the
            // foreground. Pressing home stops B, giving stopped 2, which is equal, so the
            // background callback fires. A pause and resume without a stop counts nothing.
            this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

                private int started;
                private int stopped;
                // Starts true, so the first resume after launch also fires
                // ApplicationDidEnterForeground.
                private boolean isAtBackGround = true;

                @Override
                public void onActivityStopped(Activity activity) {
                    stopped++;
                    //当前视图切换完成后,如果started和stopped相等，说明整个应用程序被切换到后台， 此处可以对后台切换事件进行处理
                    if (started == stopped) {
                        // The activity passed here is the one whose stop made the counts equal,
                        // that is, the last visible one.
                        ApplicationDidEnterBackground(activity);
                        isAtBackGround = true;
                    }
                }

                @Override
                public void onActivityStarted(Activity activity) {
                    started++;
                }

                @Override
                public void onActivitySaveInstanceState(Activity activity,
                        Bundle outState) {

                }

                @Override
                public void onActivityResumed(Activity activity) {

                    //如果后台切换标识为true ，可以知道当前是有后台切换到前台，此处可以对前台切换事件进行处理
                    if (isAtBackGround) {
                        // The flag is cleared before the hook runs, so further resumes while in
                        // the foreground report nothing until a background switch sets it again.
                        isAtBackGround = false;
                        ApplicationDidEnterForeground(activity);
                    }

                }

                @Override
                public void onActivityPaused(Activity activity) {

                }

                @Override
                public void onActivityDestroyed(Activity activity) {

                }

                @Override
                public void onActivityCreated(Activity activity,
                        Bundle savedInstanceState) {

                }

            });
        }
    }

}
