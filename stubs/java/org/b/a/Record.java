// Stand-in for PLog's fluent log record (unserved library): h.a(tag).a(level).a(format).a(args).h().
package org.b.a;

import android.util.Log;

/** Collects level, message, arguments and throwable; {@link #h()} prints it. The level defaults to DEBUG. */
public final class Record {
    private final Tag tag;
    private int priority = Log.DEBUG;
    private String format;
    private Object[] args;
    private Throwable throwable;

    Record(Tag tag) {
        this.tag = tag;
    }

    public Record a(int priority) {
        this.priority = priority;
        return this;
    }

    public Record a(String format) {
        this.format = format;
        return this;
    }

    public Record a(Object... args) {
        this.args = args;
        return this;
    }

    public Record a(Throwable throwable) {
        this.throwable = throwable;
        return this;
    }

    public void h() {
        String message = format == null ? null : h.format(format, args);
        if (throwable != null) {
            String trace = h.stackTrace(throwable);
            message = message == null ? trace : message + "\n" + trace;
        }
        h.print(priority, tag, message == null ? "" : message);
    }
}
