/*
 * Both sides of the live room screen talk only through these calls: the presenter takes gestures,
 * toolbar toggles, exit and termination requests and lifecycle calls, while the view side receives
 * everything to display, from keynotes with their page counts to dialogs, recording state,
 * comments, audience counts and mic levels. Paint positions enter the presenter as floats, whereas
 * the canvas size is set in ints, as the pen actions store their coordinates.
 */
package com.melrofen.wsclassteacher.modules.live.contract;

import android.app.Activity;

import com.melrofen.wsclassteacher.data.models.Keynote;
import com.melrofen.wsclassteacher.data.models.LiveComment;
import com.melrofen.wsclassteacher.data.models.jobs.Progress;

import java.util.Set;

/**
 * Contract between LiveFragment (LiveView) and LivePresenter, one name per call.
 */
public interface LiveContract {

  /**
   * Every view method returns void, so the presenter never reads state back from the screen and
   * must track what it has shown itself.
   */
  interface LiveView {

    void hideConnectivityWarning();

    void showConnectivityWarning();

    void onLiveCanStart();

    void showElapsed(int second);

    void clearCanvas();

    /**
     * page and numberOfPages come with the keynote so the view can show the position together with
     * the slide.
     */
    void showKeynote(Keynote keynote, int page, int numberOfPages);

    void preloadKeynote(Keynote keynote);

    void showPreparingDialog();

    void hidePreparingDialog();

    void onPrepareFailed();

    void onLiveTooEarly();

    void updateExitToolCaption(boolean canLeave);

    void onReplayStarted();

    void onRecordingStarted();

    void setPenMode(int canvasState, boolean toggled);

    void onRecordingReady(boolean openReplay);

    void onRecordingStopped(boolean openReplay);

    void setupTools(Set<Integer> tools);

    void showComment(LiveComment liveComment);

    void showOnlinePeopleCount(int numberOfPeople);

    void hideTerminatingDialog();

    void onLiveTerminated();

    void setRoomModeResult(int roomMode);

    void onTerminateFailed();

    void setChatMuted(boolean isBlocking);

    void showUploadProgress(Progress uploadProgress);

    void onRecordPermissionRequired();

    void showNotRecording();

    void showCannotLeave();

    void showStopRecordingFirst();

    void showUploadRetryDialog();

    void onLiveDataNotUploaded();

    void confirmTermination(boolean hasAudio);

    void exitLiveRoom();

    void showTerminatingDialog();

    void confirmRerecord();

    void onOldDataCleared();

    void onLiveAlreadyTerminated();

    void showMicLevel(double micLevel);
  }

  interface LivePresenter {

    void initialize(String userId, String id, int type, boolean replayEnabled);

    void start();

    void stop();

    void destroy();

    void previousKeynote();

    void nextKeynote();

    void toggleRecording(Activity activity);

    void toggleReplay(Activity activity);

    void togglePen();

    void eraseCanvas();

    void toggleBlockComments();

    void requestRerecord();

    void rerecord();

    void requestExit();

    /**
     * Float coordinates from the touch surface; the pen actions sent onward hold ints, so some
     * rounding or truncation happens between.
     */
    void onPaintStart(float x, float y);

    void onPaintMove(float startX, float startY, float endX, float endY);

    void setCanvasSize(int width, int height);

    void banUser(String targetUnionId, int banType);

    /**
     * The only query in the contract; every other presenter call reports its outcome back through
     * the view.
     */
    boolean isRecording();

    void terminateLive();

    void insertAnswers(String answers);

    void uploadLater();
  }
}
