/*
 * Configures logging at startup and uploads a finished log file to object storage. init hands a
 * configuration and the logger built by createFileLogger to h; App.onCreate calls it before its
 * other setup steps. JobQueueLogger and HttpLogger adapt the job queue's and OkHttp's logging
 * interfaces, passing each message to h under the tags JOB_QUEUE and NETWORK_HTTP. uploadLog
 * chains server and storage calls to publish one file and register its URL.
 */
package com.melrofen.wsclassteacher.logging;

import io.reactivex.Observable;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.annimon.stream.Stream;
import com.birbit.android.jobqueue.log.CustomLogger;
import com.melrofen.wsclassteacher.data.repository.impl.OssUploader;
import com.melrofen.wsclassteacher.data.repository.impl.WebCookieStore;
import com.melrofen.wsclassteacher.data.repository.impl.WscApiClient;
import com.melrofen.wsclassteacher.App;
import com.melrofen.wsclassteacher.util.DateUtil;
import com.melrofen.wsclassteacher.util.FileUtils;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.logging.HttpLoggingInterceptor;

import org.b.a.c_2;
import org.b.a.h;
import org.b.a.i;

public class JobLogging {
    private static final i logger = new c_2(false);
    /**
     * One shared instance, returned by every getHttpLogger call.
     */
    private static final HttpLoggingInterceptor.Logger httpLogger = new HttpLogger();
    // Matches rotated log file names such as <prefix>.<index>.log
    private static final Pattern logFileNamePattern = Pattern.compile("(.+\\.)([0-9]+)(\\.log)");

    /**
     * Chains three steps: request a signature for the storage path, then either reuse the existing
     * object's URL when isUploaded reports true or upload the file's bytes, then register the
     * resulting URL with WscApiClient.uploadLog. For logId "42" and logFileName "a.0.log" the path
     * is "wsclassteacher/android/logs/42/a.0.log".
     */
    public static Observable<Object> uploadLog(String logId, String logFileName, File logFile) {
        // The cookie is read once and reused for both server calls.
        String cookie = WebCookieStore.getInstance().getCookie("http://app.example/");

        String ossSignPath = "wsclassteacher/android/logs/" + logId + "/" + logFileName;
        return WscApiClient.getInstance()
                .requestOssSign(cookie, ossSignPath)
                .flatMap(ossSign -> OssUploader.getInstance()
                        .isUploaded(ossSign, ossSignPath, logFile)
                        .flatMap(isUploaded -> isUploaded ?
                                Observable.just(ossSign.getServerPath() + "/" + ossSignPath) :
                                OssUploader.getInstance().uploadBytes(ossSign, ossSignPath, FileUtils.readBytes(App.getContext(), Uri.fromFile(logFile)))
                        ))
                .flatMap(logUrl -> WscApiClient.getInstance()
                        .uploadLog(cookie, logId, ossSignPath, logUrl));
    }

    public static CustomLogger createJobLogger() {
        return new JobQueueLogger();
    }

    public static void init(Context context) {
        h.a(org.b.a.a.a_2.a()
                .a("com.melrofen.wsclassteacher-plog")
                .a(true)
                .b(true)
                .a());

        h.a(logger, createFileLogger(context));
        h.a("PLog prepared", new Object[0]);
    }

    public static HttpLoggingInterceptor.Logger getHttpLogger() {
        return httpLogger;
    }

    private static i createFileLogger(Context context) {
        org.b.a.d.a_2 logger = new org.b.a.d.a_2(context, "${INT_PKG}/plog", new org.b.a.d.a_2.a_3() {
            @Override
            public String a() {
                // Names each new file from the current time to the second plus ".0.log", so every
                // name starts at index 0 and the rename callback can raise it.
                return DateUtil.formatDateTime(System.currentTimeMillis(), "yyyyMMddHHmmss") + ".0.log";
            }

            @Override
            public String a(File logFile, String logName) {
                // For "x.0.log" group 2 is 0, so the result is "x.1.log"; a name that does not end
                // in .<digits>.log, such as "x.txt", becomes "x.txt.1".
                Matcher matcher = logFileNamePattern.matcher(logName);
                return matcher.matches() ?
                        matcher.group(1) + String.valueOf(Integer.parseInt(matcher.group(2)) + 1) + matcher.group(3) :
                        logName + ".1";
            }
        }, 0L);
        // The predicate returns false for a null parent instead of throwing.
        logger.a((priority, tag, parent, chain) -> parent != null && parent.a("JOB_QUEUE"));
        return logger;
    }

    /**
     * Adapts the job queue's CustomLogger: each call passes the tag JOB_QUEUE, the matching
     * android.util.Log level, the text and the arguments to h.
     */
    private static class JobQueueLogger implements CustomLogger {
        @Override
        public boolean isDebugEnabled() {
            return false;
        }

        @Override
        public void d(String text, Object... args) {
            // Arguments are turned into strings before being passed on; a null argument stays null
            // instead of causing a NullPointerException.
            h.a("JOB_QUEUE").a(Log.DEBUG).a(text).a(Stream.of(args).map(arg -> arg == null ? null : arg.toString()).toArray()).h();
        }

        @Override
        public void e(Throwable t, String text, Object... args) {
            // The throwable and the formatted text go in two separate chains at ERROR level,
            // throwable first.
            h.a("JOB_QUEUE").a(Log.ERROR).a(t).h();
            h.a("JOB_QUEUE").a(Log.ERROR).a(text).a(Stream.of(args).map(arg -> arg == null ? null : arg.toString()).toArray()).h();
        }

        @Override
        public void e(String text, Object... args) {
            h.a("JOB_QUEUE").a(Log.ERROR).a(text).a(Stream.of(args).map(arg -> arg == null ? null : arg.toString()).toArray()).h();
        }

        @Override
        public void v(String text, Object... args) {
            h.a("JOB_QUEUE").a(Log.VERBOSE).a(text).a(Stream.of(args).map(arg -> arg == null ? null : arg.toString()).toArray()).h();
        }
    }

    /**
     * Each OkHttp log line is passed with the tag NETWORK_HTTP at DEBUG level.
     */
    private static class HttpLogger implements HttpLoggingInterceptor.Logger {
        @Override
        public void log(String message) {
            h.a("NETWORK_HTTP").a(Log.DEBUG).a(message).h();
        }
    }
}
