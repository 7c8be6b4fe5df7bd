/*
 * Runs a teacher's live-class screen: it loads the room's live data, records audio together with
 * whiteboard pen, slide, answer and clear actions held in actionSender, and publishes those
 * actions with the audio as teaching segments on a timer and when recording ends. initialize must
 * run first, because it sets roomId and identifyPart, loads the live and opens the room
 * connection. That connection delivers comments, viewer counts, chat mute changes and termination
 * confirmation. start and stop register the network receiver and pause and resume recording, and
 * destroy releases the recorder, the pending early-start task, the connection and the live
 * subscription. Drawing, answers, erasing, exit and rerecord all check the recorder's own
 * isRecording state rather than a separate flag.
 */
package com.melrofen.wsclassteacher.modules.live.presenter;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.tencent.bugly.crashreport.CrashReport;
import com.melrofen.wsclassteacher.App;
import com.melrofen.wsclassteacher.data.live.LiveDataService;
import com.melrofen.wsclassteacher.data.media.SwitchingRecorder;
import com.melrofen.wsclassteacher.data.repository.SettingsStore;
import com.melrofen.wsclassteacher.data.repository.impl.DataSourceFactory;
import com.melrofen.wsclassteacher.data.repository.impl.LegacyProgressStore;
import com.melrofen.wsclassteacher.data.repository.impl.SharedSettingsStore;
import com.melrofen.wsclassteacher.data.service.LiveActionBuffer;
import com.melrofen.wsclassteacher.data.service.Recorder;
import com.melrofen.wsclassteacher.modules.live.contract.LiveContract;
import com.melrofen.wsclassteacher.util.NetworkUtils;
import com.melrofen.wsclassteacher.util.Stopwatch;
import com.melrofen.wsclassteacher.data.models.CanvasSizeAction;
import com.melrofen.wsclassteacher.data.models.ClearCanvasAction;
import com.melrofen.wsclassteacher.data.models.Keynote;
import com.melrofen.wsclassteacher.data.models.Live;
import com.melrofen.wsclassteacher.data.models.LiveComment;
import com.melrofen.wsclassteacher.data.models.MarkAnswersAction;
import com.melrofen.wsclassteacher.data.models.PenDownAction;
import com.melrofen.wsclassteacher.data.models.PenLineAction;
import com.melrofen.wsclassteacher.data.models.PenStrokeColorAction;
import com.melrofen.wsclassteacher.data.models.PenWidthAction;
import com.melrofen.wsclassteacher.data.models.RawAudio;
import com.melrofen.wsclassteacher.data.models.ReRecordLiveData;
import com.melrofen.wsclassteacher.data.models.SwitchKeynoteAction;
import com.melrofen.wsclassteacher.data.models.TeachingLiveData;
import com.melrofen.wsclassteacher.data.models.TerminationLiveData;
import com.melrofen.wsclassteacher.data.pojos.wsc.websocket.IdentifyPart;
import com.melrofen.wsclassteacher.data.pojos.wsc.websocket.OnlinePeopleCountData;
import com.melrofen.wsclassteacher.data.pojos.wsc.websocket.SegmentData;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import com.melrofen.wsclassteacher.data.pojos.wsc.websocket.WscWebSocketPackage;

public class LivePresenter implements LiveContract.LivePresenter {
    private final LiveContract.LiveView view;
    private final SettingsStore wsRepository;
    private final LiveDataService liveRepository;
    /**
     * Collects timed whiteboard and slide actions until publishTeaching drains them into segment
     * data.
     */
    private final LiveActionBuffer actionSender;
    /**
     * Its isRecording is the only recording-state check the presenter uses.
     */
    private final SwitchingRecorder audioRecorder;
    private final Stopwatch stopwatch;
    /**
     * Posted in loadLive when the live is opened too early; destroy removes it while the status is
     * still unstarted.
     */
    private final Runnable resumeTask;
    private final Handler handler;
    private final BroadcastReceiver networkReceiver;
    private Live live;
    private IdentifyPart identifyPart;
    /**
     * Created in startLive and disposed in resetUi, so it only exists while recording.
     */
    private Disposable segmentTimer;
    private Disposable timerDisposable;
    private Disposable liveDisposable;
    /**
     * The current pen state; onPaintStart adds these objects after every pen-down so each stroke
     * carries its size, width and colour.
     */
    private CanvasSizeAction canvasSize;
    private PenStrokeColorAction penColor;
    private PenWidthAction penWidth;
    private String userId;
    private String roomId;
    /**
     * Stays -1 until the first keynote is shown.
     */
    private int keynoteIndex;
    /**
     * Set true only when a termination success packet arrives or uploadLater runs; afterwards exit
     * and rerecord show showCannotLeave, and leaveLiveRoom exits.
     */
    private boolean liveStarted;
    private boolean penEnabled;
    /**
     * True after the first start since initialize or rerecord; terminateLive uses it to decide
     * whether a termination must be sent.
     */
    private boolean hasRecorded;
    /**
     * Chooses recorder mode 1 instead of 0 and the replay variants of the view callbacks.
     */
    private boolean replaying;
    /**
     * Follows the block and unblock packets from the room connection; toggleBlockComments picks
     * its request from it.
     */
    private boolean chatMuted;
    private boolean resumePending;
    private final Recorder.Listener sessionListener;
    /**
     * Type 0 gets a 30 s segment interval, the early-start wait and the upload retry dialog; any
     * other type gets 150 s and none of those.
     */
    private int liveType;
    private boolean replayEnabled;
    /**
     * Passed to the view when recording stops; rerecord sets it false.
     */
    private boolean paused;

