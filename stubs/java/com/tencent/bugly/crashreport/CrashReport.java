// Stand-in for Tencent Bugly's CrashReport (crash-report service): logs each call.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

/**
 * Only logs each call; Bugly's CrashReport catches crashes and uploads reports.
 */
public class CrashReport {
    private static final String TAG = "CrashReport";

    public static void setIsDevelopmentDevice(Context context, boolean isDevelopmentDevice) {
        Log.d(TAG, "setIsDevelopmentDevice: " + isDevelopmentDevice);
    }

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.d(TAG, "initCrashReport: appId = " + appId + ", debug = " + isDebug);
    }

    public static void setUserId(String userId) {
        Log.d(TAG, "setUserId: " + userId);
    }

    public static void postCatchedException(Throwable throwable) {
        Log.w(TAG, "postCatchedException", throwable);
    }
}
