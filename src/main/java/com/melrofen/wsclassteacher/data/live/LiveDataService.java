/*
 * Coordinates live-class rooms for the teacher app. It owns one background job queue that runs
 * upload and moderation jobs, maps of web socket managers and package listeners keyed by room id,
 * and a per-room mark kept in CompletionLatches. openConnection creates or reuses a room's
 * WebSocketManager, registers a listener that hands packages to the main thread, and sets the room
 * mark; shutdownConnection undoes those steps. Jobs reach back through the injected
 * LiveUploadHelper to fetch connections, wait on the room mark, upload data and bump the stored
 * upload Progress. Each progress change is pushed to the single upload listener as a LiveRecord.
 */
package com.melrofen.wsclassteacher.data.live;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import android.os.Handler;
import android.os.Looper;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Consumer;
import com.birbit.android.jobqueue.JobManager;
import com.birbit.android.jobqueue.config.Configuration;
import com.melrofen.wsclassteacher.App;
import com.melrofen.wsclassteacher.logging.JobLogging;
import com.melrofen.wsclassteacher.util.NoData;
import com.melrofen.wsclassteacher.data.media.CompletionLatches;
import com.melrofen.wsclassteacher.data.media.WebSocketManager;
import com.melrofen.wsclassteacher.data.model.LiveRecord;
import com.melrofen.wsclassteacher.data.model.ProgressCounter;
import com.melrofen.wsclassteacher.data.repository.impl.WscApiClient;
import com.melrofen.wsclassteacher.data.repository.impl.LiveRepository;
import com.melrofen.wsclassteacher.data.repository.impl.OssUploader;
import com.melrofen.wsclassteacher.data.repository.impl.WebCookieStore;
import com.melrofen.wsclassteacher.data.models.Live;
import com.melrofen.wsclassteacher.data.models.LiveData;
import com.melrofen.wsclassteacher.data.models.jobs.InstantBanUserJob;
import com.melrofen.wsclassteacher.data.models.jobs.InstantBlockRoomCommentJob;
import com.melrofen.wsclassteacher.data.models.jobs.LiveDataJob;
import com.melrofen.wsclassteacher.data.models.jobs.Progress;
import com.melrofen.wsclassteacher.data.pojos.wsc.api.PostGetOssSign;
import com.melrofen.wsclassteacher.data.pojos.wsc.websocket.IdentifyPart;
import com.melrofen.wsclassteacher.data.pojos.wsc.websocket.WscWebSocketPackage;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.b.a.h;

public class LiveDataService {
    private static LiveDataService instance;

    /**
     * The instance is created on the first call and returned by later calls, so the job manager,
     * maps and room marks are shared by all callers.
     */
    public static LiveDataService getInstance() {
        if (instance == null) {
            instance = new LiveDataService();
        }
        return instance;
    }

    private final JobManager jobManager;
    private final CompletionLatches roomStore;
    private final LiveUploadHelper uploadHelper;
    private final LiveRepository liveRepository;
    /**
     * Keyed by room id. openConnection adds entries but shutdownConnection does not remove them,
     * so a reopened room reuses its earlier manager.
     */
    private final Map<String, WebSocketManager> connections;
    /**
     * Keyed by room id. Holds the listener from the latest openConnection so shutdownConnection
     * can detach that one from the manager.
     */
    private final Map<String, LivePackageListener> listeners;
    /**
     * Single receiver of LiveRecord updates. setUploadListener replaces it rather than adding
     * another, and while it is null the updates are dropped.
     */
    private Consumer<LiveRecord> uploadListener;


    private LiveDataService() {
        roomStore = new CompletionLatches();
        uploadHelper = new LiveUploadHelper();
        connections = new ConcurrentHashMap<>();
        listeners = new ConcurrentHashMap<>();

        liveRepository = LiveRepository.getInstance();

        // A load factor of 1 with no practical consumer cap lets the queue add a consumer for each
        // pending job. The injector casts each job to LiveDataJob and hands it the upload helper,
        // so every job added here must be a LiveDataJob.
        Configuration config = new Configuration.Builder(App.getContext())
                .id("live-data-service-job-manager")
                .loadFactor(1)
                .maxConsumerCount(Integer.MAX_VALUE)
                .injector(job ->
                        ((LiveDataJob) job).inject(uploadHelper))
                .customLogger(JobLogging.createJobLogger())
                .build();

        jobManager = new JobManager(config);
    }

    public void setUploadListener(Consumer<LiveRecord> listener) {
        uploadListener = listener;
    }

    /**
     * The LiveData subclass decides which job is queued. Adding happens in the background, so this
     * returns before the job is stored.
     */
    public void submitLiveData(LiveData data) {
        jobManager.addJobInBackground(data.getLiveDataJob());
    }

