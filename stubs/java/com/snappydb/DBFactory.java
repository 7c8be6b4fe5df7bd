// Stand-in for SnappyDB's DBFactory (its AAR needs native code the JVM cannot load): opens the app's key/value file.
package com.snappydb;

import android.content.Context;

import java.io.File;

public class DBFactory {
    /** Opens the store kept in files/snappydb.properties (an empty store if the file is absent). */
    public static DB open(Context context) throws SnappydbException {
        // SnappyDB opens a native database directory here instead.
        return new DB(new File(context.getFilesDir(), "snappydb.properties"));
    }
}
