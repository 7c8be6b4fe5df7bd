/*
 * Retrofit endpoints of the app's backend, each returning an Observable of a Res wrapper, so no
 * request is sent until subscription. The paths have no leading slash and resolve under the base
 * URL's path. Calls made after sign-in pass the session id as the whole Cookie header value, so
 * the caller must supply it already in cookie form. signIn, both password calls, getLatestVersion
 * and loginWithWechat send no cookie. The form calls send @Field pairs.
 */
package com.melrofen.wsclassteacher.data.service;

import io.reactivex.Observable;

import com.melrofen.wsclassteacher.data.models.CourseCategory;
import com.melrofen.wsclassteacher.data.models.Version;
import com.melrofen.wsclassteacher.data.pojos.wsc.api.CourseInfo;
import com.melrofen.wsclassteacher.data.pojos.wsc.api.LiveRoomInfo;
import com.melrofen.wsclassteacher.data.pojos.wsc.api.PostGetOssSign;
import com.melrofen.wsclassteacher.data.pojos.wsc.api.PostGetOssSignReq;
import com.melrofen.wsclassteacher.data.pojos.wsc.api.PostSignIn;
import com.melrofen.wsclassteacher.data.pojos.wsc.api.Res;
import com.melrofen.wsclassteacher.data.pojos.wsc.api.WxUserWithoutUnionId;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

import java.util.ArrayList;

public interface WscApi {
    @POST("weishiketang/app/signIn")
    @FormUrlEncoded
    Observable<Res<PostSignIn>> signIn(
            @Header("API-Version") int apiVersion,
            @Field("phone") String phone,
            @Field("password") String password
    );

    /**
     * Shares its path with resetPassword and differs only in sending the phone alone, without code
     * and password.
     */
    @POST("weishiketang/app/forgetPassword")
    @FormUrlEncoded
    Observable<Res<Object>> requestPasswordReset(
            @Field("phone") String phone
    );

    @POST("weishiketang/app/getOSSSign")
    Observable<Res<PostGetOssSign>> getOssSign(
            @Header("Cookie") String sid,
            @Body PostGetOssSignReq postGetOssSignReq
    );

    @POST("weishiketang/app/reRecorded")
    @FormUrlEncoded
    Observable<Res<Object>> reRecord(
            @Header("Cookie") String sid,
            @Field("classId") String classId
    );

    @POST("weishiketang/app/livingRoom/auth")
    @FormUrlEncoded
    Observable<Res<Object>> authLivingRoom(
            @Header("Cookie") String sid,
            @Field("name") String name,
            @Field("type") int type,
            @Field("phone") String phone,
            @Field("code") String code,
            @Field("cate") String cate,
            @Field("intro") String intro,
            @Field("password") String password
    );

    @POST("weishiketang/app/forgetPassword")
    @FormUrlEncoded
    Observable<Res<Object>> resetPassword(
            @Field("phone") String phone,
            @Field("code") String code,
            @Field("password") String password
    );

    @POST("weishiketang/app/backstage/uploadlog")
    @FormUrlEncoded
    Observable<Res<Object>> uploadLog(
            @Header("Cookie") String sid,
            @Field("uid") String uid,
            @Field("fileName") String fileName,
            @Field("url") String url
    );

    /**
     * A POST with no body fields, carrying only the Cookie header; getSubjectList has the same
     * shape.
     */
    @POST("weishiketang/app/fetchLivingRoomInfo")
    Observable<Res<LiveRoomInfo>> fetchLivingRoomInfo(
            @Header("Cookie") String sid
    );

    @POST("weishiketang/app/getPPTs")
    @FormUrlEncoded
    Observable<Res<ArrayList<Res.GetPptsData>>> getPpts(
            @Header("Cookie") String sid,
            @Field("classId") String classId
    );

    @POST("weishiketang/app/getSubjectList")
    Observable<Res<ArrayList<CourseCategory>>> getSubjectList(
            @Header("Cookie") String sid
    );

    @POST("weishiketang/app/sms/getCode")
    @FormUrlEncoded
    Observable<Res<Object>> sendSmsCode(
            @Header("Cookie") String sid,
            @Field("phone") String phone
    );

    /**
     * The only GET here; product goes as a URL query parameter, and no session is sent.
     */
    @GET("weishiketang/app/backstage/latestVersion")
    Observable<Res<Version>> getLatestVersion(
            @Query("product") String product
    );

    /**
     * Sends the WeChat OAuth code and callback state with no session cookie.
     */
    @POST("weishiketang/app/wx/user")
    @FormUrlEncoded
    Observable<Res<WxUserWithoutUnionId>> loginWithWechat(
            @Field("code") String wechatOauthCode,
            @Field("state") String callbackState
    );

    @POST("weishiketang/app/fetchCourseInfo")
    @FormUrlEncoded
    Observable<Res<CourseInfo>> fetchCourseInfo(
            @Header("Cookie") String sid,
            @Field("id") String courseId
    );
}
