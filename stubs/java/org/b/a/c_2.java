// Stand-in for PLog's logcat printer (unserved library).
package org.b.a;

import android.util.Log;

public class c_2 implements i {
    private static final int LOGCAT_LINE_LIMIT = 4000;
    private final boolean chunked;

    /** @param chunked cut messages longer than logcat's line limit into several lines */
    public c_2(boolean chunked) {
        this.chunked = chunked;
    }

    @Override
    public void a(int priority, String tag, Tag parent, String message) {
        String text = parent == null ? message : "[" + parent + "] " + message;
        if (!chunked) {
            Log.println(priority, tag, text);
            return;
        }
        for (int start = 0; start < text.length() || start == 0; start += LOGCAT_LINE_LIMIT) {
            Log.println(priority, tag, text.substring(start, Math.min(text.length(), start + LOGCAT_LINE_LIMIT)));
        }
    }
}
