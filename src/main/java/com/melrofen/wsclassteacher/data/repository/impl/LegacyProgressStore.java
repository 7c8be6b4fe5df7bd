/*
 * Reads upload progress for a live from a SnappyDB key-value store, opening and closing the store
 * on every call. Each live has two integer keys built from its id, and missing keys read as zero.
 * A store error is reported to the crash reporter and turns the result into null.
 */
package com.melrofen.wsclassteacher.data.repository.impl;

import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;
import com.tencent.bugly.crashreport.CrashReport;
import com.melrofen.wsclassteacher.App;
import com.melrofen.wsclassteacher.data.models.jobs.Progress;
import com.melrofen.wsclassteacher.data.repository.ProgressStore;

import org.b.a.h;

/**
 * One instance per process, created lazily by getInstance; the callback field is set through
 * setCallback and not read in this class.
 */
@Deprecated
public class LegacyProgressStore implements ProgressStore {

    private static LegacyProgressStore instance;

    private ProgressCallback callback;

    private LegacyProgressStore() {

    }

    public static LegacyProgressStore getInstance() {
        if (instance == null) {
            instance = new LegacyProgressStore();
        }
        return instance;
    }

    /**
     * The whole read is synchronized on the instance, so two threads never have the store open
     * through this method at the same time.
     */
    public Progress getProgress(String liveId) {
        synchronized (this) {
            Progress progress = new Progress();
            try {
                DB db = DBFactory.open(App.getContext());

                // Example: liveId "42" reads keys "42.finished" and "42.total", each defaulting to
                // 0 when absent.
                String finishedKey = String.format("%s.finished", liveId);
                progress.setFinished(db.exists(finishedKey) ? db.getInt(finishedKey) : 0);

                String totalKey = String.format("%s.total", liveId);
                progress.setTotal(db.exists(totalKey) ? db.getInt(totalKey) : 0);

                db.close();

                h.a("PERSISTENCE").a(3).a("getProgress: [%s] %d/%d").a(liveId, progress.getFinished(), progress.getTotal()).h();
            } catch (final SnappydbException e) {
                h.a("PERSISTENCE").a(6).a(e).h();
                e.printStackTrace();
                CrashReport.postCatchedException(e);
                progress = null;
            }

            return progress;
        }
    }

    public void setCallback(ProgressCallback callback) {
        this.callback = callback;
    }

    public interface ProgressCallback {
    }
}
