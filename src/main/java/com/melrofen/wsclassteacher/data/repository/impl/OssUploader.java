/*
 * Uploads files or byte arrays to OSS with a server-issued signature and checks whether an object
 * is already there. Callers pass the signature as an Object that must be a PostGetOssSign; its
 * server path and form fields go into a multipart POST, and the emitted result is the object's
 * path. isUploaded compares a HEAD request's Content-Length with the local file size. All streams
 * subscribe on the io scheduler and deliver on the Android main thread.
 */
package com.melrofen.wsclassteacher.data.repository.impl;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.webkit.MimeTypeMap;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import com.melrofen.wsclassteacher.data.pojos.wsc.api.PostGetOssSign;
import com.melrofen.wsclassteacher.data.repository.FileUploader;
import com.melrofen.wsclassteacher.data.service.OssUploadApi;
import com.melrofen.wsclassteacher.logging.JobLogging;

import retrofit2.HttpException;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.io.File;

public class OssUploader implements FileUploader {

    private static OssUploader instance;

    /**
     * Retrofit service shared by every upload, HEAD check and size lookup of the single instance.
     */
    private final OssUploadApi ossService;

    private OssUploader() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(JobLogging.getHttpLogger());
        // Uses a fixed HEADERS level, unlike WscApiClient, which takes LogConfig.logLevel.
        logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl("https://oss.aliyuncs.com/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        ossService = retrofit.create(OssUploadApi.class);
    }

    public static OssUploader getInstance() {
        if (instance == null) {
            instance = new OssUploader();
        }
        return instance;
    }

    /**
     * Example: "a/b.mp3" yields extension "mp3"; a key with no dot uses the whole key, since
     * lastIndexOf gives -1 and substring starts at 0. The map may return null, which callers turn
     * into a null media type.
     */
    private String guessMimeType(String keyname) {
        if (keyname.endsWith(".log")) {
            return "text/plain";
        }
        String extension = keyname.substring(keyname.lastIndexOf('.') + 1);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getMimeTypeFromExtension(extension);
    }

    // Posts the signed form fields and the file to the OSS server path; emits the uploaded object's path.
    private Observable<String> uploadRequest(Object sign, String key, RequestBody file) {
        // Any other sign object type throws ClassCastException here.
        PostGetOssSign _sign = (PostGetOssSign) sign;

        // Every form field is a plain part with no media type; the part named keyname carries the
        // sign's policy and userKey carries the object key.
        RequestBody keyname = RequestBody.create(null, _sign.getPolicy());
        RequestBody accessId = RequestBody.create(null, _sign.getOssAccessKeyId());
        RequestBody ok = RequestBody.create(null, String.valueOf(_sign.getSuccessActionStatus()));
        RequestBody signature = RequestBody.create(null, _sign.getSignature());
        RequestBody userKey = RequestBody.create(null, key);

        // The object key doubles as the file name of the multipart "file" part.
        MultipartBody.Part uploadFile = MultipartBody.Part.createFormData("file", key, file);

        // The response body is ignored; the result is the path joined with a slash, for example
        // server path "dir" and key "a.mp3" give "dir/a.mp3".
        return ossService.uploadToOss(_sign.getServerPath(), keyname, accessId, ok, signature, userKey, uploadFile).map(responseBody -> _sign.getServerPath() + "/" + key)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Streams the file from disk as the request body with the media type guessed from the key, not
     * from the file name.
     */
    public Observable<String> uploadFile(Object signObj, String key, File file) {
        String contentType = guessMimeType(key);
        RequestBody content = RequestBody.create(contentType == null ? null : MediaType.parse(contentType), file);

        return uploadRequest(signObj, key, content);
    }

    /**
     * Same as uploadFile, but the body is the given in-memory bytes.
     */
    public Observable<String> uploadBytes(Object signObj, String key, byte[] data) {
        String contentType = guessMimeType(key);
        RequestBody content = RequestBody.create(contentType == null ? null : MediaType.parse(contentType), data);

        return uploadRequest(signObj, key, content);
    }

    public Observable<Long> fetchContentLength(String path) {
        // The size comes from the HEAD response's Content-Length header; if the header is absent,
        // parseLong fails and the stream emits an error.
        return ossService.headObject(path).map(responseBody -> Long.parseLong(responseBody.headers().get("Content-Length")))
                        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    // True when the remote object has the local file's size; a 404 means not uploaded.
    public Observable<Boolean> isUploaded(Object signObj, String key, File file) {
        String path = ((PostGetOssSign) signObj).getServerPath();
        // Example: a 1024-byte local file is uploaded only if the remote length is also 1024; 1000
        // gives false.
        return fetchContentLength(path + "/" + key)
                .map(size -> size == file.length())
                .onErrorReturn(t -> {
                    // Only a 404 becomes false; every other failure is rethrown and reaches the
                    // subscriber as an error.
                    if (t instanceof HttpException) {
                        if (((HttpException) t).code() == 404) {
                            return false;
                        }
                    }
                    throw (Exception) t;
                });
    }
}
