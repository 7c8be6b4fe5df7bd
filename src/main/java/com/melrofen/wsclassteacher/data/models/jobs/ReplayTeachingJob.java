/*
 * Runs the same upload sequence as the recording job, but the audio comes from an existing MP3
 * file. Mp3Encoder.trimMp3 cuts the part of mp3File between audioStart and audioEnd, using
 * cacheDir, and the result is uploaded under audioFilename. The returned URL is stored on the last
 * SegmentData, and then each SegmentData is sent as a segment package over the room's WebSocket
 * connection. The progress fields let a repeated onRun skip a finished audio upload and resume at
 * the first unsent segment. The transient helper must be injected first.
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
import com.melrofen.wsclassteacher.util.Mp3Encoder;
import com.melrofen.wsclassteacher.util.NoData;

import java.io.File;
import java.util.ArrayList;

import org.b.a.h;

public class ReplayTeachingJob extends LiveDataJob {
  private static final long serialVersionUID = 753255930619557286L;
  private final IdentifyPart ip;

  private final File mp3File;
  private final File cacheDir;
  private final long audioStart;
  private final long audioEnd;
  private final String audioFilename;
  private final ArrayList<SegmentData> segmentDataList;
  /**
   * Not set in the constructor, so these start at Java's defaults, false and 0.
   */
  private boolean audioUploaded;
  private int firstSegmentsNotUploaded;

  private transient LiveDataService.LiveUploadHelper liveJobServices;

  public ReplayTeachingJob(
          IdentifyPart ip,
          File mp3File,
          File cacheDir,
          long audioStart,
          long audioEnd,
          String audioFilename,
          ArrayList<SegmentData> segmentDataList) {
    super(JobFactory.createNetworkJob(ip.getRoomId()));
    this.ip = ip;

    this.mp3File = mp3File;
    this.cacheDir = cacheDir;
    this.audioStart = audioStart;
    this.audioEnd = audioEnd;
    this.audioFilename = audioFilename;
    this.segmentDataList = segmentDataList;
  }

  @Override
  protected int getRetryLimit() {
    return Integer.MAX_VALUE;
  }

  @Override
  public void inject(LiveDataService.LiveUploadHelper liveJobServices) {
    this.liveJobServices = liveJobServices;
  }

  @Override
  public void onAdded() {
    liveJobServices.onJobAdded(ip.getRoomId());

    h.a("JOB").a(2).a("ReplayTeachingJob [%s] added with audioFilename = %s.")
            .a(getId(), audioFilename).h();
  }

  @Override
  protected void onCancel(int cancelReason, Throwable throwable) {
    h.a("JOB").a(4).a("ReplayTeachingJob [%s] canceled with reason = %d")
            .a(getId(), cancelReason).h();
    h.a("JOB").a(throwable).h();
  }

  @Override
  public void onRun() throws Throwable {
    String roomId = ip.getRoomId();

    if (!liveJobServices.isLiveValid(roomId)) {
      dRun("Invalid live, might be deleted: %s", roomId);
      return;
    }

    dRun("Before Allowed...");
    liveJobServices.waitUntilAllowed(roomId);

    dRun("Before uploading audio...");
    if (!audioUploaded) {
      // trimMp3 runs as an argument, before uploadFile is called. It runs again on every run until
      // an upload succeeds, because audioUploaded is set only after the blocking call returns
      // normally.
      ObservableBlockingSubscribe.subscribe(liveJobServices.uploadFile(
              audioFilename,
              Mp3Encoder.trimMp3(mp3File, cacheDir, audioStart, audioEnd)
      ).flatMap(audioUrl -> {
        // Needs a non-empty segment list. Setting the URL before the send loop is what makes the
        // last segment's package carry it.
        segmentDataList.get(segmentDataList.size() - 1).setAudio(audioUrl);
        return Observable.just(NoData.EMPTY);
      }));
      audioUploaded = true;
    }

    dRun("After uploading audio...");

    dRun("Before uploading segments...");
    WebSocketManager connection = liveJobServices.getConnection(roomId);

    // With 3 segments and a failure while sending index 1, the counter stays at 1, so the next run
    // sends only 1 and 2.
    while (firstSegmentsNotUploaded < segmentDataList.size()) {
      dRun("Before uploading segment # %d...", (firstSegmentsNotUploaded));
      String message = GsonProvider.getGson()
              .toJson(new WscWebSocketPackage(WscWebSocketPackage.TYPE_SEGMENT, ip, segmentDataList.get(firstSegmentsNotUploaded)));
      // Configured again before every segment, with the same identity and the value 10.
      connection.configure(ip, 10);
      ObservableBlockingSubscribe.subscribe(connection.connectAsync()
              .flatMap(o -> connection.sendMessage(message)));
      ++firstSegmentsNotUploaded;
      dRun("After uploading segment # %d...", (firstSegmentsNotUploaded - 1));
    }

    liveJobServices.onJobFinished(roomId);
    dRun("Finally finished");
  }

  /** Logs a step of {@link #onRun()}. */
  private void dRun(String msgfmt, Object... args) {
    h.a("JOB").a(2).a("RecordTeachingJob [" + getId() + "] is running: " + msgfmt).a(args).h();
  }

  @Override
  protected RetryConstraint shouldReRunOnThrowable(
          Throwable throwable, int runCount, int maxRunCount) {
    h.a("JOB").a(4).a("ReplayTeachingJob [%s] shouldReRunOnThrowable").a(new Object[]{getId()}).h();
    h.a("JOB").a(throwable).h();

    return JobConfigs.createDefault();
  }
}
