/*
 * Builds an upload job for a stretch of teaching. It stamps each segment with timing, mic state
 * and a fresh message id, then wraps the segments with either recorded PCM or a replayed MP3
 * range. Which job is built depends only on the runtime type of rawAudio.
 */
package com.melrofen.wsclassteacher.data.models;

import com.annimon.stream.Stream;
import com.melrofen.wsclassteacher.data.models.jobs.LiveDataJob;
import com.melrofen.wsclassteacher.data.models.jobs.RecordTeachingJob;
import com.melrofen.wsclassteacher.data.models.jobs.ReplayTeachingJob;
import com.melrofen.wsclassteacher.data.pojos.wsc.websocket.IdentifyPart;
import com.melrofen.wsclassteacher.data.pojos.wsc.websocket.SegmentData;

import java.util.ArrayList;
import java.util.UUID;

public class TeachingLiveData extends LiveData {

  private final IdentifyPart ip;
  private final ArrayList<SegmentData> segmentData;
  private final boolean micOff;
  private final RawAudio rawAudio;

  public TeachingLiveData(IdentifyPart ip,
                          ArrayList<SegmentData> segmentData,
                          boolean micOff,
                          RawAudio rawAudio) {
    this.ip = ip;
    this.segmentData = segmentData;
    this.micOff = micOff;
    this.rawAudio = rawAudio;
  }

  /**
   * Output path under live_segmented_mp3, keyed by room and start time; roomId "r1" and start 1500
   * give "live_segmented_mp3/r1/1500.mp3".
   */
  private String getFilename(String roomId, long start) {
    return String.format("%s/%s/%s.mp3", "live_segmented_mp3", roomId, String.valueOf(start));
  }

  private void processSegments(ArrayList<SegmentData> segmentData,
                               long start,
                               long end,
                               boolean micOff) {
    // Converts milliseconds to seconds: start 1000 and end 4500 give 3.5.
    double duration = (double) (end - start) / 1000;
    // Mutates the caller's SegmentData objects in place, so the list handed to the job carries
    // these values; every segment shares one begin time and duration.
    Stream.of(segmentData).forEachIndexed((index, segment) -> {
      segment.setRecord(true);
      segment.setAudioBeginTime(start);
      segment.setAudioDuration(duration);
      segment.setMicOff(micOff);
      // Only the first ppt gets the start time; an empty list is skipped.
      if (!segment.getPpts().isEmpty()) {
        segment.getPpts().get(0).setTime(start);
      }
      // A new UUID is made on every call, so calling getLiveDataJob twice re-ids the same
      // segments.
      segment.setMsgId(UUID.randomUUID().toString());
    });
  }

  @Override
  public LiveDataJob getLiveDataJob() {
    if (rawAudio instanceof RecordRawAudio) {
      RecordRawAudio recordRawAudio = (RecordRawAudio) rawAudio;
      processSegments(segmentData,
          recordRawAudio.getStart(),
          recordRawAudio.getEnd(),
          micOff
      );
      return new RecordTeachingJob(ip,
          recordRawAudio.getPcm(),
          getFilename(ip.getRoomId(), recordRawAudio.getStart()),
          segmentData);
    } else if (rawAudio instanceof ReplayRawAudio) {
      ReplayRawAudio replayRawAudio = (ReplayRawAudio) rawAudio;
      processSegments(segmentData,
          replayRawAudio.getSegmentStart(),
          replayRawAudio.getSegmentEnd(),
          micOff
      );
      return new ReplayTeachingJob(ip,
          replayRawAudio.getMp3File(),
          replayRawAudio.getCacheDir(),
          replayRawAudio.getAudioStart(),
          replayRawAudio.getAudioEnd(),
          getFilename(ip.getRoomId(), replayRawAudio.getSegmentStart()),
          segmentData);
    } else {
      // Any other RawAudio, including the bare base class or a null rawAudio, ends here.
      throw new RuntimeException("Unsupported type of RawAudio");
    }
  }
}
