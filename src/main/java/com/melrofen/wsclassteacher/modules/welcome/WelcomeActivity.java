/*
 * Hosts the sign-in and forgot-password screens and runs the sign-in flows that lead to the main
 * web view. onCreate puts a sign-in fragment in the container and, when the launching intent asks
 * for it, signs in with a code and state taken from the intent. The server turns these into a
 * union id, which becomes a cookie used to fetch the live room; the room's id is then saved as
 * signed in. If the room is not found, the register screen opens, and on its OK result
 * signInWithSavedCode repeats the room lookup with the stored cookie. The fragments reach the
 * progress dialog and the back stack through the listener methods.
 */
package com.melrofen.wsclassteacher.modules.welcome;

import io.reactivex.Observable;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.tencent.bugly.crashreport.CrashReport;
import com.melrofen.wsclassteacher.App;
import com.melrofen.wsclassteacher.R;
import com.melrofen.wsclassteacher.data.pojos.wsc.api.LiveRoomInfo;
import com.melrofen.wsclassteacher.data.repository.AppPreferences;
import com.melrofen.wsclassteacher.data.repository.impl.SharedAppPreferences;
import com.melrofen.wsclassteacher.data.repository.impl.WebCookieStore;
import com.melrofen.wsclassteacher.data.repository.impl.WscApiClient;
import com.melrofen.wsclassteacher.exception.NotFoundException;
import com.melrofen.wsclassteacher.modules.mainwebview.MainWebViewActivity;
import com.melrofen.wsclassteacher.modules.registerliveroom.RegisterLiveRoomActivity;
import com.melrofen.wsclassteacher.modules.welcome.presenter.ForgetPasswordPresenterImpl;
import com.melrofen.wsclassteacher.modules.welcome.presenter.SignInPresenterImpl;
import com.melrofen.wsclassteacher.modules.welcome.views.ForgetPasswordFragment;
import com.melrofen.wsclassteacher.modules.welcome.views.SignInFragment;
import com.melrofen.wsclassteacher.util.NoData;

