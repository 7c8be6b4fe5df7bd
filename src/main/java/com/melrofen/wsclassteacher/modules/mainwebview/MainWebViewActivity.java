/*
 * Hosts the teacher web app in a WebView and carries out the requests its JavaScript bridge makes
 * through the WscWebViewHost methods: picking and uploading files, recording and uploading audio,
 * opening live rooms, sharing to WeChat and returning to sign-in. A request that needs another
 * activity or a permission runs in two halves. The host method saves its callback or state in a
 * field and starts the activity or permission request with a request code. onActivityResult or
 * onRequestPermissionsResult then finishes the work and calls the named WebApp JavaScript function
 * with a JSON result. onCreate sets up recorder, pendingCallbacks and the WebView, so it must
 * complete before any bridge call.
 */
package com.melrofen.wsclassteacher.modules.mainwebview;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.baidu.mobstat.StatService;
import com.google.gson.Gson;
import com.nononsenseapps.filepicker.Utils;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.melrofen.wsclassteacher.R;
import com.melrofen.wsclassteacher.data.service.Recorder;
import com.melrofen.wsclassteacher.data.media.RecorderFactory;
import com.melrofen.wsclassteacher.data.pojos.ji.ErrorCallbackArg;
import com.melrofen.wsclassteacher.data.pojos.ji.FinishRecordingCallbackArg;
import com.melrofen.wsclassteacher.data.pojos.ji.PickAndUploadFilesCallbackArg;
import com.melrofen.wsclassteacher.data.pojos.ji.PickMp3CallbackArg;
import com.melrofen.wsclassteacher.data.pojos.wsc.api.PostGetOssSign;
import com.melrofen.wsclassteacher.data.repository.AppPreferences;
import com.melrofen.wsclassteacher.data.repository.impl.WscApiClient;
import com.melrofen.wsclassteacher.data.repository.impl.OssUploader;
import com.melrofen.wsclassteacher.data.repository.impl.SharedAppPreferences;
import com.melrofen.wsclassteacher.data.repository.impl.WeChatApi;
import com.melrofen.wsclassteacher.data.repository.impl.WebCookieStore;
import com.melrofen.wsclassteacher.modules.invitationcard.InvitationCardActivity;
import com.melrofen.wsclassteacher.modules.live.LiveActivity;
import com.melrofen.wsclassteacher.modules.uploadmanagement.UploadManagementActivity;
import com.melrofen.wsclassteacher.modules.welcome.WelcomeActivity;
import com.melrofen.wsclassteacher.util.GsonProvider;
import com.melrofen.wsclassteacher.util.FileUtils;
import com.melrofen.wsclassteacher.util.NoData;
import com.melrofen.wsclassteacher.util.QueryParser;
import com.melrofen.wsclassteacher.util.RxTransformers;
import com.melrofen.wsclassteacher.util.WebViewUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MainWebViewActivity extends AppCompatActivity implements WscWebViewHost, Mp3PickFragment.JsExecutor {
    /**
     * Counts cancelled file picks in a row; the third cancel (count already 2) copies the plog
     * file to external storage and resets the count to 0.
     */
    private int failedPlogAttempts = 0;

    @BindView(R.id.constraintLayout_failToLoad)
    ConstraintLayout failToLoadLayout;

    @BindView(R.id.webView)
    WebView webView;

    @BindView(R.id.button_refreshPage)
    Button refreshPageButton;

    /**
     * Filled by the request-1 result and kept across the read-storage permission request, so
     * uploadPickedImages can run later from onRequestPermissionsResult.
     */
    private ArrayList<Uri> selectedUris;
    /**
     * Maximum number of files, set by each pickAndUploadFiles call and checked only after the user
     * has picked.
     */
    private int pickLimit;
    private ProgressDialog uploadDialog;

    /**
     * JavaScript callback name saved while the microphone permission request (code 12) is pending.
     */
    private String pendingCallbackName;
    /**
     * Receives the upload result or error for the latest pickAndUploadFiles call; each new call
     * replaces it.
     */
    private PickFilesCallback pickerCallback;
    /**
     * Set before the write-storage permission request (code 13) so installApk can find the
     * download once permission is granted.
     */
    private File downloadedApkFile;

    private Recorder recorder;

    /**
     * Maps a key to a JavaScript callback name; the request-2 result removes "PICK_MP3_CALLBACK",
     * so each callback fires at most once.
     */
    private Map<String, String> pendingCallbacks;

    /**
     * Stops a running recording and subscribes to its MP3 data with no handlers, so the data is
     * produced and thrown away rather than uploaded.
     */
    private void stopRecording() {
        if (recorder.isRecording()) {
            recorder.stopRecording();
            recorder.getMp3Data().subscribe();
        }
    }

    @SuppressWarnings("ClickableViewAccessibility")
    private void initTouchFocus() {
        // Returning false lets the WebView still handle every touch itself; the listener only adds
        // a focus request on down and up when the WebView lacks focus.
        webView.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                            case MotionEvent.ACTION_UP:
                                if (!v.hasFocus()) {
                                    v.requestFocusFromTouch();
                                }
                                break;
                        }
                        return false;
                    }
                });
    }

    private void checkForUpdate() {
        // Errors only print a stack trace, so a failed check shows nothing to the user.
        WscApiClient.getInstance().getLatestVersion()
                .subscribe(version -> {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MainWebViewActivity.this)
                            .setTitle(R.string.dialogTitle_updateAvailable)
                            .setMessage(getString(R.string.dialogMessage_newVersionDetail, version.getVersionName(), version.getUpdateTime(), version.getFileSize() / 1024D / 1024D, version.getChangelog()))
                            .setPositiveButton(R.string.dialogButton_updateNow, (dialog, which) -> downloadAndInstall(version.getUrl(), version.isForceUpdate()))
                            .setCancelable(!version.isForceUpdate());

                    if (!version.isForceUpdate()) {
                        alertDialogBuilder.setNegativeButton(R.string.dialogButton_later, null);
                    }
                    alertDialogBuilder.show();
                }, throwable -> {
                    throwable.printStackTrace();
                });
    }

    /**
     * Downloads the package to temp.apk in the cache; retryAllowed picks a retry dialog over a
     * toast when the download fails, and a retry always passes true, so that dialog returns until
     * a download succeeds.
     */
    private void downloadAndInstall(String url, boolean retryAllowed) {
        ProgressDialog progressDialog = new ProgressDialog(MainWebViewActivity.this);
        progressDialog.setMessage(getString(R.string.dialogMessage_downloadingPackage));
        progressDialog.show();

        final File cachedFile = new File(getCacheDir(), "temp.apk");
        FileUtils
                .downloadBytes(url)
                .flatMap(bytes -> {
                    // Writing inside flatMap means a write failure also reaches the error handler
                    // and its retry dialog.
                    FileUtils.writeBytes(bytes, cachedFile);
                    return Observable.just(NoData.EMPTY);
                })
                .compose(RxTransformers.ioToMain())
                .subscribe(o -> {
                    progressDialog.dismiss();

                    // From Android N a file URI can't be passed to the installer, so the cached
                    // file is shared through the FileProvider authority "<package>.provider" with
                    // read permission granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
                        intent.setData(FileProvider.getUriForFile(MainWebViewActivity.this, String.format("%s.provider", "com.melrofen.wsclassteacher"), cachedFile));
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    } else {
                        // Below N the file is first copied to public Downloads by installApk,
                        // which needs write permission; request 13 resumes the install once it is
                        // granted.
                        downloadedApkFile = cachedFile;
                        if (ContextCompat.checkSelfPermission(MainWebViewActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(MainWebViewActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 13);
                            return;
                        }
                        installApk();
                    }
                }, throwable -> {
                    throwable.printStackTrace();
                    progressDialog.dismiss();
                    if (retryAllowed) {
                        new AlertDialog.Builder(MainWebViewActivity.this)
                                .setTitle(R.string.dialogTitle_downloadFailed)
                                .setPositiveButton(R.string.dialogButton_retry, (dialog, which) -> {
                                    downloadAndInstall(url, true);
                                })
                                .setCancelable(false)
                                .show();
                    } else {
                        Toast.makeText(MainWebViewActivity.this, R.string.toast_downloadFailed, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private static boolean isAppUrl(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && "app.example".equalsIgnoreCase(uri.getHost());
    }

    /**
     * An image that can't be decoded gives a null bitmap, which RxJava's map rejects, so it
     * arrives as an error.
     */
    private Observable<Bitmap> loadBitmap(String url) {
        return FileUtils
                .downloadBytes(url)
                .map(bytes -> BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main_web_view);
        ButterKnife.bind(this, this);

        AppPreferences p = SharedAppPreferences.getInstance(this);
        {
            // user verify
            boolean needToSignIn;
            // The first launch always goes to sign-in, even with a stored session, and returning
            // early skips the rest of setup, leaving recorder null.
            if (p.isFirstLaunch()) {
                p.markFirstLaunchDone();
                needToSignIn = true;
            } else {
                needToSignIn = !p.isSignedIn();
            }

            if (needToSignIn) {
                startActivity(new Intent(this, WelcomeActivity.class));
                finish();
                return;
            }
        }

        // Adding the fragment only when the tag is missing keeps a recreated activity from adding
        // a second copy.
        if (getSupportFragmentManager().findFragmentByTag("WORK_FRAGMENT") == null) {
            Mp3PickFragment mp3PickFragment = Mp3PickFragment.newInstance();
            getSupportFragmentManager().beginTransaction().add(mp3PickFragment, "WORK_FRAGMENT").commit();
        }

        {
            // bugly analytics
            String user = WebCookieStore.getInstance().getCookie("http://app.example/");
            // The cookie string is parsed as a query to pull out "unionid"; with none, the crash
            // reporter gets the user id "(logout)".
            user = QueryParser.parseQuery(user).get("unionid");
            CrashReport.setUserId(user == null ? "(logout)" : user);
        }

        StatService.start(this);

        // Both must exist before any bridge call, since the recording and result handlers use them
        // without null checks.
        pendingCallbacks = new HashMap<>();
        recorder = new RecorderFactory().createRecorder();

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setMediaPlaybackRequiresUserGesture(false);

        // The first handler shows the fail-to-load layout; the second stops any recording; the
        // third keeps the screen on only for URLs under the play path and clears the flag for
        // every other URL.
        webView.setWebViewClient(new WscWebViewClient(
                show -> failToLoadLayout.setVisibility(show ? View.VISIBLE : View.GONE),
                url -> stopRecording(),
                url -> {
                    if (url.startsWith("https://app.example/app/play")) {
                        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    } else {
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
        ));
        webView.setWebChromeClient(new WebChromeClient());
        // The page calls native code as "AndroidApp", and results are returned to functions
        // prefixed "WebApp.".
        webView.addJavascriptInterface(new WscJsBridge(this, webView, "WebApp"), "AndroidApp");

        {
            String url;
            if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
                url = getIntent().getDataString();
                if (!isAppUrl(url)) {
                    url = null;
                } else {
                    url = Uri.parse(url).buildUpon().scheme("https").build().toString();
                }
            } else {
                url = null;
            }

            if (url == null) {
                url = "https://app.example/more/class/" + p.getSignedInRoomId();
            }

            webView.loadUrl(url);
        }

        initTouchFocus();

        refreshPageButton.setOnClickListener(v -> webView.reload());

        checkForUpdate();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        String url;
        // Only ACTION_VIEW intents carrying an app URL change the page; any other intent leaves
        // the current page loaded.
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            url = intent.getDataString();
            if (!isAppUrl(url)) {
                url = null;
            }
        } else {
            url = null;
        }

        if (url != null) {
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // recorder is null when onCreate returned early to send the user to sign-in.
        if (recorder != null) {
            if (recorder.isRecording()) {
                stopRecording();
            }
            recorder.stop();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            // A page carrying the marker parameter added after a live room (request 3) goes back
            // two entries, skipping both the marked page and the page it was built from.
            if (webView.getUrl().contains("go_back_twice=RANDOM_CODE_asdfnofnerofiernfgoperngolgnopergneropgrne")) {
                webView.goBackOrForward(-2);
            } else {
                webView.goBack();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                // A single pick arrives in getData and a multiple pick in ClipData; if neither is
                // set the list stays empty.
                selectedUris = new ArrayList<>();

                if (data.getData() != null) {
                    Log.d("MainWebViewActivity", "onActivityResult: " + data.getData());
                    selectedUris.add(data.getData());
                } else if (data.getClipData() != null) {
                    for (int i = 0; i < data.getClipData().getItemCount(); i++) {
                        Log.d("MainWebViewActivity", "onActivityResult: " + data.getClipData().getItemAt(i).getUri());
                        selectedUris.add(data.getClipData().getItemAt(i).getUri());
                    }
                }

                // Without read permission, request 11 resumes the upload from
                // onRequestPermissionsResult using the URIs saved above.
                if (ContextCompat.checkSelfPermission(MainWebViewActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(MainWebViewActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 11);
                    return;
                }
                uploadPickedImages();
            } else {
                // Any result other than RESULT_OK counts as a cancel; the copy of the log file is
                // best effort, and any IOException or SecurityException is swallowed.
                if (failedPlogAttempts >= 2) {
                    failedPlogAttempts = 0;

                    try {
                        FileUtils.copy(
                                new File(getFilesDir(), "plog"),
                                new File(
                                        Environment.getExternalStorageDirectory(),
                                        "schoolteacher.plog"
                                )
                        );
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (SecurityException ignored) {
                    }
                } else {
                    ++failedPlogAttempts;
                }

                if (pickerCallback != null) {
                    pickerCallback.onError("ERROR_USER_CANCELED");
                }
            }
        } else if (requestCode == 2) {
            // Removed before checking the result, so a later result can't reuse it; exactly one
            // chosen file gives ERROR_NONE with its path, and anything else gives ERROR_UNKNOWN.
            String pickMp3CallbackName = pendingCallbacks.remove("PICK_MP3_CALLBACK");
            PickMp3CallbackArg arg = new PickMp3CallbackArg();
            if (resultCode == RESULT_OK && pickMp3CallbackName != null) {
                List<Uri> list = Utils.getSelectedFilesFromResult(data);
                if (list.size() == 1) {
                    File file = Utils.getFileForUri(list.get(0));
                    arg.setError("ERROR_NONE");
                    arg.setPath(file.getPath());
                } else {
                    arg.setError("ERROR_UNKNOWN");
                }
            } else {
                arg.setError("ERROR_UNKNOWN");
            }
            WebViewUtil.callJsFunction(webView, "WebApp." + pickMp3CallbackName, new Gson().toJson(arg));
        } else if (requestCode == 3) {
            // onActivityResult: from LiveActivity
            if (resultCode == RESULT_OK) {
                // A successful return from the live room reloads the page with share flags, e.g.
                // ".../p" becomes ".../p?go_back_twice=...&share=true&from=live", using "&" when a
                // query already exists; ROOM_MODE 0 gives "live" and any other value "record".
                String url = webView.getUrl();
                if (!url.contains("?")) {
                    url += "?";
                } else {
                    url += "&";
                }
                url += "go_back_twice=RANDOM_CODE_asdfnofnerofiernfgoperngolgnopergneropgrne&share=true&from=" + (data.getIntExtra("ROOM_MODE", 0) == 0 ? "live" : "record");
                webView.loadUrl(url);
            } else {
                // A cancelled or failed live room just reloads the current page.
                webView.reload();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 11) {
            // Denial only shows a toast; the saved URIs stay in selectedUris.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                uploadPickedImages();
            } else {
                Toast.makeText(this, R.string.read_external_storage_permission_is_required, Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == 12) {
            WebView webView = this.webView;
            String callbackName = "WebApp." + pendingCallbackName;
            String arg;
            // Grant starts recording and reports ERROR_NONE to the saved callback; denial reports
            // ERROR_NO_PERMISSION, so the page gets an answer either way.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                recorder.startRecording();
                arg = GsonProvider.getGson().toJson(new ErrorCallbackArg("ERROR_NONE"));
            } else {
                arg = GsonProvider.getGson().toJson(new ErrorCallbackArg("ERROR_NO_PERMISSION"));
            }
            WebViewUtil.callJsFunction(webView, callbackName, arg);
        } else if (requestCode == 13) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                installApk();
            } else {
                Toast.makeText(this, R.string.toast_permissionRequired, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Copies the downloaded package to public Downloads as school-teacher.apk and opens it by file
     * URI with the package-archive MIME type; only the pre-N path calls it, and a failed copy
     * shows a toast.
     */
    private void installApk() {
        try {
            File apkFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "school-teacher.apk");
            FileUtils.copy(downloadedApkFile, apkFile);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            startActivity(intent);
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(MainWebViewActivity.this, R.string.toast_failToPrepareApk, Toast.LENGTH_SHORT).show();
        }
    }

    private void uploadPickedImages() {
        if (selectedUris == null) {
            selectedUris = new ArrayList<>();
        }

        // Too many files fails the whole pick without uploading anything, e.g. limit 3 with 4
        // picked gives ERROR_EXCEED_LIMITATION.
        if (selectedUris.size() > pickLimit) {
            if (pickerCallback != null) {
                pickerCallback.onError("ERROR_EXCEED_LIMITATION");
            }
            return;
        }

        // The dialog can't be cancelled and is dismissed on both the success and the error path.
        uploadDialog = new ProgressDialog(this);
        uploadDialog.setCancelable(false);
        uploadDialog.setMessage(getString(R.string.uploading_image));
        uploadDialog.show();

        Observable
                .fromIterable(selectedUris)
                .flatMap(uri -> {
                    String filename = FileUtils.getFileName(this, uri);
                    byte[] bytes = FileUtils.readBytes(this, uri);
                    String credential = WebCookieStore.getInstance().getCookie("http://app.example/");

                    // A URI whose name or bytes can't be read is skipped, not treated as an error,
                    // so the result list can be shorter than the pick.
                    if (bytes == null || filename == null) {
                        return Observable.empty();
                    } else {
                        // Prefixing the current millis keeps repeated names apart, e.g.
                        // images/teacher_app_upload/1700000000000_a.jpg; each file gets an upload
                        // signature, then is uploaded, then is mapped to its filename and URL.
                        String filePath = "images/teacher_app_upload/" + System.currentTimeMillis() + "_" + filename;
                        return WscApiClient.getInstance()
                                .requestOssSign(credential, filePath)
                                .flatMap((PostGetOssSign ossSign) -> {
                                    return OssUploader.getInstance().uploadBytes(ossSign, filePath, bytes);
                                })
                                .map(url -> {
                                    PickAndUploadFilesCallbackArg.File data = new PickAndUploadFilesCallbackArg.File();
                                    data.setFilename(filename);
                                    data.setUrl(url);
                                    return data;
                                });
                    }
                })
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(files -> {
                    uploadDialog.dismiss();

                    if (pickerCallback != null) {
                        pickerCallback.onFilesPicked(new ArrayList<PickAndUploadFilesCallbackArg.File>(files));
                    }
                }, throwable -> {
                    uploadDialog.dismiss();
                    throwable.printStackTrace();
                    CrashReport.postCatchedException(throwable);

                    if (pickerCallback != null) {
                        pickerCallback.onError("ERROR_UNKNOWN");
                    }
                });
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public void execute(String code) {
        WebViewUtil.executeJs(webView, code);
    }

    @Override
    public void showDevOptions() {
    }

    @Override
    public void showUploadProgress() {
        startActivity(new Intent(this, UploadManagementActivity.class));
    }

    @Override
    public void requireSignIn(String toastMessage) {
        // The toast is posted to the main looper so this can be called from any thread; sign-in
        // then replaces this activity.
        if (toastMessage != null && !toastMessage.isEmpty()) {
            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(MainWebViewActivity.this, toastMessage, Toast.LENGTH_SHORT).show());
        }

        startActivity(new Intent(this, WelcomeActivity.class));
        finish();
    }

    @Override
    public void pickAndUploadFiles(String mimeType, int limit, PickFilesCallback callback) {
        // A null MIME type defaults to images; multiple selection is allowed, and the limit is
        // enforced after the pick in uploadPickedImages.
        if (mimeType == null) {
            mimeType = "image/*";
        }

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.choose_pictures_to_upload));

        pickLimit = limit;
        pickerCallback = callback;
        startActivityForResult(chooserIntent, 1);
    }

    @Override
    public void enterLive(String userId, String teacher, String roomId) {
        Intent intent = new Intent(this, LiveActivity.class);
        intent.putExtra("USER_ID", userId);
        intent.putExtra("ROOM_ID", roomId);
        intent.putExtra("ROOM_MODE", 0);
        intent.putExtra("REPLAY_ENABLED", false);
        startActivityForResult(intent, 3);
    }

    @Override
    public void enterRecord(String userId, String teacher, String roomId) {
        Intent intent = new Intent(this, LiveActivity.class);
        intent.putExtra("USER_ID", userId);
        intent.putExtra("ROOM_ID", roomId);
        intent.putExtra("ROOM_MODE", 1);
        intent.putExtra("REPLAY_ENABLED", false);
        startActivityForResult(intent, 3);
    }

    @Override
    public void enterReplay(String userId, String teacher, String roomId) {
        Toast.makeText(this, R.string.toast_unsupportedLiveType, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void enterLiveRoom(String userId, String roomId, boolean liveEnabled, boolean replayEnabled) {
        Intent intent = new Intent(this, LiveActivity.class);
        intent.putExtra("USER_ID", userId);
        intent.putExtra("ROOM_ID", roomId);
        intent.putExtra("ROOM_MODE", liveEnabled ? 0 : 1);
        intent.putExtra("REPLAY_ENABLED", false);
        startActivityForResult(intent, 3);
    }

    @Override
    public void startRecording(String callbackName) {
        if (!recorder.isRecording()) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                pendingCallbackName = callbackName;
                ActivityCompat.requestPermissions(MainWebViewActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, 12);
                return;
            }
            recorder.startRecording();
            WebViewUtil.callJsFunction(webView, "WebApp." + callbackName, GsonProvider.getGson().toJson(new ErrorCallbackArg("ERROR_NONE")));
        } else {
            WebViewUtil.callJsFunction(webView, "WebApp." + callbackName, GsonProvider.getGson().toJson(new ErrorCallbackArg("ERROR_STARTED")));
        }
    }

    @Override
    public void finishRecording(String callbackName) {
        // Recording is stopped before the upload chain starts, and the callback is answered only
        // when the chain ends.
        if (recorder.isRecording()) {
            recorder.stopRecording();

            String credential = WebCookieStore.getInstance().getCookie("http://app.example/");
            String filename = String.format("live_audio_introduction/%s.mp3", UUID.randomUUID().toString());

            new com.e.a.b_2(this)
                    .b(new String[]{Manifest.permission.RECORD_AUDIO})
                    .map(granted -> {
                        // A false emission becomes an error whose message, "Permission required",
                        // is sent to the page as the error text.
                        if (granted) {
                            return NoData.EMPTY;
                        } else {
                            throw new RuntimeException("Permission required");
                        }
                    })
                    .flatMap(o -> recorder.getMp3Data())
                    .flatMap(pair -> WscApiClient
                            .getInstance()
                            .requestOssSign(credential, filename)
                            .flatMap(postGetOssSign -> OssUploader.getInstance().uploadBytes(postGetOssSign, filename, pair.second)))
                    .compose(RxTransformers.ioToMain())
                    .subscribe(url -> {
                        FinishRecordingCallbackArg arg = new FinishRecordingCallbackArg();
                        arg.setError("ERROR_NONE");
                        arg.setUrl(url);
                        WebViewUtil.callJsFunction(webView, "WebApp." + callbackName, new Gson().toJson(arg));
                    }, throwable -> {
                        CrashReport.postCatchedException(throwable);
                        org.b.a.h.b("Fail to finish recording");
                        org.b.a.h.a(throwable);
                        FinishRecordingCallbackArg arg = new FinishRecordingCallbackArg();
                        arg.setError(throwable.getMessage());
                        WebViewUtil.callJsFunction(webView, "WebApp." + callbackName, new Gson().toJson(arg));
                    });
        } else {
            // Calling this while nothing is recording reports ERROR_UNKNOWN.
            WebViewUtil.callJsFunction(webView, "WebApp." + callbackName, GsonProvider.getGson().toJson(new ErrorCallbackArg("ERROR_UNKNOWN")));
        }
    }

    @Override
    public void pickMp3(String callbackName, boolean showResult) {
        // Picking is handed to the fragment added in onCreate; if it is missing the call does
        // nothing and no callback fires.
        Mp3PickFragment mp3PickFragment = (Mp3PickFragment) getSupportFragmentManager().findFragmentByTag("WORK_FRAGMENT");
        if (mp3PickFragment != null) {
            mp3PickFragment.startPick(callbackName, showResult);
        }
    }

    @Override
    public void shareUrlToWeChat(String url, String title, String description, String thumbnailUrl, String scope) {
        // A null or empty thumbnail falls back to a default head image.
        thumbnailUrl = thumbnailUrl == null || thumbnailUrl.isEmpty()
                ? "http://cdn.school.example/head/default_head.png?x-oss-process=image/resize,m_lfit,h_100,w_100"
                : thumbnailUrl;
        loadBitmap(thumbnailUrl).subscribe(bitmap -> {
            // Crops the centre square, e.g. 300x200 starts at x = (300 - 200) / 2 = 50 and takes
            // 200x200; the square is then scaled to 180x180.
            if (bitmap.getWidth() > bitmap.getHeight()) {
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - bitmap.getHeight()) / 2, 0, bitmap.getHeight(), bitmap.getHeight());
            } else {
                bitmap = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() - bitmap.getWidth()) / 2, bitmap.getWidth(), bitmap.getWidth());
            }

            bitmap = Bitmap.createScaledBitmap(bitmap, 180, 180, false);

            WXWebpageObject wxWebpageObject = new WXWebpageObject(url);
            WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
            msg.title = title;
            msg.description = description;
            msg.setThumbImage(bitmap);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            // Only the scope "moments" posts to the timeline; any other value, including null,
            // sends to a chat.
            req.scene = "moments".equals(scope)
                    ? SendMessageToWX.Req.WXSceneTimeline
                    : SendMessageToWX.Req.WXSceneSession;

            WeChatApi.getApi().sendReq(req);
        }, throwable -> Toast.makeText(this, R.string.toast_networkError, Toast.LENGTH_SHORT).show());
    }

    @Override
    public void showInvitationCard(String url) {
        Intent intent = new Intent(this, InvitationCardActivity.class);
        intent.putExtra("URL", url);
        startActivity(intent);
    }
}
