/*
 * Drives a LiveActivity through ending the live, re-recording and leaving, against the test server
 * that LiveRooms provides. Each test enters ROOM in mode 0 or 1 and acts through tool buttons and
 * their confirmation dialogs. It then checks what the server received and stored, the latest
 * toast, and the activity's result and finishing state. endLive is shared by the first two tests
 * and leaves the terminating dialog open for them to watch. The timeout test swaps Rx's
 * computation scheduler for a TestScheduler so that it can step time by hand.
 */
package com.melrofen.wsclassteacher.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import com.google.gson.JsonArray;
import com.melrofen.wsclassteacher.R;
import com.melrofen.wsclassteacher.data.repository.impl.LiveRepository;
import com.melrofen.wsclassteacher.modules.live.LiveActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Re-record, terminate the live (31 → 34 → room left), upload later, and when leaving is allowed. */
public class LeaveLiveTest extends LiveRooms {
  /** Records a lesson, waits until it is uploaded, ends the live (confirmed) and returns the "ending" dialog. */
  Dialog endLive(LiveActivity room) {
    record(room);
    // Both conditions are needed. With an unfinished upload, the terminate tool asks to retry or
    // upload later instead of confirming, as the last test shows.
    await("lesson uploaded", () -> server.segments(ROOM).size() == 1 && progress(ROOM).isFinished());
    tool(room, R.string.terminate_live).performClick();
    answer(R.string.confirm_live_termination, AlertDialog.BUTTON_POSITIVE);
    Dialog closing = ShadowDialog.getLatestDialog();
    // The dialog is checked here so that both callers start from the terminating dialog.
    assertEquals(room.getString(R.string.terminating_live), message(closing));
    return closing;
  }

  @Test
  public void terminatingTheLiveLeavesTheRoomWithItsMode() {
    LiveActivity room = enter(ROOM, 0);
    Dialog closing = endLive(room);
    await("34 answered", () -> ShadowToast.showedToast(room.getString(R.string.live_is_terminated)));

    // Exactly one termination packet reached the server: it was sent once and never repeated.
    assertEquals(1, server.received(ROOM).stream().filter(p -> p.contains("\"type\":31")).count());
    JsonArray courses = server.state().getAsJsonArray("courses");
    // The server stored an end time on the newest course, which is the one this live created.
    assertFalse(courses.get(courses.size() - 1).getAsJsonObject().get("endTime").getAsString().isEmpty());
    assertFalse(closing.isShowing());
    assertEquals(Activity.RESULT_OK, shadowOf(room).getResultCode());
    assertEquals(0, shadowOf(room).getResultIntent().getIntExtra("ROOM_MODE", -1));
    // The room finishes only after a delay: not yet right after the reply, but after one more
    // second of the main looper.
    assertFalse(room.isFinishing());
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertTrue(room.isFinishing());
  }

  @Test
  public void noReplyWithinTheTimeShowsTheFailure() {
    TestScheduler clock = new TestScheduler();
    // The reply timeout now runs on this clock and no longer on real time, so the test decides
    // exactly when it expires.
    RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
    // The server is told to hold back one termination, so no reply comes while the clock advances.
    server.holdTerminations(1);
    LiveActivity room = enter(ROOM, 0);
    Dialog closing = endLive(room);
    await("31 sent", () -> server.received(ROOM).stream().anyMatch(p -> p.contains("\"type\":31")));
    clock.advanceTimeBy(9, TimeUnit.SECONDS);
    shadowOf(Looper.getMainLooper()).idle();
    // The dialog still shows at 9 s. Together with the failure after 1 s more, this puts the
    // timeout in the range above 9 s and up to 10 s.
    assertTrue(closing.isShowing());
    clock.advanceTimeBy(1, TimeUnit.SECONDS);
    shadowOf(Looper.getMainLooper()).idle();

    assertFalse(closing.isShowing());
    assertEquals(room.getString(R.string.fail_to_terminate_live), ShadowToast.getTextOfLatestToast());
    // A failed termination leaves the room open and its result canceled, even after a further
    // second.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    assertFalse(room.isFinishing());
    assertEquals(Activity.RESULT_CANCELED, shadowOf(room).getResultCode());
  }

