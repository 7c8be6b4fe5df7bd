/*
 * Queued job for one room that, while the live is still valid, runs the helper's reRecord
 * observable to completion and reports to the helper when the job is added and when it finishes.
 * The helper field is transient, so inject must set it before onAdded or onRun.
 */
package com.melrofen.wsclassteacher.data.models.jobs;

import io.reactivex.internal.operators.observable.ObservableBlockingSubscribe;

import com.birbit.android.jobqueue.RetryConstraint;
import com.melrofen.wsclassteacher.data.live.LiveDataService;
import com.melrofen.wsclassteacher.data.pojos.wsc.websocket.IdentifyPart;
import com.melrofen.wsclassteacher.util.JobConfigs;
import com.melrofen.wsclassteacher.util.JobFactory;

import org.b.a.h;

public class ReRecordJob extends LiveDataJob {
  private static final long serialVersionUID = 9020027807721437327L;
  private static final String TAG = "ReRecordJob";
  private final IdentifyPart identity;
  private transient LiveDataService.LiveUploadHelper liveJobServices;

  public ReRecordJob(IdentifyPart identity) {
    super(JobFactory.createNetworkJob(identity.getRoomId()));
    this.identity = identity;
  }

  @Override
  public void inject(LiveDataService.LiveUploadHelper liveJobServices) {
    this.liveJobServices = liveJobServices;
  }

  @Override
  public void onAdded() {
    // Paired with onJobFinished in onRun, which is reached only when onRun does not throw.
    liveJobServices.onJobAdded(identity.getRoomId());
  }

  @Override
  protected void onCancel(int cancelReason, Throwable throwable) {
    throw new RuntimeException("ReRecordJob cannot be canceled");
  }

  @Override
  public void onRun() throws Throwable {
    if (liveJobServices.isLiveValid(identity.getRoomId())) {
      // Blocks until reRecord's observable terminates and rethrows its error; an error skips
      // onJobFinished and goes to shouldReRunOnThrowable.
      ObservableBlockingSubscribe.subscribe(liveJobServices.reRecord(identity.getRoomId()));
    } else {
      h.b("ReRecordJob: Invalid live, might be deleted: " + identity.getRoomId());
    }
    liveJobServices.onJobFinished(identity.getRoomId());
  }

  @Override
  protected RetryConstraint shouldReRunOnThrowable(
          Throwable throwable,
          int runCount,
          int maxRunCount) {
    return JobConfigs.createDefault();
  }
}
