/*
 * Captures mono 16-bit PCM from the microphone on a dedicated worker thread and buffers it as
 * chunks. The buffered audio is handed out either as MP3 (getMp3Data) or as raw chunks
 * (getRawAudio). The constructor starts the worker, which sleeps on stateLock until startRecording
 * or stop sets startSignal. stopRecording only raises stopRequested, so the read loop ends and the
 * worker goes back to waiting. Each fetch drains the pending chunks and advances lastTimestamp, so
 * consecutive fetches cover adjacent time windows, while every second chunk is posted to the
 * main-thread handler for a volume reading.
 */
package com.melrofen.wsclassteacher.data.media;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.util.Log;
import android.util.Pair;

import com.annimon.stream.function.Consumer;
import com.melrofen.wsclassteacher.data.models.RawAudio;
import com.melrofen.wsclassteacher.data.models.RecordRawAudio;
import com.melrofen.wsclassteacher.data.service.Recorder;
import com.melrofen.wsclassteacher.util.Holder;
import com.melrofen.wsclassteacher.util.SoundMeter;

import ice.caster.android.shout.Lame;

import java.util.ArrayList;
import java.util.Arrays;

class MicRecorder implements Recorder {
    static {
        // Runs in the class initializer, so the native library behind the Lame calls is loaded
        // before any instance can encode.
        System.loadLibrary("lamemp3");
    }

