/*
 * Drives the welcome screens end to end against the seeded server. Checks made on the device are
 * asserted through the latest toast and a server request counter that must stay at zero; outcomes
 * decided by the server are awaited. WeChat replies travel through the SDK's own message channel
 * into WXEntryActivity, which hands over to WelcomeActivity. Countdowns run on a TestScheduler
 * installed before each test, so their time moves only when advanced here; Harness's teardown
 * removes it again.
 */
package com.melrofen.wsclassteacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.melrofen.wsclassteacher.data.repository.impl.SharedAppPreferences;
import com.melrofen.wsclassteacher.modules.mainwebview.MainWebViewActivity;
import com.melrofen.wsclassteacher.modules.registerliveroom.RegisterLiveRoomActivity;
import com.melrofen.wsclassteacher.modules.welcome.WelcomeActivity;
import com.melrofen.wsclassteacher.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import com.google.gson.JsonObject;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Phone sign-in, WeChat sign-in, forgot password, registering a live room. */
public class WelcomeTest extends Harness {
  private final App app = (App) RuntimeEnvironment.getApplication();
  private final SharedAppPreferences prefs = SharedAppPreferences.getInstance(app);

  /** Drives the countdowns (Rx timers run on the computation scheduler). */
  private final TestScheduler clock = new TestScheduler();

  @Before
  public void driveTimers() {
    // Every computation scheduler request gets the same TestScheduler, so countdown ticks wait for
    // advanceTimeBy.
    RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
  }

