package com.melrofen.wsclassteacher.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.birbit.android.jobqueue.JobManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrofen.wsclassteacher.Harness;
import com.melrofen.wsclassteacher.R;
import com.melrofen.wsclassteacher.data.live.LiveDataService;
import com.melrofen.wsclassteacher.data.media.WebSocketManager;
import com.melrofen.wsclassteacher.data.models.jobs.Progress;
import com.melrofen.wsclassteacher.data.repository.impl.WebCookieStore;
import com.melrofen.wsclassteacher.modules.live.LiveActivity;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

/** Teaching in a live room as a signed-in teacher (jobs 17, 18): entering, the tools, dialogs, a paced mic. */
@Config(qualifiers = "w1280dp-h800dp-land")
public abstract class LiveRooms extends Harness {
  /** The lesson these tests teach: a copy of 2001 under an id no other test uses, so no other room's packages mix in. */
  static final String ROOM = "2101";
  static final AtomicLong SAMPLES = new AtomicLong();
  static final List<ActivityController<LiveActivity>> ROOMS = new ArrayList<>();

  /** The README's seed with lesson ROOM added (appended last), changed as the test asks. */
  static Path seed(Consumer<JsonArray> change) throws IOException {
    JsonObject seed = JsonParser.parseString(Files.readString(SEED)).getAsJsonObject();
    JsonArray courses = seed.getAsJsonArray("courses");
    JsonObject room = courses.get(0).getAsJsonObject().deepCopy();
    room.addProperty("id", ROOM);
    courses.add(room);
    change.accept(courses);
    return Files.writeString(Files.createTempFile("seed", ".json"), seed.toString());
  }

  /** A signed-in teacher with the mic allowed; the mic gives a tone at its real pace. */
  @Before
  public void signedInWithMic() throws IOException {
    server.reset(seed(courses -> { }));
    WebCookieStore.getInstance().setCookie2("http://app.example/", "unionid=u-teacher-li");
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInShortArray(short[] b, int off, int n, boolean blocking) {
        try {
          Thread.sleep(n * 1000L / 44100);
        } catch (InterruptedException e) {
          return 0;
        }
        for (int i = 0; i < n; i++) b[off + i] = (short) (i % 100 * 300);
        SAMPLES.addAndGet(n);
        return n;
      }
    });
  }

  /** Rooms still open are left; then, as when the process ends, no job runs on and every connection closes. */
  @After
  public void endRooms() throws ReflectiveOperationException {
    for (ActivityController<LiveActivity> c : ROOMS) if (!c.get().isDestroyed()) c.pause().stop().destroy();
    ROOMS.clear();
    Object service = field(LiveDataService.class, "instance", null);
    if (service != null) {
      ((JobManager) field(LiveDataService.class, "jobManager", service)).stop();
      for (Object m : ((java.util.Map<?, ?>) field(LiveDataService.class, "connections", service)).values()) {
        ((WebSocketManager) m).stopKeepConnection();
        ((WebSocketManager) m).disconnect();
      }
    }
    RxJavaPlugins.reset();
    ShadowAudioRecord.clearSource();
  }

  private static Object field(Class<?> c, String name, Object of) throws ReflectiveOperationException {
    java.lang.reflect.Field f = c.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(of);
  }

  /** Enters the room as the main screen does (its enterLiveRoom extras) and waits until the lesson has loaded. */
  static LiveActivity enter(String room, int mode) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class)
        .putExtra("USER_ID", "u-teacher-li").putExtra("ROOM_ID", room).putExtra("ROOM_MODE", mode)
        .putExtra("REPLAY_ENABLED", false);
    ActivityController<LiveActivity> c = Robolectric.buildActivity(LiveActivity.class, intent).setup();
    ROOMS.add(c);
    Dialog preparing = ShadowDialog.getLatestDialog();
    assertEquals(c.get().getString(R.string.preparing_live), message(preparing));
    await("lesson " + room, () -> !preparing.isShowing());
    return c.get();
  }

  static void leave(LiveActivity room) {
    for (ActivityController<LiveActivity> c : ROOMS) if (c.get() == room) c.pause().stop().destroy();
  }

  static TextView text(Activity a, int id) {
    return a.findViewById(id);
  }

  /** The tool with this caption, as the tools row shows it. */
  static View tool(Activity a, int caption) {
    RecyclerView row = a.findViewById(R.id.recyclerView_tools);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    for (int i = 0; i < row.getChildCount(); i++) {
      if (((TextView) row.getChildAt(i)).getText().toString().equals(a.getString(caption))) return row.getChildAt(i);
    }
    throw new AssertionError("no tool " + a.getString(caption));
  }

  static String message(Dialog d) {
    if (d instanceof android.app.AlertDialog) return shadowOf((android.app.AlertDialog) d).getMessage().toString();
    return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
  }

  /** Answers the open dialog, after checking its message. */
  static void answer(int message, int button) {
    AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
    assertTrue(d.isShowing());
    assertEquals(RuntimeEnvironment.getApplication().getString(message), message(d));
    d.getButton(button).performClick();
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** Turns the mic on for the first time in the room (confirming) and waits until it records. */
  static void micOn(LiveActivity room) {
    tool(room, R.string.mic).performClick();
    answer(R.string.recordAlert, AlertDialog.BUTTON_POSITIVE);
    long from = SAMPLES.get();
    await("recording", () -> SAMPLES.get() > from + 4410);
  }

  /** Records a little, then turns the mic off. */
  static void record(LiveActivity room) {
    micOn(room);
    tool(room, R.string.mic).performClick();
  }

  static Progress progress(String room) {
    return LiveDataService.getInstance().getUploadProgress2(room);
  }
}
