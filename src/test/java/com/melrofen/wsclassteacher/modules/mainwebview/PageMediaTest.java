/*
 * Drives the class page's JavaScript bridge the way the page would and checks what the page gets
 * back: audio recording, gallery image uploads, and picking MP3 files to copy or upload. Each test
 * opens the signed-in main screen and calls bridge methods with a JSON request naming a callback.
 * The app answers by loading a javascript: URL that calls that callback with a JSON argument, and
 * answer() reads the argument back out of the WebView. Permission prompts, the system chooser and
 * the MP3 picker activity are played by hand. Each must be answered in the order the app asks, or
 * the awaits never see their condition.
 */
package com.melrofen.wsclassteacher.modules.mainwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.webkit.WebView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrofen.wsclassteacher.Harness;
import com.melrofen.wsclassteacher.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

/** What the class page asks of the app through its bridge (recording, images, MP3s). */
public class PageMediaTest extends Harness {
  /**
   * Kept so that close() can take the activity through its teardown after each test, even one that
   * fails part way.
   */
  private ActivityController<MainWebViewActivity> controller;
  private MainWebViewActivity main;
  private WscJsBridge page;
  /**
   * The permission request answered last, so that the next prompt can be told apart from it even
   * when it asks for the same thing.
   */
  private PermissionsRequest lastAsked;

  /** The main screen and the bridge its page calls. */
  private void openPage() {
    controller = openSignedIn();
    main = controller.get();
    // The page reaches the app through the object exposed to JavaScript as "AndroidApp", so
    // calling it here takes the same path as a call from the page.
    page = (WscJsBridge) shadowOf((WebView) main.findViewById(R.id.webView)).getJavascriptInterface("AndroidApp");
  }

  @After
  public void close() {
    if (controller != null) controller.pause().stop().destroy();
  }

  /** The argument of the page's callback {@code name}, once the app has called it. */
  private JsonObject answer(String name) {
    WebView webView = main.findViewById(R.id.webView);
    String call = "javascript:WebApp." + name + "('";
    // Only a load of this exact callback counts, so an answer to an earlier request with another
    // callback name is never mistaken for this one.
    await(name, () -> String.valueOf(shadowOf(webView).getLastLoadedUrl()).startsWith(call));
    String js = shadowOf(webView).getLastLoadedUrl();
    // the string literal, read as JavaScript reads it: a backslash takes the next character as it is (n: a newline)
    Matcher escape = Pattern.compile("\\\\(.)").matcher(js.substring(call.length(), js.length() - 3));
    StringBuilder json = new StringBuilder();
    while (escape.find()) escape.appendReplacement(json, Matcher.quoteReplacement(escape.group(1).equals("n") ? "\n" : escape.group(1)));
    return JsonParser.parseString(escape.appendTail(json).toString()).getAsJsonObject();
  }

  /** Answers, as the user, the app's next request for a permission. */
  private void answerPermission(int code, String permission, int result) {
    // The objects are compared by reference: any new request object means the app has asked again,
    // even with the same code and permission.
    await("permission asked", () -> shadowOf(main).getLastRequestedPermission() != lastAsked);
    lastAsked = shadowOf(main).getLastRequestedPermission();
    assertEquals(code, lastAsked.requestCode);
    assertEquals(permission, lastAsked.requestedPermissions[0]);
    answerPermissionRequest(main, lastAsked, result);
  }