  /** A seeded phone and password sign in; empty fields, a wrong password and leaving the screen do not. */
  @Test
  public void phoneSignIn() throws InterruptedException {
    WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    // The empty phone is reported first; the password is not checked until a phone is present.
    type(welcome, R.id.editText_phoneNumber, "");
    click(welcome, R.id.button_signIn);
    assertToast(R.string.please_input_phone_number);
    type(welcome, R.id.editText_phoneNumber, "13800000001");
    click(welcome, R.id.button_signIn);
    assertToast(R.string.please_input_password);
    // Zero server requests shows both refusals were made on the device.
    assertEquals(0, requests());

    type(welcome, R.id.editText_password, "nope");
    click(welcome, R.id.button_signIn);
    // The server's own message ends up in the toast, so it is awaited rather than read at once.
    await("wrong password", () -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
    assertFalse(prefs.isSignedIn());

    // left while signing in: the sign-in is dropped, and nothing reaches the screen that is gone
    List<Throwable> lost = new ArrayList<>();
    // RxJava hands errors it cannot deliver to this list; an empty list afterwards shows no answer
    // reached the destroyed screen.
    RxJavaPlugins.setErrorHandler(lost::add);
    ActivityController<WelcomeActivity> left = Robolectric.buildActivity(WelcomeActivity.class).setup();
    type(left.get(), R.id.editText_phoneNumber, "13800000001");
    type(left.get(), R.id.editText_password, "teach-2024");
    click(left.get(), R.id.button_signIn);
    // Destroyed right after the click, before the server can answer.
    left.pause().stop().destroy();
    // A fixed second rather than await: there is no condition to wait for, only the absence of
    // effects.
    for (int i = 0; i < 50; i++) { // a second for the server's answers
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(20);
    }
    assertEquals(List.of(), lost);
    assertFalse(prefs.isSignedIn());

    // The first screen is still open; the right password now signs in and it finishes.
    type(welcome, R.id.editText_password, "teach-2024");
    click(welcome, R.id.button_signIn);
    await("signed in", welcome::isFinishing);
    assertSignedIn(welcome, "unionid=u-teacher-li", "1001");
  }

  /**
   * Without WeChat the button (and the register link's "authorize" choice) only says so; WeChat's auth reply
   * to WXEntryActivity signs in a user with a room (one without registers a room), shows the server's refusal of a code, or
   * says the sign-in failed or the user cancelled.
   */
  @Test
  public void weChatSignIn() {
    WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    // The register link asks through a dialog; its positive button takes the authorize path, which
    // without WeChat only shows the toast.
    click(welcome, R.id.textViewButton_clickToRegister);
    click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
    assertToast(R.string.alert_installWeiXin);
    click(welcome, R.id.button_weChatLogin);
    assertToast(R.string.alert_installWeiXin);
    // Exactly two toasts, one per attempt, and no request: without WeChat nothing reaches the
    // server.
    assertEquals(2, ShadowToast.shownToastCount());
    assertEquals(0, requests());

    // A code the seed maps to a teacher who already has room 1001.
    WelcomeActivity li = fromWeChat(reply(BaseResp.ErrCode.ERR_OK, "wx-code-li"), WelcomeActivity.class);
    await("signed in", li::isFinishing);
    assertToast(R.string.signInSucceed);
    assertSignedIn(li, "unionid=u-teacher-li", "1001");

    // A code the server refuses leaves the screen open with the server's message.
    WelcomeActivity unknown = fromWeChat(reply(BaseResp.ErrCode.ERR_OK, "wx-code-unknown"), WelcomeActivity.class);
    await("refused", () -> "WeChat sign-in failed".equals(ShadowToast.getTextOfLatestToast()));
    assertFalse(unknown.isFinishing());
    // Denied and cancelled replies need no next screen: null skips building WelcomeActivity and
    // only the toast is checked.
    fromWeChat(reply(BaseResp.ErrCode.ERR_AUTH_DENIED, null), null);
    assertToast(R.string.failToSignInWithWeChat);
    fromWeChat(reply(BaseResp.ErrCode.ERR_USER_CANCEL, null), null);
    assertToast(R.string.userCalceled);
  }

  /**
   * A code is sent (the button counts down from 60 and comes back), the password is reset with it, and the
   * new password signs in; empty fields and unequal passwords are refused without a request, a wrong code by the
   * server.
   */
  @Test
  public void forgotPassword() {
    WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    // Switches to the reset form, which reuses the phone and password field ids of sign-in.
    click(welcome, R.id.textViewButton_forgotPassword);
    // Requesting a code without a phone is refused on the device.
    click(welcome, R.id.button_requestSmsCode);
    assertToast(R.string.please_input_phone_number);
    type(welcome, R.id.editText_phoneNumber, "13800000001");
    // Reset checks its fields in order, code, new password, then equal confirmation; each click
    // has one more field filled.
    click(welcome, R.id.button_resetPassword);
    assertToast(R.string.please_input_sms_code);
    type(welcome, R.id.editText_smsCode, "123456");
    click(welcome, R.id.button_resetPassword);
    assertToast(R.string.please_input_new_password);
    type(welcome, R.id.editText_password, "fresh-pass");
    click(welcome, R.id.button_resetPassword);
    // The confirmation is still empty, so it differs from the new password.
    assertToast(R.string.passwords_must_be_the_same);
    assertEquals(0, requests());

    Button send = welcome.findViewById(R.id.button_requestSmsCode);
    // With the phone filled, the code request now reaches the server.
    click(welcome, R.id.button_requestSmsCode);
    await("code sent", () -> app.getString(R.string.sms_code_sent_successfully).equals(ShadowToast.getTextOfLatestToast()));
    assertCountdown(send, "Send code");
    // A wrong code with matching passwords passes the device checks and is refused by the server.
    type(welcome, R.id.editText_smsCode, "wrong");
    type(welcome, R.id.editText_confirmPassword, "fresh-pass");
    click(welcome, R.id.button_resetPassword);
    await("wrong code", () -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast()));
    // Uses the code the server issued for this phone.
    type(welcome, R.id.editText_smsCode, server.smsCode("13800000001"));
    click(welcome, R.id.button_resetPassword);
    // Success returns to the sign-in form, recognised by its button being back in the layout.
    await("back to sign-in", () -> welcome.findViewById(R.id.button_signIn) != null);

    // The new password replaces the seeded one for this phone.
    type(welcome, R.id.editText_phoneNumber, "13800000001");
    type(welcome, R.id.editText_password, "fresh-pass");
    click(welcome, R.id.button_signIn);
    await("signed in", welcome::isFinishing);
    assertSignedIn(welcome, "unionid=u-teacher-li", "1001");
  }

