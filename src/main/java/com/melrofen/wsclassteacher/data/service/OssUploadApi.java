/*
 * Retrofit calls against object storage, both taking absolute URLs through @Url. headObject
 * returns only the response, so its status and headers can be checked. uploadToOss sends a
 * multipart form of policy, access key id, success status, signature and object key, followed by
 * the file part.
 */
package com.melrofen.wsclassteacher.data.service;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.MultipartBody;

import retrofit2.http.HEAD;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Url;
import retrofit2.Response;

public interface OssUploadApi {
    @HEAD
    Observable<Response<Void>> headObject(@Url String objectUrl);

    @POST
    @Multipart
    Observable<ResponseBody> uploadToOss(
            @Url String bucketUrl,
            @Part("policy") RequestBody policy,
            @Part("OSSAccessKeyId") RequestBody accessKey,
            @Part("success_action_status") RequestBody sucCode,
            @Part("signature") RequestBody signature,
            @Part("key") RequestBody key,
            @Part MultipartBody.Part file
    );
}
