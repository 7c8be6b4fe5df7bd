// Stand-in for PLog's file printer (unserved library): appends records to files in a directory given with a path placeholder.
package org.b.a.d;

import android.content.Context;
import android.util.Log;

import org.b.a.Tag;
import org.b.a.i;
import org.zalneren.paths.PathResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class a_2 implements i {
    private static final String LEVELS = "??VDIWEA";

    /** Names the log files: the first one, and the next one when a file is full. */
    public interface a_3 {
        String a();

        String a(File logFile, String logName);
    }

    /** Returns true for a record that is kept out of the files. */
    public interface Filter {
        boolean a(int priority, String tag, Tag parent, String message);
    }

    private final File directory;
    private final a_3 fileNames;
    private final long maxFileBytes;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private Filter filter;
    private File file;

    /**
     * @param path         directory, may start with ${INT_PKG}, ${EXT_PKG} or ${EXT_ROOT}
     * @param maxFileBytes size at which the next file is started; 0 for no limit
     */
    public a_2(Context context, String path, a_3 fileNames, long maxFileBytes) {
        this.directory = new File(PathResolver.processPathReplaces(context, path));
        this.fileNames = fileNames;
        this.maxFileBytes = maxFileBytes;
    }

    public void a(Filter filter) {
        this.filter = filter;
    }

    @Override
    public synchronized void a(int priority, String tag, Tag parent, String message) {
        if (filter != null && filter.a(priority, tag, parent, message)) {
            return;
        }
        if (file == null) {
            directory.mkdirs();
            file = new File(directory, fileNames.a());
        } else if (maxFileBytes > 0 && file.length() >= maxFileBytes) {
            file = new File(directory, fileNames.a(file, file.getName()));
        }
        String level = priority >= 0 && priority < LEVELS.length() ? LEVELS.substring(priority, priority + 1) : "?";
        String line = timeFormat.format(new Date()) + " " + level + "/" + tag + ": "
                + (parent == null ? "" : "[" + parent + "] ") + message + "\n";
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            out.write(line);
        } catch (IOException e) {
            Log.w("PLog", "Cannot write " + file, e);
        }
    }
}