  /**
   * A WeChat user without a room registers one: categories load, an SMS code is sent (with its countdown),
   * the form is checked field by field, the room is created and WelcomeActivity signs in with the saved cookie.
   */
  @Test
  public void registerLiveRoom() throws Exception {
    // A WeChat code for a user without a room makes WelcomeActivity open registration for a result
    // instead of signing in.
    WelcomeActivity welcome = fromWeChat(reply(BaseResp.ErrCode.ERR_OK, "wx-code-zhao"), WelcomeActivity.class);
    await("registration", () -> shadowOf(welcome).peekNextStartedActivityForResult() != null);
    ShadowActivity.IntentForResult opened = shadowOf(welcome).getNextStartedActivityForResult();
    // Registration is expected under request code 1.
    assertEquals(1, opened.requestCode);
    assertFalse(welcome.isFinishing());

    // Categories are removed before the screen is built, so its first load finds none and the
    // category check can be reached.
    resetServer(seed -> seed.remove("categories"));
    ActivityController<RegisterLiveRoomActivity> controller =
        Robolectric.buildActivity(RegisterLiveRoomActivity.class, opened.intent).setup();
    RegisterLiveRoomActivity register = controller.get();
    // Parallel arrays: the i-th field, the toast shown while it is empty, and the value then typed
    // into it.
    int[] ids = {R.id.editText_phoneNumber, R.id.editText_smsCode, R.id.editText_password,
        R.id.editText_confirmPassword, R.id.editText_liveRoomName};
    int[] messages = {R.string.toast_pleaseInputPhoneNumber, R.string.toast_pleaseInputSmsCode,
        R.string.toast_pleaseInputPassword, R.string.toast_pleaseConfirmPassword, R.string.toast_pleaseInputLiveRoomName};
    String[] values = {"x", "x", "room-pass", "room-pass ", "x"}; // the passwords are compared as typed
    click(register, R.id.button_sendSmsCode);
    assertToast(R.string.toast_pleaseInputPhoneNumber);
    // Each pass clicks done with field i still empty, expects its toast, then fills it; at i = 3
    // the confirmation "room-pass " differs by a trailing space, so the mismatch toast comes
    // before the exact value is typed.
    for (int i = 0; i < ids.length; i++) {
      click(register, R.id.fab_done);
      assertToast(messages[i]);
      type(register, ids[i], values[i]);
      if (i == 3) {
        click(register, R.id.fab_done);
        assertToast(R.string.toast_pleaseInputSamePassword);
        type(register, ids[i], "room-pass");
      }
    }
    await("requests done", () -> requests() == 1); // the categories, none yet
    click(register, R.id.fab_done);
    // All text fields are valid now, so only the missing category stops submission, still with the
    // single category request.
    assertToast(R.string.toast_pleaseSelectCourseCategory);
    assertEquals(1, requests());

    // Restores the seed's categories; pausing and resuming the screen makes it load them again.
    server.reset(SEED);
    controller.pause().resume();
    Spinner categories = register.findViewById(R.id.spinner_courseCategory);
    // Four entries from the restored seed.
    await("categories", () -> categories.getCount() == 4);
    assertEquals("Maths", categories.getItemAtPosition(0));
    // Position 2 is the third category, stored as cate "3" in the room below.
    categories.setSelection(2);
    type(register, R.id.editText_phoneNumber, "13800000003");
    Button send = register.findViewById(R.id.button_sendSmsCode);
    click(register, R.id.button_sendSmsCode);
    await("code sent", () -> !send.isEnabled());
    assertCountdown(send, "Send code");
    type(register, R.id.editText_smsCode, server.smsCode("13800000003"));
    type(register, R.id.editText_liveRoomName, "Mr Zhao's English room");
    ((RadioButton) register.findViewById(R.id.radioButton_individual)).setChecked(true);
    // The individual radio button shows up as type "1" in the stored room.
    click(register, R.id.fab_done);
    await("room created", register::isFinishing);
    assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
    // The new room is the second in the server's list, after the seeded one.
    JsonObject room = server.state().getAsJsonArray("rooms").get(1).getAsJsonObject();
    // Compared as exact JSON, so field order, the empty intro and the stored password are all
    // checked.
    assertEquals("{\"id\":\"1002\",\"unionid\":\"u-student-zhao\",\"name\":\"Mr Zhao's English room\",\"type\":\"1\","
        + "\"phone\":\"13800000003\",\"cate\":\"3\",\"intro\":\"\",\"password\":\"room-pass\"}", room.toString());

    // Hands RESULT_OK back as Android would, after which WelcomeActivity signs in with the cookie
    // registration saved.
    shadowOf(welcome).receiveResult(opened.intent, Activity.RESULT_OK, null);
    await("signed in", welcome::isFinishing);
    assertSignedIn(welcome, "unionid=u-student-zhao", "1002");
  }

