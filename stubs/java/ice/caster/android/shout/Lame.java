// Stand-in for the native LAME wrapper ice.caster.android.shout.Lame (unserved): encodes with jump3r, a pure-Java LAME.
package ice.caster.android.shout;

import de.sciss.jump3r.lowlevel.LameEncoder;

import java.util.Collections;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;

/** One encoder at a time, like the native library: init, encode, flush, close. Negative results are errors. */
public class Lame {
    private static LameEncoder encoder;
    private static int channels;

    /** Initialises the encoder for 16-bit PCM. */
    public static void a(int inSampleRate, int outChannels, int outSampleRate, int outBitrateKbps) {
        channels = outChannels;
        AudioFormat source = new AudioFormat(inSampleRate, 16, outChannels, true, false);
        AudioFormat target = new AudioFormat(LameEncoder.MPEG1L3, outSampleRate, AudioSystem.NOT_SPECIFIED, outChannels,
                AudioSystem.NOT_SPECIFIED, AudioSystem.NOT_SPECIFIED, false,
                Collections.singletonMap(LameEncoder.P_BITRATE, (Object) outBitrateKbps));
        encoder = new LameEncoder(source, target);
    }

    /** Encodes {@code samples} samples per channel (mono uses {@code left}); returns the bytes written to mp3buf. */
    public static int encode(short[] left, short[] right, int samples, byte[] mp3buf) {
        if (encoder == null) {
            return -3;
        }
        byte[] pcm = new byte[samples * channels * 2];
        for (int n = 0, p = 0; n < samples; n++) {
            for (int c = 0; c < channels; c++) {
                short sample = c == 0 ? left[n] : right[n];
                pcm[p++] = (byte) sample;
                pcm[p++] = (byte) (sample >> 8);
            }
        }
        byte[] chunkOut = new byte[encoder.getMP3BufferSize()];
        int written = 0;
        for (int offset = 0; offset < pcm.length; offset += encoder.getPCMBufferSize()) {
            int length = Math.min(encoder.getPCMBufferSize(), pcm.length - offset);
            int encoded = encoder.encodeBuffer(pcm, offset, length, chunkOut);
            if (encoded < 0) {
                return encoded;
            }
            if (written + encoded > mp3buf.length) {
                return -1;
            }
            System.arraycopy(chunkOut, 0, mp3buf, written, encoded);
            written += encoded;
        }
        return written;
    }

    /** Writes the last frames; returns the bytes written. */
    public static int flush(byte[] mp3buf) {
        if (encoder == null) {
            return -3;
        }
        byte[] out = new byte[Math.max(mp3buf.length, encoder.getMP3BufferSize())];
        int flushed = encoder.encodeFinish(out);
        if (flushed > mp3buf.length) {
            return -1;
        }
        if (flushed > 0) {
            System.arraycopy(out, 0, mp3buf, 0, flushed);
        }
        return flushed;
    }

    public static void close() {
        if (encoder != null) {
            encoder.close();
            encoder = null;
        }
    }
}
