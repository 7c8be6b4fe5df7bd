package com.melrofen.wsclassteacher.logging;

/**
 * One public static final value, BODY, read by every caller.
 */
public class LogConfig {
    public static final okhttp3.logging.HttpLoggingInterceptor.Level logLevel = okhttp3.logging.HttpLoggingInterceptor.Level.BODY;
}
