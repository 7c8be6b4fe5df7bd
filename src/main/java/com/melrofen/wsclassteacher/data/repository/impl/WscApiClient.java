package com.melrofen.wsclassteacher.data.repository.impl;

import a.a.f_2;
import a.a.i_2;

import android.util.Pair;

import b.x;

import com.melrofen.wsclassteacher.data.repository.RemoteApi;
import com.melrofen.wsclassteacher.data.service.WscApi;
import com.melrofen.wsclassteacher.logging.JobLogging;
import com.melrofen.wsclassteacher.logging.LogConfig;
import com.melrofen.wsclassteacher.util.DateUtil;
import com.melrofen.wsclassteacher.data.models.CourseCategory;
import com.melrofen.wsclassteacher.data.models.Keynote;
import com.melrofen.wsclassteacher.data.models.Live;
import com.melrofen.wsclassteacher.data.models.Version;
import com.melrofen.wsclassteacher.data.pojos.wsc.api.CourseInfo;
import com.melrofen.wsclassteacher.data.pojos.wsc.api.LiveRoomInfo;
import com.melrofen.wsclassteacher.data.pojos.wsc.api.PostGetOssSign;
import com.melrofen.wsclassteacher.data.pojos.wsc.api.PostGetOssSignReq;
import com.melrofen.wsclassteacher.data.pojos.wsc.api.PostSignIn;
import com.melrofen.wsclassteacher.data.pojos.wsc.api.Res;
import com.melrofen.wsclassteacher.data.pojos.wsc.api.WxUserWithoutUnionId;

import d.a.a.h;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.melrofen.wsclassteacher.util.RxTransformers.ioToMain;
import static com.melrofen.wsclassteacher.util.RxTransformers.unwrapResponse;

public class WscApiClient implements RemoteApi {

    private static WscApiClient instance;

    private final WscApi api;

    private WscApiClient() {
        b.b.a_2 logging = new b.b.a_2(JobLogging.getHttpLogger());
        // Log level comes from LogConfig, unlike OssUploader's fixed level.
        logging.a(LogConfig.HTTP_LOG_LEVEL);

        x httpClient = new x.a_2()
                .a(logging)
                .a();

        d.n retrofit = new d.n.a_2()
                .a(httpClient)
                .a("https://app.example/")
                .a(h.a())
                .a(d.b.a.a_2.a())
                .a();

        api = retrofit.a(WscApi.class);
    }

    public static WscApiClient getInstance() {
        if (instance == null) {
            instance = new WscApiClient();
        }
        return instance;
    }

    @Override
    public f_2<Object> fetchUserInfo(String uid) {
        return api.requestPasswordReset(uid).a(ioToMain()).a(unwrapResponse());
    }

    @Override
    public f_2<String> signIn(String openid, String accessToken) {
        // Only the union id from the sign-in result is emitted.
        return api.signIn(2, openid, accessToken).a(unwrapResponse()).a(ioToMain()).b(PostSignIn::getUnionid);
    }

    @Override
    public f_2<Object> joinRoom(String liveId, String name, String password) {
        return api.resetPassword(liveId, name, password).a(ioToMain()).a(unwrapResponse());
    }

    public f_2<Object> uploadKeynote(String roomId, String machineCode, String fileType, String resType) {
        return api.uploadLog(roomId, machineCode, fileType, resType).a(ioToMain()).a(unwrapResponse());
    }

    public f_2<Object> createLiveRoom(String room, String roomType, boolean opened, String userId, String teacherName, String beginTime, String endTime) {
        // opened maps to 1 and closed to 2. An empty string fills the argument between beginTime
        // and endTime.
        return api.authLivingRoom(room, roomType, opened ? 1 : 2, userId, teacherName, beginTime, "", endTime).a(ioToMain()).a(unwrapResponse());
    }

