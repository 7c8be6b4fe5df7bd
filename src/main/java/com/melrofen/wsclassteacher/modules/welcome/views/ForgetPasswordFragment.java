/*
 * Collects a phone number, an SMS code and a new password typed twice, and passes them to a
 * presenter that does the work and calls back into this view. Clicks reach requestSmsCode() and
 * resetPassword() through the bindings made in onViewCreated(). Presenter callbacks either show
 * toasts here or go to the host activity through Listener. The host must implement Listener, and
 * setPresenter() must be called before the first click or onDestroy(), since both call the
 * presenter directly.
 */
package com.melrofen.wsclassteacher.modules.welcome.views;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.melrofen.wsclassteacher.R;
import com.melrofen.wsclassteacher.modules.welcome.contract.ForgetPasswordContract;

public class ForgetPasswordFragment extends Fragment implements ForgetPasswordContract.ForgetPasswordView {
    /**
     * Takes no arguments, so the presenter is not set here and must be supplied through
     * setPresenter().
     */
    static public ForgetPasswordFragment newInstance() {
        return new ForgetPasswordFragment();
    }

    /**
     * These five fields stay null until ButterKnife.bind() runs in onViewCreated(), so they can't
     * be used in onCreateView().
     */
    @BindView(R.id.editText_phoneNumber) TextInputEditText phoneNumberEditText;
    @BindView(R.id.editText_smsCode) TextInputEditText smsCodeEditText;
    @BindView(R.id.editText_password) TextInputEditText passwordEditText;
    @BindView(R.id.editText_confirmPassword) TextInputEditText confirmPasswordEditText;
    @BindView(R.id.button_requestSmsCode) Button requestSmsCodeButton;

    private ForgetPasswordContract.ForgetPasswordPresenter presenter;
    private Listener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_forget_password, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Only a host that implements Listener is accepted. Any other context throws, so every
        // listener call below can assume a host exists until onDetach() clears it.
        if (context instanceof Listener) {
            listener = (Listener) context;
        }
        else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Builds the matching binding class for this fragment, which looks up each bound view in
        // the inflated layout and wires the two click handlers.
        ButterKnife.bind(this, view);
    }

    public void setPresenter(ForgetPasswordContract.ForgetPasswordPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * The presenter decides both the caption and the enabled state, and the view only applies them
     * to the SMS button.
     */
    @Override public void setSmsButtonState(String caption, boolean enabled) {
        requestSmsCodeButton.setText(caption);
        requestSmsCodeButton.setEnabled(enabled);
    }

    @Override public void onCodeSent() {
        Toast.makeText(getActivity(), R.string.sms_code_sent_successfully, Toast.LENGTH_SHORT).show();
    }

    @Override public void onMessage(String message) {
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResult(String result) {
        // Shows the text in the host's progress dialog. This needs listener to be set, and it is
        // cleared in onDetach().
        this.listener.showProgressDialog(result, true);
    }


    @Override
    public void onFinish() {
        // A finished request dismisses the host's progress dialog.
        this.listener.showProgressDialog(null, false);
    }

    /**
     * Forwards to the host, which decides what follows a completed reset.
     */
    @Override public void onPasswordReset() {
        listener.onResetComplete();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped after super.onDetach(), so any listener callback after this point has no host to reach.
        listener = null;
    }

    /**
     * Sends the raw text, possibly empty; any check of the phone number is left to the presenter.
     */
    @OnClick void requestSmsCode() {
        String phoneNumber = phoneNumberEditText.getText().toString();
        presenter.sendSmsCode(phoneNumber);
    }

    @OnClick void resetPassword() {
        String phoneNumber = phoneNumberEditText.getText().toString();
        String smsCode = smsCodeEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        String confirmPassword = confirmPasswordEditText.getText().toString();

        // Only an exact match passes. "abc" against "abc " shows the toast and returns without
        // calling the presenter, while two empty fields are equal and go through.
        if (!password.equals(confirmPassword)) {
            Toast.makeText(getActivity(), R.string.passwords_must_be_the_same, Toast.LENGTH_SHORT).show();
            return;
        }
        presenter.resetPassword(phoneNumber, smsCode, password);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Every call to onDestroy() also stops the presenter's countdown.
        presenter.cancelCountdown();
    }

    public interface Listener {
        void onResetComplete();
        void showProgressDialog(String message, boolean shown);
    }
}
