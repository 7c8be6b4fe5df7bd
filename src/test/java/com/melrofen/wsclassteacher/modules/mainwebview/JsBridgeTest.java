/*
 * Tests WscJsBridge, the object the main screen registers as "AndroidApp" on its web view.
 * Synchronous methods return JSON strings directly. Asynchronous ones take a JSON argument naming
 * a callback and answer by loading "javascript:WebApp.<callback>('<json>');" into the web view,
 * which awaitCallback polls through the shadow's last loaded URL. signedIn must run before any
 * bridge call; calling it again replaces main, webView and bridge with a new main screen. The
 * tests cover info and ping, sign-out, navigation, WeChat sharing, log upload, and entering rooms
 * and handling their results.
 */
package com.melrofen.wsclassteacher.modules.mainwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.webkit.WebView;

import com.melrofen.wsclassteacher.Harness;
import com.melrofen.wsclassteacher.R;
import com.melrofen.wsclassteacher.data.repository.impl.LiveRepository;
import com.melrofen.wsclassteacher.data.repository.impl.SharedAppPreferences;
import com.melrofen.wsclassteacher.modules.invitationcard.InvitationCardActivity;
import com.melrofen.wsclassteacher.modules.live.LiveActivity;
import com.melrofen.wsclassteacher.modules.uploadmanagement.UploadManagementActivity;
import com.melrofen.wsclassteacher.modules.welcome.WelcomeActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The class page's script calls the AndroidApp bridge of the main screen. */
public class JsBridgeTest extends Harness {
  private MainWebViewActivity main;
  private WebView webView;
  private WscJsBridge bridge;

  /** The main screen of a signed-in teacher (room 1001), its web view and the bridge it registered. */
  private void signedIn() {
    main = openSignedIn().get();
    webView = main.findViewById(R.id.webView);
    // The shadow returns the object added under this name, cast to the bridge type.
    bridge = (WscJsBridge) shadowOf(webView).getJavascriptInterface("AndroidApp");
  }

  /** What the page got: the script last loaded into the web view. */
  private String js() {
    return shadowOf(webView).getLastLoadedUrl();
  }

  private String awaitCallback(String callback) {
    // The prefix includes the parenthesis, so onStatus does not match a script for onStatus2.
    await(callback, () -> js().startsWith("javascript:WebApp." + callback + "("));
    return js();
  }

  private static String stamp() {
    // The stamp has minute resolution, so two calls differ only if the minute turns between them.
    return DateFormat.format("yyyy/MM/dd HH:mm", System.currentTimeMillis()).toString();
  }

  @Test
  public void infoAndPingAnswerTheirJson() {
    signedIn();
    assertEquals("{\"isDebug\":false,\"flavor\":\"mainline\",\"versionCode\":1031800,\"versionName\":\"1.3.18-mainline\"}",
        bridge.getAppInfo());
    assertEquals("{\"isInternal\":false}", bridge.getBuildInfo());
    assertEquals("{\"isDebug\":false}", bridge.isDebug());
    String now = stamp(), pong = bridge.ping(); // the minute may turn meanwhile
    // If the minute turned between the stamp and the ping, the newer stamp is expected instead;
    // this covers one turn.
    assertEquals("{\"message\":\"pong: Now is " + (pong.contains(now) ? now : stamp()) + "\"}", pong);
    now = stamp();
    bridge.pingAsync("{\"callback\":\"onPong\"}");
    pong = awaitCallback("onPong");
    assertEquals("javascript:WebApp.onPong('{\"message\":\"pongAsync: Now is " + (pong.contains(now) ? now : stamp()) + "\"}');", pong);

    // the local status of a live: 0 for a room this device never held, else what is stored
    bridge.getLiveLocalStatus("{\"callback\":\"onStatus\",\"roomId\":\"9999\"}");
    // Room 9999 has never been stored, so its status is 0.
    assertEquals("javascript:WebApp.onStatus('{\"status\":0}');", awaitCallback("onStatus"));
    boolean[] fetched = new boolean[1];
    // The live is fetched first so that a stored record exists for setLiveStatus to change.
    LiveRepository.getInstance().fetchLive("2001").subscribe(live -> fetched[0] = true);
    await("live fetched", () -> fetched[0]);
    LiveRepository.getInstance().setLiveStatus("2001", 2);
    bridge.getLiveLocalStatus("{\"callback\":\"onStatus2\",\"roomId\":\"2001\"}");
    assertEquals("javascript:WebApp.onStatus2('{\"status\":2}');", awaitCallback("onStatus2"));
  }