  /** The mic records a tone, the page gets the URL of its MP3 in the object store. */
  @Test
  public void recordsAnAudioIntroduction() throws InterruptedException {
    // At 44100 samples a second this is 22050 samples. The recorder must read all of them before
    // the recording is finished.
    long total = 44100 / 2; // half a second of a 440 Hz tone
    AtomicLong played = playTone(total);
    openPage();

    page.startRecording("{\"callback\":\"refused\"}");
    // Request code 12 belongs to the mic permission. A denial answers the pending request with
    // ERROR_NO_PERMISSION rather than starting anything.
    answerPermission(12, Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_DENIED);
    assertEquals("ERROR_NO_PERMISSION", answer("refused").get("error").getAsString());

    // After the denial the app asks again on the next start, so this second prompt is answered
    // too.
    page.startRecording("{\"callback\":\"started\"}");
    answerPermission(12, Manifest.permission.RECORD_AUDIO, PackageManager.PERMISSION_GRANTED);
    assertEquals("ERROR_NONE", answer("started").get("error").getAsString());
    await("the tone recorded", () -> played.get() == total);
    // A start while one recording is running is refused with ERROR_STARTED and leaves that
    // recording going.
    page.startRecording("{\"callback\":\"again\"}");
    assertEquals("ERROR_STARTED", answer("again").get("error").getAsString());

    page.finishRecording("{\"callback\":\"finished\"}");
    JsonObject done = answer("finished");
    assertEquals("ERROR_NONE", done.get("error").getAsString());
    // The upload of the finished MP3 is the only object in the store at this point, so the first
    // key is the one.
    String key = server.uploads().keySet().iterator().next();
    assertTrue(key, key.matches("live_audio_introduction/[0-9a-f-]{36}\\.mp3"));
    assertEquals("https://app.example/oss/" + key, done.get("url").getAsString());
    double seconds = mp3Seconds(server.upload(key));
    // the half second recorded, plus the encoder's delay and the padding of its last frame
    assertTrue("MP3 of " + seconds + " s", seconds >= 0.5 && seconds < 0.6);

    // a mic that fails ends the recording, so the page may start again
    AtomicInteger failures = new AtomicInteger();
    // Every read from the mic now fails and counts itself, so the test can see the recorder hit
    // the failure exactly once.
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
        failures.incrementAndGet();
        return AudioRecord.ERROR_INVALID_OPERATION;
      }
    });
    page.startRecording("{\"callback\":\"broken\"}");
    // The start itself succeeds; the failure only shows up on the first read afterwards.
    assertEquals("ERROR_NONE", answer("broken").get("error").getAsString());
    await("the mic failed", () -> failures.get() == 1);
    Thread.sleep(50); // the recorder marks itself stopped right after the failed read
    page.startRecording("{\"callback\":\"restarted\"}");
    assertEquals("ERROR_NONE", answer("restarted").get("error").getAsString());
  }

  /** A gallery app's provider: content://pictures.example/<name> serves the file of that name. */
  public static class Gallery extends ContentProvider {
    /**
     * The app's external files directory, so tests can write files there for openFile to serve.
     */
    static File dir() {
      return RuntimeEnvironment.getApplication().getExternalFilesDir("gallery");
    }

    @Override public boolean onCreate() { return true; }

    @Override
    public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
      MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
      // One row whose display name is the last path segment, so a picked URI is named after its
      // file, quotes and spaces included.
      cursor.addRow(new Object[] {uri.getLastPathSegment()});
      return cursor;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
      // A file that was never written makes open throw FileNotFoundException, as a real provider
      // would.
      return ParcelFileDescriptor.open(new File(dir(), uri.getLastPathSegment()), ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override public String getType(Uri uri) { return "image/png"; }
    /**
     * Nothing may be written through this provider. These methods do nothing and report no rows
     * changed.
     */
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
  }

  /** Asks for files as the page does; the user picks the named pictures in the system chooser (none: cancels). */
  private void pickImages(String request, String... names) throws IOException {
    page.pickAndUploadFiles(request);
    // Peek only waits for the chooser to be started, and the get below takes it off the queue so
    // later pickers are seen fresh.
    await("chooser", () -> shadowOf(main).peekNextStartedActivityForResult() != null);
    IntentForResult chooser = shadowOf(main).getNextStartedActivityForResult();
    Intent wanted = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_CHOOSER + " " + Intent.ACTION_GET_CONTENT + " image/* true", chooser.intent.getAction() + " "
        + wanted.getAction() + " " + wanted.getType() + " " + wanted.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
    if (names.length == 0) {
      // With no names the user backs out of the chooser, and the app gets RESULT_CANCELED with no
      // data.
      shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
      return;
    }
    ClipData clip = null;
    for (String name : names) {
      // Each picture is written before the result is delivered, with content "picture <name>", so
      // the upload can be checked byte for byte.
      Files.write(new File(Gallery.dir(), name).toPath(), ("picture " + name).getBytes(StandardCharsets.UTF_8));
      ClipData.Item item = new ClipData.Item(Uri.parse("content://pictures.example/" + name));
      // The first item creates the ClipData and each later name is added to it, so several picks
      // arrive as one clip.
      if (clip == null) clip = new ClipData("pictures", new String[] {"image/png"}, item);
      else clip.addItem(item);
    }
    Intent picked = new Intent();
    picked.setClipData(clip);
    shadowOf(main).receiveResult(chooser.intent, Activity.RESULT_OK, picked);
  }

  /** Two pictures from the chooser (one named with no extension) reach the object store, and the page gets their names and URLs. */
  @Test
  public void uploadsPickedImages() throws IOException {
    Robolectric.setupContentProvider(Gallery.class, "pictures.example");
    openPage();
    pickImages("{\"callback\":\"uploaded\",\"limit\":2}", "board.png", "sums \"week 2\"");
    // The storage prompt comes after the chooser returns, with request code 11, so it can only be
    // answered once the picks are delivered.
    answerPermission(11, Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);

    JsonObject answer = answer("uploaded");
    assertEquals("ERROR_NONE", answer.get("error").getAsString());
    // The TreeMap sorts by filename, so the check does not depend on the order the app reports the
    // files in.
    Map<String, String> urls = new TreeMap<>();
    for (JsonElement f : answer.getAsJsonArray("files")) {
      urls.put(f.getAsJsonObject().get("filename").getAsString(), f.getAsJsonObject().get("url").getAsString());
    }
    assertEquals("[board.png, sums \"week 2\"]", urls.keySet().toString());
    for (String name : urls.keySet()) {
      String key = urls.get(name).replace("https://app.example/oss/", "");
      // Pattern.quote keeps the dot in board.png, and whatever else the name holds, from acting as
      // regex syntax. The key is a run of digits, an underscore, and the name as picked.
      assertTrue(key, key.matches("images/teacher_app_upload/\\d+_" + Pattern.quote(name)));
      assertEquals("picture " + name, new String(server.upload(key), StandardCharsets.UTF_8));
    }
  }

  /** Picked images' other answers: cancelled, storage refused, too many files, a failed upload. */
  @Test
  public void pickedImagesThatCannotBeUploaded() throws IOException {
    Robolectric.setupContentProvider(Gallery.class, "pictures.example");
    openPage();
    // A cancelled chooser is answered at once, with no storage prompt.
    pickImages("{\"callback\":\"cancelled\"}");
    assertEquals("ERROR_USER_CANCELED", answer("cancelled").get("error").getAsString());

    pickImages("{\"callback\":\"refused\",\"limit\":1}", "board.png");
    answerPermission(11, Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_DENIED);
    // A denied storage permission only shows a toast, and no callback is checked for it.
    assertEquals(main.getString(R.string.read_external_storage_permission_is_required), ShadowToast.getTextOfLatestToast());

    // Two pictures against a limit of 1 are refused as a whole with ERROR_EXCEED_LIMITATION.
    pickImages("{\"callback\":\"tooMany\",\"limit\":1}", "board.png", "sums.png");
    answerPermission(11, Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
    assertEquals("ERROR_EXCEED_LIMITATION", answer("tooMany").get("error").getAsString());

    server.failUploads(1);
    // No prompt is answered for this pick. The store's one forced failure turns into
    // ERROR_UNKNOWN, and nothing is left stored.
    pickImages("{\"callback\":\"failed\"}", "board.png");
    assertEquals("ERROR_UNKNOWN", answer("failed").get("error").getAsString());
    assertTrue(server.uploads().isEmpty());
  }

  /** The page asks for an MP3; the picker opens at the start folder and is handed back. */
  private Mp3PickerActivity openPicker(String request, boolean upload) {
    if (upload) page.pickMp3AndUpload(request);
    else page.pickMp3(request);
    // Peek leaves the request queued so returnFrom can take it and deliver the picker's result
    // against it.
    IntentForResult asked = shadowOf(main).peekNextStartedActivityForResult();
    assertEquals(Mp3PickerActivity.class.getName(), asked.intent.getComponent().getClassName());
    // The picker is built from the intent the main screen sent, because the test has to start it
    // itself.
    return Robolectric.buildActivity(Mp3PickerActivity.class, asked.intent).setup().get();
  }

  /** Waits until the picker's list shows these names. */
  private static void assertShows(String expected, Mp3PickerActivity picker) {
    RecyclerView list = picker.findViewById(android.R.id.list);
    List<String> names = new ArrayList<>();
    await(expected, () -> {
      // The list is read again on every poll, so names from an earlier state of the list do not
      // stay behind.
      names.clear();
      for (int i = 0; i < list.getChildCount(); i++) {
        TextView name = list.getChildAt(i).findViewById(android.R.id.text1);
        if (name != null) names.add(name.getText().toString());
      }
      return names.toString().equals(expected);
    });
  }

  /** Taps the list entry of that name, once shown. */
  private static void tap(Mp3PickerActivity picker, String name) {
    RecyclerView list = picker.findViewById(android.R.id.list);
    // A one-element array lets the polling lambda hand back the row it found.
    View[] entry = new View[1];
    await(name, () -> {
      for (int i = 0; i < list.getChildCount(); i++) {
        TextView text = list.getChildAt(i).findViewById(android.R.id.text1);
        if (text != null && text.getText().toString().equals(name)) entry[0] = list.getChildAt(i);
      }
      return entry[0] != null;
    });
    entry[0].performClick();
  }

  /** Hands the picker's result back to the main screen, as Android does when the picker finishes. */
  private void returnFrom(Mp3PickerActivity picker) {
    assertTrue(picker.isFinishing());
    // This consumes the request that openPicker only peeked at, so the next openPicker sees a
    // fresh one.
    IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
    shadowOf(main).receiveResult(asked.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
  }

  /** An MP3 picked from storage reaches the page as a cached copy, then as an uploaded object. */
  @Test
  public void picksAnMp3() throws IOException {
    File root = Environment.getExternalStorageDirectory();
    new File(root, "Music").mkdirs();
    // The .txt files are there to show that the picker lists only folders and .mp3 files.
    for (String name : new String[] {"intro.mp3", "readme.txt", "Music/lesson.mp3", "Music/notes.txt"}) {
      Files.write(new File(root, name).toPath(), ("sound of " + name).getBytes(StandardCharsets.UTF_8));
    }
    // Granted up front, so neither pick raises a permission prompt that would have to be answered.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    openPage();

    Mp3PickerActivity picker = openPicker("{\"callback\":\"picked\"}", false);
    assertShows("[.., Music, intro.mp3]", picker);
    tap(picker, "Music");
    assertShows("[.., lesson.mp3]", picker);
    tap(picker, "lesson.mp3");
    picker.findViewById(com.nononsenseapps.filepicker.R.id.nnf_button_ok).performClick();
    returnFrom(picker);
    JsonObject answer = answer("picked");
    assertEquals("ERROR_NONE", answer.get("error").getAsString());
    File copy = new File(answer.get("path").getAsString());
    // The plain pick hands back a path to a copy inside the app's cache directory that keeps the
    // file's name, and the original stays where it was.
    assertTrue(copy.getPath(), copy.getPath().startsWith(main.getCacheDir().getPath()) && copy.getName().equals("lesson.mp3"));
    assertEquals("sound of Music/lesson.mp3", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));

    picker = openPicker("{\"callback\":\"uploaded\"}", true);
    // Each openPicker starts a new picker at the start folder, so intro.mp3 is shown without going
    // back up from Music.
    tap(picker, "intro.mp3");
    picker.findViewById(com.nononsenseapps.filepicker.R.id.nnf_button_ok).performClick();
    returnFrom(picker);
    answer = answer("uploaded");
    assertEquals("ERROR_NONE", answer.get("error").getAsString());
    String key = answer.get("path").getAsString().replace("https://app.example/oss/", "");
    // Uploaded MP3s go under a UUID-shaped folder and keep their own file name.
    assertTrue(key, key.matches("uploaded-mp3/[0-9a-f-]{36}/intro\\.mp3"));
    assertEquals("sound of intro.mp3", new String(server.upload(key), StandardCharsets.UTF_8));
  }

  /** Back in the picker goes up a folder until the start folder, then leaves it: the page hears ERROR_UNKNOWN. */
  @Test
  public void backLeavesThePickerFromItsStartFolder() {
    new File(Environment.getExternalStorageDirectory(), "Music/Old").mkdirs();
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    openPage();
    Mp3PickerActivity picker = openPicker("{\"callback\":\"cancelled\"}", false);
    tap(picker, "Music");
    tap(picker, "Old");
    // Old is empty, so only the ".." entry shows.
    assertShows("[..]", picker);
    picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertShows("[.., Old]", picker);
    picker.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    assertShows("[.., Music]", picker);
    // Two backs have climbed from Old to the start folder without closing the picker.
    assertTrue(!picker.isFinishing());
    // At the start folder a full down and up back press, sent through dispatchKeyEvent, finishes
    // the picker.
    picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    picker.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    returnFrom(picker);
    assertEquals("ERROR_UNKNOWN", answer("cancelled").get("error").getAsString());
  }

  /** The playing time of an MPEG-1 layer III stream; fails on anything else. */
  static double mp3Seconds(byte[] mp3) {
    // The MPEG-1 layer III bitrate table by header index. Index 0 ("free") gives a zero frame
    // length, and index 15 is not listed.
    int[] kbps = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};
    int[] rates = {44100, 48000, 32000};
    int pos = 0;
    double seconds = 0;
    while (pos < mp3.length) {
      // Each frame must begin with 11 sync bits, with the version and layer bits set for MPEG-1
      // layer III. The protection bit is ignored.
      assertTrue("frame sync at " + pos, pos + 4 <= mp3.length && (mp3[pos] & 0xff) == 0xff && (mp3[pos + 1] & 0xfe) == 0xfa);
      int rate = rates[(mp3[pos + 2] >> 2) & 3];
      // Frame bytes are 144000 × kbps / rate, using integer division, plus the padding bit. For
      // example, 128 kbps at 44100 Hz gives 18432000 / 44100 = 417 bytes, or 418 when padded.
      pos += 144000 * kbps[(mp3[pos + 2] >> 4) & 15] / rate + ((mp3[pos + 2] >> 1) & 1);
      // Every layer III frame holds 1152 samples, about 0.0261 s at 44100 Hz, whatever its
      // bitrate.
      seconds += 1152.0 / rate;
    }
    return seconds;
  }
}
