/*
 * Declares the two interfaces used by the live-class screen. LiveView lists the changes a view
 * must be able to make: keynote pages, chat, answer marking, hand raising, recording, playback
 * rate, selected ids, connection state, progress, loading and error states, video, summary and
 * rank. LivePresenter lists the video playback and stream controls: play, pause, mute, fullscreen,
 * buffering, scale and offset, and opening camera and desktop streams. Neither interface says what
 * order its methods must be called in.
 */
package com.melrofen.wsclassteacher.modules.live.callbacks;

import android.app.Activity;

import com.melrofen.wsclassteacher.data.models.Keynote;
import com.melrofen.wsclassteacher.data.models.LiveComment;
import com.melrofen.wsclassteacher.data.models.jobs.Progress;

import java.util.Set;

public interface LiveContract {

    /**
     * Apart from refreshView, most methods are show/hide pairs or setters that take a single state
     * value.
     */
    interface LiveView {

        void showWaiting();

        void hideKeynote();

        void clearBoard();

        void setPage(int page);

        void setKeynoteLocked(boolean isLocked);

        void showKeynote(Keynote keynote);

        /**
         * Takes the page count and current index as separate arguments next to the keynote itself.
         */
        void showKeynotePage(Keynote keynote, int pageCount, int pageIndex);

        void showMarkAnswers();

        void hideMarkAnswers();

        void showEnded();

        void hideEnded();

        void showHandRaise();

        void hideHandRaise();

        void setWaiting(boolean isWaiting);

        void addComment(LiveComment comment);

        void setChatEnabled(boolean isChatEnabled);

        void setChatIndex(int index);

        void hideChat();

        void showChat();

        void setMuted(boolean isMuted);

        void startRecording();

        void stopRecording();

        void showQuestion(int index);

        void setPlaybackRate(double rate);

        /**
         * Takes a set, so an id can appear at most once.
         */
        void setSelectedIds(Set<Integer> ids);

        void setConnected(boolean isConnected);

        void showProgress(Progress progress);

        void setStudentState(int state, boolean isPressed);

        void showLoading();

        void hideLoading();

        void showError();

        void hideError();

        void showVideo();

        void hideVideo();

        void showSummary();

        void hideSummary();

        void showRank();

        void hideRank();

        void refreshView();

    }

    /**
     * Tying playback to an Activity goes through attachActivity and detachActivity, which both
     * take the Activity.
     */
    interface LivePresenter {

        void attachActivity(Activity activity);

        void detachActivity(Activity activity);

        void playUrl(String url);

        /**
         * As with playUrl, but it also takes a start position; msec names the unit as
         * milliseconds.
         */
        void playUrlAt(String url, int msec);

        boolean isPlaying();

        void pausePlayback();

        void resumePlayback();

        void stopPlayback();

        void mute();

        void unmute();

        void showControls();

        void hideControls();

        void enterFullscreen();

        void exitFullscreen();

        void showBuffering();

        void hideBuffering();

        void reset();

        void release();

        /**
         * Scale and bounds take floats, while offset takes integer values.
         */
        void setScale(float scaleX, float scaleY);

        void setOffset(int offsetX, int offsetY);

        void setBounds(float left, float top, float right, float bottom);

        /**
         * Opens a camera stream and a desktop stream together, with a scale factor for the desktop
         * stream and a flag for whether the secondary webcam is visible.
         */
        void openStream(String cameraStreamId, String desktopStreamId, int desktopScaleFactor,
                        boolean isSecondaryWebCamVisible);

    }

}
