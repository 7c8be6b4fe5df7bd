// Stand-in for PLog's printer interface (unserved library).
package org.b.a;

public interface i {
    /**
     * Prints one record: its level, the configured log tag, the record's own tag (null for the plain calls
     * h.b(...) and the like) and its message.
     */
    void a(int priority, String tag, Tag parent, String message);
}
