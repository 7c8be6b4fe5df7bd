/*
 * Signs the user in either by phone number and password through a presenter, or by sending a
 * WeChat authorization request. The presenter reports back through onResult(), onFinish(),
 * showError() and onSignInSucceeded(). The host activity must implement Listener; it shows the
 * progress dialog and handles the forget-password request. The WeChat answer does not come back to
 * this fragment; it goes to WXEntryActivity, which reopens WelcomeActivity with the code.
 * Registration runs the same WeChat request after a confirming dialog.
 */
package com.melrofen.wsclassteacher.modules.welcome.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.melrofen.wsclassteacher.R;
import com.melrofen.wsclassteacher.modules.welcome.contract.SignInContract;
import com.melrofen.wsclassteacher.modules.mainwebview.MainWebViewActivity;
import com.melrofen.wsclassteacher.util.DimensionUtils;
import com.melrofen.wsclassteacher.data.repository.impl.WeChatApi;

public class SignInFragment extends Fragment implements SignInContract.SignInView {

    static public SignInFragment newInstance() {
        return new SignInFragment();
    }

    @BindView(R.id.editText_phoneNumber) TextInputEditText phoneNumberEditText;
    @BindView(R.id.editText_password) TextInputEditText passwordEditText;

    private Listener listener;
    private SignInContract.SignInPresenter presenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sign_in, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof Listener) {
            listener = (Listener) context;
        }
        else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        ButterKnife.bind(this, view);
    }

    public void setPresenter(SignInContract.SignInPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Opens the main web view and finishes the host activity, so Back from there does not return
     * to the sign-in screen.
     */
    @Override public void onSignInSucceeded() {
        Intent intent = new Intent(getActivity(), MainWebViewActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    @Override public void showError(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResult(String result) {
        // Same contract as in the forget-password screen. The host shows a progress dialog with
        // the text, and dismisses it on finish.
        this.listener.showProgressDialog(result, true);
    }

    @Override
    public void onFinish() {
        this.listener.showProgressDialog(null, false);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared after super.onDetach(). Later callbacks that use listener need a host again.
        listener = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A sign-in still running is dropped, so its callbacks never reach a detached fragment.
        presenter.cancelSignIn();
    }

    @OnClick void forgetPassword() {
        listener.onForgetPasswordRequested();
    }

    /**
     * Passes both fields as typed, empty or not, and leaves checking them to the presenter.
     */
    @OnClick void signInWithPhoneAndPassword() {
        String phoneNumber = phoneNumberEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        presenter.signIn(phoneNumber, password);
    }

    @OnClick void signInWithWeChat() {
        // Without WeChat installed, no request is sent and only a long toast is shown.
        if (DimensionUtils.isWeChatInstalled(getActivity())) {
            // send oauth request
            SendAuth.Req req = new SendAuth.Req();
            // The current time in milliseconds labels this request, so two taps in different
            // milliseconds get different transactions.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.scope = "snsapi_userinfo";
            // The SDK returns state unchanged in SendAuth.Resp, and WXEntryActivity forwards it as
            // SIGN_IN_STATE.
            req.state = "1";

            // Hands the request to the WeChat app. The result arrives later in
            // WXEntryActivity.onResp(), not in this fragment.
            WeChatApi.getApi().sendReq(req);
        }
        else {
            Toast.makeText(getActivity(), R.string.alert_installWeiXin, Toast.LENGTH_LONG).show();
        }
    }

    @OnClick void clickToRegister() {
        // The positive button runs the same flow as the WeChat sign-in button. The negative button
        // has no listener, so it only closes the dialog.
        new AlertDialog.Builder(getActivity(), R.style.AlertDialog_BlackNegative)
                .setTitle(R.string.dialogTitle_register)
                .setMessage(R.string.dialogMessage_authorizeWithWeChatBeforeRegister)
                .setPositiveButton(R.string.dialogButton_goAuthorization, (dialog, which) -> {
                    signInWithWeChat();
                })
                .setNegativeButton(R.string.dialogButton_noThanks, null)
                .show();
    }

    public interface Listener {
        void onForgetPasswordRequested();
        void showProgressDialog(String message, boolean shown);
    }
}
