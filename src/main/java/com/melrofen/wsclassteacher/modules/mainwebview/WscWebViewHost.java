/*
 * Lists the actions the web page can ask the native side to perform through WscJsBridge. These
 * include entering rooms, recording, picking and uploading files, sharing, sign-in, and dev and
 * upload-progress screens. Async actions take a callback name, or a PickFilesCallback, through
 * which the result returns to the page.
 */
package com.melrofen.wsclassteacher.modules.mainwebview;

import android.content.Context;

import com.melrofen.wsclassteacher.data.pojos.ji.PickAndUploadFilesCallbackArg;

import java.util.ArrayList;

public interface WscWebViewHost {

    Context getContext();

    void finishRecording(String callback);

    /**
     * A limit of Integer.MAX_VALUE means the page asked for no limit.
     */
    void pickAndUploadFiles(String mimeType, int limit, PickFilesCallback callback);

    void enterLive(String userId, String username, String roomId);

    void enterRecord(String userId, String username, String roomId);

    void enterReplay(String userId, String username, String roomId);

    /**
     * The bridge sets daikeMode only when the page sends mode "LIVE".
     */
    void enterLiveRoom(String userId, String roomId, boolean daikeMode, boolean enableReplay);

    /**
     * The message may be null, as when the page signs out.
     */
    void requireSignIn(String message);

    void shareUrlToWeChat(String url, String title, String description, String thumbnailUrl, String scene);

    void showInvitationCard(String url);

    void showDevOptions();

    void showUploadProgress();

    void pickMp3(String callback, boolean upload);

    void startRecording(String callback);

    /**
     * Exactly one of the two methods is expected per request. The bridge turns either one into a
     * page callback, with "ERROR_NONE" when files come back.
     */
    interface PickFilesCallback {
        void onFilesPicked(ArrayList<PickAndUploadFilesCallbackArg.File> files);
        void onError(String error);
    }
}
