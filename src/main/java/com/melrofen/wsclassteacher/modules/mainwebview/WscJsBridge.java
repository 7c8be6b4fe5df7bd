/*
 * Exposes native actions to the page's JavaScript under a given interface name. Each
 * @JavascriptInterface method parses its JSON argument with the shared Gson and forwards it to the
 * WscWebViewHost. Some forward directly and some post to the main-thread handler first. Async
 * results go back through callJs, which builds a javascript: URL calling
 * <interfaceName>.<callback>('<escaped json>') and loads it on the main thread. Synchronous
 * queries instead return a JSON string straight away.
 */
package com.melrofen.wsclassteacher.modules.mainwebview;

import io.reactivex.Observable;

import android.os.Handler;
import android.os.Looper;
import android.text.format.DateFormat;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.google.gson.Gson;
import com.tencent.bugly.crashreport.CrashReport;
import com.melrofen.wsclassteacher.App;
import com.melrofen.wsclassteacher.logging.JobLogging;
import com.melrofen.wsclassteacher.data.pojos.ji.CallbackJiArg;
import com.melrofen.wsclassteacher.data.pojos.ji.EnterLiveRoomJiArg;
import com.melrofen.wsclassteacher.data.pojos.ji.EnterRoomJiArg;
import com.melrofen.wsclassteacher.data.pojos.ji.ErrorCallbackArg;
import com.melrofen.wsclassteacher.data.pojos.ji.GetAppInfoRet;
import com.melrofen.wsclassteacher.data.pojos.ji.GetBuildInfoRet;
import com.melrofen.wsclassteacher.data.pojos.ji.GetLiveLocalStatusCallbackArg;
import com.melrofen.wsclassteacher.data.pojos.ji.GetLiveLocalStatusJiArg;
import com.melrofen.wsclassteacher.data.pojos.ji.IsDebugRet;
import com.melrofen.wsclassteacher.data.pojos.ji.PickAndUploadFilesArg;
import com.melrofen.wsclassteacher.data.pojos.ji.PickAndUploadFilesCallbackArg;
import com.melrofen.wsclassteacher.data.pojos.ji.PingAsyncArg;
import com.melrofen.wsclassteacher.data.pojos.ji.PingAsyncCallbackArg;
import com.melrofen.wsclassteacher.data.pojos.ji.PingRet;
import com.melrofen.wsclassteacher.data.pojos.ji.RequireSignInArg;
import com.melrofen.wsclassteacher.data.pojos.ji.ShareUrlToWeChatJiArg;
import com.melrofen.wsclassteacher.data.pojos.ji.ShowInvitationCardArg;
import com.melrofen.wsclassteacher.data.pojos.ji.UploadLogsJiArg;
import com.melrofen.wsclassteacher.data.repository.impl.LiveRepository;
import com.melrofen.wsclassteacher.data.repository.impl.SharedAppPreferences;
import com.melrofen.wsclassteacher.util.WebViewUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Pattern;

import org.b.a.h;

class WscJsBridge {

    private final WscWebViewHost host;
    private final WebView webView;
    /**
     * The JavaScript object name used as the receiver in every callback. For example, "Bridge"
     * with callback "done" produces Bridge.done('...').
     */
    private final String interfaceName;
    /**
     * Bound to the main looper, because the WebView and UI actions must run on the main thread and
     * bridge methods can be called off it.
     */
    private final Handler handler;
    private static final Gson gson = new Gson();
    /**
     * Matches names made of exactly eight digits, then a dot, then at least one character, such as
     * "12345678.txt". uploadLogs uses this to choose how to read a date from a log file name.
     */
    private static final Pattern fileNamePattern = Pattern.compile("^[0-9]{8}\\..+");

