/*
 * Adds up running time over any number of start/stop intervals and notifies an optional listener
 * only when the state actually changes. startTime holds Long.MIN_VALUE while stopped, and every
 * method synchronizes on the instance.
 */
package com.melrofen.wsclassteacher.util;

public class Stopwatch {
    private long elapsedMillis = 0;
    private long startTime = Long.MIN_VALUE;
    private Listener listener = null;

    public synchronized void start() {
        // A second start while running is ignored, keeping the first start time and skipping the
        // listener.
        if (startTime != Long.MIN_VALUE)
            return;

        startTime = System.currentTimeMillis();

        if (listener != null)
            listener.onStart();
    }

    public synchronized void setListener(Listener listener) {
        this.listener = listener;
    }

    public synchronized void stop() {
        if (startTime == Long.MIN_VALUE)
            return;

        // Example: a run from 1000 to 1500 adds 500; a later run from 2000 to 2300 brings
        // elapsedMillis to 800.
        elapsedMillis += (System.currentTimeMillis() - startTime);
        startTime = Long.MIN_VALUE;

        if (listener != null)
            listener.onStop();
    }

    public synchronized void reset() {
        // reset does nothing while running, so stop has to be called first.
        if (startTime != Long.MIN_VALUE)
            return;

        elapsedMillis = 0;
        startTime = Long.MIN_VALUE;

        if (listener != null)
            listener.onReset();
    }

    public synchronized long getElapsed() {
        // While running, the open interval is added to the result without changing any state.
        return (Long.MIN_VALUE == startTime) ? elapsedMillis : (elapsedMillis + (System.currentTimeMillis() - startTime));
    }

    public interface Listener {
        void onStart();

        void onStop();

        void onReset();
    }
}
