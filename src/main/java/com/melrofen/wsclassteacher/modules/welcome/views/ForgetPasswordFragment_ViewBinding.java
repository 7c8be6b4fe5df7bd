/*
 * Connects a ForgetPasswordFragment to its inflated layout. The constructor looks up five views by
 * ID, stores them in the fragment's fields, and sets click listeners that call requestSmsCode()
 * and resetPassword(). It keeps the two clicked views so that unbind() can remove their listeners
 * and then clear the fragment's fields, and unbind() can run only once.
 */
package com.melrofen.wsclassteacher.modules.welcome.views;

import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melrofen.wsclassteacher.R;

public class ForgetPasswordFragment_ViewBinding implements Unbinder {
    private ForgetPasswordFragment target;

    private View requestSmsCodeView;
    private View resetPasswordView;

    public ForgetPasswordFragment_ViewBinding(final ForgetPasswordFragment target, View source) {
        this.target = target;

        View view;
        // Each required lookup throws if the layout lacks the ID, and the quoted text names the
        // field or method in that error.
        target.phoneNumberEditText = Utils.findRequiredViewAsType(source, R.id.editText_phoneNumber, "field 'phoneNumberEditText'", TextInputEditText.class);
        view = Utils.findRequiredView(source, R.id.button_requestSmsCode, "field 'requestSmsCodeButton' and method 'requestSmsCode'");
        target.requestSmsCodeButton = Utils.castView(view, R.id.button_requestSmsCode, "field 'requestSmsCodeButton'", Button.class);
        requestSmsCodeView = view;
        // ButterKnife's debouncing listener drops a click that arrives before it has reset after
        // the last one, so a quick double tap calls requestSmsCode() once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.requestSmsCode();
            }
        });
        target.smsCodeEditText = Utils.findRequiredViewAsType(source, R.id.editText_smsCode, "field 'smsCodeEditText'", TextInputEditText.class);
        target.passwordEditText = Utils.findRequiredViewAsType(source, R.id.editText_password, "field 'passwordEditText'", TextInputEditText.class);
        target.confirmPasswordEditText = Utils.findRequiredViewAsType(source, R.id.editText_confirmPassword, "field 'confirmPasswordEditText'", TextInputEditText.class);
        view = Utils.findRequiredView(source, R.id.button_resetPassword, "method 'resetPassword'");
        resetPasswordView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.resetPassword();
            }
        });
    }

    @Override
    public void unbind() {
        ForgetPasswordFragment target = this.target;
        // Clearing target first makes a second unbind() throw here, before it would touch the
        // views already set to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.phoneNumberEditText = null;
        target.requestSmsCodeButton = null;
        target.smsCodeEditText = null;
        target.passwordEditText = null;
        target.confirmPasswordEditText = null;

        requestSmsCodeView.setOnClickListener(null);
        requestSmsCodeView = null;
        resetPasswordView.setOnClickListener(null);
        resetPasswordView = null;
    }
}
