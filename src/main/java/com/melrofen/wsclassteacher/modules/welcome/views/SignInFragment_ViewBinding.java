/*
 * Connects a SignInFragment to its layout. It stores the two text fields in the fragment and sets
 * click listeners on four more views, which call signInWithWeChat(), signInWithPhoneAndPassword(),
 * clickToRegister() and forgetPassword(). Those four views are kept here only so unbind() can
 * remove their listeners; the fragment has no fields for them. unbind() works once and clears the
 * target before anything else.
 */
package com.melrofen.wsclassteacher.modules.welcome.views;

import android.support.design.widget.TextInputEditText;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melrofen.wsclassteacher.R;

public class SignInFragment_ViewBinding implements Unbinder {
    private SignInFragment target;

    private View weChatLoginView;
    private View signInView;
    private View clickToRegisterView;
    private View forgotPasswordView;

    public SignInFragment_ViewBinding(final SignInFragment target, View source) {
        this.target = target;

        View view;
        target.phoneNumberEditText = Utils.findRequiredViewAsType(source, R.id.editText_phoneNumber, "field 'phoneNumberEditText'", TextInputEditText.class);
        target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.editText_password, "field 'passwordEditText'", TextInputEditText.class);
        // A missing ID throws at once, with the quoted text naming the method that needed the
        // view.
        view = Utils.findRequiredView(source, R.id.button_weChatLogin, "method 'signInWithWeChat'");
        weChatLoginView = view;
        // Each handler is a debouncing listener, so a double tap on sign-in sends one request to
        // the presenter rather than two.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.signInWithWeChat();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_signIn, "method 'signInWithPhoneAndPassword'");
        signInView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.signInWithPhoneAndPassword();
            }
        });
        view = Utils.findRequiredView(source, R.id.textViewButton_clickToRegister, "method 'clickToRegister'");
        clickToRegisterView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.clickToRegister();
            }
        });
        view = Utils.findRequiredView(source, R.id.textViewButton_forgotPassword, "method 'forgetPassword'");
        forgotPasswordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.forgetPassword();
            }
        });
    }

    @Override
    public void unbind() {
        SignInFragment target = this.target;
        // A second unbind() stops here, since target was set to null the first time.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.phoneNumberEditText = null;
        target.passwordEditText = null;

        // Removing the listeners drops the inner classes' references to the fragment, which they
        // held through the final target parameter.
        weChatLoginView.setOnClickListener(null);
        weChatLoginView = null;
        signInView.setOnClickListener(null);
        signInView = null;
        clickToRegisterView.setOnClickListener(null);
        clickToRegisterView = null;
        forgotPasswordView.setOnClickListener(null);
        forgotPasswordView = null;
    }
}
