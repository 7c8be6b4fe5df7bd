/*
 * Uploads the recorded work for a room. The buffered PCM audio is joined, encoded to MP3 and
 * uploaded, and the returned URL is stored on the last SegmentData. Then every SegmentData is sent
 * over the room's WebSocket connection as a segment package. audioUploaded and
 * firstSegmentsNotUploaded record progress: a later call of onRun on this object skips an audio
 * upload that already succeeded and resumes at the first segment not yet sent. The helper field is
 * transient and must be set through inject before onAdded or onRun.
 */
package com.melrofen.wsclassteacher.data.models.jobs;

import io.reactivex.internal.operators.observable.ObservableBlockingSubscribe;
import io.reactivex.Observable;

import com.annimon.stream.Stream;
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

import java.io.Serializable;
import java.util.ArrayList;

import org.b.a.h;

public class RecordTeachingJob extends LiveDataJob implements Serializable {
  private static final long serialVersionUID = -5249116503519530069L;
  private final IdentifyPart ip;

  private final ArrayList<short[]> pcmBuffers;
  private final String audioFilename;
  private final ArrayList<SegmentData> segmentDataList;
  private boolean audioUploaded;
  /**
   * Index of the next segment to send, from 0 up to segmentDataList.size(); it never decreases.
   */
  private int firstSegmentsNotUploaded;

  private transient LiveDataService.LiveUploadHelper liveJobServices;

  public RecordTeachingJob(
          IdentifyPart ip,
          ArrayList<short[]> pcmBuffers,
          String audioFilename,
          ArrayList<SegmentData> segmentDataList) {
    super(JobFactory.createNetworkJob(ip.getRoomId()));
    this.ip = ip;
    this.pcmBuffers = pcmBuffers;
    this.audioFilename = audioFilename;
    this.segmentDataList = segmentDataList;

    audioUploaded = false;
    firstSegmentsNotUploaded = 0;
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

    h.a("JOB").a(2).a("RecordTeachingJob [%s] added with audioFilename = %s.")
            .a(getId(), audioFilename).h();
  }

  @Override
  protected void onCancel(int cancelReason, Throwable throwable) {
    h.a("JOB").a(4).a("RecordTeachingJob [%s] canceled with reason = %d")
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
    // The flag is set only after the blocking upload returns without throwing, so a failed upload
    // is tried again on the next run.
    if (!audioUploaded) {
      ObservableBlockingSubscribe.subscribe(liveJobServices.uploadFile(
              audioFilename,
              Mp3Encoder.encodePcmToMp3(Stream.of(pcmBuffers)
                      .reduce(new short[0], (s1, s2) -> {
                        // Joins the buffers in list order by copying the running result and then
                        // appending the next buffer. For buffers of lengths 3 and 5 the result
                        // grows from empty to length 3 to length 8, with the second buffer at
                        // indexes 3 to 7. An empty pcmBuffers gives the empty starting array.
                        short[] ss = new short[s1.length + s2.length];
                        System.arraycopy(s1, 0, ss, 0, s1.length);
                        System.arraycopy(s2, 0, ss, s1.length, s2.length);
                        return ss;
                      }))
      ).flatMap(audioUrl -> {
        // The URL goes on the last segment, so segmentDataList must be non-empty or get(-1)
        // throws. It is set before the loop serializes the segments, which is how the last
        // segment's package carries it.
        segmentDataList.get(segmentDataList.size() - 1).setAudio(audioUrl);
        return Observable.just(NoData.EMPTY);
      }));
      audioUploaded = true;
    }

    dRun("After uploading audio...");

    dRun("Before uploading segments...");
    WebSocketManager connection = liveJobServices.getConnection(roomId);

    // The index advances only after a send completes: if segment 2 of 4 fails, the next run starts
    // again at 2 without resending 0 and 1.
    while (firstSegmentsNotUploaded < segmentDataList.size()) {
      dRun("Before uploading segment # %d...", (firstSegmentsNotUploaded));
      String message = GsonProvider.getGson()
              .toJson(new WscWebSocketPackage(WscWebSocketPackage.TYPE_SEGMENT, ip, segmentDataList.get(firstSegmentsNotUploaded)));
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
    h.a("JOB").a(4).a("RecordTeachingJob [%s] shouldReRunOnThrowable").a(new Object[]{getId()}).h();
    h.a("JOB").a(throwable).h();

    return JobConfigs.createDefault();
  }
}
