/*
 * Tests the upload management screen for the teacher's ended lives. rows renders each visible row
 * as text, and tap clicks a row's pause/resume button. endWithUploadLater records while uploads
 * are refused, terminates the live with the "upload later" choice, leaves the room, and waits for
 * two counted jobs and no open connection. The test seeds the server twice: first so that lessons
 * 2003 and 2005 can be entered and stored locally, then with 2003 marked gone again and lesson
 * 2102 added. UploadService is bound to the application through its shadow before the screen
 * opens.
 */
package com.melrofen.wsclassteacher.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrofen.wsclassteacher.R;
import com.melrofen.wsclassteacher.data.androidservices.UploadService;
import com.melrofen.wsclassteacher.data.repository.impl.LiveRepository;
import com.melrofen.wsclassteacher.modules.live.LiveActivity;
import com.melrofen.wsclassteacher.modules.uploadmanagement.UploadManagementActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The upload list of this teacher's ended lives, resume and cancel, the finished switch, gone lives. */
public class UploadManagementTest extends LiveRooms {
  /** Each row as "name, progress, button" (a disabled button in brackets). */
  static List<String> rows(UploadManagementActivity a) {
    // Idling lets the list bind its rows; only attached children are read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    RecyclerView list = a.findViewById(R.id.recyclerView);
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < list.getChildCount(); i++) {
      Button b = list.getChildAt(i).findViewById(R.id.button_pauseResume);
      rows.add(((TextView) list.getChildAt(i).findViewById(R.id.textView_name)).getText() + ", "
          + ((TextView) list.getChildAt(i).findViewById(R.id.textView_progress)).getText() + ", "
          + (b.isEnabled() ? b.getText() : "[" + b.getText() + "]"));
    }
    return rows;
  }

  static void tap(UploadManagementActivity a, int row) {
    // rows is called for its idle, so the row exists before the click.
    rows(a);
    ((RecyclerView) a.findViewById(R.id.recyclerView)).getChildAt(row).findViewById(R.id.button_pauseResume).performClick();
  }

  /** Records in the live lesson while the object store refuses uploads, then ends it with "upload later". */
  void endWithUploadLater(String id) {
    LiveActivity room = enter(id, 0);
    record(room);
    await("upload counted", () -> progress(id).getTotal() == 1);
    tool(room, R.string.terminate_live).performClick();
    // The negative button is the "upload later" choice.
    answer(R.string.dialogMessage_retryOrUploadLater, AlertDialog.BUTTON_NEGATIVE);
    leave(room);
    // A total of 2 is the recording's upload plus the termination; 0 online means the room's
    // connection has closed.
    await("termination counted, room left", () -> progress(id).getTotal() == 2 && server.online(id) == 0);
  }

  @Test
  public void endedLivesCanBeResumedAndCancelledAndGoneOnesAreRemoved() throws Exception {
    // lesson 2003 ended while the server still had it (the seed now marks it gone); 2005 is another teacher's
    resetServerWithRoom(courses -> {
      // The seed's third lesson, with its gone mark removed, is still on the server for the first
      // visit. The fourth lesson is copied under another teacher's unionid.
      JsonObject removed = courses.get(2).getAsJsonObject();
      removed.remove("gone");
      removed.addProperty("endTime", "2024-08-01 09:00");
      JsonObject others = courses.get(3).getAsJsonObject().deepCopy();
      others.addProperty("id", "2005");
      others.addProperty("unionid", "u-teacher-wang");
      courses.add(others);
    });
    // Entering each lesson stores it on the device so the list has something to show for it.
    leave(enter("2003", 1));
    leave(enter("2005", 1));
    // A fresh seed brings back 2003's gone mark. 2102, a copy of the first lesson, is appended
    // after ROOM.
    resetServerWithRoom(courses -> {
      JsonObject first = courses.get(0).getAsJsonObject().deepCopy();
      first.addProperty("id", "2102");
      first.addProperty("title", "Fractions, first try");
      courses.add(first);
    });
    // a recorded lesson, ended with nothing to upload; two live lessons left with their uploads for later, the first
    // (2102) never opened again: its jobs wait all along, and the second's must still run once it is resumed
    leave(enter("2004", 1));
    // 1000 refusals keep every upload failing during both recordings.
    server.failUploads(1000);
    endWithUploadLater("2102");
    endWithUploadLater(ROOM);

    assertEquals(2, LiveRepository.getInstance().getLiveStatus("2003"));
    assertEquals(2, LiveRepository.getInstance().getLiveStatus("2005"));
    Application app = RuntimeEnvironment.getApplication();
    // Any bindService call for UploadService now receives the binder of a created service.
    shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class),
        Robolectric.buildService(UploadService.class).create().get().onBind(null));
    UploadManagementActivity list = Robolectric.buildActivity(UploadManagementActivity.class).setup().get();
    // 2005 is not listed because it belongs to another teacher, and 2003 is dropped because the
    // server marks it gone. The remaining rows are 2004, 2102 and ROOM.
    await("the gone lesson removed", () -> rows(list).equals(List.of("Times tables (recorded), 0%, [Done]",
        "Fractions, first try, 0%, Resume", "Fractions, part 1, 0%, Resume")));
    assertNull(LiveRepository.getInstance().findLiveByRoomId("2003"));

    // The first click hides finished lives, so the recorded lesson's row leaves.
    list.findViewById(R.id.switch_showFinished).performClick();
    assertEquals(List.of("Fractions, first try, 0%, Resume", "Fractions, part 1, 0%, Resume"), rows(list));
    list.findViewById(R.id.switch_showFinished).performClick();
    assertEquals(3, rows(list).size());

    // resume opens the room's connection again; cancel (the button now pauses) shuts it
    tap(list, 2);
    assertEquals("Fractions, part 1, 0%, Pause", rows(list).get(2));
    await("connection open", () -> server.online(ROOM) == 1);
    tap(list, 2);
    assertEquals("Fractions, part 1, 0%, Resume", rows(list).get(2));
    await("connection shut", () -> server.online(ROOM) == 0);

    // once the object store takes uploads again, resuming (with only unfinished lives shown) carries them through to
    // the termination, and the finished live leaves that list, while the jobs of the live never resumed go on waiting
    server.failUploads(0);
    list.findViewById(R.id.switch_showFinished).performClick();
    // With finished lives hidden, ROOM is row 1.
    tap(list, 1);
    // ROOM's uploads finishing drops it from the unfinished list.
    await("uploads done", () -> rows(list).equals(List.of("Fractions, first try, 0%, Resume")));
    list.findViewById(R.id.switch_showFinished).performClick();
    assertEquals("Fractions, part 1, 100%, [Done]", rows(list).get(2));
    assertEquals("Fractions, first try, 0%, Resume", rows(list).get(1));
    // 2102 was never resumed, so nothing of it reached the server.
    assertEquals(List.of(), server.segments("2102"));
    assertEquals(1, server.segments(ROOM).size());
    assertEquals(1, server.uploads().keySet().stream().filter(k -> k.startsWith("live_segmented_mp3/" + ROOM)).count());
    // The termination packet is counted once among those received.
    assertEquals(1, server.received(ROOM).stream().filter(p -> p.contains("\"type\":31")).count());
  }
}