    public LivePresenter(LiveContract.LiveView view) {
        this.view = view;
        this.actionSender = DataSourceFactory.getInstance().createLiveActionBuffer();
        this.wsRepository = SharedSettingsStore.getInstance(App.getContext());
        // On every connectivity broadcast the warning is shown or hidden from the current network
        // state; start registers this receiver and stop unregisters it.
        this.networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    if (NetworkUtils.isNetworkAvailable()) {
                        view.hideConnectivityWarning();
                    } else {
                        view.showConnectivityWarning();
                    }
                }
            }
        };
        this.liveRepository = LiveDataService.getInstance();
        this.sessionListener = new PresenterListener(this);
        this.audioRecorder = new SwitchingRecorder();
        // Runs when the time ten minutes before the scheduled begin arrives, then lets the view
        // start the live.
        this.resumeTask = () -> {
            live.setStatus(Live.LIVE_STATUS_STARTED);
            view.onLiveCanStart();
        };
        // The no-argument Handler binds to the looper of the thread that builds the presenter.
        this.handler = new Handler();
        this.canvasSize = new CanvasSizeAction();
        // The canvas starts at 0 by 0 until the view reports its size through setCanvasSize.
        this.canvasSize.setWidth(0);
        this.canvasSize.setHeight(0);
        this.penColor = new PenStrokeColorAction();
        this.penColor.setColor(Color.RED);
        this.penWidth = new PenWidthAction();
        this.penWidth.setWidth(2);
        this.stopwatch = new Stopwatch();
        this.stopwatch.setListener(new Stopwatch.Listener() {
            @Override
            public void onStart() {
                // Ticks once a second and shows whole seconds, so 61500 ms elapsed displays as 61.
                timerDisposable = Observable.interval(1, TimeUnit.SECONDS).observeOn(AndroidSchedulers.mainThread()).subscribe(e -> view.showElapsed((int) (stopwatch.getElapsed() / 1000)));
            }

            @Override
            public void onStop() {
                // Stops the ticker first, then shows the final value so the display does not lag
                // by up to a second.
                timerDisposable.dispose();
                view.showElapsed((int) (stopwatch.getElapsed() / 1000));
            }

            @Override
            public void onReset() {
                view.showElapsed((int) (stopwatch.getElapsed() / 1000));
            }
        });
        this.liveStarted = false;
        this.penEnabled = false;
        this.hasRecorded = false;
        this.keynoteIndex = -1;
    }

    /**
     * Clears the canvas, shows the 1-based position and preloads the neighbours; index 0 of 3
     * slides shows 1 of 3 and preloads only index 1. Only while recording is the switch added as a
     * timed action.
     */
    private void showKeynote(final int index) {
        keynoteIndex = index;
        final Keynote keynote = live.getKeynotes().get(keynoteIndex);
        view.clearCanvas();
        view.showKeynote(keynote, index + 1, live.getKeynotes().size());
        if (index > 0) {
            view.preloadKeynote(live.getKeynotes().get(index - 1));
        }
        if (index < live.getKeynotes().size() - 1) {
            view.preloadKeynote(live.getKeynotes().get(index + 1));
        }
        if (this.audioRecorder.isRecording()) {
            final SwitchKeynoteAction action = new SwitchKeynoteAction();
            action.setTime(System.currentTimeMillis());
            action.setId(keynote.getId());
            action.setUrl(keynote.getUrl());
            actionSender.addAction(action);
        }
    }

    /**
     * endSegment is true only from endRecording; the periodic timer passes false. The drained
     * actions are paired with the recorder's raw audio and the room identity.
     */
    private void publishTeaching(final boolean endSegment) {
        final ArrayList<SegmentData> actions = actionSender.flushIntoSegmentData(80);
        final RawAudio rawAudio = audioRecorder.getRawAudio();
        liveRepository.submitLiveData(new TeachingLiveData(identifyPart, actions, endSegment, rawAudio));
    }

    /**
     * For each live emitted, the recorder is initialised with the replay MP3 path and started on
     * an IO thread, and the live is then handled on the main thread.
     */
    private void loadLive() {
        view.showPreparingDialog();
        liveDisposable = liveRepository.observeLive(roomId)
                .flatMap(live -> {
                    audioRecorder.init(live.getReplayMp3Path());
                    audioRecorder.setListener(sessionListener);
                    return Observable.<Live>create(e -> {
                        audioRecorder.start();
                        e.onNext(live);
                        e.onComplete();
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                }).subscribe(live -> {
                    view.hidePreparingDialog();
                    this.live = live;
                    // A live with no keynotes leaves keynoteIndex at -1.
                    if (this.live.getKeynotes().size() > 0) {
                        showKeynote(0);
                    }
                    // time left until ten minutes before the scheduled begin time
                    final long prepareTime = this.live.getBeginTime() - 10 * 60 * 1000 - System.currentTimeMillis();
                    // Only type 0 waits; for example, a begin time 30 minutes away gives about
                    // 1,200,000 ms before resumeTask runs.
                    if (this.liveType == 0 && prepareTime > 0) {
                        this.live.setStatus(Live.LIVE_STATUS_UNSTARTED);
                        handler.postDelayed(resumeTask, prepareTime);
                        view.onLiveTooEarly();
                    }
                }, throwable -> {
                    // Any failure in loading or starting the recorder ends here and closes the
                    // preparing dialog.
                    CrashReport.postCatchedException(throwable);
                    throwable.printStackTrace();
                    view.hidePreparingDialog();
                    view.onPrepareFailed();
                });
    }

    /**
     * The UI and the current keynote are set up before the segment timer and the recorder start,
     * so the first segment already has a slide.
     */
    private void startLive() {
        prepareUi();
        sendCurrentKeynote();
        // Each tick publishes a non-final segment and then stores the current keynote in the
        // buffer again.
        this.segmentTimer = Observable
                .interval(liveType == 0 ? 30 : 150, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(e -> {
                    publishTeaching(false);
                    sendCurrentKeynote();
                });
        this.audioRecorder.setVolumeListener(VolumeListener.create(this.view));
        this.audioRecorder.setMode(replaying ? 1 : 0);
        this.audioRecorder.startRecording();
    }

    /**
     * The volume listener is removed before stopping, and the final segment is published before
     * resetUi disposes the segment timer.
     */
    private void endRecording() {
        this.audioRecorder.setVolumeListener(null);
        this.audioRecorder.stopRecording();
        publishTeaching(true);
        resetUi();
    }

    /**
     * The room is also marked terminated through setLiveStatus; confirmation arrives later as a
     * termination success packet.
     */
    private void sendTermination() {
        TerminationLiveData liveData = new TerminationLiveData();
        liveData.setId(identifyPart);
        liveRepository.submitLiveData(liveData);
        liveRepository.setLiveStatus(roomId, Live.LIVE_STATUS_TERMINATED);
    }

    /**
     * Only the first start after joining or after rerecord switches the exit tool from leaving the
     * room to ending the live. Pen mode is 2 while the pen is on and 1 otherwise; resetUi sets 0.
     */
    private void prepareUi() {
        if (!hasRecorded) {
            hasRecorded = true;
            view.updateExitToolCaption(false);
        }
        // Starting the stopwatch triggers its onStart, which begins the one-second display ticker.
        stopwatch.start();
        if (replaying) {
            view.onReplayStarted();
        } else {
            view.onRecordingStarted();
        }
        view.setPenMode(penEnabled ? 2 : 1, false);
    }

    /**
     * When the live is not loaded or has no slides, a placeholder keynote with id 0 and no URL is
     * stored instead.
     */
    private void sendCurrentKeynote() {
        Keynote keynote;
        if (live == null || live.getKeynotes().size() <= 0) {
            keynote = new Keynote();
            keynote.setId(0);
        } else {
            keynote = live.getKeynotes().get(keynoteIndex);
        }
        SwitchKeynoteAction action = new SwitchKeynoteAction();
        action.setId(keynote.getId());
        action.setUrl(keynote.getUrl());
        actionSender.setKeynote(action);
    }

    private void resetUi() {
        // Stopping the stopwatch disposes the ticker and shows the final elapsed seconds.
        stopwatch.stop();

        segmentTimer.dispose();

        if (replaying) {
            view.onRecordingReady(paused);
        } else {
            view.onRecordingStopped(paused);
        }
        view.setPenMode(0, false);
    }

    @Override
    public void start() {
        // Restarts a recording that stop() stopped.
        if (resumePending) {
            resumePending = false;
            startLive();
        }
        // Registered on every start; stop unregisters it, so the calls must stay paired.
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        App.getContext().registerReceiver(networkReceiver, filter);
    }

    @Override
    public void onPaintStart(final float x, final float y) {
        // Coordinates are truncated, so 12.9 becomes 12.
        PenDownAction action = new PenDownAction();
        action.setTime(System.currentTimeMillis());
        action.setX((int) x);
        action.setY((int) y);

        // The pen-down goes first, followed by canvas size, width and colour; the same objects are
        // added again for every stroke until they are replaced.
        actionSender.addAction(action);
        actionSender.addAction(canvasSize);
        actionSender.addAction(penWidth);
        actionSender.addAction(penColor);
    }

    @Override
    public void onPaintMove(final float startX, final float startY, final float endX, final float endY) {
        // Each move adds one line segment with truncated end points.
        PenLineAction action = new PenLineAction();
        action.setTime(System.currentTimeMillis());
        action.setStartX((int) startX);
        action.setStartY((int) startY);
        action.setEndX((int) endX);
        action.setEndY((int) endY);
        actionSender.addAction(action);
    }

    @Override
    public void setCanvasSize(int width, int height) {
        // A new object is used instead of changing the old one, so actions already buffered keep
        // the size they were added with.
        canvasSize = new CanvasSizeAction();
        canvasSize.setWidth(width);
        canvasSize.setHeight(height);
    }

    @Override
    public void toggleRecording(Activity activity) {
        if (audioRecorder.isRecording()) {
            //已录课状态
            endRecording();
        } else {
            // Asks for RECORD_AUDIO through the activity and starts a non-replay recording only
            // when it is granted.
            new com.e.a.b_2(activity)
                    .b(new String[]{Manifest.permission.RECORD_AUDIO})
                    .subscribe(granted -> {
                        if (granted) {
                            replaying = false;
                            startLive();
                        } else {
                            view.onRecordPermissionRequired();
                        }
                    });
        }
    }

    @Override
    public void insertAnswers(final String answers) {
        if (!audioRecorder.isRecording()) {
            view.showNotRecording();
            return;
        }
        final MarkAnswersAction action = new MarkAnswersAction();
        action.setTime(System.currentTimeMillis());
        action.setCorrectAnswers(answers);
        // The keynote URL is set only when the index is in range; before any slide is shown (index
        // -1) the action has no URL.
        if (live != null && keynoteIndex >= 0 && keynoteIndex <= live.getKeynotes().size() - 1) {
            final Keynote keynote = live.getKeynotes().get(keynoteIndex);
            action.setKeynoteUrl(keynote.getUrl());
        }
        actionSender.addAction(action);
    }

    @Override
    public void banUser(final String targetUnionId, final int banType) {
        liveRepository.banUser(identifyPart, targetUnionId, banType);
    }

    @Override
    public void initialize(final String userId, final String id, final int type, final boolean replayEnabled) {
        this.userId = userId;
        this.roomId = id;
        this.liveType = type;
        this.replayEnabled = replayEnabled;
        this.replaying = false;
        chatMuted = false;

        // This identity is used for every submission and room request the presenter makes.
        this.identifyPart = new IdentifyPart(userId, null, roomId);

        // TreeSet keeps the modes ascending. Type 0 with replay gives {0, 3, 4}, and any other
        // type gives {1, 2}, plus 4 with replay.
        Set<Integer> availableModes = new TreeSet<>();
        // The modes are ordered by the TreeSet, so the order of add calls does not matter.
        if (type == 0) {
            availableModes.add(3);
            availableModes.add(0);
        } else {
            availableModes.add(2);
            availableModes.add(1);
        }
        if (replayEnabled) {
            availableModes.add(4);
        }
        view.setupTools(availableModes);

        // Pen mode 0 marks the idle state before any recording.
        view.setPenMode(0, false);
        view.showElapsed(0);

        // Loading and the connection run side by side; packet handling does not wait for the live
        // to load.
        loadLive();
        liveRepository.openConnection(roomId, identifyPart, packet -> {
            // Packet types without a case here are ignored.
            switch (packet.getType()) {
                case WscWebSocketPackage.TYPE_COMMENT: {
                    final LiveComment comment = new LiveComment();
                    comment.setType(LiveComment.TYPE_NORMAL);
                    comment.setAuthor(packet.getUsername());
                    comment.setAuthorUnionId(packet.getUserId());
                    // A comment packet's message is expected to be a String.
                    comment.setContent((String) packet.getMessage());
                    view.showComment(comment);
                    break;
                }
                case WscWebSocketPackage.TYPE_ONLINE_PEOPLE_COUNT: {
                    final OnlinePeopleCountData onlineCount = (OnlinePeopleCountData) packet.getMessage();
                    view.showOnlinePeopleCount(onlineCount.getNum());
                    break;
                }
                // Only the first packet of type 34 acts. liveStarted is set before the delayed
                // leaveLiveRoom, so that call exits the room after 1000 ms instead of asking for
                // confirmation.
                case WscWebSocketPackage.TYPE_TERMINATION_SUCCESS:
                    if (!liveStarted) {
                        liveStarted = true;
                        view.hideTerminatingDialog();
                        view.onLiveTerminated();
                        view.setRoomModeResult(liveType);
                        new Handler(Looper.getMainLooper()).postDelayed(this::leaveLiveRoom, 1000);
                    }
                    break;
                case WscWebSocketPackage.TYPE_BLOCK_ROOM_COMMENT:
                    // Only the first of repeated block packets updates the view; a duplicate
                    // leaves chatMuted and the view unchanged.
                    if (!chatMuted) {
                        chatMuted = true;
                    } else {
                        break;
                    }
                    view.setChatMuted(chatMuted);
                    break;
                case WscWebSocketPackage.TYPE_UNBLOCK_ROOM_COMMENT:
                    // As with blocking, a duplicate unblock packet is ignored.
                    if (chatMuted) {
                        chatMuted = false;
                    } else {
                        break;
                    }
                    view.setChatMuted(chatMuted);
                    break;
            }
        });

        // Shows the upload progress already stored for this room before any new upload happens.
        view.showUploadProgress(LegacyProgressStore.getInstance().getProgress(roomId));
        LegacyProgressStore.getInstance().setCallback(new PresenterCallback(this));
    }

    @Override
    public void stop() {
        // resumePending is set before stopping, so start() starts the recording again.
        if (audioRecorder.isRecording()) {
            resumePending = true;
            endRecording();
        }
        // Pairs with the registration in start.
        App.getContext().unregisterReceiver(networkReceiver);
    }

    @Override
    public void toggleReplay(Activity activity) {
        // Stopping works as in toggleRecording; starting sets replaying before startLive, so the
        // recorder runs in mode 1 and the replay callbacks are used.
        if (audioRecorder.isRecording()) {
            //已录课状态
            endRecording();
        } else {
            replaying = true;
            startLive();
        }
    }

    @Override
    public void destroy() {
        // The progress callback is cleared first, so the store no longer reaches this presenter.
        LegacyProgressStore.getInstance().setCallback(null);
        audioRecorder.stop();
        // Once resumeTask has run the status is started, so the task is removed only while it is
        // still pending.
        if (live != null && live.getStatus() == Live.LIVE_STATUS_UNSTARTED) {
            handler.removeCallbacks(resumeTask);
        }
        liveRepository.shutdownConnection(roomId);
        if (!liveDisposable.isDisposed()) {
            liveDisposable.dispose();
        }
    }

    @Override
    public void togglePen() {
        // The pen is toggled only while recording; mode 2 is pen on and mode 1 pen off.
        if (!audioRecorder.isRecording()) {
            view.showNotRecording();
            return;
        }
        penEnabled = !penEnabled;
        view.setPenMode(penEnabled ? 2 : 1, true);
    }

    @Override
    public void requestExit() {
        // Checks in this order: already terminated, still recording, upload unfinished; only when
        // all pass is termination confirmed.
        if (liveStarted) {
            view.showCannotLeave();
            return;
        }
        if (audioRecorder.isRecording()) {
            view.showStopRecordingFirst();
            return;
        }
        if (!liveRepository.getUploadProgress(roomId).isFinished()) {
            // Type 0 offers a retry dialog; other types only report that data was not uploaded.
            if (liveType == 0) {
                view.showUploadRetryDialog();
            } else {
                view.onLiveDataNotUploaded();
            }
            return;
        }
        view.confirmTermination(hasRecorded);
    }

    @Override
    public void terminateLive() {
        // With nothing recorded and no termination yet, the room is left without sending a
        // termination.
        if (!liveStarted && !hasRecorded) {
            org.b.a.h.b("Leave live room via: terminateLive()");
            view.exitLiveRoom();
            return;
        }
        view.showTerminatingDialog();
        sendTermination();
        // If no success packet has set liveStarted within 10 s, the dialog is closed and failure
        // reported; on success the packet handler closes it instead.
        Observable.timer(10, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(e -> {
                    if (!liveStarted) {
                        view.hideTerminatingDialog();
                        view.onTerminateFailed();
                    }
                });
    }

    @Override
    public void eraseCanvas() {
        // Like pen and answers, clearing is allowed only while recording, and it is both applied
        // locally and recorded as a timed action.
        if (!audioRecorder.isRecording()) {
            view.showNotRecording();
            return;
        }
        final ClearCanvasAction action = new ClearCanvasAction();
        action.setTime(System.currentTimeMillis());
        actionSender.addAction(action);
        view.clearCanvas();
    }

    @Override
    public void previousKeynote() {
        // Does nothing before the live loads or on the first slide.
        if (live != null && keynoteIndex > 0) {
            showKeynote(keynoteIndex - 1);
        }
    }

    @Override
    public void nextKeynote() {
        // Does nothing on the last slide; with 5 slides, index 4 stays at 4.
        if (live != null && keynoteIndex < live.getKeynotes().size() - 1) {
            showKeynote(keynoteIndex + 1);
        }
    }

    @Override
    public void requestRerecord() {
        // Uses the same first two guards as requestExit.
        if (liveStarted) {
            view.showCannotLeave();
            return;
        }
        if (audioRecorder.isRecording()) {
            view.showStopRecordingFirst();
            return;
        }
        view.confirmRerecord();
    }

    /**
     * Requires the live to be loaded with at least one keynote, because slide 0 is read directly.
     * Resetting hasRecorded makes the next start switch the exit tool to ending the live again.
     */
    @Override
    public void rerecord() {
        paused = false;
        hasRecorded = false;
        keynoteIndex = 0;
        // The server is told to discard the recorded data before the local stopwatch and recorder
        // are reset.
        final ReRecordLiveData reRecordLiveData = new ReRecordLiveData();
        reRecordLiveData.setId(identifyPart);
        liveRepository.submitLiveData(reRecordLiveData);
        stopwatch.reset();
        audioRecorder.release();
        view.updateExitToolCaption(true);
        view.onOldDataCleared();
        // Slide 0 is shown directly, without preloading or recording a switch action.
        view.showKeynote(live.getKeynotes().get(0), 1, live.getKeynotes().size());
        view.clearCanvas();
    }

    @Override
    public void uploadLater() {
        // Sends the termination without waiting for a success packet.
        sendTermination();
        // Set before leaveLiveRoom so it exits directly instead of asking for confirmation.
        liveStarted = true;
        org.b.a.h.b("Invoke leaveLiveRoom() via: uploadLater()");
        leaveLiveRoom();
    }

    @Override
    public void toggleBlockComments() {
        // Only sends the request; chatMuted changes when the matching block or unblock packet
        // arrives.
        if (chatMuted) {
            liveRepository.unblockRoomComment(identifyPart);
        } else {
            liveRepository.blockRoomComment(identifyPart);
        }
    }

    @Override
    public boolean isRecording() {
        return audioRecorder.isRecording();
    }

    /**
     * Called after the termination packet and from uploadLater, both of which set liveStarted
     * first.
     */
    public void leaveLiveRoom() {
        if (liveStarted) {
            org.b.a.h.b("Leave live room via: leaveLiveRoom()");
            view.exitLiveRoom();
        } else {
            view.onLiveAlreadyTerminated();
        }
    }
}
