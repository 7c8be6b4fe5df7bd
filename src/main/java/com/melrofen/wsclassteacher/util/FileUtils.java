/*
 * File and network helpers. A Retrofit client built once when the class loads downloads raw bytes
 * from absolute URLs. The other static methods resolve a Uri's file name, copy a file or a whole
 * tree, write a byte array to a file, and read a content Uri into memory. Download results are
 * delivered on the Android main thread, while the request itself runs on the io scheduler.
 */
package com.melrofen.wsclassteacher.util;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.http.GET;
import retrofit2.http.Url;

import com.melrofen.wsclassteacher.logging.JobLogging;
import com.melrofen.wsclassteacher.logging.LogConfig;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils {
    private interface WscApi {
        @GET
        Observable<ResponseBody> getBytes(@Url String url);
    }

    private static FileUtils.WscApi api;

    static {
        // HTTP traffic is logged through JobLogging's logger at the level LogConfig supplies.
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor(JobLogging.getHttpLogger());
        interceptor.setLevel(LogConfig.logLevel);
        OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(interceptor)
            .build();
        api = new Retrofit.Builder()
            .client(client)
            .baseUrl("http://example.com") // Not used.
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()
            .create(WscApi.class);
    }

    public static Observable<byte[]> downloadBytes(String url) {
        // The body is read inside map, which runs upstream of observeOn and so stays on the io
        // thread; only delivery moves to the main thread, and an IOException from bytes reaches
        // subscribers as onError.
        return api.getBytes(url)
            .map(ResponseBody::bytes)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread());
    }

    public static String getFileName(Context context, Uri uri) {
        // A file: Uri names a local path, so the last path segment is the name; any other scheme
        // asks the content resolver for its display name column.
        if ("file".equals(uri.getScheme())) {
            return new File(uri.getPath()).getName();
        } else {
            String fileName = null;
            Cursor cursor = context.getContentResolver().query(uri, new String[] {
                OpenableColumns.DISPLAY_NAME
            }, null, null, null);

            // The result stays null when the query gives no cursor or the cursor has no rows.
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    fileName = cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME));
                }
                cursor.close();
            }
            return fileName;
        }
    }

    public static void copyDirectory(File src, File dst) throws IOException {
        // Directories recurse into each child by name; plain files are copied byte for byte after
        // missing parent directories are created, and an existing target file is overwritten.
        if (src.isDirectory()) {
            if (!dst.exists() && !dst.mkdirs()) {
                throw new IOException("Cannot create dir " + dst.getAbsolutePath());
            }
            String[] filesList = src.list();

            for (String aFilesList : filesList) {
                File srcFile = new File(src, aFilesList);
                File dstFile = new File(dst, aFilesList);
                copyDirectory(srcFile, dstFile);
            }
        } else {
            // Make sure there is a directory before creating the file.
            File parentFile = dst.getParentFile();
            if (parentFile != null && !parentFile.exists() && !parentFile.mkdirs()) {
                throw new IOException("Cannot create dir " + parentFile.getAbsolutePath());
            }

            try (InputStream in = new FileInputStream(src);
                 OutputStream out = new FileOutputStream(dst)) {
                // Transfer bytes from in to out
                byte buf[] = new byte[1024];
                int len;
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
            }
        }

        // Runs for every file and directory visited, so copying a tree logs once per entry, with
        // children logged before their parent.
        Log.d("FileUtils", String.format(
            "copyDirectory: Finished copy from %s to %s",
            src.getCanonicalPath(),
            dst.getCanonicalPath()
        ));
    }

    public static void writeBytes(byte[] data, File file) throws IOException {
        File parentFile = file.getParentFile();
        // Missing parent directories are created first, and FileOutputStream then creates or
        // truncates the file itself.
        if (!parentFile.exists() && !parentFile.mkdirs()) {
            throw new IOException("Fail to create directory: " + parentFile);
        }

        try (FileOutputStream outputStream = new FileOutputStream(file)) {
            outputStream.write(data);
        }
    }

    public static void copy(File source, File target) throws IOException {
        // This uses the same recursive copy, so the source may be a single file or a whole
        // directory.
        copyDirectory(source, target);
    }

    /**
     * Reads the whole stream into memory in 1024-byte chunks. A null stream from the resolver
     * gives an empty array, while any IOException, such as a missing file, is printed and gives
     * null.
     */
    public static byte[] readBytes(Context c, Uri uri) {
        try (InputStream inputStream = c.getContentResolver().openInputStream(uri)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            while ((len = inputStream != null ? inputStream.read(buffer) : -1) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
