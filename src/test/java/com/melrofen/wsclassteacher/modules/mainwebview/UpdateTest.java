/*
 * Checks the update offer the main screen shows after sign-in. The test server's seed is rewritten
 * to offer a chosen build, whether it is forced, and its download URL. The tests then follow the
 * dialogs: accept, download, and hand the file to the installer, or fail and either retry or only
 * show a toast. Rx background work is made synchronous first, so that the absence of a dialog can
 * be checked right after the main looper is idle.
 */
package com.melrofen.wsclassteacher.modules.mainwebview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.melrofen.wsclassteacher.Harness;
import com.melrofen.wsclassteacher.R;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** At start the main screen offers a newer version, downloads it and hands it to the installer. */
public class UpdateTest extends Harness {
  private static final String APK = "http://app.example/download/school-teacher-1.4.0.apk";

  /** Background work runs at once, on the thread that starts it, so "nothing happened" is known. */
  @Before
  public void workAtOnce() {
    // The trampoline scheduler runs queued work on the calling thread, so downloads and version
    // checks finish before the calls that trigger them return.
    RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
  }

  /** The server offers this version (and no other). */
  private void serve(int build, boolean forced, String url) throws IOException {
    resetServer(seed -> {
      // Only the first entry of the seeded versions list is changed, so the offer depends on these
      // three values alone.
      JsonObject version = seed.getAsJsonArray("versions").get(0).getAsJsonObject();
      version.addProperty("build", build);
      version.addProperty("forceUpdate", forced);
      version.addProperty("url", url);
    });
  }

  /** The dialog with this title, once it shows. */
  private static AlertDialog awaitDialog(int title) {
    Dialog[] shown = new Dialog[1];
    await(RuntimeEnvironment.getApplication().getString(title), () -> {
      // The latest dialog is checked again on every poll, because an earlier dialog may still be
      // the latest one when the wait begins.
      shown[0] = ShadowDialog.getLatestDialog();
      return shown[0] instanceof AlertDialog && shown[0].isShowing() && ((TextView) shown[0]
          .findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString().equals(RuntimeEnvironment.getApplication().getString(title));
    });
    return (AlertDialog) shown[0];
  }

  @Test
  public void newerVersionIsDownloadedAndInstalled() throws IOException {
    MainWebViewActivity main = openSignedIn().get();
    AlertDialog offer = awaitDialog(R.string.dialogTitle_updateAvailable);
    // A visible negative button marks an offer that is not forced and can be declined.
    assertEquals(View.VISIBLE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

    await("installer", () -> shadowOf(main).peekNextStartedActivity() != null);
    Intent install = shadowOf(main).getNextStartedActivity();
    assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
    // The APK is saved as temp.apk in the cache directory and reached through the app's content
    // provider, with read access granted to the installer.
    assertEquals("content://com.melrofen.wsclassteacher.provider/cache/temp.apk", install.getDataString());
    assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION);
    try (InputStream served = new URL(APK).openStream()) {
      // The saved file must match, byte for byte, what the server serves at that URL.
      assertArrayEquals(served.readAllBytes(), Files.readAllBytes(new File(main.getCacheDir(), "temp.apk").toPath()));
    }
  }

  @Test
  public void updateRules() throws IOException {
    serve(1031800, false, APK); // the version installed: nothing to offer
    openSignedIn();
    // With the scheduler synchronous and the main looper drained, no dialog means none was ever
    // going to appear.
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(null, ShadowDialog.getLatestDialog());

    serve(1031801, true, "http://app.example/download/missing.apk"); // forced, and the download fails
    openSignedIn();
    AlertDialog offer = awaitDialog(R.string.dialogTitle_updateAvailable);
    assertEquals(View.GONE, offer.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
    // A forced offer hides the negative button and cannot be cancelled, so the user can only
    // accept.
    assertFalse(shadowOf(offer).isCancelable());
    offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    AlertDialog failed = awaitDialog(R.string.dialogTitle_downloadFailed);
    assertFalse(shadowOf(failed).isCancelable());
    failed.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // retry
    // A retry fails again and shows a new dialog object, which the reference comparison detects.
    await("a second failure", () -> ShadowDialog.getLatestDialog() != failed);
    awaitDialog(R.string.dialogTitle_downloadFailed);

    serve(1040000, false, "http://app.example/download/missing.apk"); // not forced: a message only
    MainWebViewActivity last = openSignedIn().get();
    awaitDialog(R.string.dialogTitle_updateAvailable).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    await("message", () -> last.getString(R.string.toast_downloadFailed).equals(ShadowToast.getTextOfLatestToast()));
    // Without a forced update, a failed download leaves only the toast and never starts the
    // installer.
    assertEquals(null, shadowOf(last).getNextStartedActivity());
  }
}
