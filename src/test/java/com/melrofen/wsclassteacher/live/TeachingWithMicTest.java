/*
 * Drives the mic, pen, slide and answer tools in room 2001, then reads the segment sets the server
 * received. Before each test RxJava's computation scheduler is replaced with a TestScheduler, so
 * the publish timer fires only when pass moves it. Audio, by contrast, arrives in real time from
 * the tone, which is why recordHalfASecond waits on real samples before each publish. cmds
 * flattens a segment's nested track arrays into its command names so that whole sequences can be
 * compared. Each test enters the room, starts the mic, acts, lets time pass, stops, and then waits
 * on the server's counts before asserting.
 */
package com.melrofen.wsclassteacher.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrofen.wsclassteacher.R;
import com.melrofen.wsclassteacher.modules.live.LiveActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Teaching with the mic publishes segment sets as upload jobs that reach the server. */
public class TeachingWithMicTest extends LiveRooms {
  /** The clock of RxJava's computation scheduler: the publish timer runs on it. */
  private final TestScheduler clock = new TestScheduler();

  @Before
  public void clock() {
    // Superclass setups run first, and the room is entered only in the test body. Its publish
    // timer is therefore scheduled on this clock.
    RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
  }

  /** Waits until the mic has given half a second more of its tone: the next segment set's MP3 holds at least that. */
  private void recordHalfASecond() {
    long from = played.get();
    // 22050 samples is half a second at 44100 per second.
    await("half a second of tone", () -> played.get() >= from + 22050);
  }

  /** Lets time pass: RxJava's clock and Android's. */
  private void pass(long seconds) {
    // Both clocks have to move. The TestScheduler fires the timer, and idling the looper runs the
    // main-thread work it posts. For example, pass(30) fires one thirty-second tick.
    clock.advanceTimeBy(seconds, TimeUnit.SECONDS);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
  }

  private static List<String> cmds(JsonObject segment) {
    List<String> out = new ArrayList<>();
    // The outer track array holds objects that each carry their own track of commands. Order is
    // kept, outer first, then inner.
    for (JsonElement t : segment.getAsJsonArray("track")) {
      for (JsonElement c : t.getAsJsonObject().getAsJsonArray("track")) {
        out.add(c.getAsJsonObject().get("cmd").getAsString());
      }
    }
    return out;
  }

