package com.melrofen.wsclassteacher.modules.welcome.presenter;

import a.a.b.b_2;
import a.a.d.e;
import a.a.f_2;

import com.melrofen.wsclassteacher.App;
import com.melrofen.wsclassteacher.R;
import com.melrofen.wsclassteacher.data.repository.RemoteApi;
import com.melrofen.wsclassteacher.modules.welcome.contract.ForgetPasswordContract;

import java.util.concurrent.TimeUnit;

public class ForgetPasswordPresenterImpl implements ForgetPasswordContract.ForgetPasswordPresenter {

  private final ForgetPasswordContract.ForgetPasswordView view;
  private final RemoteApi repository;
  private b_2 countdownTimer;

  public ForgetPasswordPresenterImpl(ForgetPasswordContract.ForgetPasswordView view, RemoteApi repository) {
    this.view = view;
    this.repository = repository;
  }

  @Override
  public void cancelCountdown() {
    // Does nothing when no code has been sent yet, because the timer is still null.
    if (countdownTimer != null && !countdownTimer.b()) {
      countdownTimer.a();
    }
  }

  @Override
  public void sendSmsCode(String phoneNumber) {
    // An empty phone number only shows a message, and nothing is requested.
    if (phoneNumber.isEmpty()) {
      view.onMessage(App.getInstance().getString(R.string.please_input_phone_number));
      return;
    }
    view.onResult(App.getInstance().getString(R.string.requesting_sms_code));
    repository.fetchUserInfo(phoneNumber).a((e<Object>) ignored -> {
      // Shows 60 at once, because the timer's first tick arrives one second later.
      view.showProgress(App.getInstance().getString(R.string.resend_after_ph_seconds, 60), false);
      // ticks once a second, counting down from 59 to 0
      countdownTimer = f_2.a(1L, TimeUnit.SECONDS)
          .b(c -> 59L - c)
          .a(60L)
          .a(a.a.a.b.a_2.a())
          .a((e<Long>) c -> {
            String progressMessage;
            // At 0 the caption returns to the send-code text and the flag is true. Every other
            // tick passes false.
            if (0 == c) {
              progressMessage = App.getInstance().getString(R.string.send_code);
            } else {
              progressMessage = App.getInstance().getString(R.string.resend_after_ph_seconds, c);
            }
            view.showProgress(progressMessage, 0 == c);
          });
      // onFinish and onCodeSent run right after the timer starts, not when it ends.
      view.onFinish();
      view.onCodeSent();
    }, (e<Throwable>) error -> {
      view.onFinish();
      view.onMessage(error.getMessage());
    });
  }

  @Override
  public void resetPassword(String phoneNumber, String smsCode, String newPassword) {
    // Only the code and the new password are checked here. phoneNumber is passed on as given.
    if (smsCode.isEmpty()) {
      view.onMessage(App.getInstance().getString(R.string.please_input_sms_code));
      return;
    }
    if (newPassword.isEmpty()) {
      view.onMessage(App.getInstance().getString(R.string.please_input_new_password));
      return;
    }
    view.onResult(App.getInstance().getString(R.string.reseting_password));
    repository.joinRoom(phoneNumber, smsCode, newPassword).a((e<Object>) ignored -> {
      view.onFinish();
      view.onPasswordReset();
    }, (e<Throwable>) error -> {
      view.onFinish();
      view.onMessage(error.getMessage());
    });
  }
}
