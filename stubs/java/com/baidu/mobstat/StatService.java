// Stand-in for Baidu Mobile Statistics' StatService (analytics service): logs each call.
package com.baidu.mobstat;

import android.content.Context;
import android.util.Log;

/**
 * Only logs each call; Baidu's StatService records and uploads usage statistics.
 */
public class StatService {
    private static final String TAG = "StatService";

    public static void setDebugOn(boolean debugOn) {
        Log.d(TAG, "setDebugOn: " + debugOn);
    }

    public static void start(Context context) {
        Log.d(TAG, "start: " + context.getClass().getName());
    }

    public static void onResume(Context context) {
        Log.d(TAG, "onResume: " + context.getClass().getName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "onPause: " + context.getClass().getName());
    }
}
