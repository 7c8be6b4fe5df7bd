// Stand-in for Tencent Bugly's BuglyLog (crash-report service): logs to logcat.
package com.tencent.bugly.crashreport;

import android.util.Log;

public class BuglyLog {
    public static void i(String tag, String message) {
        // Logcat only; Bugly also keeps these lines for its crash reports.
        Log.i(tag, message);
    }
}