public class WelcomeActivity extends AppCompatActivity
    implements ForgetPasswordFragment.Listener, SignInFragment.Listener {

  private ProgressDialog progressDialog;

  /**
   * The cookie is stored before the room lookup, so it stays saved even when the lookup fails.
   * signInWithSavedCode relies on that after registration.
   */
  private void signInWithWeChat(String code, String state) {
    showProgressDialog(getString(R.string.signing_in), true);
    WscApiClient.getInstance().getWxUnionId(code, state)
        .flatMap(unionId -> {
          CrashReport.setUserId(unionId);
          String cookie = "unionid=" + unionId;
          WebCookieStore.getInstance().setCookie("http://app.example/", cookie);
          return WscApiClient.getInstance().getLiveRoomInfo(cookie);
        })
        .flatMap((LiveRoomInfo liveRoomInfo) -> {
          AppPreferences liveRoomRepo = SharedAppPreferences.getInstance(App.getContext());
          liveRoomRepo.setSignedInRoomId(liveRoomInfo.getId());
          liveRoomRepo.markSignedIn();
          return Observable.just(NoData.EMPTY);
        })
        .subscribe(noData -> {
          showProgressDialog(null, false);
          Toast.makeText(WelcomeActivity.this, R.string.signInSucceed, Toast.LENGTH_SHORT)
              .show();
          startActivity(new Intent(WelcomeActivity.this, MainWebViewActivity.class));
          finish();
        }, throwable -> {
          showProgressDialog(null, false);
          // Only a not-found error leads to registering a room. Any other failure just shows its
          // message and leaves the user on this screen.
          if (throwable instanceof NotFoundException) {
            openRegisterLiveRoom();
          } else {
            Toast.makeText(WelcomeActivity.this, throwable.getMessage(),
                Toast.LENGTH_SHORT).show();
          }
        });
  }

  /**
   * Reads back the cookie saved by the earlier sign-in and repeats the room lookup and the saving
   * of the room id. Unlike the first flow, a not-found error here is only shown as a message.
   */
  private void signInWithSavedCode() {
    showProgressDialog(getString(R.string.signing_in), true);
    String code = WebCookieStore.getInstance().getCookie("http://app.example/");
    WscApiClient.getInstance().getLiveRoomInfo(code)
        .flatMap((LiveRoomInfo liveRoomInfo) -> {
          AppPreferences liveRoomRepo = SharedAppPreferences.getInstance(App.getContext());
          liveRoomRepo.setSignedInRoomId(liveRoomInfo.getId());
          liveRoomRepo.markSignedIn();
          return Observable.just(NoData.EMPTY);
        })
        .subscribe(noData -> {
          showProgressDialog(null, false);
          Toast.makeText(WelcomeActivity.this, R.string.signInSucceed, Toast.LENGTH_SHORT)
              .show();
          startActivity(new Intent(WelcomeActivity.this, MainWebViewActivity.class));
          finish();
        }, throwable -> {
          showProgressDialog(null, false);
          Toast.makeText(WelcomeActivity.this, throwable.getMessage(), Toast.LENGTH_SHORT)
              .show();
        });
  }

  private void openRegisterLiveRoom() {
    startActivityForResult(new Intent(this, RegisterLiveRoomActivity.class), 1);
  }

  @Override
  public void showProgressDialog(String message, boolean shown) {
    // true opens a new non-cancelable dialog with the message, and false dismisses the most recent
    // one. Each true call should be followed by one false call.
    if (shown) {
      progressDialog = new ProgressDialog(this);
      progressDialog.setCancelable(false);
      progressDialog.setMessage(message);
      progressDialog.show();
    } else {
      progressDialog.dismiss();
    }
  }

  @Override
  public void onForgetPasswordRequested() {
    ForgetPasswordFragment forgetPasswordFragment = ForgetPasswordFragment.newInstance();
    // Pushed under a named back stack entry, so onResetComplete can return to sign-in by that
    // name.
    getSupportFragmentManager().beginTransaction()
        .replace(R.id.frameLayout_fragmentContainer, forgetPasswordFragment)
        .addToBackStack("FORGET_PASSWORD_PUSHED")
        .commit();
    forgetPasswordFragment.setPresenter(new ForgetPasswordPresenterImpl(forgetPasswordFragment,
        WscApiClient.getInstance()));
  }

  @Override
  public void onResetComplete() {
    // 1 also pops the named entry itself
    getSupportFragmentManager().popBackStack("FORGET_PASSWORD_PUSHED", FragmentManager.POP_BACK_STACK_INCLUSIVE);
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Request code 1 comes only from openRegisterLiveRoom. A cancelled registration falls through
    // without signing in, and other codes go to the default handling.
    if (1 == requestCode) {
      if (Activity.RESULT_OK == resultCode) {
        signInWithSavedCode();
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_welcome);
    ButterKnife.bind(this, this);

    // After recreation the fragment manager has already restored the sign-in fragment, so a new
    // one is added only when none is found. A fresh presenter is attached in both cases.
    SignInFragment signInFragment =
        (SignInFragment) getSupportFragmentManager().findFragmentById(R.id.frameLayout_fragmentContainer);
    if (signInFragment == null) {
      signInFragment = SignInFragment.newInstance();
      getSupportFragmentManager().beginTransaction()
          .add(R.id.frameLayout_fragmentContainer, signInFragment)
          .commit();
    }
    signInFragment.setPresenter(new SignInPresenterImpl(signInFragment,
        WscApiClient.getInstance(),
        SharedAppPreferences.getInstance(WelcomeActivity.this)));

    Intent intent = getIntent();
    // The flag defaults to false, so a plain launch shows only the sign-in form.
    if (intent != null && intent.getBooleanExtra("SIGN_IN_WITH_WE_CHAT", false)) {
      signInWithWeChat(intent.getStringExtra("SIGN_IN_CODE"),
          intent.getStringExtra("SIGN_IN_STATE"));
    }
  }
}