    // Emits the latest version only when its code is above 1031800.
    public f_2<Version> getLatestVersion() {
        // The tag is "com.melrofen.wsclassteacher/android/mainline".
        String tag = String.format("%s/android/%s", "com.melrofen.wsclassteacher", "mainline");
        // Code 1031800 itself is dropped, while 1031801 passes. When the server has nothing newer,
        // nothing is emitted.
        return api.getLatestVersion(tag).a(ioToMain()).a(unwrapResponse()).a((a.a.d.h<Version>) version -> 1031800 < version.getVersionCode());
    }

    public f_2<LiveRoomInfo> getLiveRoomInfo(String liveId) {
        return api.fetchLivingRoomInfo(liveId).a(ioToMain()).a(unwrapResponse());
    }

    public f_2<PostGetOssSign> requestOssSign(String liveId, String keynotePath) {
        PostGetOssSignReq req = new PostGetOssSignReq();
        req.setUserDir(keynotePath);
        return api.getOssSign(liveId, req).a(ioToMain()).a(unwrapResponse());
    }

    public f_2<List<CourseCategory>> getCourseCategories(String phone) {
        return api.getSubjectList(phone).a(ioToMain()).a(unwrapResponse());
    }

    public f_2<Object> getCourse(String id, String subjectId) {
        return api.reRecord(id, subjectId).a(ioToMain()).a(unwrapResponse());
    }

    public f_2<Object> getCourseDetail(String cid, String verificationCode) {
        return api.sendSmsCode(cid, verificationCode).a(ioToMain()).a(unwrapResponse());
    }

    public f_2<String> getWxUnionId(String accessToken, String openid) {
        return api.loginWithWechat(accessToken, "APP_3RD")
                .a(ioToMain()).a(unwrapResponse()).b(WxUserWithoutUnionId::getUnionid);
    }

    // Combines the course info and its slides into a Live.
    public f_2<Live> getLive(String htmlCookie, String liveId) {
        f_2<CourseInfo> courseInfoObservable = api.fetchCourseInfo(htmlCookie, liveId).a(ioToMain()).a(unwrapResponse());
        f_2<ArrayList<Res.GetPptsData>> ppts = api.getPpts(htmlCookie, liveId).a(ioToMain()).a(unwrapResponse());

        return courseInfoObservable.a((a.a.d.f<CourseInfo, i_2<Pair<CourseInfo, ArrayList<Res.GetPptsData>>>>) courseInfo -> {
            return ppts.b((a.a.d.f<ArrayList<Res.GetPptsData>, Pair<CourseInfo, ArrayList<Res.GetPptsData>>>) ppts1 -> Pair.create(courseInfo, ppts1));
        }).b(pair -> {
            // Parsed once and used both for the status and as the stored begin time.
            long beginTime = DateUtil.parseDateTime(pair.first.getBeginTime());

            Live live = new Live();
            live.setRoomId(liveId);
            // The user id is the course's unionid.
            live.setUserId(pair.first.getUnionid());
            live.setName(pair.first.getTitle());
            // 0 before the begin time, even if an end time is set. After it, 2 when the end time
            // is non-null and non-empty, else 1.
            live.setStatus(System.currentTimeMillis() < beginTime ? 0 : (pair.first.getEndTime() != null && !"".equals(pair.first.getEndTime()) ? 2 : 1));
            live.setBeginTime(beginTime);
            live.setReplayMp3Path(pair.first.getMp3());
            live.setKeynotes(new ArrayList<>(com.a.a.c_2.a(pair.second)
                    .a((Comparator<Res.GetPptsData>) (o1, o2) -> o1.getOrder() - o2.getOrder())
                    .a((com.a.a.a.c_2<Res.GetPptsData, Keynote>) res -> {
                        Keynote keynote = new Keynote();
                        keynote.setId(res.getId());
                        keynote.setUrl(res.getUrl());
                        return keynote;
                    })
                    .c()));
            return live;
        });
    }

}
