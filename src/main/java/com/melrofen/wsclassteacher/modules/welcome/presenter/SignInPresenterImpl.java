/*
 * Signs a user in with phone number and password for the sign-in screen. The inputs are checked
 * first. The sign-in result, a union id, is then set as the crash-report user id and stored as a
 * cookie, the live room is fetched with that cookie, and its id is saved as the signed-in room.
 * The view gets onFinish, then either onSignInSucceeded or the error message from whichever step
 * failed.
 */
package com.melrofen.wsclassteacher.modules.welcome.presenter;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import com.tencent.bugly.crashreport.CrashReport;
import com.melrofen.wsclassteacher.App;
import com.melrofen.wsclassteacher.R;
import com.melrofen.wsclassteacher.data.repository.AppPreferences;
import com.melrofen.wsclassteacher.data.repository.RemoteApi;
import com.melrofen.wsclassteacher.data.repository.impl.WebCookieStore;
import com.melrofen.wsclassteacher.data.repository.impl.WscApiClient;
import com.melrofen.wsclassteacher.data.pojos.wsc.api.LiveRoomInfo;
import com.melrofen.wsclassteacher.modules.welcome.contract.SignInContract;
import com.melrofen.wsclassteacher.util.NoData;

public class SignInPresenterImpl implements SignInContract.SignInPresenter {

  private final SignInContract.SignInView view;
  private final RemoteApi repository;
  private final AppPreferences liveRoomRepository;
  /**
   * Kept so cancelSignIn can dispose of the running chain. A second signIn replaces it, so only
   * the latest request can be cancelled.
   */
  private Disposable signInRequest;

  public SignInPresenterImpl(SignInContract.SignInView view, RemoteApi repository,
      AppPreferences liveRoomRepository) {
    this.view = view;
    this.repository = repository;
    this.liveRoomRepository = liveRoomRepository;
  }

  @Override
  public void signIn(String userName, String password) {
    // The user name is checked first, so with both fields empty only the phone-number prompt is
    // shown.
    if (userName.isEmpty()) {
      view.showError(App.getContext().getString(R.string.please_input_phone_number));
      return;
    }
    if (password.isEmpty()) {
      view.showError(App.getContext().getString(R.string.please_input_password));
      return;
    }
    view.onResult(App.getContext().getString(R.string.signing_in));
    signInRequest = repository.signIn(userName, password)
        .flatMap(unionId -> {
          CrashReport.setUserId(unionId);
          String cookie = "unionid=" + unionId;
          WebCookieStore.getInstance().setCookie("http://app.example/", cookie);
          return WscApiClient.getInstance().getLiveRoomInfo(cookie);
        })
        .flatMap((LiveRoomInfo liveRoomInfo) -> {
          liveRoomRepository.setSignedInRoomId(liveRoomInfo.getId());
          liveRoomRepository.markSignedIn();
          return Observable.just(NoData.EMPTY);
        })
        .subscribe(noData -> {
          view.onFinish();
          view.onSignInSucceeded();
        }, throwable -> {
          view.onFinish();
          view.showError(throwable.getMessage());
        });
  }

  @Override
  public void cancelSignIn() {
    // Nothing runs before the first sign-in, so the request is still null then.
    if (signInRequest != null) {
      signInRequest.dispose();
    }
  }
}