    /**
     * Passes true to the job; unblockRoomComment queues the same job type with false.
     */
    public void blockRoomComment(IdentifyPart part) {
        jobManager.addJobInBackground(new InstantBlockRoomCommentJob(part, true));
    }

    public void banUser(IdentifyPart part, String userId, int banType) {
        jobManager.addJobInBackground(new InstantBanUserJob(part, userId, banType));
    }

    /**
     * Reverses openConnection: it drops the listener and the room mark, stops keeping the
     * connection, detaches the listener, then disconnects. A prior openConnection for roomId is
     * expected, since the manager is used without a null check. The manager stays in connections,
     * and the uploading-false notice runs on the calling thread.
     */
    public void shutdownConnection(String roomId) {
        LivePackageListener listener = listeners.remove(roomId);
        final WebSocketManager manager = connections.get(roomId);
        roomStore.unmark(roomId);

        manager.stopKeepConnection();
        manager.removePackageListener(listener);
        h.a("NETWORK_WEB_SOCKET").a(3).a("LivesStore.shutdownConnection: shutdown: disconnect()").h();
        manager.disconnect();

        if (uploadListener != null) {
            LiveRecord record = new LiveRecord();
            record.setLiveId(roomId);
            record.setUploading(false);
            uploadListener.accept(record);
        }
    }

    public void setLiveStatus(String roomId, int status) {
        liveRepository.setLiveStatus(roomId, status);
    }

    /**
     * Calling again for a room reuses its manager and adds another listener to it. The listeners
     * map keeps only the newest, which is the one shutdownConnection removes.
     */
    public void openConnection(String roomId,
                                      IdentifyPart identifyPart,
                                      Consumer<WscWebSocketPackage> listener) {

        WebSocketManager manager = connections.get(roomId);
        if (manager == null) {
            manager = new WebSocketManager();
            connections.put(roomId, manager);
        }

        // Wraps the caller's consumer so packages from the socket side reach it on the main
        // thread.
        LivePackageListener pkgListener = new LivePackageListener(listener);
        listeners.put(roomId, pkgListener);

        manager.addPackageListener(pkgListener);
        manager.keepConnection(identifyPart);

        // listLives reports this mark as uploadAllowed and uploading. waitUntilAllowed calls awaitDone for
        // the same room id.
        roomStore.markDone(roomId);

        // Unlike the progress updates posted by LiveUploadHelper, this notice runs on the calling
        // thread.
        if (uploadListener != null) {
            LiveRecord record = new LiveRecord();
            record.setLiveId(roomId);
            record.setUploading(true);
            uploadListener.accept(record);
        }
    }

    /**
     * The live must already be stored. isLiveValid shows that findLiveByRoomId can return null.
     */
    public Progress getUploadProgress(String liveId) {
        return liveRepository.findLiveByRoomId(liveId).getUploadProgress();
    }

    public void unblockRoomComment(IdentifyPart identifyPart) {
        jobManager.addJobInBackground(new InstantBlockRoomCommentJob(identifyPart, false));
    }

    /**
     * Builds one LiveRecord per stored live of the user, combining stored Progress counts with the
     * in-memory room mark. The first getUploadProgress call on a live may load it through the DAO
     * session; the second reuses the cached object.
     */
    public List<LiveRecord> listLives(String user) {
        return Stream.of(liveRepository.getLivesByUser(user))
                .map(l -> {
                    // uploadAllowed is set only on the in-memory entity, because LiveDao has no
                    // column for it.
                    l.setUploadAllowed(roomStore.isDone(l.getRoomId()));

                    LiveRecord r = new LiveRecord();
                    r.setLiveId(l.getRoomId());
                    r.setLessonName(l.getName());

                    // Example: a stored Progress of 3 finished out of 8 becomes a counter with
                    // current 3 and total 8.
                    ProgressCounter counter = new ProgressCounter();
                    counter.setCurrent(l.getUploadProgress().getFinished());
                    counter.setTotal(l.getUploadProgress().getTotal());
                    r.setProgress(counter);

                    // The uploading flag mirrors uploadAllowed, so it is true only for rooms
                    // currently marked by openConnection.
                    r.setUploading(l.getUploadAllowed());

                    return r;
                })
                .toList();
    }


    /**
     * Returns the repository's stream unchanged; no scheduler is applied here.
     */
    public Observable<Live> observeLive(String liveId) {
        return liveRepository.fetchLive(liveId);
    }