  @Test
  public void teachingIsPublishedEveryThirtySecondsAndAtStop() {
    LiveActivity activity = enter("2001", 0);
    click(tool(activity, R.string.mic));
    answer(R.string.recordAlert, AlertDialog.BUTTON_POSITIVE);
    // The mic starts on its own thread, so the test waits on the presenter rather than checking
    // once.
    await("recording", () -> isRecording(activity));

    click(tool(activity, R.string.pen));
    View paint = activity.findViewById(R.id.paintView);
    // All four events share one down time and form a single stroke: down, two moves, up.
    long t = SystemClock.uptimeMillis();
    paint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
    paint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 30, 40, 0));
    paint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 45, 0));
    paint.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 45, 0));
    click(activity.findViewById(R.id.imageButton_nextKeynote));
    click(tool(activity, R.string.insert_answers)); // B of 4
    await("answer sheet", () -> ShadowDialog.getLatestDialog().findViewById(R.id.button_b) != null);
    click(ShadowDialog.getLatestDialog().findViewById(R.id.button_b));
    click(ShadowDialog.getLatestDialog().findViewById(R.id.button_ok));

    recordHalfASecond();
    // The thirty-second tick publishes the first set.
    pass(30);
    await("first segment set", () -> server.segments("2001").size() == 1);
    recordHalfASecond();
    // Stopping the mic publishes the second set at once, without a tick.
    click(tool(activity, R.string.mic)); // stop
    await("both segment sets", () -> server.segments("2001").size() == 2 && progress("2001").isFinished());

    assertEquals(2, (int) progress("2001").getTotal());
    List<String> segments = server.segments("2001");
    JsonObject first = JsonParser.parseString(segments.get(0)).getAsJsonObject();
    JsonObject last = JsonParser.parseString(segments.get(1)).getAsJsonObject();
    // Only the first set carries the stroke; the last set's commands are not checked.
    assertEquals(List.of("cs", "mt", "chlw", "chsc", "las", "las"), cmds(first));
    JsonArray ppts = first.getAsJsonArray("ppts");
    // The slide list records the switch from slide 30 to slide 31.
    assertEquals(30, ppts.get(0).getAsJsonObject().get("id").getAsInt());
    assertEquals(31, ppts.get(1).getAsJsonObject().get("id").getAsInt());
    JsonObject answer = first.getAsJsonArray("answers").get(0).getAsJsonObject();
    // The answer is stored as the number of choices and the choice picked.
    assertEquals("4:B", answer.get("answers").getAsString());
    // The answer sheet was inserted after the slide switch, so it carries the second slide's URL.
    assertEquals("http://cdn.school.example/slides/2001/2.png", answer.get("ppt").getAsString());
    assertEquals(false, first.get("micOff").getAsBoolean());
    assertEquals(true, last.get("micOff").getAsBoolean());
    assertEquals(31, last.getAsJsonArray("ppts").get(0).getAsJsonObject().get("id").getAsInt());
    for (JsonObject s : List.of(first, last)) {
      // The key is built from each set's audioBeginTime, in the same form as in the
      // persistent-jobs test.
      String key = "live_segmented_mp3/2001/" + s.get("audioBeginTime").getAsLong() + ".mp3";
      assertTrue(s.get("audio").getAsString().endsWith("/oss/" + key));
      byte[] mp3 = server.upload(key);
      // MPEG frames (sync bits set), mono
      assertTrue(mp3.length > 1000 && (mp3[0] & 0xFF) == 0xFF && (mp3[1] & 0xE0) == 0xE0 && (mp3[3] & 0xC0) == 0xC0);
    }
  }

  @Test
  public void recordedLessonPublishesEvery150SecondsAndTheMicAsksFirst() {
    // With the permission denied, confirming the mic leads to a permission request, which this
    // test answers by hand.
    shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
    LiveActivity activity = enter("2001", 1);
    click(tool(activity, R.string.mic));
    answer(R.string.recordAlert, AlertDialog.BUTTON_NEGATIVE);
    // Clearing the latest dialog makes the next answer read the new dialog, not the cancelled one.
    ShadowDialog.reset();
    click(tool(activity, R.string.mic)); // cancelled: asked again
    answer(R.string.recordAlert, AlertDialog.BUTTON_POSITIVE);
    PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
    assertEquals(List.of(Manifest.permission.RECORD_AUDIO), List.of(request.requestedPermissions));
    // The shadow only records the request, so the denial is passed to the activity directly.
    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
        new int[] {PackageManager.PERMISSION_DENIED});
    // The toast is posted to the main looper; idling shows it.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(activity.getString(R.string.record_audio_permission_is_required), ShadowToast.getTextOfLatestToast());
    assertFalse(isRecording(activity));
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    // After this reset, the null check proves that this click opened no dialog.
    ShadowDialog.reset();
    click(tool(activity, R.string.mic)); // confirmed once: not asked again
    assertNull(ShadowDialog.getLatestDialog());
    await("recording", () -> isRecording(activity));
    click(tool(activity, R.string.pen)); // a stroke of 100 lines, then the eraser
    View paint = activity.findViewById(R.id.paintView);
    // One down and 100 moves, all at time 0, make a stroke of 100 lines.
    paint.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
    for (int i = 1; i <= 100; i++) {
      paint.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 5 + i, 5, 0));
    }
    click(tool(activity, R.string.eraser));
    // 149 s is one second short of the 150 s period, so no tick fires.
    pass(149);
    click(tool(activity, R.string.mic)); // stop before the first period ends: one set, from the stop
    click(tool(activity, R.string.mic));
    await("recording again", () -> isRecording(activity));
    // A full period fires exactly one tick of the second recording.
    pass(150);
    click(tool(activity, R.string.mic));
    // The wait uses >= so that extra uploads cannot hang it; the exact counts are asserted
    // afterwards.
    await("all uploaded", () -> progress("2001").getTotal() >= 3 && progress("2001").isFinished()
        && server.segments("2001").size() >= 4);

    // Three jobs (the first stop, the tick and the second stop) give four segments, because the
    // first stop's set is split in two.
    assertEquals(3, (int) progress("2001").getTotal());
    List<JsonObject> sent = new ArrayList<>();
    for (String s : server.segments("2001")) sent.add(JsonParser.parseString(s).getAsJsonObject());
    assertEquals(4, sent.size());
    // the stroke's second part (drawn anew from its first point) and the clear, then the first part with the slide
    assertEquals(List.of("cs", "mt", "chlw", "chsc", "las"), cmds(sent.get(0)).subList(0, 5));
    assertEquals("rs", cmds(sent.get(0)).get(cmds(sent.get(0)).size() - 1));
    assertEquals(List.of("cs", "mt", "chlw", "chsc", "las"), cmds(sent.get(1)).subList(0, 5));
    // 109 = the 100 lines, plus the four leading commands each part starts with, counted twice,
    // plus the final command of the first segment.
    assertEquals(100 + 4 + 4 + 1, cmds(sent.get(0)).size() + cmds(sent.get(1)).size());
    assertTrue(sent.get(0).get("audio") == null && sent.get(1).get("audio").getAsString().endsWith(".mp3"));
    // Both parts share one audioBeginTime; only the second carries the MP3.
    assertEquals(sent.get(0).get("audioBeginTime"), sent.get(1).get("audioBeginTime"));
    assertEquals(30, sent.get(1).getAsJsonArray("ppts").get(0).getAsJsonObject().get("id").getAsInt());
    // the first start's set came from the stop (micOff); the second start's from its 150 s tick, then its stop
    assertEquals(List.of(true, false, true), List.of(sent.get(1).get("micOff").getAsBoolean(),
        sent.get(2).get("micOff").getAsBoolean(), sent.get(3).get("micOff").getAsBoolean()));
  }
}
