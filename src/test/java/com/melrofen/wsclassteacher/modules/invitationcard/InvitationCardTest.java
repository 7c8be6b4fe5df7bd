/*
 * Opens InvitationCardActivity with an image URL in the "URL" extra and waits for Picasso to show
 * the image. It then toggles the bottom pane, shares the image twice through requests captured by
 * spyOnWeChat, and saves it once the storage permission is granted. The MediaScanner shadow
 * replaces MediaScannerConnection.scanFile so that the app's completion callback runs on a
 * separate thread. A second test opens a card whose image never loads and checks that every button
 * does nothing.
 */
package com.melrofen.wsclassteacher.modules.invitationcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.constraint.ConstraintLayout;
import android.widget.ImageView;

import com.melrofen.wsclassteacher.Harness;
import com.melrofen.wsclassteacher.R;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** The invitation card shows the image at its URL, to share with WeChat or save. */
@Config(shadows = InvitationCardTest.MediaScanner.class)
public class InvitationCardTest extends Harness {
  /** Requests the app hands to the WeChat SDK. */
  private final List<SendMessageToWX.Req> sent = spyOnWeChat();

  /** The media scanner, which tells the app when it has scanned a file, as Android's does (on another thread). */
  @Implements(MediaScannerConnection.class)
  public static class MediaScanner {
    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] types, MediaScannerConnection.OnScanCompletedListener done) {
      // Only the first path is reported, with a file URI built from it.
      new Thread(() -> done.onScanCompleted(paths[0], Uri.fromFile(new File(paths[0])))).start();
    }
  }

  private static InvitationCardActivity open(String url) {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), InvitationCardActivity.class).putExtra("URL", url);
    return Robolectric.buildActivity(InvitationCardActivity.class, intent).setup().get();
  }

  private static boolean paneShown(InvitationCardActivity card) {
    ConstraintLayout.LayoutParams pane = (ConstraintLayout.LayoutParams) card.findViewById(R.id.constraintLayout_bottomPane).getLayoutParams();
    // XOR asserts that exactly one constraint holds: bottom on the parent's bottom (shown) or top
    // on the parent's bottom (pushed below, hidden).
    assertTrue(pane.bottomToBottom == ConstraintLayout.LayoutParams.PARENT_ID ^ pane.topToBottom == ConstraintLayout.LayoutParams.PARENT_ID);
    return pane.bottomToBottom == ConstraintLayout.LayoutParams.PARENT_ID;
  }

  @Test
  public void cardIsSharedAndSaved() throws Exception {
    InvitationCardActivity card = open("http://cdn.school.example/head/default_head.png");
    ImageView image = card.findViewById(R.id.imageView_invitationCard);
    // Picasso hands results on in batches after 200 ms of the (paused) clock
    await("the card's image", () -> {
      // Each poll advances the paused clock 200 ms so that Picasso's batch is delivered.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
      return image.getDrawable() instanceof BitmapDrawable;
    });
    // The bitmap keeps the served image's width of 100.
    assertEquals(100, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

    assertTrue(paneShown(card));
    // Each tap on the image toggles the pane.
    click(card.findViewById(R.id.imageView_invitationCard));
    assertTrue(!paneShown(card));
    click(card.findViewById(R.id.imageView_invitationCard));
    assertTrue(paneShown(card));

    click(card.findViewById(R.id.button_shareToWeChatContact));
    click(card.findViewById(R.id.button_shareToWeChatMoments));
    assertEquals(2, sent.size());
    assertEquals(SendMessageToWX.Req.WXSceneSession, sent.get(0).scene);
    assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.get(1).scene);
    for (SendMessageToWX.Req req : sent) {
      assertTrue(req.checkArgs()); // as the SDK checks it before handing it to WeChat
      assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
      assertTrue(req.message.thumbData.length > 0);
    }

    click(card.findViewById(R.id.button_saveToDevice));
    // Saving first asks for WRITE_EXTERNAL_STORAGE; nothing is written until that is granted.
    assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(card).getLastRequestedPermission().requestedPermissions[0]);
    answerPermissionRequest(card, shadowOf(card).getLastRequestedPermission(), PackageManager.PERMISSION_GRANTED);
    File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
    assertEquals(1, saved.length);
    byte[] jpeg = Files.readAllBytes(saved[0].toPath());
    // FF D8 is the JPEG start-of-image marker.
    assertTrue(saved[0].getName().endsWith(".jpg") && (jpeg[0] & 0xff) == 0xff && (jpeg[1] & 0xff) == 0xd8);
    // The toast follows the scanner callback on its thread, so the test waits for it.
    await("where it was saved", () -> card.getString(R.string.save_to_file, saved[0].getAbsolutePath()).equals(ShadowToast.getTextOfLatestToast()));
  }

  @Test
  public void buttonsDoNothingUntilTheImageHasLoaded() {
    // This image never loads, so the buttons have nothing to share or save.
    InvitationCardActivity card = open("http://cdn.school.example/cards/missing.png");
    for (int button : new int[] {R.id.button_shareToWeChatContact, R.id.button_shareToWeChatMoments, R.id.button_saveToDevice}) {
      click(card.findViewById(button));
    }
    assertTrue(sent.isEmpty());
    // Not even a permission request is made.
    assertNull(shadowOf(card).getLastRequestedPermission());
  }
}