  @Test
  public void reRecordingClearsTheLessonAndStartsAgainFromTheFirstSlide() {
    LiveActivity room = enter(ROOM, 1);
    room.findViewById(R.id.imageButton_nextKeynote).performClick();
    record(room);
    await("lesson uploaded", () -> server.segments(ROOM).size() == 1 && progress(ROOM).isFinished());
    // Uploading the lesson keeps the current page, 2 / 3.
    assertEquals("2 / 3", text(room, R.id.textView_keynotePage).getText().toString());

    tool(room, R.string.re_record).performClick();
    // Declining the first prompt must change nothing; only the second, confirmed prompt clears the
    // lesson.
    answer(R.string.re_record_confirm_dialog_message, AlertDialog.BUTTON_NEGATIVE);
    tool(room, R.string.re_record).performClick();
    answer(R.string.re_record_confirm_dialog_message, AlertDialog.BUTTON_POSITIVE);

    // The server's list of packets for the room empties once the clearing request has been
    // handled.
    await("server cleared the room", () -> server.received(ROOM).isEmpty());
    assertEquals(room.getString(R.string.old_data_cleared), ShadowToast.getTextOfLatestToast());
    // The page and the recorded time reset to the first slide and zero.
    assertEquals("1 / 3", text(room, R.id.textView_keynotePage).getText().toString());
    assertEquals("00:00", text(room, R.id.textView_recordedTime).getText().toString());
    tool(room, R.string.leave_room); // the exit tool leaves again, as before the first recording
  }

  @Test
  public void leavingWaitsForRecordingAndUploads() {
    // nothing recorded: leaving ends nothing on the server
    LiveActivity room = enter(ROOM, 0);
    tool(room, R.string.leave_room).performClick();
    answer(R.string.confirm_live_termination_with_no_record, AlertDialog.BUTTON_POSITIVE);
    // With nothing recorded, a confirmed leave finishes the room at once, with no wait for the
    // server.
    assertTrue(room.isFinishing());
    leave(room);

    // while the mic is on, the leave tool only tells to turn it off
    room = enter(ROOM, 0);
    micOn(room);
    tool(room, R.string.terminate_live).performClick();
    assertEquals(room.getString(R.string.tool_closeMicrophone), ShadowToast.getTextOfLatestToast());

    // uploads unfinished (the object store refuses): wait, or upload later, which leaves with the live ended
    server.failUploads(1000);
    tool(room, R.string.mic).performClick();
    // The total counts the segment as soon as it is queued, although its upload never finishes.
    await("upload counted", () -> progress(ROOM).getTotal() == 1);
    tool(room, R.string.terminate_live).performClick();
    answer(R.string.dialogMessage_retryOrUploadLater, AlertDialog.BUTTON_POSITIVE);
    // The positive answer keeps waiting, so the room stays open.
    assertFalse(room.isFinishing());
    tool(room, R.string.terminate_live).performClick();
    answer(R.string.dialogMessage_retryOrUploadLater, AlertDialog.BUTTON_NEGATIVE);
    // The negative answer, upload later, finishes the room at once and stores live status 2 in the
    // repository.
    assertTrue(room.isFinishing());
    assertEquals(2, LiveRepository.getInstance().getLiveStatus(ROOM));
    leave(room);

    // a recorded lesson with uploads unfinished says so and stays
    room = enter(ROOM, 1);
    tool(room, R.string.leave_room).performClick();
    // A fresh recorded-mode room shows the not-uploaded toast at the leave tool and stays open.
    assertEquals(room.getString(R.string.live_data_not_uploaded), ShadowToast.getTextOfLatestToast());
    assertFalse(room.isFinishing());
    // Nothing was uploaded or sent for the room: no upload key names it, and no packet has type 31
    // or 5.
    assertTrue(server.uploads().keySet().stream().noneMatch(k -> k.contains(ROOM)));
    assertTrue(server.received(ROOM).stream().noneMatch(p -> p.contains("\"type\":31") || p.contains("\"type\":5")));
  }
}