  @Test
  public void signOutAndRequireSignInClearTheSignInAndOpenWelcome() {
    signedIn();
    // signOut acts at once; requireSignIn below needs the main looper idled.
    bridge.signOut();
    assertFalse(SharedAppPreferences.getInstance(main).isSignedIn());
    assertEquals(WelcomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    assertTrue(main.isFinishing());

    signedIn();
    bridge.requireSignIn("{\"message\":\"Session expired\"}");
    ShadowLooper.idleMainLooper();
    assertFalse(SharedAppPreferences.getInstance(main).isSignedIn());
    assertEquals(WelcomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    assertEquals("Session expired", ShadowToast.getTextOfLatestToast());

    signedIn();
    // An empty argument shows no toast, so the count stays at the one from the earlier message.
    bridge.requireSignIn("");
    ShadowLooper.idleMainLooper();
    assertFalse(SharedAppPreferences.getInstance(main).isSignedIn());
    assertEquals(WelcomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    assertEquals(1, ShadowToast.shownToastCount());
  }

  @Test
  public void pageOpensUploadProgressAndInvitationCardButNoDevOptions() {
    signedIn();
    shadowOf(main).clearNextStartedActivities();
    // Nothing is started for the developer options.
    bridge.showDevOptions();
    ShadowLooper.idleMainLooper();
    assertNull(shadowOf(main).getNextStartedActivity());

    bridge.showUploadProgress();
    ShadowLooper.idleMainLooper();
    assertEquals(UploadManagementActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

    // The card URL is passed on as the "URL" extra that InvitationCardActivity reads.
    bridge.showInvitationCard("{\"url\":\"http://cdn.school.example/head/default_head.png\"}");
    ShadowLooper.idleMainLooper();
    Intent card = shadowOf(main).getNextStartedActivity();
    assertEquals(InvitationCardActivity.class.getName(), card.getComponent().getClassName());
    assertEquals("http://cdn.school.example/head/default_head.png", card.getStringExtra("URL"));
  }

  @Test
  public void shareUrlToWeChatBuildsTheRequestWithA180Thumbnail() throws Exception {
    signedIn();
    List<SendMessageToWX.Req> sent = spyOnWeChat();

    bridge.shareUrlToWeChat("{\"url\":\"http://app.example/more/class/1001\",\"title\":\"Maths\",\"description\":\"Year 5\","
        + "\"thumbnailUrl\":\"http://cdn.school.example/slides/2001/1.png\",\"scene\":\"moments\"}");
    await("request", () -> sent.size() == 1);
    SendMessageToWX.Req req = sent.get(0);
    assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
    assertEquals("Maths", req.message.title);
    assertEquals("Year 5", req.message.description);
    assertEquals("http://app.example/more/class/1001", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
    Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
    // The thumbnail is 180 by 180.
    assertEquals(180, thumb.getWidth());
    assertEquals(180, thumb.getHeight());
    // A sum of channel differences under 12 allows for JPEG loss.
    int pixel = thumb.getPixel(90, 90); // the slide's colour, through JPEG
    assertTrue(Math.abs(Color.red(pixel) - 0x1E) + Math.abs(Color.green(pixel) - 0x88) + Math.abs(Color.blue(pixel) - 0xE5) < 12);

    // no thumbnail and no scene: the default head picture, to a contact
    bridge.shareUrlToWeChat("{\"url\":\"http://app.example/x\",\"title\":\"t\",\"description\":\"d\"}");
    await("second request", () -> sent.size() == 2);
    req = sent.get(1);
    assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
    thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
    // The default picture is also scaled to 180 wide.
    assertEquals(180, thumb.getWidth());

    // a thumbnail that cannot be had: the teacher is told, and nothing goes to WeChat
    bridge.shareUrlToWeChat("{\"url\":\"http://app.example/x\",\"title\":\"t\",\"description\":\"d\","
        + "\"thumbnailUrl\":\"http://cdn.school.example/head/missing.png\"}");
    await("failure shown", () -> main.getString(R.string.toast_networkError).equals(ShadowToast.getTextOfLatestToast()));
    // The count stays at 2: the failed share sent nothing.
    assertEquals(2, sent.size());
  }

  @Test
  public void uploadLogsSendsTheRecentPlogFilesAndRegistersThem() throws Exception {
    signedIn();
    File plog = new File(main.getFilesDir(), "plog");
    String[] recent = plog.list();
    // Exactly one file exists before the test adds any.
    assertEquals(1, recent.length); // written by the app since it started
    String today = DateFormat.format("yyyyMMdd", System.currentTimeMillis()) + ".crash.log";
    Files.write(new File(plog, today).toPath(), "new".getBytes());
    // These two files are named for a long-past day and are not uploaded; only the app's own file
    // and today's crash log are.
    Files.write(new File(plog, "20200101.crash.log").toPath(), "old".getBytes());
    Files.write(new File(plog, "20200101120000.0.log").toPath(), "old".getBytes());

    bridge.uploadLogs("{\"callback\":\"onLogs\",\"userId\":\"u-teacher-li\"}");
    assertEquals("javascript:WebApp.onLogs('{\"error\":\"ERROR_NONE\"}');", awaitCallback("onLogs"));
    String dir = "wsclassteacher/android/logs/u-teacher-li/";
    // Each key is the folder for the userId followed by the file name.
    assertEquals(Set.of(dir + recent[0], dir + today), server.uploads().keySet());
    assertEquals("new", new String(server.upload(dir + today)));
    // Every uploaded file is also registered with the server by its full URL.
    assertEquals(Set.of("https://app.example/oss/" + dir + recent[0], "https://app.example/oss/" + dir + today),
        new HashSet<>(server.uploadedLogs()));

    // the object store failing: the page gets the error
    server.failUploads(1);
    // A new file is added so that this call has something to send.
    Files.write(new File(plog, today.replace("crash", "second")).toPath(), "new".getBytes());
    bridge.uploadLogs("{\"callback\":\"onLogs2\",\"userId\":\"u-teacher-li\"}");
    String answer = awaitCallback("onLogs2");
    assertTrue(answer, answer.contains("503"));
  }

  @Test
  public void enteringALessonOpensTheLiveRoomAndTheResultReturnsToThePage() {
    signedIn();
    // Each row gives the method, its JSON argument and the ROOM_MODE expected: LIVE and enterLive
    // give 0, RECORD and enterRecord give 1.
    String[][] calls = {{"enterLiveRoom", "{\"userId\":\"u\",\"roomId\":\"2001\",\"mode\":\"LIVE\",\"replayEnabled\":true}", "0"},
        {"enterLiveRoom", "{\"userId\":\"u\",\"roomId\":\"2001\",\"mode\":\"RECORD\"}", "1"},
        {"enterLive", "{\"userId\":\"u\",\"username\":\"Li\",\"roomId\":\"2001\"}", "0"},
        {"enterRecord", "{\"userId\":\"u\",\"username\":\"Li\",\"roomId\":\"2001\"}", "1"}};
    for (String[] call : calls) {
      switch (call[0]) {
        case "enterLiveRoom": bridge.enterLiveRoom(call[1]); break;
        case "enterLive": bridge.enterLive(call[1]); break;
        default: bridge.enterRecord(call[1]);
      }
      org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
      assertEquals(call[0], LiveActivity.class.getName(), started.intent.getComponent().getClassName());
      // Every entry uses request code 3.
      assertEquals(3, started.requestCode);
      assertEquals("u", started.intent.getStringExtra("USER_ID"));
      assertEquals("2001", started.intent.getStringExtra("ROOM_ID"));
      assertEquals(call[0] + call[1], Integer.parseInt(call[2]), started.intent.getIntExtra("ROOM_MODE", -1));
      // The default of true means a missing extra would fail. REPLAY_ENABLED is false even for the
      // call that passes replayEnabled true.
      assertFalse(started.intent.getBooleanExtra("REPLAY_ENABLED", true));
    }
    shadowOf(main).clearNextStartedActivities();
    // Replay starts no activity and shows the unsupported-type toast instead.
    bridge.enterReplay("{\"userId\":\"u\",\"username\":\"Li\",\"roomId\":\"2001\"}");
    assertNull(shadowOf(main).getNextStartedActivity());
    assertEquals(main.getString(R.string.toast_unsupportedLiveType), ShadowToast.getTextOfLatestToast());

    // back from the live room: the page is told where the teacher came from, else reloaded
    Intent live = new Intent(main, LiveActivity.class);
    // Each OK result appends the query to the page's current URL, so the second result adds "&"
    // plus the query ending in "live".
    shadowOf(main).receiveResult(live, Activity.RESULT_OK, new Intent().putExtra("ROOM_MODE", 1));
    String back = "go_back_twice=RANDOM_CODE_asdfnofnerofiernfgoperngolgnopergneropgrne&share=true&from=";
    assertEquals("https://app.example/more/class/1001?" + back + "record", js());
    shadowOf(main).receiveResult(live, Activity.RESULT_OK, new Intent().putExtra("ROOM_MODE", 0));
    assertEquals("https://app.example/more/class/1001?" + back + "record&" + back + "live", js());
    // A cancelled result with no data reloads the page instead of appending anything.
    shadowOf(main).receiveResult(live, Activity.RESULT_CANCELED, null);
    assertEquals(1, shadowOf(webView).getReloadInvocations());
  }
}
