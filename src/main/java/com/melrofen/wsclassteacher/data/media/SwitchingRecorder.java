/*
 * Wraps a primary recorder from RecorderFactory and, when init gets a non-empty output directory,
 * a secondary from SessionRecorder. init must run first: before it every call is a no-op,
 * getMp3Data is empty and getRawAudio is null. Any non-zero mode selects the secondary through
 * current().
 */
package com.melrofen.wsclassteacher.data.media;

import io.reactivex.Observable;

import android.util.Pair;

import com.annimon.stream.function.Consumer;
import com.melrofen.wsclassteacher.data.models.RawAudio;
import com.melrofen.wsclassteacher.data.service.Recorder;

/**
 * Starts, stops and releases both recorders, but routes volume, recording and audio reads only
 * to the one chosen by mode.
 */
public class SwitchingRecorder implements Recorder {
  private Recorder primary;
  private Recorder secondary;
  /**
   * Set by init; while it is false, setMode refuses any non-zero mode.
   */
  private boolean useSecondary;
  private int mode;//0 for primary, otherwise secondary

  private Recorder current() {
    if (mode == 0) return primary;
    return secondary;
  }

  @Override
  public void start() throws Exception {
    if (primary != null) primary.start();
    if (secondary != null) secondary.start();
  }

  public void setMode(int m) {
    if (mode == m) return;
    // Refusing to switch while recording keeps stopRecording going to the recorder that started
    // the recording.
    if (isRecording()) return;
    if (m != 0 && !useSecondary) return;
    mode = m;
  }

  @Override
  public void setVolumeListener(Consumer<Double> volumeListener) {
    // Only the recorder current at this moment gets the listener, so after a later setMode the
    // newly current one has none from this call.
    Recorder c = current();
    if (c != null) c.setVolumeListener(volumeListener);
  }

  @Override
  public void setListener(Listener l) {
    if (primary != null) primary.setListener(l);
    if (secondary != null) secondary.setListener(l);
  }

  public void init(String outDir) {
    primary = new RecorderFactory().createRecorder();
    useSecondary = outDir != null && !outDir.isEmpty();
    if (useSecondary) {
      secondary = new SessionRecorder(outDir).build();
    }
  }

  @Override
  public void startRecording() {
    Recorder c = current();
    if (c != null) c.startRecording();
  }

  @Override
  public void stopRecording() {
    Recorder c = current();
    if (c != null) c.stopRecording();
  }

  @Override
  public Observable<Pair<long[], byte[]>> getMp3Data() {
    Recorder c = current();
    if (c != null) return c.getMp3Data();
    return Observable.empty();
  }

  @Override
  public RawAudio getRawAudio() {
    Recorder c = current();
    if (c != null) return c.getRawAudio();
    return null;
  }

  @Override
  public boolean isRecording() {
    Recorder c = current();
    return c != null && c.isRecording();
  }

  @Override
  public void stop() {
    if (primary != null) primary.stop();
    if (secondary != null) secondary.stop();
  }

  @Override
  public void release() {
    if (primary != null) primary.release();
    if (secondary != null) secondary.release();
  }
}
