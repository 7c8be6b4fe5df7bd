/*
 * Base for live-room jobs on the job queue. It raises the retry limit for persistent jobs and
 * requires subclasses to accept a LiveUploadHelper through inject.
 */
package com.melrofen.wsclassteacher.data.models.jobs;

import com.birbit.android.jobqueue.Job;
import com.birbit.android.jobqueue.Params;
import com.melrofen.wsclassteacher.data.repository.FileUploader;
import com.melrofen.wsclassteacher.data.repository.RemoteApi;
import com.melrofen.wsclassteacher.data.repository.ProgressStore;
import com.melrofen.wsclassteacher.data.repository.CookieStore;
import com.melrofen.wsclassteacher.data.media.WebSocketManager;
import com.melrofen.wsclassteacher.data.live.LiveDataService;

public abstract class LiveDataJob extends Job {

  private static final long serialVersionUID = -1587846595604446104L;

  /**
   * Package-private, so only job classes in this package can extend it.
   */
  LiveDataJob(Params params) {
    super(params);
  }

  @Override
  protected int getRetryLimit() {
    // Persistent jobs retry up to Integer.MAX_VALUE times; others keep the queue's default limit.
    if (isPersistent()) {
      return Integer.MAX_VALUE;
    }
    return super.getRetryLimit();
  }

  @Deprecated
  public void inject(Provider provider) {
    throw new RuntimeException("This method is deprecated");
  }

  public abstract void inject(LiveDataService.LiveUploadHelper liveJobServices);

  @Deprecated
  public interface Provider {

    WebSocketManager webSocketService(String roomId);

    RemoteApi wscApiRepository();

    FileUploader cloudStorageRepository();

    CookieStore webViewCookieRepository();

    ProgressStore progressRepository();
  }
}
