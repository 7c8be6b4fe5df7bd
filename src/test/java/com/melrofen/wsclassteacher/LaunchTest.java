/*
 * Exercises both launch paths through MainWebViewActivity: without stored sign-in it hands over to
 * WelcomeActivity and finishes; with it the room's class page loads, and a link intent overrides
 * the stored room.
 */
package com.melrofen.wsclassteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;

import com.melrofen.wsclassteacher.data.repository.impl.WebCookieStore;
import com.melrofen.wsclassteacher.modules.mainwebview.MainWebViewActivity;
import com.melrofen.wsclassteacher.modules.welcome.WelcomeActivity;
import com.melrofen.wsclassteacher.modules.welcome.views.SignInFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The launcher sends a new user to the sign-in screen, and a signed-in one to their room's class page. */
public class LaunchTest extends Harness {
  @Test
  public void newUserIsSentToSignIn() {
    // Confirms Robolectric created the app's own Application class, so App's startup ran before
    // the activity.
    assertTrue(RuntimeEnvironment.getApplication() instanceof App);
    MainWebViewActivity main = Robolectric.buildActivity(MainWebViewActivity.class).setup().get();

    // getNextStartedActivity consumes the intent it returns.
    Intent next = shadowOf(main).getNextStartedActivity();
    assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
    assertTrue(main.isFinishing());
    // Started from the handed-over intent, as Android would start it.
    WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, next).setup().get();
    await("sign-in form", () -> welcome.getSupportFragmentManager().getFragments().stream()
        .anyMatch(f -> f instanceof SignInFragment && f.isVisible()));
  }

  @Test
  public void signedInUserSeesTheClassPageOfTheirRoom() {
    signIn();
    // A cookie without a value sits beside the unionid one, checking that such an entry does not
    // stop the room's page from loading.
    WebCookieStore.getInstance().setCookie("http://app.example/", "seen"); // a cookie of the site's without a value
    MainWebViewActivity main = Robolectric.buildActivity(MainWebViewActivity.class).setup().get();

    assertTrue(!main.isFinishing());
    WebView webView = main.findViewById(R.id.webView);
    assertNotNull(webView);
    // The stored room 1001 from signIn ends the path, and the page loads over https.
    assertEquals("https://app.example/more/class/1001", shadowOf(webView).getLastLoadedUrl());

    // a link to a page of the app opens that page, over https
    Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://app.example/more/class/2001"));
    // A new activity built with the link intent; its path's room 2001 replaces the stored 1001,
    // and http becomes https.
    webView = Robolectric.buildActivity(MainWebViewActivity.class, link).setup().get().findViewById(R.id.webView);
    assertEquals("https://app.example/more/class/2001", shadowOf(webView).getLastLoadedUrl());
  }
}
