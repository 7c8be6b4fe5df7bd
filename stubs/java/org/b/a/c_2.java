// Stand-in for PLog's logcat printer (unserved library).
package org.b.a;

import android.util.Log;

public class c_2 implements i {
    /** @param chunked whether to cut long messages into several lines; the app always passes false */
    public c_2(boolean chunked) {
    }

    @Override
    public void a(int priority, String tag, Tag parent, String message) {
        Log.println(priority, tag, parent == null ? message : "[" + parent + "] " + message);
    }
}
