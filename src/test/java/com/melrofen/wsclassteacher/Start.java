/*
 * Boots the app as the device launcher would and reports the first screen that stays open, both as
 * printed texts and as an image.
 */
package com.melrofen.wsclassteacher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the stand-in server with a seed (-Dseed, default stubs/seed.json), then the app launched the way
 * Android launches it (its MAIN/LAUNCHER activity, App created first). Prints the texts on the first screen the user
 * sees and saves it as target/start-screen.png. Run it with `mvn -q test -Dtest=Start` (not part of the test suite).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

  @Test
  public void start() throws Exception {
    // The seed path comes from a system property; the server takes that state before any activity
    // runs.
    Harness.server(Paths.get(System.getProperty("seed", Harness.SEED.toString())));
    // The launch intent is resolved from the manifest, so the app's declared entry point is used
    // rather than a named class.
    Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    Activity screen = open(launch);
    // an activity that hands over and finishes (as the launcher does for a user not signed in) is not the screen
    while (screen.isFinishing()) {
      screen = open(shadowOf(screen).getNextStartedActivity());
    }
    // An always-true condition makes await idle the main looper once, running posted layout and
    // loading work before the screen is read.
    Harness.await("the first screen", () -> true);
    View root = screen.getWindow().getDecorView();
    System.out.println("First screen: " + screen.getClass().getSimpleName());
    printTexts(root);
    // Sized from the laid-out decor view; a zero width or height would make createBitmap throw.
    Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    // Relative path: the target folder must already exist in the working directory, since
    // FileOutputStream creates no folders.
    try (OutputStream out = new FileOutputStream("target/start-screen.png")) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    System.out.println("Saved target/start-screen.png (" + root.getWidth() + "x" + root.getHeight() + ")");
  }

  private static Activity open(Intent intent) throws ClassNotFoundException {
    // The class is loaded by name from the intent's component, so any activity can be opened;
    // setup drives it to resumed and visible.
    return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
        intent).setup().get();
  }

  private static void printTexts(View view) {
    // A hidden or gone view is skipped together with its whole subtree.
    if (view.getVisibility() != View.VISIBLE) {
      return;
    }
    if (view instanceof TextView) {
      TextView text = (TextView) view;
      // Empty text prints the hint in brackets; a null hint prints as [null].
      System.out.println("  " + (text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]"));
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        printTexts(((ViewGroup) view).getChildAt(i));
      }
    }
  }
}
