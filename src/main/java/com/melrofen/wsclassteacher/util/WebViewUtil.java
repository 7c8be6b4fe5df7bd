/*
 * Runs JavaScript in a WebView from any thread, moving the call onto the main thread when needed,
 * and builds a call to a named JavaScript function with one quoted string argument.
 */
package com.melrofen.wsclassteacher.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;

import org.b.a.h;

public class WebViewUtil {
    public static void executeJs(final WebView webView, String javaScript) {
        // Compares thread ids to tell whether the caller is already on the main thread; if so the
        // script runs at once, otherwise it is posted and runs after this method returns.
        if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
            runJs(webView, javaScript);
        } else {
            new Handler(Looper.getMainLooper())
                    .post(() -> runJs(webView, javaScript));
        }
    }

    public static void callJsFunction(WebView webView, String name, String argument) {
        // Example: name "show" and argument "it's" give show('it\'s');. A null argument becomes
        // the text null inside the quotes.
        executeJs(webView, String.format("%s('%s');", name, escapeJsString(argument)));
    }

    // Escapes a value so that it stays inside a single-quoted JavaScript string literal
    public static String escapeJsString(String value) {
        if (value == null)
            return null;

        // Backslashes are doubled first so the backslashes added for quotes and line breaks are
        // not doubled again.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }

    private static void runJs(WebView webView, String javaScript) {
        h.a("WEB_VIEW").a(Log.DEBUG).a("executeJs: %s").a(new Object[]{javaScript}).h();
        webView.loadUrl("javascript:" + javaScript);
    }
}
