/*
 * Opens the live room with seeded server data and checks how it loads and what it shows. It also
 * covers the pen, eraser and answer sheet while recording, and how the teacher moderates students
 * who join through their own WebSocket clients. Most helpers read the room field, which each test
 * assigns from enter before calling them. student() opens a real socket and sends an identify
 * package. say() sends a comment package. Test checks poll with await until the app has handled
 * these asynchronous packets. All sockets are collected so that the @After method disconnects them
 * even when a test fails.
 */
package com.melrofen.wsclassteacher.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrofen.wsclassteacher.R;
import com.melrofen.wsclassteacher.data.models.Live;
import com.melrofen.wsclassteacher.data.pojos.wsc.websocket.IdentifyPart;
import com.melrofen.wsclassteacher.data.pojos.wsc.websocket.WscWebSocketPackage;
import com.melrofen.wsclassteacher.data.repository.impl.LiveRepository;
import com.melrofen.wsclassteacher.modules.live.LiveActivity;
import com.melrofen.wsclassteacher.modules.live.ui.MarkAnswersDialogFragment;
import com.melrofen.wsclassteacher.util.GsonProvider;
import com.neovisionaries.ws.client.WebSocket;
import com.neovisionaries.ws.client.WebSocketFactory;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The live room as the main screen opens it (on a landscape tablet, where every tool shows),
 * the pen, eraser and answer sheet while recording, and moderation, with students' own WebSocket clients.
 */
public class LiveRoomTest extends LiveRooms {
  /**
   * The room under test. text(int), tools(), tap, click(int) and toolColor all read it, so each
   * test must set it before calling them.
   */
  private LiveActivity room;
  private final List<WebSocket> students = new ArrayList<>();

  @After
  public void studentsLeave() {
    for (WebSocket s : students) s.disconnect();
  }

  /** A student's client in the room, speaking the app's package format. */
  private WebSocket student(String course, String unionId, String name) throws Exception {
    // connect() blocks until the handshake ends, waits at most 5000 ms, and throws if it fails,
    // which is why the helper declares Exception.
    WebSocket ws = new WebSocketFactory()
        .createSocket("ws://app.teaching.example:8080/ws/websocketassistant/websck", 5000).connect();
    students.add(ws);
    // The identify package has type 0 and carries the student's id, display name and course. A
    // room's first received packet has the same type, as the first test asserts.
    ws.sendText(GsonProvider.getGson().toJson(new WscWebSocketPackage(0, new IdentifyPart(unionId, name, course), null)));
    return ws;
  }

  private static void say(WebSocket ws, String course, String unionId, String text) {
    // A comment is a type-1 package that carries the id and course but no name. Its text is set
    // afterwards through setMessage.
    WscWebSocketPackage p = new WscWebSocketPackage(1, new IdentifyPart(unionId, null, course), null);
    p.setMessage(text);
    ws.sendText(GsonProvider.getGson().toJson(p));
  }

  private String text(int id) {
    return text(room, id).getText().toString();
  }

  /** The tool buttons' captions, in order. */
  private List<String> tools() {
    RecyclerView rv = room.findViewById(R.id.recyclerView_tools);
    List<String> out = new ArrayList<>();
    // Reads only the children the RecyclerView has laid out, in screen order. Each child must be a
    // TextView.
    for (int i = 0; i < rv.getChildCount(); i++) out.add(((TextView) rv.getChildAt(i)).getText().toString());
    return out;
  }

  /** Taps the tool with the caption. */
  private void tap(int caption) {
    click(tool(room, caption));
  }

  private void click(int id) {
    click(room.findViewById(id));
  }

