/*
 * build returns null, which SwitchingRecorder's null checks turn into no-op calls.
 */
package com.melrofen.wsclassteacher.data.media;

import com.melrofen.wsclassteacher.data.service.Recorder;

public class SessionRecorder {
  public SessionRecorder(String outDir) {
  }

  public Recorder build() {
    return null;
  }
}
