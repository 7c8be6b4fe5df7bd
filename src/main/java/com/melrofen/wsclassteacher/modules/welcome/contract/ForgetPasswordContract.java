package com.melrofen.wsclassteacher.modules.welcome.contract;

import com.melrofen.wsclassteacher.callback.MessageCallback;
import com.melrofen.wsclassteacher.callback.ResultCallback;

/**
 * The forgot-password screen and its presenter talk through this contract. cancelCountdown stops
 * the resend countdown started after a code is sent, and drops a request still running.
 */
public interface ForgetPasswordContract {

  interface ForgetPasswordPresenter {

    void sendSmsCode(String phoneNumber);

    void resetPassword(String phoneNumber, String smsCode, String newPassword);

    void cancelCountdown();
  }

  interface ForgetPasswordView extends ResultCallback, MessageCallback {

    void onCodeSent();

    void onPasswordReset();

    void setSmsButtonState(String caption, boolean enabled);
  }
}
