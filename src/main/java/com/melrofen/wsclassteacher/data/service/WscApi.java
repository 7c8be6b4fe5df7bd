package com.melrofen.wsclassteacher.data.service;

import a.a.f_2;

import com.melrofen.wsclassteacher.data.models.CourseCategory;
import com.melrofen.wsclassteacher.data.models.Version;
import com.melrofen.wsclassteacher.data.pojos.wsc.api.CourseInfo;
import com.melrofen.wsclassteacher.data.pojos.wsc.api.LiveRoomInfo;
import com.melrofen.wsclassteacher.data.pojos.wsc.api.PostGetOssSign;
import com.melrofen.wsclassteacher.data.pojos.wsc.api.PostGetOssSignReq;
import com.melrofen.wsclassteacher.data.pojos.wsc.api.PostSignIn;
import com.melrofen.wsclassteacher.data.pojos.wsc.api.Res;
import com.melrofen.wsclassteacher.data.pojos.wsc.api.WxUserWithoutUnionId;

import d.c.a_2;
import d.c.c_2;
import d.c.e;
import d.c.f;
import d.c.i;
import d.c.o;
import d.c.t;

import java.util.ArrayList;

/**
 * Every call taking sid passes it unchanged under the name Cookie, so it must already be the full
 * cookie text the server expects.
 */
public interface WscApi {
    /**
     * apiVersion goes out as API-Version beside the phone and password fields.
     */
    @o(a = "weishiketang/app/signIn")
    @e
    f_2<Res<PostSignIn>> signIn(
            @i(a = "API-Version") int apiVersion,
            @c_2(a = "phone") String phone,
            @c_2(a = "password") String password
    );

    /**
     * Same path as resetPassword; this form sends only the phone, while resetPassword adds the
     * code and new password.
     */
    @o(a = "weishiketang/app/forgetPassword")
    @e
    f_2<Res<Object>> requestPasswordReset(
            @c_2(a = "phone") String phone
    );

    @o(a = "weishiketang/app/getOSSSign")
    f_2<Res<PostGetOssSign>> getOssSign(
            @i(a = "Cookie") String sid,
            @a_2 PostGetOssSignReq postGetOssSignReq
    );

    @o(a = "weishiketang/app/reRecorded")
    @e
    f_2<Res<Object>> reRecord(
            @i(a = "Cookie") String sid,
            @c_2(a = "classId") String classId
    );

    @o(a = "weishiketang/app/livingRoom/auth")
    @e
    f_2<Res<Object>> authLivingRoom(
            @i(a = "Cookie") String sid,
            @c_2(a = "name") String name,
            @c_2(a = "type") int type,
            @c_2(a = "phone") String phone,
            @c_2(a = "code") String code,
            @c_2(a = "cate") String cate,
            @c_2(a = "intro") String intro,
            @c_2(a = "password") String passwordHash
    );

    /**
     * Shares its path with requestPasswordReset and differs only by also sending code and
     * password.
     */
    @o(a = "weishiketang/app/forgetPassword")
    @e
    f_2<Res<Object>> resetPassword(
            @c_2(a = "phone") String phone,
            @c_2(a = "code") String code,
            @c_2(a = "password") String password
    );

    @o(a = "weishiketang/app/backstage/uploadlog")
    @e
    f_2<Res<Object>> uploadLog(
            @i(a = "Cookie") String sid,
            @c_2(a = "uid") String uuid,
            @c_2(a = "fileName") String fileName,
            @c_2(a = "url") String url
    );

    @o(a = "weishiketang/app/fetchLivingRoomInfo")
    f_2<Res<LiveRoomInfo>> fetchLivingRoomInfo(
            @i(a = "Cookie") String sid
    );

    @o(a = "weishiketang/app/getPPTs")
    @e
    f_2<Res<ArrayList<Res.GetPptsData>>> getPpts(
            @i(a = "Cookie") String sid,
            @c_2(a = "classId") String classId
    );

    @o(a = "weishiketang/app/getSubjectList")
    f_2<Res<ArrayList<CourseCategory>>> getSubjectList(
            @i(a = "Cookie") String sid
    );

    @o(a = "weishiketang/app/sms/getCode")
    @e
    f_2<Res<Object>> sendSmsCode(
            @i(a = "Cookie") String sid,
            @c_2(a = "phone") String phone
    );

    /**
     * Takes no sid, so it can be called before sign-in.
     */
    @f(a = "weishiketang/app/backstage/latestVersion")
    f_2<Res<Version>> getLatestVersion(
            @t(a = "product") String product
    );

    /**
     * Also takes no sid; code and state come from the WeChat OAuth callback, and the reply carries
     * no union id.
     */
    @o(a = "weishiketang/app/wx/user")
    @e
    f_2<Res<WxUserWithoutUnionId>> loginWithWechat(
            @c_2(a = "code") String wechatOauthCode,
            @c_2(a = "state") String callbackState
    );

    @o(a = "weishiketang/app/fetchCourseInfo")
    @e
    f_2<Res<CourseInfo>> fetchCourseInfo(
            @i(a = "Cookie") String sid,
            @c_2(a = "id") String courseId
    );
}