    WscJsBridge(WscWebViewHost host, WebView webView, String interfaceName) {
        this.host = host;
        this.webView = webView;
        this.interfaceName = interfaceName;
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * The argument is escaped so the JSON fits inside single quotes in the generated script.
     */
    private void callJs(String jsCallback, String argObject) {
        executeJs(String.format("javascript:%s.%s('%s');", interfaceName, jsCallback, WebViewUtil.escapeJsString(argObject)));
    }

    private void executeJs(String js) {
        // Posted even when already on the main thread, so the script always runs later and in
        // posting order.
        handler.post(() -> {
            Log.d("WscWebViewInterface", "executeJs: " + js);
            webView.loadUrl(js);
        });
    }

    @JavascriptInterface
    @Deprecated
    public void enterLive(String argObject) {
        EnterRoomJiArg arg = gson.fromJson(argObject, EnterRoomJiArg.class);
        // Calls the host directly on the calling thread, unlike the posted calls below.
        host.enterLive(arg.getUserId(), arg.getUsername(), arg.getRoomId());
    }

    @JavascriptInterface
    public void enterLiveRoom(String argObject) {
        EnterLiveRoomJiArg arg = gson.fromJson(argObject, EnterLiveRoomJiArg.class);
        // The mode string "LIVE" turns on daikeMode. Any other mode, including none, passes false.
        host.enterLiveRoom(arg.getUserId(), arg.getRoomId(), "LIVE".equals(arg.getMode()), arg.isReplayEnabled());
    }

    @JavascriptInterface
    @Deprecated
    public void enterRecord(String argObject) {
        EnterRoomJiArg arg = gson.fromJson(argObject, EnterRoomJiArg.class);
        host.enterRecord(arg.getUserId(), arg.getUsername(), arg.getRoomId());
    }

    @JavascriptInterface
    @Deprecated
    public void enterReplay(String argObject) {
        EnterRoomJiArg arg = gson.fromJson(argObject, EnterRoomJiArg.class);
        host.enterReplay(arg.getUserId(), arg.getUsername(), arg.getRoomId());
    }

    @JavascriptInterface
    public void finishRecording(String argObject) {
        CallbackJiArg arg = gson.fromJson(argObject, CallbackJiArg.class);
        handler.post(() -> host.finishRecording(arg.getCallback()));
    }

    @JavascriptInterface
    public String getAppInfo() {
        // Returns fixed build values, serialised by Gson whenever the page calls this.
        return gson.toJson(
                new GetAppInfoRet(false, "mainline", 1031800,
                        "1.3.18-mainline"));
    }

    @JavascriptInterface
    @Deprecated
    public String getBuildInfo() {
        GetBuildInfoRet ret = new GetBuildInfoRet();
        ret.setInternal(false);
        return gson.toJson(ret);
    }

    @JavascriptInterface
    public void getLiveLocalStatus(String argObject) {
        GetLiveLocalStatusJiArg arg = gson.fromJson(argObject, GetLiveLocalStatusJiArg.class);
        // Creates a fresh main-looper handler instead of using the shared one. The status is read
        // on the main thread, and callJs then posts again.
        new Handler(Looper.getMainLooper()).post(() -> {
            GetLiveLocalStatusCallbackArg ret = new GetLiveLocalStatusCallbackArg();
            ret.setStatus(LiveRepository.getInstance().getLiveStatus(arg.getRoomId()));
            callJs(arg.getCallback(), gson.toJson(ret));
        });
    }

    @JavascriptInterface
    @Deprecated
    public String isDebug() {
        IsDebugRet ret = new IsDebugRet();
        ret.setDebug(false);
        return gson.toJson(ret);
    }

    @JavascriptInterface
    public void pickAndUploadFiles(String argObject) {
        PickAndUploadFilesArg pickArg = gson.fromJson(argObject, PickAndUploadFilesArg.class);
        // A limit of 0 is treated as unlimited, using Integer.MAX_VALUE. Any other limit is passed
        // on unchanged.
        handler.post(() -> host.pickAndUploadFiles(pickArg.getMimeType(),
                pickArg.getLimit() == 0 ? Integer.MAX_VALUE : pickArg.getLimit(),
                new WscWebViewHost.PickFilesCallback() {
                    @Override
                    public void onError(String error) {
                        PickAndUploadFilesCallbackArg ret = new PickAndUploadFilesCallbackArg();
                        ret.setError(error);
                        callJs(pickArg.getCallback(), gson.toJson(ret));
                    }

                    @Override
                    public void onFilesPicked(ArrayList<PickAndUploadFilesCallbackArg.File> files) {
                        PickAndUploadFilesCallbackArg ret = new PickAndUploadFilesCallbackArg();
                        ret.setError("ERROR_NONE");
                        ret.setFiles(files);
                        callJs(pickArg.getCallback(), gson.toJson(ret));
                    }
                }));
    }

    @JavascriptInterface
    public void pickMp3(String argObject) {
        CallbackJiArg arg = gson.fromJson(argObject, CallbackJiArg.class);
        // Passes false for the upload flag, so the page gets a local cache path instead of an
        // uploaded URL.
        host.pickMp3(arg.getCallback(), false);
    }

    @JavascriptInterface
    public void pickMp3AndUpload(String argObject) {
        CallbackJiArg arg = gson.fromJson(argObject, CallbackJiArg.class);
        host.pickMp3(arg.getCallback(), true);
    }

    @JavascriptInterface
    public String ping() {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(System.currentTimeMillis());
        PingRet ret = new PingRet();
        // Formats the local time to the minute, for example "pong: Now is 2000/01/02 03:04". It is
        // returned synchronously, unlike pingAsync.
        ret.setMessage("pong: Now is " + DateFormat.format("yyyy/MM/dd HH:mm", calendar).toString());
        return gson.toJson(ret);
    }

    @JavascriptInterface
    public void pingAsync(String argObject) {
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        calendar.setTimeInMillis(System.currentTimeMillis());
        PingAsyncArg arg = gson.fromJson(argObject, PingAsyncArg.class);
        PingAsyncCallbackArg ret = new PingAsyncCallbackArg();
        ret.setMessage("pongAsync: Now is " + DateFormat.format("yyyy/MM/dd HH:mm", calendar).toString());
        // Replies through the page callback instead of a return value.
        callJs(arg.getCallback(), gson.toJson(ret));
    }

    @JavascriptInterface
    public void requireSignIn(String argObject) {
        RequireSignInArg arg;
        // A null or empty argument gets a default RequireSignInArg, so the page can call this with
        // no argument.
        if (argObject == null || argObject.isEmpty()) {
            arg = new RequireSignInArg();
        } else {
            arg = gson.fromJson(argObject, RequireSignInArg.class);
        }

        // Clears the crash-report user and the stored sign-in before the host shows sign-in, so
        // the app does not stay signed in as the old user.
        CrashReport.setUserId("(logout)");
        SharedAppPreferences.getInstance(host.getContext()).clearSignedIn();
        host.requireSignIn(arg.getMessage());
    }

    @JavascriptInterface
    public void shareUrlToWeChat(String argObject) {
        ShareUrlToWeChatJiArg arg = gson.fromJson(argObject, ShareUrlToWeChatJiArg.class);
        // Shares to "contacts" when the page gives no scene.
        host.shareUrlToWeChat(arg.getUrl(), arg.getTitle(), arg.getDescription(),
                arg.getThumbnailUrl(), arg.getScene() == null ? "contacts" : arg.getScene());
    }

    @JavascriptInterface
    public void showDevOptions() {
        handler.post(ShowDevOptionsAction.create(host));
    }

    @JavascriptInterface
    public void showInvitationCard(String argObject) {
        ShowInvitationCardArg arg = gson.fromJson(argObject, ShowInvitationCardArg.class);
        handler.post(() -> host.showInvitationCard(arg.getUrl()));
    }

    @JavascriptInterface
    public void showUploadProgress() {
        handler.post(ShowUploadProgressAction.create(host));
    }

    @JavascriptInterface
    public void signOut() {
        CrashReport.setUserId("(logout)");
        SharedAppPreferences.getInstance(host.getContext()).clearSignedIn();
        // Like requireSignIn, but passes a null message.
        host.requireSignIn(null);
    }

    @JavascriptInterface
    public void startRecording(String argObject) {
        CallbackJiArg arg = gson.fromJson(argObject, CallbackJiArg.class);
        handler.post(() -> host.startRecording(arg.getCallback()));
    }

    @JavascriptInterface
    public void uploadLogs(String argObject) {
        UploadLogsJiArg arg = gson.fromJson(argObject, UploadLogsJiArg.class);
        // Walks the files in the "plog" folder under app files, keeps those from the last seven
        // days, and uploads each one.
        Observable.fromArray(new File(App.getContext().getFilesDir(), "plog").listFiles())
                .filter(file -> {
                    // The cutoff is now minus seven days, written as a yyyyMMddHHmmss number. For
                    // example, a time of 2000/01/08 12:00 gives 20000101120000.
                    long since = Long.parseLong(com.melrofen.wsclassteacher.util.DateUtil.formatDateTime(
                            System.currentTimeMillis() - 7 * 24 * 3600 * 1000L, "yyyyMMddHHmmss"));
                    // filename pattern: yyyyMMdd.{file}, otherwise prefixed with yyyyMMddHHmmss
                    long date = Long.parseLong(fileNamePattern.matcher(file.getName()).matches() ?
                            file.getName().substring(0, 8) + "000000" :
                            file.getName().substring(0, "yyyyMMddHHmmss".length()));
                    return date >= since;
                })
                .flatMap(file -> JobLogging.uploadLog(arg.getUserId(), file.getName(), file))
                .toList()
                .toObservable()
                .subscribe(list -> {
                    ErrorCallbackArg ret = new ErrorCallbackArg();
                    ret.setError("ERROR_NONE");
                    callJs(arg.getCallback(), gson.toJson(ret));
                }, throwable -> {
                    h.a(throwable);
                    CrashReport.postCatchedException(throwable);
                    ErrorCallbackArg ret = new ErrorCallbackArg();
                    // The page receives the exception message as the error string, which may be
                    // null.
                    ret.setError(throwable.getMessage());
                    callJs(arg.getCallback(), gson.toJson(ret));
                });
    }

}
