/*
 * Checks that a teaching upload job survives a process restart. Job state is seen through live
 * threads: a thread with CompletionLatches.awaitDone on its stack is a job waiting for its room's
 * connection, and one in RecordTeachingJob.onRun is a running job. The test submits a segment set
 * while lesson 2001 has no connection and checks that it waits with nothing uploaded. It then
 * calls newProcess, opens the connection with one upload forced to fail, and checks the retry
 * delay, the single stored key and the audio URL in the sent segment.
 */
package com.melrofen.wsclassteacher.live;

import static com.melrofen.wsclassteacher.live.LiveRooms.progress;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonParser;
import com.melrofen.wsclassteacher.Harness;
import com.melrofen.wsclassteacher.data.live.LiveDataService;
import com.melrofen.wsclassteacher.data.models.Live;
import com.melrofen.wsclassteacher.data.models.RecordRawAudio;
import com.melrofen.wsclassteacher.data.models.SwitchKeynoteAction;
import com.melrofen.wsclassteacher.data.models.TeachingLiveData;
import com.melrofen.wsclassteacher.data.pojos.wsc.websocket.IdentifyPart;
import com.melrofen.wsclassteacher.data.repository.impl.DataSourceFactory;
import com.melrofen.wsclassteacher.data.service.LiveActionBuffer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Upload jobs are persistent: they wait for the room's connection, retry, and outlive the process. */
public class PersistentJobsTest extends Harness {
  /**
   * The same identity is used both to submit the data and to open the connection.
   */
  private static final IdentifyPart LI = new IdentifyPart("u-teacher-li", null, "2001");

  /** How many threads are in the method ("Class.method"): running jobs, or jobs waiting for a room. */
  private static long threadsIn(String method) {
    // A thread counts once if any of its frames ends with the name, so a package prefix is not
    // needed and a repeated frame is not counted twice.
    return Thread.getAllStackTraces().values().stream()
        .filter(st -> Arrays.stream(st).anyMatch(e -> (e.getClassName() + "." + e.getMethodName()).endsWith(method)))
        .count();
  }

  @Test
  public void jobWaitsForTheRoomRetriesAFailedUploadAndOutlivesTheProcess() {
    signIn();
    long waiting = threadsIn("CompletionLatches.awaitDone"); // jobs of earlier tests' processes may wait on
    Live[] live = new Live[1];
    // The one-element array lets the subscriber lambda hand back the first Live it is given.
    LiveDataService.getInstance().observeLive("2001").subscribe(l -> live[0] = l);
    await("lesson stored", () -> live[0] != null);

    // a segment set with a second of a 440 Hz tone, added while the room's connection is closed
    LiveActionBuffer actions = DataSourceFactory.getInstance().createLiveActionBuffer();
    SwitchKeynoteAction slide = new SwitchKeynoteAction();
    slide.setId(30);
    slide.setUrl("http://cdn.school.example/slides/2001/1.png");
    actions.setKeynote(slide);
    // One second of samples: 44100 samples at 44100 per second. Each sample is
    // 8000·sin(2π·440·i/44100), which stays well within the short range.
    short[] tone = new short[44100];
    for (int i = 0; i < tone.length; i++) tone[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 44100));
    // The audio's begin time of 1_000_000 becomes the file name of the upload key checked at the
    // end.
    LiveDataService.getInstance().submitLiveData(new TeachingLiveData(LI, actions.flushIntoSegmentData(80), true,
        new RecordRawAudio(new ArrayList<>(List.of(tone)), 1_000_000L, 1_001_000L)));
    // Exactly one new waiting thread, with the job counted in progress, shows the job parked
    // before any upload.
    await("job waits for the room",
        () -> threadsIn("CompletionLatches.awaitDone") == waiting + 1 && progress("2001").getTotal() == 1);
    assertEquals(0, (int) progress("2001").getFinished());
    assertTrue(server.uploads().isEmpty());

    // the process ends; the new one finds the job in the database and runs it once the room is open
    newProcess();
    LiveDataService service = LiveDataService.getInstance();
    // The first process's waiting thread is still alive, so the job restored from the database
    // raises the count to waiting + 2.
    await("job waits in the new process", () -> threadsIn("CompletionLatches.awaitDone") == waiting + 2);
    // Only the next upload is refused.
    server.failUploads(1);
    // The waiting job's thread is already inside onRun, so it is part of this baseline. The time
    // of opening is kept for the delay check.
    long running = threadsIn("RecordTeachingJob.onRun"), opened = System.currentTimeMillis();
    service.openConnection("2001", LI, p -> { });
    // The refused upload ends that run, so the onRun count drops one below the baseline.
    await("upload refused", () -> threadsIn("RecordTeachingJob.onRun") == running - 1);
    assertTrue(server.uploads().isEmpty());
    await("segment sent", () -> server.segments("2001").size() == 1 && progress("2001").isFinished());
    // At least 5000 ms must pass between opening the connection and the segment arriving.
    assertTrue("retried after the 5 s delay", System.currentTimeMillis() - opened >= 5000);

    assertEquals(1, (int) progress("2001").getTotal());
    String key = "live_segmented_mp3/2001/1000000.mp3";
    // Exactly one stored key shows that the refused attempt stored nothing.
    assertEquals(List.of(key), new ArrayList<>(server.uploads().keySet()));
    // The segment's audio field is the key under the server's object-store URL.
    assertEquals("https://app.example/oss/" + key,
        JsonParser.parseString(server.segments("2001").get(0)).getAsJsonObject().get("audio").getAsString());
    // Closes the connection this test opened.
    service.shutdownConnection("2001");
  }
}
