/*
 * Static helpers that start, stop and signal AppMainService through explicit intents aimed at that
 * class. startService with an action delivers it to the running service's onStartCommand, creating
 * the service first if it is not running, so the notify call also works when the service is
 * stopped.
 */
package com.torbelia.app.service;

import android.content.Context;
import android.content.Intent;

public class AppServiceManager {

    /**
     * 开启主进程服务
     */
    public static void actionStartMainService(Context context) {
        // No action is set, so onStartCommand only keeps the service running and logs nothing.
        Intent intent = new Intent(context, AppMainService.class);
        context.startService(intent);
    }

    public static void actionStartKeepAliveService(Context context) {
    }

    public static void actionStartProbeAliveService(Context context) {
    }

    public static void actionStopMainService(Context context) {
        Intent intent = new Intent(context, AppMainService.class);
        context.stopService(intent);
    }

    public static void actionStopKeepAliveService(Context context) {
    }

    public static void actionStopProbeAliveService(Context context) {
    }

    /**
     * Called from AppMainService's connectivity receiver; the action makes onStartCommand log the
     * current state.
     */
    public static void actionNotifyConnectionStatus(Context context) {
        Intent intent = new Intent(context, AppMainService.class);
        intent.setAction(AppMainService.ACTION_NOTIFYCONNECTIONSTATUS);
        context.startService(intent);
    }

}
