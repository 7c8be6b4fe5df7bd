package com.melrofen.wsclassteacher.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.annimon.stream.Stream;
import com.melrofen.wsclassteacher.App;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public final class NetworkUtils {
    /**
     * Each path segment is percent-encoded separately, so the slashes survive. Only scheme,
     * authority and path are kept, so any query or fragment is dropped. "/a b/c" splits to "", "a
     * b", "c" and joins to "/a%20b/c".
     */
    public static String encodeUrlPath(String url) {
        Uri uri = Uri.parse(url);
        String path = Stream.of(uri.getPath().split("/"))
            .map(e -> {
                try {
                    // The form encoder's '+' for a space means a plus sign in a path.
                    return URLEncoder.encode(e, "UTF-8").replace("+", "%20");
                } catch (UnsupportedEncodingException ex) {
                    return e;
                }
            })
            .reduce(null, (l, r) -> l == null ? r : l + "/" + r);
        return uri.getScheme() + "://" + uri.getAuthority() + path;
    }

    /**
     * Check if the network is available, this is a best effort approximation and not guarantee.
     */
    public static boolean isNetworkAvailable() {
        ConnectivityManager cm =
            (ConnectivityManager) App.getContext().getSystemService(
                Context.CONNECTIVITY_SERVICE
            );

        if (cm != null) {
            NetworkInfo info = cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }

        // A missing ConnectivityManager throws instead of returning false, so callers cannot treat
        // it as offline.
        throw new RuntimeException("ConnectivityManager is not available");
    }
}
