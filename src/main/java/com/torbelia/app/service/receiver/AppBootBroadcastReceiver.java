/*
 * Restarts the app's background services when a broadcast with ACTION_RESTART_SERVICE arrives,
 * calling AppServiceManager's three start helpers in turn. Broadcasts with any other action are
 * ignored.
 */
package com.torbelia.app.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torbelia.app.service.AppServiceManager;

public class AppBootBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "GAME_WALLTE_RESTART_SERVICE";
    /**
     * Senders must use this exact action string for the restart to happen.
     */
    public static final String ACTION_RESTART_SERVICE = "com.torbelia.app.restart.service";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ACTION_RESTART_SERVICE)) {
            Log.i(TAG, "Time to restart service now");
            // The main service is started first; the other two helpers follow in the same call.
            AppServiceManager.actionStartMainService(context);
            AppServiceManager.actionStartKeepAliveService(context);
            AppServiceManager.actionStartProbeAliveService(context);
        }
    }

}
