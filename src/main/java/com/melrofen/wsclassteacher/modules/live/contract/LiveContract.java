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

  interface LiveView {

    void onNetworkAvailable();

    void onNetworkUnavailable();

    void onLiveReady();

    void showElapsed(int second);

    void clearCanvas();

    void showKeynote(Keynote keynote, int page, int numberOfPages);

    void preloadKeynote(Keynote keynote);

    void showLoading();

    void hideLoading();

    void showLoadError();

    void showWaiting();

    void setControlsEnabled(boolean canLeave);

    void showAudioEnabled();

    void showAudioDisabled();

    void setPenMode(int canvasState, boolean toggled);

    void showAudioPaused(boolean openReplay);

    void showPaused(boolean openReplay);

    void setAvailableModes(Set<Integer> tools);

    void addComment(LiveComment liveComment);

    void showOnlineCount(int numberOfPeople);

    void showLiveStarted();

    void showLive();

    void showLiveType(int roomMode);

    void showLiveEnded();

    void setChatMuted(boolean isBlocking);

    void showProgress(Progress uploadProgress);

    void showPermissionDenied();

    void showNotRecording();

    void showCannotLeave();

    void showStopRecordingFirst();

    void showUploadingTeacher();

    void showUploadingStudent();

    void showLeaveDialog(boolean hasAudio);

    void exitLiveRoom();

    void showClosing();

    void showRecordPrompt();

    void showRecordStarting();

    void showLeaveConfirm();

    void setVolume(double micLevel);
  }

  interface LivePresenter {

    void initialize(String token, String id, int type, boolean answers);

    void start();

    void stop();

    void destroy();

    void previousKeynote();

    void nextKeynote();

    void toggleRecording(Activity activity);

    void toggleReplay(Activity activity);

    void toggleCanvas();

    void eraseCanvas();

    void toggleBlockComments();

    void requestRerecord();

    void rerecord();

    void requestExit();

    void onPaintStart(float x, float y);

    void onPaintMove(float startX, float startY, float endX, float endY);

    void setCanvasSize(int width, int height);

    void banUser(String targetUnionId, int delta);

    boolean isRecording();

    void terminateLive();

    void insertAnswers(String answers);

    void uploadLater();
  }
}
