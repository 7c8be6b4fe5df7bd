/*
 * Drives the forgot-password screen: it checks the inputs, sends the SMS-code and reset requests,
 * and reports back through the view. After a code is sent, a once-a-second countdown keeps the
 * send button disabled for 60 seconds, with a caption showing the seconds left. The request and
 * countdown subscriptions are kept in fields so cancelCountdown can dispose of them.
 */
package com.melrofen.wsclassteacher.modules.welcome.presenter;

import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.Observable;

import com.melrofen.wsclassteacher.App;
import com.melrofen.wsclassteacher.R;
import com.melrofen.wsclassteacher.data.repository.RemoteApi;
import com.melrofen.wsclassteacher.modules.welcome.contract.ForgetPasswordContract;

import java.util.concurrent.TimeUnit;

public class ForgetPasswordPresenterImpl implements ForgetPasswordContract.ForgetPasswordPresenter {

  private final ForgetPasswordContract.ForgetPasswordView view;
  private final RemoteApi repository;
  private Disposable countdownTimer;
  /**
   * Holds only the most recent request, so cancelCountdown disposes of the last one started, not
   * an earlier one.
   */
  private Disposable request;

  public ForgetPasswordPresenterImpl(ForgetPasswordContract.ForgetPasswordView view, RemoteApi repository) {
    this.view = view;
    this.repository = repository;
  }

  @Override
  public void cancelCountdown() {
    if (countdownTimer != null && !countdownTimer.isDisposed()) {
      countdownTimer.dispose();
    }
    // A request still running is dropped too, so its callbacks never reach a detached view.
    if (request != null) {
      request.dispose();
    }
  }

  @Override
  public void sendSmsCode(String phoneNumber) {
    if (phoneNumber.isEmpty()) {
      view.onMessage(App.getContext().getString(R.string.please_input_phone_number));
      return;
    }
    view.onResult(App.getContext().getString(R.string.requesting_sms_code));
    request = repository.requestPasswordReset(phoneNumber).subscribe(ignored -> {
      // The button shows 60 at once. The timer's first tick, a second later, shows 59, and the
      // 60th tick, 60 seconds in, gives 0, which re-enables the button with the plain send
      // caption.
      view.setSmsButtonState(App.getContext().getString(R.string.resend_after_ph_seconds, 60), false);
      // ticks once a second, counting down from 59 to 0
      countdownTimer = Observable.interval(1L, TimeUnit.SECONDS)
          .map(c -> 59L - c)
          .take(60L)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(c -> {
            String progressMessage;
            if (0 == c) {
              progressMessage = App.getContext().getString(R.string.send_code);
            } else {
              progressMessage = App.getContext().getString(R.string.resend_after_ph_seconds, c);
            }
            view.setSmsButtonState(progressMessage, 0 == c);
          });
      view.onFinish();
      view.onCodeSent();
    }, error -> {
      view.onFinish();
      view.onMessage(error.getMessage());
    });
  }

  @Override
  public void resetPassword(String phoneNumber, String smsCode, String newPassword) {
    // The checks run in order and stop at the first empty field, so only one message is shown.
    if (smsCode.isEmpty()) {
      view.onMessage(App.getContext().getString(R.string.please_input_sms_code));
      return;
    }
    if (newPassword.isEmpty()) {
      view.onMessage(App.getContext().getString(R.string.please_input_new_password));
      return;
    }
    view.onResult(App.getContext().getString(R.string.reseting_password));
    request = repository.resetPassword(phoneNumber, smsCode, newPassword).subscribe(ignored -> {
      view.onFinish();
      view.onPasswordReset();
    }, error -> {
      view.onFinish();
      view.onMessage(error.getMessage());
    });
  }
}
