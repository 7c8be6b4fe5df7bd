/*
 * Shows lives that are not yet fully uploaded and lets the user pause or resume each one through a
 * bound UploadService. onCreate builds the list and binds the service. Once the service connects,
 * the list is filled from the binder, a sync with the server removes records of lives the server
 * reports gone, and a listener passes upload progress to the adapter. The binder field is the
 * shared state: it is null before connection and again after disconnection, so every use checks
 * it. onDestroy removes the listener, unbinds and cancels any sync in progress.
 */
package com.melrofen.wsclassteacher.modules.uploadmanagement;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.IBinder;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;

import com.annimon.stream.Stream;
import com.tencent.bugly.crashreport.CrashReport;
import com.melrofen.wsclassteacher.App;
import com.melrofen.wsclassteacher.R;
import com.melrofen.wsclassteacher.exception.GoneException;
import com.melrofen.wsclassteacher.data.androidservices.UploadService;
import com.melrofen.wsclassteacher.data.live.LiveDataService;
import com.melrofen.wsclassteacher.data.model.LiveRecord;
import com.melrofen.wsclassteacher.data.models.Live;
import com.melrofen.wsclassteacher.modules.uploadmanagement.ui.UploadManagementRecyclerAdapter;
import com.melrofen.wsclassteacher.util.NoData;

import java.util.List;

public class UploadManagementActivity extends AppCompatActivity implements ServiceConnection {
    // Marks lives that the server no longer has
    private static final Live emptyLive = new Live();
    @BindView(R.id.recyclerView) RecyclerView recyclerView;
    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected.
     */
    private UploadService.UploadBinder uploadBinder;
    private UploadManagementRecyclerAdapter uploadAdapter;
    /**
     * The running sync; kept so onDestroy can dispose it.
     */
    private Disposable syncRequest;

    private void clearUploadListener() {
        if (uploadBinder != null) {
            // Stops the service from calling back into this activity.
            uploadBinder.setUploadListener(null);
        }
    }

    private void loadUploadList() {
        // This is called only from onServiceConnected, so uploadBinder is non-null here.
        List<LiveRecord> lives = uploadBinder.getUnuploadedLives();
        uploadAdapter.replaceLives(lives);
        syncUploads(lives);
        // Each progress event from the service is passed to the adapter as it arrives.
        uploadBinder.setUploadListener(liveUpload -> uploadAdapter.updateLive(liveUpload));
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_management);
        ButterKnife.bind(this, this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            Resources resources = getResources();
            VectorDrawableCompat backArrow = VectorDrawableCompat.create(resources, R.drawable.ic_arrow_back_black_24dp, getTheme());
            if (backArrow != null) {
                // -1 is 0xFFFFFFFF, which is opaque white in ARGB; the indicator is replaced only
                // when the drawable could be created.
                backArrow.setTint(-1);
                actionBar.setHomeAsUpIndicator(backArrow);
            }
        }

        uploadAdapter = new UploadManagementRecyclerAdapter();
        // Clicks made before the service connects, or after it disconnects, are ignored.
        uploadAdapter.setListener(uploadItem -> {
            if (uploadBinder != null) {
                String liveId = uploadItem.getLiveId();
                // Items uploading go to cancelUpload, all others to resumeUpload.
                if (uploadItem.getUploading()) {
                    uploadBinder.cancelUpload(liveId);
                } else {
                    uploadBinder.resumeUpload(liveId);
                }
            }
        });
        recyclerView.setAdapter(uploadAdapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // BIND_AUTO_CREATE creates the service if needed; the list stays empty until
        // onServiceConnected runs.
        bindService(new Intent(this, UploadService.class), this, BIND_AUTO_CREATE);
    }

    @Override protected void onDestroy() {
        super.onDestroy();
        // The listener is cleared before unbinding, while uploadBinder may still be set.
        clearUploadListener();
        unbindService(this);
        if (syncRequest != null) {
            // Disposing the sync stops its callbacks from touching the adapter after the activity
            // is destroyed.
            syncRequest.dispose();
        }
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast requires the service to return an UploadBinder from onBind.
        uploadBinder = (UploadService.UploadBinder) service;
        loadUploadList();
    }

    @Override public void onServiceDisconnected(ComponentName name) {
        // Items already shown stay in the list, and clicks are ignored until the service connects
        // again.
        uploadBinder = null;
    }

    @OnCheckedChanged(R.id.switch_showFinished) void onToggleShowFinished(boolean showFinished) {
        if (showFinished) {
            uploadAdapter.showAllLives();
        } else {
            uploadAdapter.showUnfinishedLives();
        }
    }

    // Removes local records of lives that are gone on the server, then refreshes the list
    private void syncUploads(List<LiveRecord> uploads) {
        // Each record becomes one request. Observable.merge runs them together, and the outer
        // toList waits until all complete before the refresh runs once.
        syncRequest = Observable.merge(Stream.of(uploads)
                .map((com.annimon.stream.function.Function<LiveRecord, Observable<Object>>) live -> LiveDataService
                        .getInstance()
                        .observeLive(live.getLiveId())
                        .onErrorReturn(e -> {
                            // A gone live becomes the marker; any other error is rethrown, which
                            // fails the whole sync.
                            if (e instanceof GoneException) {
                                return emptyLive;
                            } else {
                                throw (Exception) e;
                            }
                        })
                        .flatMap(liveInfo -> {
                            // Example: with three records of which one is gone, two emit
                            // NoData.EMPTY and one emits whatever removeLive returns; the refresh
                            // follows once all three have completed.
                            if (liveInfo == emptyLive) {
                                return LiveDataService.getInstance().removeLive(live.getLiveId());
                            } else {
                                return Observable.just(NoData.EMPTY);
                            }
                        }))
                .toList())
        .toList().toObservable().subscribe(ignored -> {
            if (uploadBinder != null) {
                // The list is read again from the binder so that records removed during the sync
                // drop out.
                uploadAdapter.replaceLives(uploadBinder.getUnuploadedLives());
            }
        }, e -> {
            CrashReport.postCatchedException(e);
            e.printStackTrace();
            // App.getContext() is used, so the toast does not depend on this activity still being
            // alive.
            Toast.makeText(App.getContext(), R.string.toast_networkError, Toast.LENGTH_SHORT).show();
        });
    }
}
