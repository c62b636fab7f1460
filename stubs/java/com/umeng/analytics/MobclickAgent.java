// Stand-in for the Umeng analytics SDK: an analytics service is not rebuilt, so the calls are only logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

    private static final String TAG = "MobclickAgent";

    public static void onResume(Context context) {
        Log.i(TAG, "analytics not sent (stand-in): onResume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.i(TAG, "analytics not sent (stand-in): onPause " + context.getClass().getSimpleName());
    }
}
