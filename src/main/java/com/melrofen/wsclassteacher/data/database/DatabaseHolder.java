/*
 * Keeps one process-wide greenDAO session over the writable "wsclassteacher" database, opened
 * through LivesMigrationHelper so any schema upgrade runs before the session exists.
 */
package com.melrofen.wsclassteacher.data.database;

import android.content.Context;

import com.melrofen.wsclassteacher.data.models.jobs.DaoMaster;
import com.melrofen.wsclassteacher.data.models.jobs.DaoSession;

import org.greenrobot.greendao.database.Database;

public class DatabaseHolder {
    private static DaoSession session;

    /**
     * Returns null until init has run, and LiveRepository's constructor calls straight into it, so
     * init must come first.
     */
    public static DaoSession getSession() {
        return session;
    }

    public static void init(Context context) {
        LivesMigrationHelper helper = new LivesMigrationHelper(context, "wsclassteacher");
        Database db = helper.getWritableDb();
        session = new DaoMaster(db).newSession();
    }
}
