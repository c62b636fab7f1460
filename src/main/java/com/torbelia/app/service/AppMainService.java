/*
 * Keeps the device's current connection type in a started service and logs it on request. On
 * creation the service registers a receiver for connectivity broadcasts. Each broadcast updates
 * networkState, and when a network is active the receiver asks AppServiceManager to send this same
 * service an intent carrying ACTION_NOTIFYCONNECTIONSTATUS. onStartCommand sees that action and
 * logs the stored state. The receiver writes networkState before it sends the intent, so the log
 * reflects the change that triggered it.
 */
package com.torbelia.app.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.torbelia.app.commons.AppNetworkStatesType;

public class AppMainService extends Service {

    /**
     * Action string that tells onStartCommand to log the state, not just keep the service running.
     */
    public final static String ACTION_NOTIFYCONNECTIONSTATUS = "ACTION_NOTIFYCONNECTIONSTATUS";

    private final BroadcastReceiver connectStatusReceiver = new ConnectStatusReceiver();

    /**
     * Inner class, so its writes land in the enclosing service's networkState field.
     */
    class ConnectStatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            if (null != activeNetwork) {
                // A network that is neither wifi nor mobile leaves networkState as it was but
                // still sends the notify intent.
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                    networkState = AppNetworkStatesType.WIFI_CONNECTED;
                } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    networkState = AppNetworkStatesType.DATA_CONNECTED;
                }
                AppServiceManager.actionNotifyConnectionStatus(context);
            } else {
                // With no active network the state becomes disconnected and no notify intent is
                // sent, so a disconnect is never logged.
                networkState = AppNetworkStatesType.DIS_CONNECTED;
            }
        }

    }

    /**
     * Starts as disconnected until the first connectivity broadcast arrives.
     */
    private AppNetworkStatesType networkState = AppNetworkStatesType.DIS_CONNECTED;

    public AppNetworkStatesType getNetworkState() {
        return networkState;
    }


    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only through
        // startService.
        return null;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Registering here, once per service instance, ties the receiver's lifetime to the
        // service.
        registerReceiver(connectStatusReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (ACTION_NOTIFYCONNECTIONSTATUS.equals(intent.getAction())) {
            notifyConnectionStatus();
        }
        // START_REDELIVER_INTENT asks the system to restart the service with the last delivered
        // intent if its process is killed.
        return START_REDELIVER_INTENT;
    }


    public void setNetworkState(AppNetworkStatesType networkState) {
        this.networkState = networkState;
    }

    //===========================================网络状态的通知=====================================

    /**
     * 网络状态的改变
     */
    private void notifyConnectionStatus() {

        // Only the two connected states are logged; DIS_CONNECTED falls to default and logs
        // nothing.
        switch (getNetworkState()) {
            case DATA_CONNECTED:
                Log.i("connect state:", "CONNECTION STATE : DATA CONNECT");
                break;
            case WIFI_CONNECTED:
                Log.i("connect state:", "CONNECTION STATE : WIFI CONNECT");
                break;
            default:
                break;
        }
    }

}