    /**
     * Bound to the main looper, so the volume listener is always called on the main thread;
     * message 6 carries a chunk in obj and its sample count in arg1, and every other message code
     * is consumed without action.
     */
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == 6 && (this.volumeListener != null)) {
            this.volumeListener.accept(SoundMeter.calculateDecibels((short[]) msg.obj, msg.arg1));
        }
        return true;
    });
    /**
     * Set to true by startRecording or stop to wake the worker, and reset by the worker once it
     * has seen it, so each wake-up leads to one session or to exit.
     */
    private final Holder<Boolean> startSignal = new Holder<>(false);
    // 0: idle, 1: recording, -1: released
    private final Holder<Integer> state = new Holder<>(0);

    /**
     * Guards startSignal and is the monitor the worker waits on.
     */
    private final Object stateLock = new Object();
    /**
     * Each encode sets up, uses and closes the encoder through static Lame calls, so two
     * overlapping encodes would interleave those calls; this lock keeps them one at a time.
     */
    private final Object encodeLock = new Object();

    /**
     * Chunks recorded but not yet fetched; the worker appends, and drainChunks or getRawAudio
     * empty it, always under this list's own monitor.
     */
    private final ArrayList<short[]> pendingChunks = new ArrayList<>();

    private Consumer<Double> volumeListener;

    private int sampleRate = 44100;
    /**
     * Volatile so the worker's read loop sees a stop request written by another thread.
     */
    private volatile boolean stopRequested;
    /**
     * End of the last window handed out; a fetch returns the span from this value to now, and each
     * new session resets it to the session start.
     */
    private long lastTimestamp;

    MicRecorder() {
        new RecordingThread().start();
    }

    private void sendMessage(int msg) {
        Message.obtain(handler, msg).sendToTarget();
    }

    private void addChunk(short[] chunk) {
        synchronized (pendingChunks) {
            pendingChunks.add(chunk);
        }
    }

    /**
     * Encodes the whole buffer in one pass: setup, encode, flush, close, then concatenation of the
     * encoded and flushed bytes. Returns null for an empty buffer or when either step reports a
     * negative count.
     */
    private byte[] encodeToMp3(short[] data, int bufferSize) {
        if (0 == bufferSize) {
            return null;
        }
        byte[] target = null;
        Log.d("MicRecordServiceImpl", "encodeToMp3AndSave: Start encoding PCM with buffer size " + bufferSize);
        final long mill = System.currentTimeMillis();
        boolean success = true;
        // Output room is 1.25 bytes per input byte plus 14400 spare; for 1000 samples that is 2000
        // * 1.25 + 14400 = 16900 bytes.
        final byte[] mp3Buff = new byte[(((int) ((data.length * 2 * 1.25) + 7200)) + 7200)];
        Lame.a(sampleRate, 1, sampleRate, 32);
        final int encoded = Lame.encode(data, data, bufferSize, mp3Buff);
        if (0 > encoded) {
            success = false;
            Log.w("MicRecordServiceImpl", "encodeToMp3AndSave: Error encoding: " + encoded);
        } else if (0 < encoded) {
            Log.d("MicRecordServiceImpl", "encodeToMp3AndSave: Encoded bytes: " + encoded);
        }
        final byte[] flushBuff = new byte[7200];
        final int flushed = Lame.flush(flushBuff);
        if (0 > flushed) {
            success = false;
            Log.w("MicRecordServiceImpl", "encodeToMp3AndSave: Error flushing: " + flushed);
        } else if (0 < flushed) {
            Log.d("MicRecordServiceImpl", "encodeToMp3AndSave: Flushed bytes: " + flushed);
        }
        // Closing here means every call starts from a fresh encoder setup, which is why getMp3Data
        // holds encodeLock around the call.
        Lame.close();
        String finalMsg;
        if (success) {
            // The result is exactly the encoded bytes followed by the flushed tail; for example,
            // 900 encoded and 300 flushed give a 1200-byte array.
            target = new byte[(encoded + flushed)];
            System.arraycopy(mp3Buff, 0, target, 0, encoded);
            System.arraycopy(flushBuff, 0, target, encoded, flushed);
            finalMsg = "encodeToMp3AndSave: Finish encoding within " + (System.currentTimeMillis() - mill) + "ms";
        } else {
            finalMsg = "encodeToMp3AndSave: Failed";
        }
        Log.d("MicRecordServiceImpl", finalMsg);
        return target;
    }

    /**
     * Joins all pending chunks in arrival order into one array and clears the list under a single
     * lock, so a chunk added concurrently lands either in this result or in the next one; returns
     * an empty array when nothing is pending.
     */
    private short[] drainChunks() {
        synchronized (pendingChunks) {
            int sizeTotal = 0;
            for (short[] chunk : pendingChunks) {
                sizeTotal += chunk.length;
            }
            final short[] result = new short[sizeTotal];
            int offset = 0;
            for (short[] chunk : pendingChunks) {
                System.arraycopy(chunk, 0, result, offset, chunk.length);
                offset += chunk.length;
            }
            pendingChunks.clear();
            return result;
        }
    }

    @Override
    public void start() throws Exception {

    }

    @Override
    public void setVolumeListener(Consumer<Double> volumeListener) {
        this.volumeListener = volumeListener;
    }

    @Override
    public void setListener(Listener listener) {

    }

    /**
     * Wakes the worker to begin a session and is ignored while one is running; repeated calls
     * before the worker wakes only set the same flag again, so one session starts.
     */
    @Override
    public void startRecording() {
        if (1 == state.getValue()) {
            return;
        }
        synchronized (stateLock) {
            startSignal.setValue(true);
            stateLock.notifyAll();
        }
    }

    /**
     * Ends the current session by letting the read loop exit, after which the worker releases the
     * AudioRecord and waits again; does nothing when idle.
     */
    @Override
    public void stopRecording() {
        if (0 == state.getValue()) {
            return;
        }
        state.setValue(0);
        stopRequested = true;
    }

    private synchronized void updateTimestamp() {
        lastTimestamp = System.currentTimeMillis();
    }

    /**
     * Claims the window from the previous fetch (or the session start) to now. On subscription it
     * drains the pending PCM and encodes it on the io scheduler, delivering on the main thread. It
     * emits one pair of [start, end] and MP3 bytes, or completes with no value when there was no
     * audio or encoding failed.
     */
    @Override
    public Observable<Pair<long[], byte[]>> getMp3Data() {
        long start;
        long end;
        // Reading and advancing lastTimestamp under this monitor keeps two fetches from getting
        // the same start.
        synchronized (this) {
            start = lastTimestamp;
            updateTimestamp();
            end = lastTimestamp;
        }
        return new Observable<Pair<long[], byte[]>>() {
            @Override
            protected void subscribeActual(Observer<? super Pair<long[], byte[]>> emitter) {
                final short[] pcmBuffer = drainChunks();
                final byte[] mp3Buffer;
                synchronized (encodeLock) {
                    mp3Buffer = encodeToMp3(pcmBuffer, pcmBuffer.length);
                }
                if ((null != mp3Buffer) && (0 < mp3Buffer.length)) {
                    emitter.onNext(Pair.create(new long[] {start, end}, mp3Buffer));
                }
                emitter.onComplete();
            }
        }.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Same windowing as getMp3Data, but the chunks are taken at once and left unmerged, and the
     * timestamp step and the chunk hand-off happen under one lock.
     */
    @Override
    public RawAudio getRawAudio() {
        final ArrayList<short[]> shortList = new ArrayList<>();
        long start, end;
        synchronized (this) {
            start = this.lastTimestamp;
            this.updateTimestamp();
            end = this.lastTimestamp;
            synchronized (pendingChunks) {
                shortList.addAll(pendingChunks);
                pendingChunks.clear();
            }
        }
        return new RecordRawAudio(shortList, start, end);
    }

    @Override
    public boolean isRecording() {
        return 1 == state.getValue();
    }

    /**
     * Final shutdown: sets state -1 and wakes the worker so its outer loop returns, while
     * stopRequested ends any read loop in progress.
     */
    @Override
    public void stop() {
        state.setValue(-1);
        stopRequested = true;
        synchronized (stateLock) {
            startSignal.setValue(true);
            stateLock.notifyAll();
        }
    }

    @Override
    public void release() {

    }

    /**
     * Loops until stop: waits for startSignal, returns on state -1, otherwise runs one recording
     * session until stopRequested or a read error, and always releases the AudioRecord in finally.
     */
    private class RecordingThread extends Thread {
        @Override
        public void run() {
            while (true) {
                synchronized (stateLock) {
                    // The while guards against spurious wake-ups; interrupts are swallowed, so
                    // only startSignal ends the wait.
                    while (!startSignal.getValue()) {
                        try {
                            stateLock.wait();
                        } catch (InterruptedException e) {
                            // Ignored
                        }
                    }
                    startSignal.setValue(false);
                }
                final int init = state.getValue();
                if (-1 == init) {
                    return;
                }
                Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_AUDIO);
                final int desiredSampleRate = sampleRate;
                final int channelConfig = AudioFormat.CHANNEL_IN_MONO;
                final int audioFormat = AudioFormat.ENCODING_PCM_16BIT;
                // A negative size means the device rejects this rate and format; the session is
                // abandoned and the worker waits for the next start.
                final int minBufferSize = AudioRecord.getMinBufferSize(desiredSampleRate, channelConfig, audioFormat);
                if (0 > minBufferSize) {
                    sendMessage(1);
                    continue;
                }
                // The internal buffer is four times the minimum, while each read asks for only one
                // minimum's worth of shorts, leaving slack if reads fall behind.
                final AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.VOICE_RECOGNITION,
                        desiredSampleRate,
                        channelConfig,
                        audioFormat,
                        minBufferSize * 4);
                final short[] buffer = new short[minBufferSize];
                try {
                    audioRecord.startRecording();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    audioRecord.release();
                    sendMessage(3);
                    continue;
                }
                // Reset here so a stop left over from an earlier session does not end this one at
                // once.
                stopRequested = false;
                state.setValue(1);
                // Starts the first fetch window at the moment recording begins.
                updateTimestamp();
                try {
                    int counter = 0;
                    while (!stopRequested) {
                        final int read = audioRecord.read(buffer, 0, buffer.length);
                        // A negative count is an AudioRecord error; the session ends and the state
                        // goes back to idle.
                        if (0 > read) {
                            state.setValue(0);
                            handler.sendEmptyMessage(5);
                            break;
                        } else if (0 < read) {
                            // Copies only the samples read, because buffer is overwritten by the
                            // next read while the chunk is kept in pendingChunks and sent to the
                            // handler.
                            final short[] chunk = Arrays.copyOf(buffer, read);
                            addChunk(chunk);
                            // Report the volume on every second chunk
                            if (counter == 1) {
                                handler.obtainMessage(6, read, 0, chunk).sendToTarget();
                                counter = 0;
                            } else {
                                ++counter;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        audioRecord.stop();
                        audioRecord.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
