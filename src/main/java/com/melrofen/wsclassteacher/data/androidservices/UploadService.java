/*
 * A bound Android service that lets callers list unuploaded lives, resume and cancel their
 * uploads, and set an upload listener, all through its binder. Each of these calls goes to the
 * LiveDataService instance held by the service. Listing and resuming first read the app's stored
 * cookie string, parse it as a query and use its unionid entry as the user id. A static flag is
 * raised in onStartCommand and cleared in onDestroy, so it is shared by every instance of the
 * service rather than held per object.
 */
package com.melrofen.wsclassteacher.data.androidservices;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.annimon.stream.function.Consumer;
import com.melrofen.wsclassteacher.data.live.LiveDataService;
import com.melrofen.wsclassteacher.data.model.LiveRecord;
import com.melrofen.wsclassteacher.data.repository.impl.WebCookieStore;
import com.melrofen.wsclassteacher.data.pojos.wsc.websocket.IdentifyPart;
import com.melrofen.wsclassteacher.util.QueryParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.b.a.h;

public class UploadService extends Service {
    private static boolean running = false;

    private final LiveDataService repository = LiveDataService.getInstance();
    private final Map<String, Object> cache = new HashMap<>();

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder is made for each bind, but UploadBinder is an inner class, so every binder
        // reads the same service's repository.
        return new UploadBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        UploadService.running = false;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only the first start changes the flag; later starts find it already true, and it stays
        // true until onDestroy resets it.
        if (!UploadService.running) {
            UploadService.running = true;
        }
        return super.onStartCommand(intent, flags, startId);
    }

    public class UploadBinder extends Binder {
        UploadBinder() {
        }

        public List<LiveRecord> getUnuploadedLives() {
            String cookieString = WebCookieStore
                .getInstance()
                .getCookie("http://app.example/");

            // The user id is the unionid entry of the cookie string parsed as a query;
            // resumeUpload repeats this same lookup.
            String userId = QueryParser
                .parseQuery(cookieString)
                .get("unionid");

            h.b("getUnuploadedLives: Extracted user id [" + userId + "]");

            List<LiveRecord> unuploadedLives = repository.listLives(userId);
            return unuploadedLives;
        }

        public void setUploadListener(Consumer<LiveRecord> listener) {
            repository.setUploadListener(listener);
        }

        public void resumeUpload(String liveId) {
            String cookieString = WebCookieStore.getInstance()
                .getCookie("http://app.example/");

            String userId = QueryParser
                .parseQuery(cookieString)
                .get("unionid");

            h.b("resumeUpload: Extracted user id [" + userId + "]");

            // The IdentifyPart carries the user id, a null middle argument and the live id, and
            // the trailing callback ignores whatever it is given.
            repository.openConnection(liveId, new IdentifyPart(userId, null, liveId), p -> { });
        }

        public void cancelUpload(String liveId) {
            // Closing needs only the live id, so no cookie lookup happens on this path.
            repository.shutdownConnection(liveId);
        }
    }
}
