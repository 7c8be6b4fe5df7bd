/*
 * The sign-in screen and its presenter talk through these two interfaces, and cancelSignIn drops a
 * sign-in request that is still running.
 */
package com.melrofen.wsclassteacher.modules.welcome.contract;

import com.melrofen.wsclassteacher.callback.ResultCallback;

public interface SignInContract {

  interface SignInView extends ResultCallback {

    void onSignInSucceeded();

    void showError(String message);
  }

  interface SignInPresenter {

    void signIn(String userName, String password);

    void cancelSignIn();
  }
}
