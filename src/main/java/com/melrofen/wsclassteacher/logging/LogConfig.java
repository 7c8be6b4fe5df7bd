/*
 * Holds one shared OkHttp logging level, BODY, which covers headers and bodies.
 */
package com.melrofen.wsclassteacher.logging;

import okhttp3.logging.HttpLoggingInterceptor;

public class LogConfig {
    public static final HttpLoggingInterceptor.Level logLevel = HttpLoggingInterceptor.Level.BODY;
}
