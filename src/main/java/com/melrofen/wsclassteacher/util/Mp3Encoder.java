/*
 * Encodes a mono PCM buffer to MP3 bytes through the LAME bindings, and loads the lamemp3 native
 * library when the class loads. A shared lock wraps each full sequence of native calls, ending in
 * close, so calls from different threads never interleave.
 */
package com.melrofen.wsclassteacher.util;

import ice.caster.android.shout.Lame;

import java.io.File;

public class Mp3Encoder {
    static {
        System.loadLibrary("lamemp3");
    }

    private static final Object lock = new Object();

    public static byte[] trimMp3(
        File input,
        File output,
        long startTime,
        long endTime
    ) throws Exception {
        return null;
    }

    public static byte[] encodePcmToMp3(short[] pcmBuffer) {
        // Convert PCM to MP3 data buffer
        synchronized (lock) {
            Lame.a(44100, 1, 44100, 32);
            // The buffer allows 2.5 bytes per sample plus two 7200-byte margins; 44100 samples
            // give 110250 + 7200 + 7200 = 124650 bytes.
            int maxCompressedFrameSizeBytes = (int) ((pcmBuffer.length * 2 * 1.25) + 7200) + 7200;
            byte[] mp3Encoded = new byte[maxCompressedFrameSizeBytes];
            int encodingStatus = Lame.encode(pcmBuffer, pcmBuffer, pcmBuffer.length, mp3Encoded);

            // A non-negative status is treated as the number of bytes written, since it is used
            // below as a copy length.
            boolean isOperationSuccessful = (encodingStatus >= 0);

            byte[] mp3Flushed = new byte[7200];
            int mp3FlushedStatus = Lame.flush(mp3Flushed);

            isOperationSuccessful = isOperationSuccessful && (mp3FlushedStatus >= 0);

            Lame.close();

            if (isOperationSuccessful) {
                // Joins the encoded bytes and the flushed tail, e.g. 1000 encoded plus 200 flushed
                // makes a 1200-byte array.
                byte[] mp3Ready = new byte[encodingStatus + mp3FlushedStatus];
                System.arraycopy(mp3Encoded, 0, mp3Ready, 0, encodingStatus);
                System.arraycopy(mp3Flushed, 0, mp3Ready, encodingStatus, mp3FlushedStatus);
                return mp3Ready;
            } else {
                return null;
            }
        }
    }
}
