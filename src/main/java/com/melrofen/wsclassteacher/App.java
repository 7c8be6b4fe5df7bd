/*
 * Initializes process-wide services once when the application process starts, before any activity
 * is created. onCreate first stores the application object in a static field that getContext
 * returns to code without a Context of its own. It then sets up JobLogging, the icon font, the
 * WeChatApi registration, CrashReport and StatService, and finally DatabaseHolder and
 * DataInitializer.
 */
package com.melrofen.wsclassteacher;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.baidu.mobstat.StatService;
import com.mikepenz.iconics.Iconics;
import com.mikepenz.ws_class_app_icons_typeface_library.MelroFenAppIcons;
import com.tencent.bugly.crashreport.CrashReport;
import com.melrofen.wsclassteacher.data.DataInitializer;
import com.melrofen.wsclassteacher.data.database.DatabaseHolder;
import com.melrofen.wsclassteacher.data.repository.impl.WeChatApi;
import com.melrofen.wsclassteacher.logging.JobLogging;

public class App extends Application {
    /**
     * The field holds the Application object, which lives as long as the process, so keeping it
     * static does not hold on to any activity.
     */
    @SuppressLint("StaticFieldLeak")
    private static Context context;

    /**
     * Returns null if called before onCreate has assigned the field.
     */
    public static Context getContext() {
        return context;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Assigned before every other step, so any later step that reaches App.getContext gets
        // this object rather than null.
        App.context = this;

        JobLogging.init(this);

        Iconics.init(this);
        Iconics.registerFont(new MelroFenAppIcons());

        WeChatApi.getInstance().register(this, "YOUR_WECHAT_APP_ID");
        CrashReport.setIsDevelopmentDevice(getApplicationContext(), false);
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false);

        StatService.setDebugOn(false);
        // Reporting each activity's resume and pause to StatService here means individual
        // activities need no StatService calls of their own; the other callbacks do nothing.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                StatService.onResume(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                StatService.onPause(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });

        DatabaseHolder.init(this);
        DataInitializer.init(this);
    }
}
