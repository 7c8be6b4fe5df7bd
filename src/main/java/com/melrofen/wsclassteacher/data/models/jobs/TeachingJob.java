/*
 * Deprecated variant of the teaching upload that takes the audio as ready-made bytes. For a valid
 * live it waits on the helper, uploads the audio under audioFilename, stores the returned URL on
 * the last SegmentData, and sends every SegmentData as a segment package over the room's WebSocket
 * connection. audioUploaded and firstSegmentsNotUploaded keep progress, so a repeated onRun does
 * not upload the audio twice and resumes at the first unsent segment. onJobFinished is called
 * whether or not the live was valid, as long as onRun does not throw. The transient helper must be
 * set by inject first.
 */
package com.melrofen.wsclassteacher.data.models.jobs;

import io.reactivex.internal.operators.observable.ObservableBlockingSubscribe;
import io.reactivex.Observable;

import com.birbit.android.jobqueue.RetryConstraint;
import com.melrofen.wsclassteacher.data.live.LiveDataService;
import com.melrofen.wsclassteacher.data.pojos.wsc.websocket.IdentifyPart;
import com.melrofen.wsclassteacher.data.pojos.wsc.websocket.SegmentData;
import com.melrofen.wsclassteacher.data.pojos.wsc.websocket.WscWebSocketPackage;
import com.melrofen.wsclassteacher.data.media.WebSocketManager;
import com.melrofen.wsclassteacher.util.GsonProvider;
import com.melrofen.wsclassteacher.util.JobConfigs;
import com.melrofen.wsclassteacher.util.JobFactory;
import com.melrofen.wsclassteacher.util.NoData;

import java.util.ArrayList;

@Deprecated
public class TeachingJob extends LiveDataJob {
  private static final long serialVersionUID = 6197920551889892515L;
  private static final String TAG = "TeachingJob";
  private final IdentifyPart identity;

  /**
   * The whole audio payload, held in the job object and uploaded as is.
   */
  private final byte[] audio;
  private final String audioFilename;
  private final ArrayList<SegmentData> segmentDataList;
  private boolean audioUploaded;
  private int firstSegmentsNotUploaded;

  private transient LiveDataService.LiveUploadHelper liveJobServices;

  public TeachingJob(
          IdentifyPart identity,
          byte[] audio,
          String audioFilename,
          ArrayList<SegmentData> segmentDataList) {
    super(JobFactory.createNetworkJob(identity.getRoomId()));
    this.identity = identity;
    this.audio = audio;
    this.audioFilename = audioFilename;
    this.segmentDataList = segmentDataList;

    audioUploaded = false;
    firstSegmentsNotUploaded = 0;
  }

  @Override
  protected int getRetryLimit() {
    // Retries are not capped by count; shouldReRunOnThrowable decides each time.
    return Integer.MAX_VALUE;
  }

  @Override
  public void inject(LiveDataService.LiveUploadHelper liveJobServices) {
    this.liveJobServices = liveJobServices;
  }

  @Override
  public void onAdded() {
    liveJobServices.onJobAdded(identity.getRoomId());

    org.b.a.h.b("TeachingJob [%s] is added. audioFilename = %s.", getId(), audioFilename);
  }

  @Override
  protected void onCancel(int cancelReason, Throwable throwable) {
    // The null check keeps message formatting from failing when no throwable is passed.
    org.b.a.h.b("TeachingJob [%s] is canceled. cancelReason = %d; throwable.message = %s",
            getId(),
            cancelReason,
            throwable == null ? "" : throwable.getMessage());
    throw new RuntimeException("TeachingJob cannot be canceled");
  }

  @Override
  public void onRun() throws Throwable {
    final String logHead = String.format("TeachingJob [%s] is running: ", getId());

    if (liveJobServices.isLiveValid(identity.getRoomId())) {
      org.b.a.h.b(logHead + "Before Allowed...");
      liveJobServices.waitUntilAllowed(identity.getRoomId());

      // Fetched before the audio upload but used only in the segment loop below.
      WebSocketManager connection = liveJobServices.getConnection(identity.getRoomId());

      org.b.a.h.b(logHead + "Before uploading audio...");
      // Set only after the blocking upload succeeds; a throwing upload leaves it false, so the
      // next run uploads again.
      if (!audioUploaded) {
        ObservableBlockingSubscribe.subscribe(liveJobServices.uploadFile(audioFilename, audio).flatMap(audioUrl -> {
          // The last segment gets the URL, so the list must not be empty. This runs before the
          // loop, which is what puts the URL into that segment's package.
          segmentDataList.get(segmentDataList.size() - 1).setAudio(audioUrl);
          return Observable.just(NoData.EMPTY);
        }));
        audioUploaded = true;
      }

      org.b.a.h.b(logHead + "After uploading audio...");

      org.b.a.h.b(logHead + "Before uploading segments...");
      // The index advances only after a send completes: a failure on segment 1 of 3 leaves it at
      // 1, so the next run resumes from 1.
      while (firstSegmentsNotUploaded < segmentDataList.size()) {
        org.b.a.h.b(logHead + "Before uploading segment # %d...", (firstSegmentsNotUploaded));
        String message = GsonProvider.getGson()
                .toJson(new WscWebSocketPackage(WscWebSocketPackage.TYPE_SEGMENT, identity, segmentDataList.get(firstSegmentsNotUploaded)));
        connection.configure(identity, 10);
        ObservableBlockingSubscribe.subscribe(connection.connectAsync()
                .flatMap(o -> connection.sendMessage(message)));
        ++firstSegmentsNotUploaded;
        org.b.a.h.b(logHead + "After uploading segment # %d...", (firstSegmentsNotUploaded - 1));
      }
    } else {
      org.b.a.h.b("TeachingJob: Invalid live, might be deleted: " + identity.getRoomId());
    }

    liveJobServices.onJobFinished(identity.getRoomId());
    org.b.a.h.b(logHead + "Finally finished");
  }

  @Override
  protected RetryConstraint shouldReRunOnThrowable(
          Throwable throwable, int runCount, int maxRunCount) {
    org.b.a.h.d("TeachingJob [%s] shouldReRunOnThrowable: ", getId());
    org.b.a.h.a(throwable);
    return JobConfigs.createDefault();
  }
}
