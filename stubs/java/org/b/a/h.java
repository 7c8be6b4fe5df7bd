// Stand-in for the PLog logger's entry point (unserved library): records go to the configured printers.
package org.b.a;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.IllegalFormatException;

/**
 * Static entry point. Plain calls: {@code a(format, args)} VERBOSE, {@code b(...)} DEBUG, {@code d(...)} WARN,
 * {@code a(throwable)} ERROR; {@code a(tag)} starts a record ({@link Record}) under a tag. Before
 * {@code a(printers...)} is called, records go to logcat.
 */
public final class h {
    private static volatile org.b.a.a.a_2 config = org.b.a.a.a_2.a().a();
    private static volatile i[] printers = {new c_2(false)};

    private h() {
    }

    public static void a(org.b.a.a.a_2 configuration) {
        config = configuration;
    }

    public static void a(i... newPrinters) {
        printers = newPrinters.clone();
    }

    public static Record a(String tag) {
        return new Record(new Tag(tag));
    }

    public static void a(String format, Object... args) {
        print(Log.VERBOSE, null, format(format, args));
    }

    public static void b(String format, Object... args) {
        print(Log.DEBUG, null, format(format, args));
    }

    public static void d(String format, Object... args) {
        print(Log.WARN, null, format(format, args));
    }

    public static void a(Throwable throwable) {
        print(Log.ERROR, null, stackTrace(throwable));
    }

    static void print(int priority, Tag tag, String message) {
        org.b.a.a.a_2 c = config;
        if (!c.isEnabled()) {
            return;
        }
        if (c.showsThread()) {
            message = "[" + Thread.currentThread().getName() + "] " + message;
        }
        for (i printer : printers) {
            printer.a(priority, c.getTag(), tag, message);
        }
    }

    /** Formats only when there are arguments; a bad format is printed as given, followed by the arguments. */
    static String format(String format, Object[] args) {
        if (args == null || args.length == 0) {
            return String.valueOf(format);
        }
        try {
            return String.format(format, args);
        } catch (IllegalFormatException e) {
            return format + " " + Arrays.toString(args);
        }
    }

    static String stackTrace(Throwable throwable) {
        StringWriter out = new StringWriter();
        throwable.printStackTrace(new PrintWriter(out));
        return out.toString().trim();
    }
}
