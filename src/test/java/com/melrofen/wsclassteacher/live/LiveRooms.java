/*
 * Base for the live-room tests, run in a landscape tablet configuration. Before each test it
 * reseeds the server with an extra lesson ROOM, signs in, grants the record-audio permission and
 * starts a tone whose sample count lands in the shared static played. The static helpers then
 * drive a room through its UI: enter waits out the preparing dialog, tool finds a button in the
 * tools row by its caption, answer checks the latest dialog and clicks one of its buttons, micOn
 * and record wait on played, and isRecording reads the fragment's presenter. played is only set by
 * signedInWithMic, so micOn and any wait on samples need that setup to have run first.
 */
package com.melrofen.wsclassteacher.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.melrofen.wsclassteacher.Harness;
import com.melrofen.wsclassteacher.R;
import com.melrofen.wsclassteacher.data.live.LiveDataService;
import com.melrofen.wsclassteacher.data.models.jobs.Progress;
import com.melrofen.wsclassteacher.modules.live.LiveActivity;
import com.melrofen.wsclassteacher.modules.live.contract.LiveContract;
import com.melrofen.wsclassteacher.modules.live.views.LiveFragment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Teaching in a live room as a signed-in teacher: entering, the tools, dialogs, a paced mic. The persistent-jobs
 * test uses its static helpers.
 */
@Config(qualifiers = "w1280dp-h800dp-land")
public abstract class LiveRooms extends Harness {
  /** The lesson these tests teach: a copy of 2001 under an id no other test uses, so no other room's packages mix in. */
  static final String ROOM = "2101";
  /** The samples the mic has given in this test. */
  static AtomicLong played;

  /** Resets the server to the README's seed with lesson ROOM added (appended last), changed as the test asks. */
  void resetServerWithRoom(Consumer<JsonArray> change) throws IOException {
    // The first lesson is deep-copied, so changing the id leaves the seed's own entry alone.
    // change runs after the append, so the seed's lessons keep their indexes and ROOM sits at the
    // last index.
    resetServer(seed -> {
      JsonArray courses = seed.getAsJsonArray("courses");
      JsonObject room = courses.get(0).getAsJsonObject().deepCopy();
      room.addProperty("id", ROOM);
      courses.add(room);
      change.accept(courses);
    });
  }

  /** A signed-in teacher with the mic allowed; the mic gives a tone at its real pace. */
  @Before
  public void signedInWithMic() throws IOException {
    // The empty change keeps the seed as is, with ROOM added.
    resetServerWithRoom(courses -> { });
    signIn();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    // The counter is kept in a static field so the static helpers and the subclasses' waits can
    // read it without an instance.
    played = playTone(Long.MAX_VALUE);
  }

  /** Enters the room as the main screen does (its enterLiveRoom extras) and waits until the lesson has loaded. */
  static LiveActivity enter(String room, int mode) {
    ActivityController<LiveActivity> c = enterLiveRoom(room, mode);
    // The preparing dialog is captured before the wait, because any later dialog would replace it
    // as the latest one.
    Dialog preparing = ShadowDialog.getLatestDialog();
    assertEquals(c.get().getString(R.string.preparing_live), message(preparing));
    // The lesson counts as loaded once that dialog has closed.
    await("lesson " + room, () -> !preparing.isShowing());
    return c.get();
  }

  static void leave(LiveActivity room) {
    // Rooms are matched by identity in LIVE_ROOMS and taken through pause, stop and destroy in
    // that order. A room that is not in the list is left as it is.
    for (ActivityController<LiveActivity> c : LIVE_ROOMS) if (c.get() == room) c.pause().stop().destroy();
  }

  static TextView text(Activity a, int id) {
    return a.findViewById(id);
  }

  /** The tool with this caption, as the tools row shows it. */
  static View tool(Activity a, int caption) {
    RecyclerView row = a.findViewById(R.id.recyclerView_tools);
    // Idling the main looper for 50 ms lets the RecyclerView lay out its rows. Only attached
    // children are searched, so a tool scrolled out of view ends in the AssertionError.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    for (int i = 0; i < row.getChildCount(); i++) {
      // Each child is cast to TextView and compared with the caption string exactly.
      if (((TextView) row.getChildAt(i)).getText().toString().equals(a.getString(caption))) return row.getChildAt(i);
    }
    throw new AssertionError("no tool " + a.getString(caption));
  }

  static String message(Dialog d) {
    // A framework AlertDialog exposes its message through its shadow. Any other dialog is read
    // from its android.R.id.message view.
    if (d instanceof android.app.AlertDialog) return shadowOf((android.app.AlertDialog) d).getMessage().toString();
    return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
  }

  /** Answers the open dialog, after checking its message. */
  static void answer(int message, int button) {
    // The cast assumes a support-library AlertDialog; a framework dialog here would throw
    // ClassCastException.
    AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(d.isShowing());
    assertEquals(RuntimeEnvironment.getApplication().getString(message), message(d));
    click(d.getButton(button));
  }

  /** Turns the mic on for the first time in the room (confirming) and waits until it records. */
  static void micOn(LiveActivity room) {
    tool(room, R.string.mic).performClick();
    answer(R.string.recordAlert, AlertDialog.BUTTON_POSITIVE);
    // The baseline is read only after the confirmation, so the wait counts fresh samples. 4410
    // samples is a tenth of a second at 44100 per second.
    long from = played.get();
    await("recording", () -> played.get() > from + 4410);
  }

  /** Records a little, then turns the mic off. */
  static void record(LiveActivity room) {
    micOn(room);
    // The second click turns the mic off. No dialog appears, because the room asks only before the
    // first start.
    tool(room, R.string.mic).performClick();
  }

  static Progress progress(String room) {
    // Progress comes from the LiveDataService singleton, keyed by the room id.
    return LiveDataService.getInstance().getUploadProgress(room);
  }

  /** Whether the room's presenter says the mic records (the mic starts on its own thread). */
  static boolean isRecording(LiveActivity room) {
    try {
      // The presenter is a private field, so it is read by reflection. A renamed field surfaces as
      // an AssertionError wrapping the exception.
      Field f = LiveFragment.class.getDeclaredField("presenter");
      f.setAccessible(true);
      // The fragment is looked up in the container frame layout and passed to Field.get.
      return ((LiveContract.LivePresenter) f.get(room.getSupportFragmentManager()
          .findFragmentById(R.id.frameLayout_fragmentContainer))).isRecording();
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }
}
