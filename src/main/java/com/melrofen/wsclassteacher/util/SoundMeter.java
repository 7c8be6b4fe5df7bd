package com.melrofen.wsclassteacher.util;

public final class SoundMeter {
    /**
     * Root-mean-square level of the samples in dBFS, averaged over {@code length}.
     */
    public static double calculateDecibels(short data[], int length) {
        double sum = 0;
        for (int i = 0; i < length; i++) {
            final double v = data[i] / 32768.0;
            sum += v * v;
        }
        double rms = Math.sqrt(sum / length);
        return 20.0 * Math.log10(rms);
    }
}