  /** The button shows 60 s and is off; each second counts down, and at 0 it reads {@code done} and is on again. */
  private void assertCountdown(Button button, String done) {
    // 60 first, 59 after one second, 1 after 58 more, and the done text after the 60th; the main
    // looper is idled after each advance because the ticks reach the button through it.
    assertEquals("Resend in 60 s", button.getText().toString());
    assertFalse(button.isEnabled());
    clock.advanceTimeBy(1, TimeUnit.SECONDS);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Resend in 59 s", button.getText().toString());
    assertFalse(button.isEnabled());
    clock.advanceTimeBy(58, TimeUnit.SECONDS);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("Resend in 1 s", button.getText().toString());
    clock.advanceTimeBy(1, TimeUnit.SECONDS);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(done, button.getText().toString());
    assertTrue(button.isEnabled());
  }

  /** The auth reply WeChat sends for the app's request. */
  private static SendAuth.Resp reply(int errCode, String code) {
    SendAuth.Resp resp = new SendAuth.Resp();
    resp.errCode = errCode;
    resp.code = code;
    resp.state = "1";
    return resp;
  }

  /**
   * Sends the reply as WeChat does (the SDK's message channel, from WeChat's package) to the app's WXEntryActivity,
   * which must finish and open WelcomeActivity; returns that screen, started with {@code next}'s intent, or null.
   */
  private <T extends Activity> T fromWeChat(BaseResp resp, Class<T> next) {
    // Builds the message the SDK delivers to the app's entry activity: the target class is the
    // package name plus the SDK's default entry name.
    MMessageActV2.Args args = new MMessageActV2.Args();
    args.targetPkgName = app.getPackageName();
    args.targetClassName = app.getPackageName() + MMessageActV2.DEFAULT_ENTRY_CLASS_NAME;
    args.bundle = new Bundle();
    resp.toBundle(args.bundle);
    // A context reporting WeChat's package, so the message appears to come from WeChat.
    ContextWrapper weChat = new ContextWrapper(app) {
      @Override
      public String getPackageName() {
        return MMessageActV2.MM_ENTRY_PACKAGE_NAME;
      }
    };
    // send must return true, meaning the message was started.
    assertTrue(MMessageActV2.send(weChat, args));
    // Robolectric records the started intent instead of launching it; it is read back from the
    // application.
    Intent sent = shadowOf(app).getNextStartedActivity();
    sent.putExtra(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG); // WeChat's mark on its messages
    WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, sent).setup().get();
    assertTrue(entry.isFinishing());
    Intent welcome = shadowOf(entry).getNextStartedActivity();
    assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
    // Clears leftovers so later getNextStartedActivity calls see only new starts.
    shadowOf(app).clearNextStartedActivities();
    return next == null ? null : Robolectric.buildActivity(next, welcome).setup().get();
  }

  private int requests() {
    // Counter the server keeps in its state JSON.
    return server.state().get("requests").getAsInt();
  }

  private void assertSignedIn(Activity from, String cookie, String roomId) {
    // Compared exactly, so the unionid cookie must be the site's only cookie.
    assertEquals(cookie, CookieManager.getInstance().getCookie("http://app.example/"));
    assertEquals(roomId, prefs.getSignedInRoomId());
    assertTrue(prefs.isSignedIn());
    // Consumes the next started intent of from, so it can be checked once per screen.
    Intent next = shadowOf(from).getNextStartedActivity();
    assertEquals(MainWebViewActivity.class.getName(), next.getComponent().getClassName());
  }

  private void assertToast(int text) {
    // Compares with the latest toast only, so an earlier toast cannot satisfy it.
    assertEquals(app.getString(text), ShadowToast.getTextOfLatestToast());
  }

  private static void type(Activity a, int id, String text) {
    ((EditText) a.findViewById(id)).setText(text);
  }

  /**
   * Fails the test when nothing handled the click.
   */
  private static void click(Activity a, int id) {
    assertTrue(click(a.findViewById(id)));
  }
}
