package com.melrofen.wsclassteacher.data.service;

import a.a.f_2;

import android.util.Pair;

import com.melrofen.wsclassteacher.data.models.RawAudio;

/**
 * Audio source contract; SwitchingRecorder passes start, stop and release on to two of these.
 */
public interface Recorder {
    void start2() throws Exception;

    void setVolumeListener(com.a.a.a.b_2<Double> volumeListener);

    void setListener(Listener l);

    void pause();

    void resume();

    @Deprecated
    f_2<Pair<long[], byte[]>> getPcmData();

    RawAudio getRawAudio();

    boolean isRecording();

    void stop();

    void release();

    interface Listener {
    }
}
