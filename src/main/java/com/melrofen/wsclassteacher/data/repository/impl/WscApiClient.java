/*
 * Client for the app's HTTP API, built on Retrofit with RxJava2 adapters and Gson and exposed as a
 * lazily created single instance. Each call wraps a WscApi request with the ioToMain and
 * unwrapResponse transformers and, where needed, maps the result to a single field. getLive chains
 * the course-info and slide requests and turns the pair into a Live entity whose status is worked
 * out from the course times.
 */
package com.melrofen.wsclassteacher.data.repository.impl;

import io.reactivex.Observable;

import android.util.Pair;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import com.annimon.stream.Stream;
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

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import static com.melrofen.wsclassteacher.util.RxTransformers.ioToMain;
import static com.melrofen.wsclassteacher.util.RxTransformers.unwrapResponse;

public class WscApiClient implements RemoteApi {

    private static WscApiClient instance;

    private final WscApi api;

    private WscApiClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor(JobLogging.getHttpLogger());
        // The HTTP log level is taken from LogConfig when the client is first built.
        logging.setLevel(LogConfig.logLevel);

        OkHttpClient httpClient = new OkHttpClient.Builder()
                .addInterceptor(logging)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .client(httpClient)
                .baseUrl("https://app.example/")
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .build();

        api = retrofit.create(WscApi.class);
    }

    public static WscApiClient getInstance() {
        if (instance == null) {
            instance = new WscApiClient();
        }
        return instance;
    }

    @Override
    public Observable<Object> requestPasswordReset(String phone) {
        return api.requestPasswordReset(phone).compose(ioToMain()).compose(unwrapResponse());
    }

    @Override
    public Observable<String> signIn(String phone, String password) {
        // Unlike the other calls, unwrapResponse is applied before ioToMain here; the stream emits
        // only the union id from the sign-in result.
        return api.signIn(2, phone, password).compose(unwrapResponse()).compose(ioToMain()).map(PostSignIn::getUnionid);
    }

    @Override
    public Observable<Object> resetPassword(String phone, String code, String password) {
        return api.resetPassword(phone, code, password).compose(ioToMain()).compose(unwrapResponse());
    }

    public Observable<Object> uploadLog(String cookie, String logId, String fileName, String url) {
        return api.uploadLog(cookie, logId, fileName, url).compose(ioToMain()).compose(unwrapResponse());
    }

    public Observable<Object> createLiveRoom(String cookie, String name, boolean individual, String phone, String smsCode, String categoryId, String password) {
        // An individual room is type 1, any other type 2. The introduction is sent empty.
        return api.authLivingRoom(cookie, name, individual ? 1 : 2, phone, smsCode, categoryId, "", password).compose(ioToMain()).compose(unwrapResponse());
    }

    // Emits the latest version only when its code is above 1031800.
    public Observable<Version> getLatestVersion() {
        // The tag is "com.melrofen.wsclassteacher/android/mainline".
        String tag = String.format("%s/android/%s", "com.melrofen.wsclassteacher", "mainline");
        // Example: version code 1031801 is emitted; 1031800 or lower completes the stream without
        // emitting.
        return api.getLatestVersion(tag).compose(ioToMain()).compose(unwrapResponse()).filter(version -> 1031800 < version.getVersionCode());
    }

    public Observable<LiveRoomInfo> getLiveRoomInfo(String cookie) {
        return api.fetchLivingRoomInfo(cookie).compose(ioToMain()).compose(unwrapResponse());
    }

    public Observable<PostGetOssSign> requestOssSign(String cookie, String userDir) {
        PostGetOssSignReq req = new PostGetOssSignReq();
        req.setUserDir(userDir);
        return api.getOssSign(cookie, req).compose(ioToMain()).compose(unwrapResponse());
    }

    public Observable<List<CourseCategory>> getCourseCategories(String cookie) {
        return api.getSubjectList(cookie).compose(ioToMain()).compose(unwrapResponse());
    }

    public Observable<Object> reRecord(String cookie, String classId) {
        return api.reRecord(cookie, classId).compose(ioToMain()).compose(unwrapResponse());
    }

    public Observable<Object> sendSmsCode(String cookie, String phone) {
        return api.sendSmsCode(cookie, phone).compose(ioToMain()).compose(unwrapResponse());
    }

    public Observable<String> getWxUnionId(String code, String state) {
        // Only the code is sent; the state argument is not used.
        return api.loginWithWechat(code, "APP_3RD")
                .compose(ioToMain()).compose(unwrapResponse()).map(WxUserWithoutUnionId::getUnionid);
    }

    // Combines the course info and its slides into a Live.
    public Observable<Live> getLive(String htmlCookie, String liveId) {
        Observable<CourseInfo> courseInfoObservable = api.fetchCourseInfo(htmlCookie, liveId).compose(ioToMain()).compose(unwrapResponse());
        Observable<ArrayList<Res.GetPptsData>> ppts = api.getPpts(htmlCookie, liveId).compose(ioToMain()).compose(unwrapResponse());

        // The slides request is subscribed only after course info arrives, so the two requests run
        // one after the other, not in parallel.
        return courseInfoObservable.flatMap(courseInfo -> {
            return ppts.map(ppts1 -> Pair.create(courseInfo, ppts1));
        }).map(pair -> {
            // The begin time string is turned into the same millisecond clock that
            // System.currentTimeMillis uses in the status check below.
            long beginTime = DateUtil.parseDateTime(pair.first.getBeginTime());

            Live live = new Live();
            live.setRoomId(liveId);
            live.setUserId(pair.first.getUnionid());
            live.setName(pair.first.getTitle());
            // Status rule: begin time still ahead means unstarted; otherwise a non-empty end time
            // means terminated, and a null or empty end time means started.
            live.setStatus(System.currentTimeMillis() < beginTime ? Live.LIVE_STATUS_UNSTARTED : (pair.first.getEndTime() != null && !"".equals(pair.first.getEndTime()) ? Live.LIVE_STATUS_TERMINATED : Live.LIVE_STATUS_STARTED));
            live.setBeginTime(beginTime);
            live.setReplayMp3Path(pair.first.getMp3());
            // Slides are sorted by ascending order before becoming keynotes; for example orders 3,
            // 1, 2 give keynotes in order 1, 2, 3.
            live.setKeynotes(new ArrayList<>(Stream.of(pair.second)
                    .sorted((Comparator<Res.GetPptsData>) (o1, o2) -> o1.getOrder() - o2.getOrder())
                    .map(res -> {
                        Keynote keynote = new Keynote();
                        keynote.setId(res.getId());
                        keynote.setUrl(res.getUrl());
                        return keynote;
                    })
                    .toList()));
            return live;
        });
    }

}
