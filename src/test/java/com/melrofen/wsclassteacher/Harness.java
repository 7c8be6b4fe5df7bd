package com.melrofen.wsclassteacher;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.StubServer;

/**
 * What the job tests share: the stand-in server, started once per JVM and reset to the README's seed before each
 * test, the app's singletons forgotten after each (the next test's App starts them anew), and waiting.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
  public static final Path SEED = Paths.get("stubs/seed.json");
  protected StubServer server;

  @Before
  public void startServer() {
    server = server(SEED);
  }

  @After
  public void endProcess() {
    newProcess();
  }

  /** The app's process-wide singletons, as a new process starts them: each test begins with none. */
  private static final String[][] SINGLETONS = {
      {"data.repository.impl.LegacyProgressStore", "instance"}, {"data.repository.impl.WebCookieStore", "instance"},
      {"data.repository.impl.WeChatApi", "instance"}, {"data.repository.impl.SharedAppPreferences", "instance"},
      {"data.repository.impl.LiveRepository", "instance"}, {"data.repository.impl.DataSourceFactory", "instance"},
      {"data.repository.impl.WscApiClient", "instance"}, {"data.repository.impl.OssUploader", "instance"},
      {"data.repository.impl.SharedSettingsStore", "instance"}, {"data.live.LiveDataService", "instance"}};

  /** Forgets the singletons (the next use creates them anew); the app's files and database stay. */
  public static void newProcess() {
    try {
      for (String[] s : SINGLETONS) {
        java.lang.reflect.Field f = Class.forName("com.melrofen.wsclassteacher." + s[0]).getDeclaredField(s[1]);
        f.setAccessible(true);
        f.set(null, null);
      }
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  /** The server, with the given seed's state. */
  public static StubServer server(Path seed) {
    StubServer server = StubServer.start(seed);
    server.reset(seed);
    return server;
  }

  /** Runs the main looper, and waits for work on other threads, until the condition holds (10 s at most). */
  public static void await(String what, BooleanSupplier condition) {
    long end = System.currentTimeMillis() + 10_000;
    while (true) {
      shadowOf(Looper.getMainLooper()).idle();
      if (condition.getAsBoolean()) {
        return;
      }
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
      try {
        Thread.sleep(20);
      } catch (InterruptedException e) {
        throw new AssertionError(e);
      }
    }
  }
}