  /**
   * Course and slides loaded and stored, tools for a live lesson (on a high-density screen), the room's people
   * and comments, slides.
   */
  @Test
  @Config(qualifiers = "+hdpi")
  public void liveRoomLoadsConnectsAndBrowses() throws Exception {
    String first = "http://cdn.school.example/slides/2001/1 halves.png"; // a space in the first slide's name
    resetServer(seed -> {
      seed.getAsJsonArray("courses").get(0).getAsJsonObject().getAsJsonArray("slides").get(1).getAsJsonObject()
          .addProperty("url", first);
      JsonObject files = seed.getAsJsonObject("files");
      files.add(first, files.get("http://cdn.school.example/slides/2001/1.png"));
    });
    LiveActivity activity = room = enter("2001", 0);
    await("first slide", () -> text(R.id.textView_keynotePage).equals("1 / 3"));
    ImageView slide = activity.findViewById(R.id.imageView_keynote);
    await("slide shown", () -> { // Picasso hands results on in batches after 200 ms of the (paused) clock
      // Each poll moves the paused main looper on by one 200 ms batch before it checks for a
      // drawable.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
      return slide.getDrawable() != null;
    });
    // neither the loading ring nor the retry button stays over it; the ring lies under the slide
    assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.button_retryKeynote).getVisibility());
    ViewGroup layout = activity.findViewById(R.id.constraintLayout_root);
    // A lower child index is drawn first, so the ring drawn before the slide lies beneath it.
    assertTrue(layout.indexOfChild(activity.findViewById(R.id.progressBar)) < layout.indexOfChild(slide));

    Live live = LiveRepository.getInstance().findLiveByRoomId("2001");
    assertEquals("Fractions, part 1", live.getName());
    assertEquals(first, live.getKeynotes().get(0).getUrl());
    assertEquals(3, live.getKeynotes().size());
    // Before any recording, the upload progress is zero of zero.
    assertEquals(0, (int) live.getUploadProgress().getTotal());
    assertEquals(0, (int) live.getUploadProgress().getFinished());
    assertEquals(List.of("Mic", "Pen", "Eraser", "Answers", "Block comments", "Leave"), tools());
    // the block tool's picture is 24 dp: 36 pixels at 240 dpi
    Drawable block = ((TextView) tool(activity, R.string.buttonText_blockRoomComment)).getCompoundDrawables()[1];
    assertEquals(36, ((BitmapDrawable) block).getBitmap().getWidth());
    assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewButton_liveCommentsToggle).getVisibility());

    // online counts arrive only once the room answered the identify with 21
    await("alone online", () -> text(R.id.textView_onlinePeopleCount).equals("1 online"));
    // The first packet the server got for the room is the teacher's identify, of type 0.
    assertTrue(server.received("2001").get(0).contains("\"type\":0"));
    WebSocket zhao = student("2001", "u-student-zhao", "Zhao");
    await("student online", () -> text(R.id.textView_onlinePeopleCount).equals("2 online"));
    say(zhao, "2001", "u-student-zhao", "Is 1/2 more than 1/3?");
    // The toggle's caption counts the comments that have arrived before the list is opened.
    await("comment", () -> text(R.id.textViewButton_liveCommentsToggle).equals("Comments (1)"));
    click(R.id.textViewButton_liveCommentsToggle);
    RecyclerView comments = activity.findViewById(R.id.recyclerView_liveComments);
    await("comment shown", () -> comments.getChildCount() == 1);
    assertEquals("Zhao: Is 1/2 more than 1/3?", ((TextView) comments.getChildAt(0)).getText().toString());

    click(R.id.imageButton_nextKeynote);
    assertEquals("2 / 3", text(R.id.textView_keynotePage));
    click(R.id.imageButton_nextKeynote);
    click(R.id.imageButton_nextKeynote);
    assertEquals("3 / 3", text(R.id.textView_keynotePage));
    click(R.id.imageButton_preKeynote);
    assertEquals("2 / 3", text(R.id.textView_keynotePage));

    // Back is consumed (onKeyDown returns true) and does not close the room.
    assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    assertFalse(activity.isFinishing());
  }

  private void touch(View v, int action, float x, float y) {
    // Down time, event time and meta state are all 0. Only the action and the position vary.
    v.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
  }

  /** Pen, eraser and the answer sheet, and what they put into the next segment. */
  @Test
  public void penEraserAndAnswersGoIntoTheSegment() throws Exception {
    LiveActivity activity = room = enter("2001", 0);
    await("first slide", () -> text(R.id.textView_keynotePage).equals("1 / 3"));
    for (int tool : new int[] {R.string.pen, R.string.eraser, R.string.insert_answers}) {
      // The toast is cleared so that each tool's own toast is checked. The tool's caption is the
      // assert message, which names the tool that failed.
      ShadowToast.reset();
      tap(tool);
      assertEquals(activity.getString(tool), "Turn on the mic first.", ShadowToast.getTextOfLatestToast());
    }
    // Without the mic, the answers tool does not open the sheet.
    assertNull(activity.getSupportFragmentManager().findFragmentByTag(MarkAnswersDialogFragment.class.getName()));

    micOn(activity);
    View paint = activity.findViewById(R.id.paintView);
    // Before the pen is on, the paint view does not consume touches.
    assertFalse(paint.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
    tap(R.string.pen);
    assertEquals("Pen on.", ShadowToast.getTextOfLatestToast());
    touch(paint, MotionEvent.ACTION_DOWN, 10, 20);
    // A fractional coordinate stays inside the same stroke.
    touch(paint, MotionEvent.ACTION_MOVE, 30.7f, 40);
    touch(paint, MotionEvent.ACTION_MOVE, 50, 60);
    touch(paint, MotionEvent.ACTION_UP, 50, 60);
    tap(R.string.pen);
    assertEquals("Pen off.", ShadowToast.getTextOfLatestToast());
    // This touch comes with the pen off, so the segment must not contain it.
    touch(paint, MotionEvent.ACTION_DOWN, 70, 70);
    // The eraser's clear is followed by a page turn before the sheet is opened.
    tap(R.string.eraser);
    click(R.id.imageButton_nextKeynote);

    tap(R.string.insert_answers);
    Dialog sheet = ((DialogFragment) activity.getSupportFragmentManager()
        .findFragmentByTag(MarkAnswersDialogFragment.class.getName())).getDialog();
    TextView count = sheet.findViewById(R.id.textView_answersCount);
    assertEquals("4", count.getText().toString());
    // 4 down to 0 (clamped; A ignored there), up to 2: A on, C beyond the count ignored, B on and off
    int[] taps = {R.id.imageButton_less, R.id.imageButton_less, R.id.imageButton_less, R.id.imageButton_less,
        R.id.imageButton_less, R.id.button_a, R.id.imageButton_more, R.id.imageButton_more, R.id.button_a,
        R.id.button_c, R.id.button_b, R.id.button_b};
    for (int id : taps) {
      click(sheet.findViewById(id));
      // At zero, the less button is hidden.
      if (count.getText().toString().equals("0")) assertEquals(View.INVISIBLE, sheet.findViewById(R.id.imageButton_less).getVisibility());
    }
    for (int i = 0; i < 5; i++) { // up to 6, clamped
      click(sheet.findViewById(R.id.imageButton_more));
    }
    assertEquals("6", count.getText().toString());
    // At the maximum of 6, the more button is hidden in turn.
    assertEquals(View.INVISIBLE, sheet.findViewById(R.id.imageButton_more).getVisibility());
    sheet.findViewById(R.id.button_ok).performClick();
    await("sheet closed", () -> !sheet.isShowing());

    // Turning the mic off publishes the segment with the strokes and answers recorded since micOn.
    tap(R.string.mic);
    await("segment published", () -> server.segments("2001").size() == 1);
    JsonObject segment = JsonParser.parseString(server.segments("2001").get(0)).getAsJsonObject();
    JsonArray answers = segment.getAsJsonArray("answers");
    assertEquals(1, answers.size());
    assertEquals("6:A", answers.get(0).getAsJsonObject().get("answers").getAsString());
    // the stroke drawn with the pen on (the touch with it off drew nothing), then the eraser's clear
    JsonArray tracks = segment.getAsJsonArray("track");
    assertEquals(2, tracks.size());
    // The second track's first command is the eraser's "rs".
    assertEquals("rs", tracks.get(1).getAsJsonObject().getAsJsonArray("track").get(0).getAsJsonObject().get("cmd").getAsString());
  }

  /** A removed lesson cannot be prepared; a live lesson not yet due waits with the mic off. */
  @Test
  public void removedLessonFailsAndEarlyLiveWaits() {
    LiveActivity activity = enterLiveRoom("2003", 0).get(); // its failure may come before the wait for it starts
    // The removed lesson 2003 fails with an AlertDialog, which is found by polling the latest
    // dialog.
    await("load error", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
    AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
    assertEquals("Could not prepare the lesson. Please enter it again.",
        ((TextView) error.findViewById(android.R.id.message)).getText().toString());
    // Acknowledging the error finishes the room.
    error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    await("left", activity::isFinishing);
    leave(activity);

    room = enter("2002", 0);
    // Lesson 2002 is not yet due, so the room toasts that it is waiting but still shows its single
    // slide.
    await("waiting", () -> "A live lesson can start 10 minutes before its time.".equals(ShadowToast.getTextOfLatestToast()));
    assertEquals("1 / 1", text(R.id.textView_keynotePage));
    // The dialogs are cleared so that the null check below covers only what the mic tap opens.
    ShadowDialog.reset();
    tap(R.string.mic);
    assertEquals("Turn on the mic first.", ShadowToast.getTextOfLatestToast());
    assertNull(ShadowDialog.getLatestDialog());
  }

  /** The text colour of the tool with the caption, which shows its state. */
  private int toolColor(int caption) {
    return ((TextView) tool(room, caption)).getCurrentTextColor();
  }

  private Dialog tapComment(RecyclerView comments, int index, String author) {
    comments.getChildAt(index).performClick();
    Dialog d = ShadowDialog.getLatestDialog();
    // Tapping a comment opens a dialog titled with its author. The dialog is returned so that its
    // ban buttons can be pressed.
    assertEquals(author, ((TextView) d.findViewById(R.id.textView1)).getText().toString());
    return d;
  }

  /** Blocking the room's comments, and muting or removing a student from their comment. */
  @Test
  public void teacherBlocksCommentsAndMutesOrRemovesStudents() throws Exception {
    LiveActivity activity = room = enter("2001", 0);
    await("online", () -> text(R.id.textView_onlinePeopleCount).equals("1 online"));
    WebSocket zhao = student("2001", "u-student-zhao", "Zhao");
    WebSocket qian = student("2001", "u-student-qian", "Qian");
    await("students online", () -> text(R.id.textView_onlinePeopleCount).equals("3 online"));
    String[][] said = {{"u-student-zhao", "one"}, {"u-student-qian", "two"}, {"u-student-zhao", "three"}};
    // Each comment is awaited before the next one is sent. This fixes the list order Zhao, Qian,
    // Zhao that the indexes below rely on.
    for (int i = 0; i < said.length; i++) {
      say(said[i][0].endsWith("zhao") ? zhao : qian, "2001", said[i][0], said[i][1]);
      String caption = "Comments (" + (i + 1) + ")";
      await(caption, () -> text(R.id.textViewButton_liveCommentsToggle).equals(caption));
    }
    // The block tool's state is read from its text colour: active while blocked, inactive
    // otherwise.
    int active = ContextCompat.getColor(activity, R.color.colorLiveToolActive);
    int inactive = ContextCompat.getColor(activity, R.color.colorLiveToolInactive);

    // Comment blocking is toggled with the mic on.
    micOn(activity);
    assertEquals(inactive, toolColor(R.string.buttonText_blockRoomComment));
    tap(R.string.buttonText_blockRoomComment);
    await("blocked", () -> toolColor(R.string.buttonText_blockRoomComment) == active);
    // The server records every block request in order, first true, then false after the second
    // tap.
    assertEquals(List.of(true), server.commentBlocks("2001"));
    tap(R.string.buttonText_blockRoomComment);
    await("unblocked", () -> toolColor(R.string.buttonText_blockRoomComment) == inactive);
    assertEquals(List.of(true, false), server.commentBlocks("2001"));

    click(R.id.textViewButton_liveCommentsToggle);
    RecyclerView comments = activity.findViewById(R.id.recyclerView_liveComments);
    tapComment(comments, 1, "Qian").findViewById(R.id.ban_sendMsg).performClick();
    await("muted", () -> server.bans("2001").size() == 1);
    // Muting Qian keeps all three comments.
    assertEquals(3, comments.getAdapter().getItemCount());
    tapComment(comments, 2, "Zhao").findViewById(R.id.ban_leaveRoom).performClick();
    await("removed", () -> server.bans("2001").size() == 2);
    // Removing Zhao drops both of Zhao's comments, so only Qian's remains.
    await("list", () -> comments.getChildCount() == 1);
    assertEquals("Qian: two", ((TextView) comments.getChildAt(0)).getText().toString());
    // The mute (ban_sendMsg) reaches the server as type 11 for Qian. The removal (ban_leaveRoom)
    // reaches it as type 12 for Zhao, in that order.
    int[] types = {11, 12};
    String[] who = {"u-student-qian", "u-student-zhao"};
    for (int i = 0; i < 2; i++) {
      JsonObject ban = JsonParser.parseString(server.bans("2001").get(i)).getAsJsonObject();
      assertEquals(types[i], ban.get("type").getAsInt());
      assertEquals(who[i], ban.getAsJsonObject("message").get("userId").getAsString());
    }
    // Turning the mic off ends the recording started by micOn, so exactly one segment is sent.
    tap(R.string.mic);
    await("last segment sent", () -> server.segments("2001").size() == 1);
  }

  /** A recorded lesson: re-record instead of comments and their blocking. */
  @Test
  public void recordedLessonOffersReRecordAndNoComments() {
    LiveActivity activity = room = enter("2004", 1);
    await("first slide", () -> text(R.id.textView_keynotePage).equals("1 / 1"));
    // In mode 1, Re-record takes the place of Block comments, and the comments toggle is hidden.
    assertEquals(List.of("Mic", "Pen", "Eraser", "Answers", "Re-record", "Leave"), tools());
    assertEquals(View.GONE, activity.findViewById(R.id.textViewButton_liveCommentsToggle).getVisibility());
  }
}
