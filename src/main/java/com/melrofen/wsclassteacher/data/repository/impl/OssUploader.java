package com.melrofen.wsclassteacher.data.repository.impl;

import a.a.f_2;

import android.webkit.MimeTypeMap;

import b.ab;
import b.v;
import b.x;

import com.melrofen.wsclassteacher.data.pojos.wsc.api.PostGetOssSign;
import com.melrofen.wsclassteacher.data.repository.FileUploader;
import com.melrofen.wsclassteacher.data.service.OssUploadApi;
import com.melrofen.wsclassteacher.logging.JobLogging;

import d.a.a.h;

import java.io.File;

public class OssUploader implements FileUploader {

    private static OssUploader instance;

    private final OssUploadApi ossService;

    private OssUploader() {
        b.b.a_2 logging = new b.b.a_2(JobLogging.getHttpLogger());
        // Uses a fixed HEADERS level, unlike WscApiClient, which takes LogConfig.HTTP_LOG_LEVEL.
        logging.a(b.b.a_2.a_3.HEADERS);

        x httpClient = new x.a_2()
                .a(logging)
                .a();

        d.n retrofit = new d.n.a_2()
                .a(httpClient)
                .a("https://oss.aliyuncs.com/")
                .a(h.a())
                .a(d.b.a.a_2.a())
                .a();

        ossService = retrofit.a(OssUploadApi.class);
    }

    public static OssUploader getInstance() {
        if (instance == null) {
            instance = new OssUploader();
        }
        return instance;
    }

    private String guessMimeType(String keyname) {
        // .log keys are forced to text/plain before the extension lookup.
        if (keyname.endsWith(".log")) {
            return "text/plain";
        }
        // A key without a dot uses the whole key as its extension. An unknown extension gives a
        // null MIME type.
        String extension = keyname.substring(keyname.lastIndexOf('.') + 1);
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getMimeTypeFromExtension(extension);
    }

    // Posts the signed form fields and the file to the OSS server path; emits the uploaded object's path.
    private f_2<String> uploadRequest(Object sign, String key, ab file) {
        PostGetOssSign _sign = (PostGetOssSign) sign;

        // Form fields go to uploadToOss in this order: policy, access key id, success status,
        // signature, key.
        ab keyname = ab.a(null, _sign.getPolicy());
        ab accessId = ab.a(null, _sign.getOssAccessKeyId());
        ab ok = ab.a(null, String.valueOf(_sign.getSuccessActionStatus()));
        ab signature = ab.a(null, _sign.getSignature());
        ab userKey = ab.a(null, key);

        // The part is named "file", and its filename is the object key.
        b.w.b_2 uploadFile = b.w.b_2.a("file", key, file);

        // The emitted path joins the server path and key, e.g. "dir" and "x.log" give "dir/x.log".
        return ossService.uploadToOss(_sign.getServerPath(), keyname, accessId, ok, signature, userKey, uploadFile).b(responseBody -> _sign.getServerPath() + "/" + key)
                .b(a.a.h.a_2.b()).a(a.a.a.b.a_2.a());
    }

    public f_2<String> uploadFile(Object signObj, String key, File file) {
        String contentType = guessMimeType(key);
        ab content = ab.a(v.a(contentType), file);

        return uploadRequest(signObj, key, content);
    }

    public f_2<String> uploadBytes(Object signObj, String key, byte[] data) {
        String contentType = guessMimeType(key);
        ab content = ab.a(v.a(contentType), data);

        return uploadRequest(signObj, key, content);
    }

    public f_2<Long> fetchContentLength(String path) {
        // The size comes from the Content-Length response header.
        return ossService.headObject(path).b(responseBody -> Long.parseLong(responseBody.c().a("Content-Length")))
                        .b(a.a.h.a_2.b()).a(a.a.a.b.a_2.a());
    }

    // True when the remote object has the local file's size; a 404 means not uploaded.
    public f_2<Boolean> isUploaded(Object signObj, String key, File file) {
        String path = ((PostGetOssSign) signObj).getServerPath();
        return fetchContentLength(path + "/" + key)
                .b(size -> size == file.length())
                .c(t -> {
                    if (t instanceof d.h) {
                        if (((d.h) t).a() == 404) {
                            return false;
                        }
                    }
                    // Any other failure, including statuses other than 404, is passed on.
                    throw (Exception) t;
                });
    }
}