    /**
     * Only observeOn is applied, so the deletion runs on whichever thread subscribes. Callers
     * receive one NoData.EMPTY item and then completion, both on the main thread.
     */
    public Observable<Object> removeLive(String liveId) {
        return Observable.create(e -> {
            liveRepository.deleteLive(liveId);
            e.onNext(NoData.EMPTY);
            e.onComplete();
            h.b("Removed live: " + liveId);
        }).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Inner class, so the single instance handed to jobs by the injector reaches the service's
     * connections, room marks and upload listener.
     */
    public class LiveUploadHelper {
        /**
         * Bound to the main looper so progress notices reach the upload listener on the UI thread
         * even though jobs call in from worker threads.
         */
        private final Handler mainHandler;

        public LiveUploadHelper() {
            mainHandler = new Handler(Looper.getMainLooper());
        }

        /**
         * An error from either the cookie lookup or the API call ends the returned stream with
         * that error.
         */
        public Observable<Object> reRecord(String liveId) {
            // The re-record request depends on the cookie for the app host, so the cookie is fetched
            // first.
            return WebCookieStore.getInstance().getCookieAsync("http://app.example/")
                    .flatMap(cookie ->
                            WscApiClient.getInstance().reRecord(cookie, liveId));
        }

        /**
         * Chains three steps: the cookie, then a signature for the object key, then the byte
         * upload using that signature and the same key. The emitted string comes from
         * OssUploader.uploadBytes.
         */
        public Observable<String> uploadFile(String key, byte[] bytes) {
            return WebCookieStore.getInstance().getCookieAsync("http://app.example/")
                    .flatMap(cookie ->
                            WscApiClient.getInstance().requestOssSign(cookie, key))
                    .flatMap((PostGetOssSign postGetOssSign) ->
                            OssUploader.getInstance().uploadBytes(postGetOssSign, key, bytes));
        }

        /**
         * Called when a job for the live completes. It adds one to the finished count, stores it
         * and posts a copy to the upload listener; for example, 4/10 becomes 5/10. The live must
         * exist, because findLiveByRoomId is used without a null check.
         */
        public void onJobFinished(String liveId) {
            Live live = liveRepository.findLiveByRoomId(liveId);

            Progress progress = live.getUploadProgress();
            progress.setFinished(progress.getFinished() + 1);
            liveRepository.updateProgress(progress);

            // The counts are copied into a new counter before posting, so the listener sees the
            // values from this call.
            ProgressCounter progressCounter = new ProgressCounter();
            progressCounter.setCurrent(progress.getFinished());
            progressCounter.setTotal(progress.getTotal());

            LiveRecord liveRecord = new LiveRecord();
            liveRecord.setLiveId(liveId);
            liveRecord.setProgress(progressCounter);

            h.b("increaseLiveProgressFinished: %d/%d", progressCounter.getCurrent(), progressCounter.getTotal());

            // uploadListener is read only when the posted task runs, so the listener in place at
            // that moment is the one used.
            mainHandler.post(() -> {
                if (uploadListener != null) {
                    uploadListener.accept(liveRecord);
                }
            });

        }

        /**
         * Same flow as onJobFinished, but grows the total. For example, 4/10 becomes 4/11.
         */
        public void onJobAdded(String liveId) {
            Live live = liveRepository.findLiveByRoomId(liveId);

            Progress progress = live.getUploadProgress();
            progress.setTotal(progress.getTotal() + 1);
            liveRepository.updateProgress(progress);

            ProgressCounter progressCounter = new ProgressCounter();
            progressCounter.setCurrent(progress.getFinished());
            progressCounter.setTotal(progress.getTotal());

            LiveRecord liveRecord = new LiveRecord();
            liveRecord.setLiveId(liveId);
            liveRecord.setProgress(progressCounter);

            mainHandler.post(() -> {
                if (uploadListener != null) {
                    uploadListener.accept(liveRecord);
                }
            });
        }

        /**
         * Returns null for a room that was never opened.
         */
        public WebSocketManager getConnection(String roomId) {
            return connections.get(roomId);
        }

        /**
         * The room mark is set by openConnection and cleared by shutdownConnection. An interrupt
         * of the waiting job thread surfaces here as InterruptedException.
         */
        public void waitUntilAllowed(String roomId) throws InterruptedException {
            roomStore.awaitDone(roomId);
        }

        /**
         * Lets a job confirm that the live row still exists, for example after removeLive, before
         * onJobFinished or onJobAdded look it up without a null check.
         */
        public boolean isLiveValid(String liveId) {
            return liveRepository.findLiveByRoomId(liveId) != null;
        }
    }

    public class LivePackageListener implements WebSocketManager.PackageListener {
        private final Consumer<WscWebSocketPackage> listener;
        LivePackageListener(Consumer<WscWebSocketPackage> listener) {
            this.listener = listener;
        }

        /**
         * Compares thread ids to decide. On the main thread the consumer runs at once; on any
         * other thread a new main-looper Handler posts it.
         */
        @Override
        public void onPackageReceived(WscWebSocketPackage pkg) {
            if (Looper.getMainLooper().getThread().getId()
                    == Thread.currentThread().getId()) {
                listener.accept(pkg);
            } else {
                new Handler(Looper.getMainLooper()).post(() -> listener.accept(pkg));
            }
        }
    }
}
