/*
 * Audio recorder contract with separate start/stop and startRecording/stopRecording pairs, a
 * release step, volume callbacks and two ways to read captured audio; Listener declares no
 * methods.
 */
package com.melrofen.wsclassteacher.data.service;

import io.reactivex.Observable;

import android.util.Pair;

import com.annimon.stream.function.Consumer;
import com.melrofen.wsclassteacher.data.models.RawAudio;

public interface Recorder {
    void start() throws Exception;

    void setVolumeListener(Consumer<Double> volumeListener);

    void setListener(Listener l);

    void startRecording();

    void stopRecording();

    @Deprecated
    Observable<Pair<long[], byte[]>> getMp3Data();

    RawAudio getRawAudio();

    boolean isRecording();

    void stop();

    void release();

    interface Listener {
    }
}
