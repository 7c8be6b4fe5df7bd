/*
 * Expands a storage placeholder at the start of a path into an absolute Android storage directory,
 * and can create a directory and check that it is readable and writable. Placeholders are tried in
 * order, only the first one found at the start is replaced, and a path without one is returned
 * unchanged.
 */
package org.zalneren.paths;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PathResolver {
  /* returns the directory, creating it if needed, or null if it is not a readable and writable directory */
  static File ensureDirectory(final String path) throws SecurityException {
    final File dir = new File(path);
    if(!dir.exists()) {
      // mkdirs also creates missing parent directories; if that fails the method returns null
      // instead of throwing.
      if(!dir.mkdirs()) return null;
    }
    if(!dir.isDirectory()) return null;
    if(!dir.canRead() || !dir.canWrite()) return null;
    return dir;
  }
  
  public static String processPathReplaces(final Context ctx, final String path) throws IllegalStateException {
    final String[] search = new String[] {
      "${EXT_ROOT}",
      "${EXT_PKG}",
      "${INT_PKG}"
    };
    
    for(final String s : search) {
      /* escape the regex metacharacters of the placeholder */
      final Pattern pat = Pattern.compile("^" + s
        .replace("$", "\\$")
        .replace("{", "\\{")
        .replace("}", "\\}")
      );
      final Matcher mat = pat.matcher(path);

      if(mat.find()) {
        final String mkey = mat.group();
        File f = null;
        switch(mkey) {
          case "${EXT_ROOT}":
            f = Environment.getExternalStorageDirectory();
            
            // Any state other than "mounted", including a read-only mount, throws.
            if(!"mounted".equals(Environment.getExternalStorageState()) || f == null) {
              throw new IllegalStateException("External storage is not available!");
            }
          break;
          case "${EXT_PKG}":
            f = ctx.getExternalFilesDir(null);
          
            if(f == null) {
              throw new IllegalStateException("External storage is not available!");
            }
          break;
          case "${INT_PKG}":
            f = ctx.getFilesDir();
          break;
          default:
            return null; /* should not be reached */
        }
        
        // For example, "${INT_PKG}/cache" becomes the absolute files directory followed by
        // "/cache".
        return mat.replaceFirst(f.getAbsolutePath());
      }
    }
    
    return path;
  }
}
