/*
 * Lets the web page pick one MP3 file and sends the result back to a JavaScript callback.
 * startPick saves the callback name and upload flag, then opens Mp3PickerActivity with request
 * code 1. onActivityResult passes the result to handlePickResult. That method copies the file into
 * the app cache and, when upload is on, asks the API for a signature and uploads the copy. Every
 * path ends in exactly one sendResult call, which runs the script through the attached activity's
 * JsExecutor. The fragment keeps its instance, so the saved callback name and flag survive while
 * the picker is open.
 */
package com.melrofen.wsclassteacher.modules.mainwebview;


import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;

import com.nononsenseapps.filepicker.AbstractFilePickerActivity;
import com.nononsenseapps.filepicker.Utils;
import com.google.gson.Gson;
import com.melrofen.wsclassteacher.App;
import com.melrofen.wsclassteacher.R;
import com.melrofen.wsclassteacher.data.pojos.ji.PickMp3CallbackArg;
import com.melrofen.wsclassteacher.data.repository.impl.OssUploader;
import com.melrofen.wsclassteacher.data.repository.impl.WebCookieStore;
import com.melrofen.wsclassteacher.data.repository.impl.WscApiClient;
import com.melrofen.wsclassteacher.util.FileUtils;
import com.melrofen.wsclassteacher.util.WebViewUtil;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class Mp3PickFragment extends Fragment {

    /**
     * The callback name and upload flag are set by startPick and read later when the pick result
     * arrives. Both depend on the retained instance.
     */
    private String jsCallbackName;
    private boolean uploadEnabled;
    /**
     * The attached activity, used as the JsExecutor. It is null between onDetach and the next
     * onAttach, and any result sent in that gap is dropped.
     */
    private JsExecutor executor;

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Holds only the most recent dialog. A second showProgress call replaces the reference without
     * dismissing the older dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Shows a non-cancelable progress dialog.
     * @param message message.
     */
    private void showProgress(String message) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(message);
        progressDialog.show();
    }

    /**
     * Every branch reports failure unless the picker returned RESULT_OK with exactly one file.
     * Zero files or several files both report ERROR_UNKNOWN.
     */
    private void handlePickResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            List<Uri> mediaFiles = Utils.getSelectedFilesFromResult(data);
            if (mediaFiles.size() == 1) {
                final File selectedFile = Utils.getFileForUri(mediaFiles.get(0));
                // A random UUID keeps two picks of the same file name apart. For example, "a.mp3"
                // becomes "uploaded-mp3/<uuid>/a.mp3". The same key is used for the cache path and
                // the upload object name.
                String objectKey = "uploaded-mp3/" + UUID.randomUUID().toString() +
                        "/" + selectedFile.getName();
                final File cacheFile = new File(App.getContext().getCacheDir(), objectKey);
                try {
                    // If the copy fails, failure is reported and nothing is uploaded.
                    FileUtils.copy(selectedFile, cacheFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    sendResult(false, null);
                    return;
                }

                if (uploadEnabled) {
                    showProgress(getString(R.string.dialogMessage_uploading));
                    // The signing token is the cookie the web view holds for that address.
                    String token = WebCookieStore.getInstance().getCookie(
                            "http://app.example/");
                    // The upload starts only after the sign request succeeds, and the upload
                    // reuses the same object key. Either step failing goes to the error branch,
                    // which still closes the dialog.
                    WscApiClient.getInstance().requestOssSign(token, objectKey)
                            .flatMap(sign -> OssUploader.getInstance().uploadFile(sign, objectKey, cacheFile))
                            .subscribe(uploadedUrl -> {
                                dismissProgress();
                                sendResult(true, uploadedUrl);
                            }, throwable -> {
                                dismissProgress();
                                sendResult(false, null);
                            });
                    // Returns here so the local path is not also sent. The upload branch reports
                    // asynchronously.
                    return;
                }

                // Without upload, the page gets the absolute path of the cached copy, not the
                // original file.
                sendResult(true, cacheFile.getAbsolutePath());
            } else {
                sendResult(false, null);
            }
        } else {
            sendResult(false, null);
        }
    }

    /**
     * Builds the callback argument, with ERROR_NONE plus a path or URL on success and
     * ERROR_UNKNOWN on failure. It then calls WebApp.<callback>('<json>'), with the JSON escaped
     * for a single-quoted JavaScript string.
     */
    private void sendResult(boolean success, String pathOrUrl) {
        PickMp3CallbackArg arg = new PickMp3CallbackArg();
        if (success) {
            arg.setError("ERROR_NONE");
            arg.setPath(pathOrUrl);
        } else {
            arg.setError("ERROR_UNKNOWN");
        }

        if (executor != null) {
            executor.execute(
                    String.format("%s.%s('%s');", "WebApp", jsCallbackName,
                            WebViewUtil.escapeJsString(new Gson().toJson(arg))));
        }

    }

    public static Mp3PickFragment newInstance() {
        return new Mp3PickFragment();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Request code 1 is the one startPick uses. Other request codes are ignored.
            case 1:
                handlePickResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement JsExecutor, or this cast throws when the fragment
        // attaches.
        executor = (JsExecutor) context;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Keeps the instance across configuration changes, so jsCallbackName and uploadEnabled are
        // still set when the pick result arrives.
        setRetainInstance(true);
    }

    @Override
    public void onDetach() {
        super.onDetach();

        executor = null;
    }

    public void startPick(String jsCallbackName, boolean uploadEnabled) {
        this.jsCallbackName = jsCallbackName;
        this.uploadEnabled = uploadEnabled;

        Intent intent = new Intent(getActivity(), Mp3PickerActivity.class);
        // File-only mode is one of the modes in which Mp3FileBrowserFragment limits files to .mp3.
        intent.putExtra(AbstractFilePickerActivity.EXTRA_MODE, AbstractFilePickerActivity.MODE_FILE);
        intent.putExtra(AbstractFilePickerActivity.EXTRA_START_PATH,
                Environment.getExternalStorageDirectory().getPath());
        startActivityForResult(intent, 1);
    }

    public interface JsExecutor {
        void execute(String js);
    }
}
