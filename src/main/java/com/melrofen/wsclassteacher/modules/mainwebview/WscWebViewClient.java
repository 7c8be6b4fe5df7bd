/*
 * Forwards WebView page events to three listeners. A page start clears the load-failure state and
 * reports the URL. A page finish reports the URL. A host-lookup error sets the failure state.
 * Every clicked link is loaded again inside the same WebView.
 */
package com.melrofen.wsclassteacher.modules.mainwebview;

import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tencent.bugly.crashreport.BuglyLog;

import java.util.Locale;

import org.b.a.h;

class WscWebViewClient extends WebViewClient {

    public interface PageFinishedListener {
        void onPageFinished(String url);
    }

    public interface PageStartedListener {
        void onPageStarted(String url);
    }

    public interface LoadFailureListener {
        void onLoadFailureChanged(boolean failed);
    }

    /**
     * All three listeners are called without null checks, so each must be given.
     */
    private final LoadFailureListener loadFailureListener;
    private final PageStartedListener startedListener;
    private final PageFinishedListener finishedListener;

    WscWebViewClient(LoadFailureListener loadFailureListener, PageStartedListener startedListener,
            PageFinishedListener finishedListener) {
        this.loadFailureListener = loadFailureListener;
        this.startedListener = startedListener;
        this.finishedListener = finishedListener;

    }

    @Override
    public void onPageFinished(WebView view, String url) {
        finishedListener.onPageFinished(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Clears the failure state first, so a retried load that starts hides any earlier failure
        // display.
        loadFailureListener.onLoadFailureChanged(false);
        startedListener.onPageStarted(url);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Every error is logged twice, once here and once to the crash reporter's log.
        h.b("onReceiveError: (%d) %s [%s]", errorCode, description, failingUrl);
        BuglyLog.i("WebViewClient", String.format(Locale.getDefault(), "onReceiveError: (%d) %s [%s]",
                errorCode, description, failingUrl));

        // Only a failed host lookup marks the load as failed. Other errors are only logged.
        if (errorCode == ERROR_HOST_LOOKUP) { // net::ERR_NAME_NOT_RESOLVED
            loadFailureListener.onLoadFailureChanged(true);
        }

    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // On Lollipop and later, the request's URL is loaded. Otherwise the request's string form
        // is loaded.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.loadUrl(request.getUrl().toString());
        } else {
            view.loadUrl(request.toString());
        }
        // Returning true tells the WebView this client handled the load itself.
        return true;
    }
}
