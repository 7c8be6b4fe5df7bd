/*
 * Subclasses get server assigned before each test and inherit the teardown; LIVE_ROOMS is static,
 * so every room opened through enterLiveRoom is closed before newProcess wipes the singletons
 * those rooms may still touch. Most helpers are static so code without a Harness instance can call
 * them. Private state of the app and libraries is reached by reflection on field names, so
 * renaming such a field turns into an AssertionError at teardown rather than a silent leak between
 * tests.
 */
package com.melrofen.wsclassteacher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.birbit.android.jobqueue.JobManager;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melrofen.wsclassteacher.data.live.LiveDataService;
import com.melrofen.wsclassteacher.data.media.WebSocketManager;
import com.melrofen.wsclassteacher.data.repository.impl.SharedAppPreferences;
import com.melrofen.wsclassteacher.data.repository.impl.WeChatApi;
import com.melrofen.wsclassteacher.data.repository.impl.WebCookieStore;
import com.melrofen.wsclassteacher.modules.live.LiveActivity;
import com.melrofen.wsclassteacher.modules.mainwebview.MainWebViewActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAudioRecord;

import stub.server.StubServer;

/**
 * What the job tests share: the stand-in server, started once per JVM and reset to the README's seed before each
 * test; after each, the live rooms left, the app's process ended (its singletons forgotten: the next test's App starts
 * them anew) and the mic silent; waiting; and the teacher, rooms, mic and WeChat as the tests need them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
  /**
   * Relative path, resolved against the JVM's working directory.
   */
  public static final Path SEED = Paths.get("stubs/seed.json");
  /** The live rooms entered in this test, left at its end if still open. */
  protected static final List<ActivityController<LiveActivity>> LIVE_ROOMS = new ArrayList<>();
  /**
   * Assigned by startServer before each test; instance helpers such as resetServer depend on it
   * being set.
   */
  protected StubServer server;

  @Before
  public void startServer() {
    server = server(SEED);
  }

  @After
  public void endProcess() {
    // Only rooms still alive go through pause, stop and destroy, in Android's order, so their own
    // shutdown code runs while the process state is intact.
    for (ActivityController<LiveActivity> room : LIVE_ROOMS) {
      if (!room.get().isDestroyed()) room.pause().stop().destroy();
    }
    // Cleared because the list is static and would otherwise carry this test's rooms into the
    // next.
    LIVE_ROOMS.clear();
    // Runs after the rooms close, so their shutdown still finds the singletons in place.
    newProcess();
    // Keeps a tone set by playTone from feeding the next test's microphone.
    ShadowAudioRecord.clearSource();
  }

  /** The app's process-wide singletons, as a new process starts them: each test begins with none. */
  private static final String[][] SINGLETONS = {
      {"data.repository.impl.LegacyProgressStore", "instance"}, {"data.repository.impl.WebCookieStore", "instance"},
      {"data.repository.impl.WeChatApi", "instance"}, {"data.repository.impl.SharedAppPreferences", "instance"},
      {"data.repository.impl.LiveRepository", "instance"}, {"data.repository.impl.DataSourceFactory", "instance"},
      {"data.repository.impl.WscApiClient", "instance"}, {"data.repository.impl.OssUploader", "instance"},
      {"data.repository.impl.SharedSettingsStore", "instance"}, {"data.live.LiveDataService", "instance"}};

  /**
   * Ends the process as far as the JVM lets it: the old job manager takes no more jobs (a job already running runs
   * on) and the rooms' connections close; the singletons are forgotten (the next use creates them anew), and so are
   * the libraries' process-wide states (RxJava's scheduler handlers, FileProvider's folders, ButterKnife's taps, which
   * wait for a main looper that is gone). The app's files and database stay.
   */
  public static void newProcess() {
    try {
      // Read with a null target because the field is static; null means no service was created in
      // this test, so there is nothing to stop.
      Object service = field(LiveDataService.class, "instance", null);
      if (service != null) {
        ((JobManager) field(LiveDataService.class, "jobManager", service)).stop();
        // Each connection in the service's map has keep-alive stopped before it is disconnected.
        for (Object connection : ((Map<?, ?>) field(LiveDataService.class, "connections", service)).values()) {
          ((WebSocketManager) connection).stopKeepConnection();
          ((WebSocketManager) connection).disconnect();
        }
      }
      // Each entry is a class name relative to the app's package and a static field; a renamed
      // class or field makes forName or getDeclaredField throw, which the catch turns into a
      // failed test.
      for (String[] s : SINGLETONS) {
        Field f = Class.forName("com.melrofen.wsclassteacher." + s[0]).getDeclaredField(s[1]);
        f.setAccessible(true);
        f.set(null, null);
      }
      ((Map<?, ?>) field(FileProvider.class, "sCache", null)).clear();
      // Set back to true directly, because the post that would re-enable ButterKnife clicks went
      // to a looper that no longer runs.
      Field taps = DebouncingOnClickListener.class.getDeclaredField("enabled");
      taps.setAccessible(true);
      taps.setBoolean(null, true);
    } catch (ReflectiveOperationException e) {
      // Any reflection failure fails the test with the cause attached.
      throw new AssertionError(e);
    }
    // Outside the try since it throws nothing reflective; it also removes handlers a test
    // installed, such as a TestScheduler or an error handler.
    RxJavaPlugins.reset();
  }

  /**
   * Static fields are read by passing null as of.
   */
  private static Object field(Class<?> type, String name, Object of) throws ReflectiveOperationException {
    Field f = type.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(of);
  }

  /** The server, with the given seed's state. */
  public static StubServer server(Path seed) {
    StubServer server = StubServer.start(seed);
    // Reset right after start, so the state is the seed's even when a server from an earlier test
    // is already running in this JVM.
    server.reset(seed);
    return server;
  }

  /** Resets the server to the README's seed, changed as the test asks. */
  public void resetServer(Consumer<JsonObject> change) throws IOException {
    // The seed is read from disk on every call, so changes made by an earlier call never
    // accumulate.
    JsonObject seed = JsonParser.parseString(Files.readString(SEED)).getAsJsonObject();
    change.accept(seed);
    // Written to a temporary file because reset takes a path; the file is deleted once reset
    // returns.
    Path file = Files.writeString(Files.createTempFile("seed", ".json"), seed.toString());
    server.reset(file);
    Files.delete(file);
  }

  /** Runs the main looper, and waits for work on other threads, until the condition holds (10 s at most). */
  public static void await(String what, BooleanSupplier condition) {
    // Wall-clock deadline, so time spent by background threads counts toward the 10 s.
    long end = System.currentTimeMillis() + 10_000;
    while (true) {
      // Idles before testing, so pending main-thread work runs even when the condition already
      // holds.
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      // The deadline is checked after the condition, so a condition met during the last idle still
      // passes.
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
      try {
        // Short sleeps let background threads, such as network calls, progress between idles.
        Thread.sleep(20);
      } catch (InterruptedException e) {
        // An interrupt fails the wait instead of being swallowed.
        throw new AssertionError(e);
      }
    }
  }

  /** Clicks the view and lets the click's work run (ButterKnife takes one click per main-loop turn); true if handled. */
  public static boolean click(View view) {
    // performClick gives false when no listener took the click; the handler's work may be posted,
    // hence the idle.
    boolean handled = view.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    return handled;
  }

  /** Ms Li signed in, as sign-in leaves her: her room (1001) in the preferences, her cookie for the app's site. */
  public static void signIn() {
    // Writes the signed-in state directly, skipping the sign-in screens.
    SharedAppPreferences prefs = SharedAppPreferences.getInstance(RuntimeEnvironment.getApplication());
    prefs.markFirstLaunchDone();
    prefs.setSignedInRoomId("1001");
    prefs.markSignedIn();
    WebCookieStore.getInstance().setCookie("http://app.example/", "unionid=u-teacher-li");
  }

  /** The main screen of the signed-in teacher, as after sign-in. */
  public static ActivityController<MainWebViewActivity> openSignedIn() {
    signIn();
    // setup drives the activity through create, start, resume and visible.
    return Robolectric.buildActivity(MainWebViewActivity.class).setup();
  }

  /** Enters the live room with the extras the main screen's enterLiveRoom gives (Ms Li; mode 0 live, 1 recorded). */
  public static ActivityController<LiveActivity> enterLiveRoom(String room, int mode) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class)
        .putExtra("USER_ID", "u-teacher-li").putExtra("ROOM_ID", room).putExtra("ROOM_MODE", mode)
        .putExtra("REPLAY_ENABLED", false);
    ActivityController<LiveActivity> controller = Robolectric.buildActivity(LiveActivity.class, intent).setup();
    // Registered so endProcess closes the room even when the test fails before closing it.
    LIVE_ROOMS.add(controller);
    return controller;
  }

  /**
   * The mic gives a 440 Hz tone of this many samples (Long.MAX_VALUE: endless) at a microphone's pace, 44100 a second
   * and at most 100 ms a read, then blocks with nothing more; returns how many samples it has given.
   */
  public static AtomicLong playTone(long samples) {
    AtomicLong played = new AtomicLong();
    ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
      @Override
      public int readInShortArray(short[] buffer, int offset, int size, boolean blocking) {
        // At most 4410 samples (a tenth of a second) and never more than remain: with 5000 left
        // and size 8192 the first read gives 4410, the second 590, the rest 0.
        int n = (int) Math.min(Math.min(size, 4410), samples - played.get());
        try {
          // Sleeps as long as the samples last: 4410 samples take 4410 * 1000 / 44100 = 100 ms;
          // with nothing left each read waits 10 ms and returns 0, so the reader polls instead of
          // spinning.
          Thread.sleep(n == 0 ? 10 : n * 1000L / 44100);
        } catch (InterruptedException e) {
          // An interrupt ends the read with no samples.
          return 0;
        }
        for (int i = 0; i < n; i++) {
          // The phase uses the running sample count, so the sine continues across reads without
          // jumps; amplitude 8000 stays well inside the short range.
          buffer[offset + i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (played.get() + i) / 44100));
        }
        // Counted after filling, so played.get() above is the index of the buffer's first sample.
        played.addAndGet(n);
        return n;
      }
    });
    return played;
  }

  /** Hands the user's answer to a permission request back to the activity, as Android does. */
  public static void answerPermissionRequest(Activity activity, PermissionsRequest asked, int result) {
    // Only a grant is recorded with the shadow application; a denial leaves permissions as they
    // were.
    if (result == PackageManager.PERMISSION_GRANTED) {
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
    }
    // Delivered as the activity result Android uses for permission requests, which reaches
    // onRequestPermissionsResult; a single result is passed, so asked should hold one permission.
    shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", asked.requestCode, Activity.RESULT_OK,
        new Intent(PackageManager.ACTION_REQUEST_PERMISSIONS)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked.requestedPermissions)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] {result}));
  }

  /** The requests the app hands to the WeChat SDK from now on (the SDK still gets them). */
  @SuppressWarnings("unchecked")
  public static <T extends BaseReq> List<T> spyOnWeChat() {
    List<T> sent = new ArrayList<>();
    // Taken before the swap so the proxy forwards to the real API and not to itself.
    IWXAPI real = WeChatApi.getApi();
    try {
      Field api = WeChatApi.class.getDeclaredField("api");
      api.setAccessible(true);
      // A dynamic proxy over IWXAPI: every call goes through to the real API, and sendReq calls
      // are also recorded in order.
      api.set(WeChatApi.getInstance(), Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[] {IWXAPI.class},
          (proxy, method, args) -> {
            // The unchecked cast trusts the caller's T; a request of another type fails only when
            // an element is read as T.
            if (method.getName().equals("sendReq")) sent.add((T) args[0]);
            return method.invoke(real, args);
          }));
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
    // The live list, so requests sent after this call keep appearing in it.
    return sent;
  }
}
