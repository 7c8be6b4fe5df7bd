/*
 * Each call hands out a new MicRecorder as the Recorder.
 */
package com.melrofen.wsclassteacher.data.media;

import com.melrofen.wsclassteacher.data.service.Recorder;

public class RecorderFactory {
    public Recorder createRecorder() {
        return new MicRecorder();
    }
}
