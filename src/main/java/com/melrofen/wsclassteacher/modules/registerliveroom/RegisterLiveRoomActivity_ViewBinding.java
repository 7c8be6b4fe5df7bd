/*
 * Connects RegisterLiveRoomActivity to its layout. The constructor looks up each required view,
 * stores it in the activity's fields, and wires the SMS and done buttons to the activity's click
 * methods. The views that carry listeners are also kept here so that unbind can detach them.
 * unbind clears all of this and may be called only once.
 */
package com.melrofen.wsclassteacher.modules.registerliveroom;

import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melrofen.wsclassteacher.R;

public class RegisterLiveRoomActivity_ViewBinding implements Unbinder {
    /**
     * Set to null by unbind, which is how a second call is detected.
     */
    private RegisterLiveRoomActivity target;
    /**
     * Kept only so unbind can remove the click listener.
     */
    private View sendSmsCodeView;
    private View doneFabView;

    public RegisterLiveRoomActivity_ViewBinding(RegisterLiveRoomActivity target, View rootView) {
        this.target = target;

        // Utils.findRequiredViewAsType throws if the view is missing or has the wrong type; the
        // quoted text names the field in that error.
        target.phoneNumberEditText = Utils.findRequiredViewAsType(rootView, R.id.editText_phoneNumber, "field 'phoneNumberEditText'",
                TextInputEditText.class);
        target.smsCodeEditText = Utils.findRequiredViewAsType(rootView, R.id.editText_smsCode, "field 'smsCodeEditText'",
                TextInputEditText.class);
        // The SMS button is both a field and a click target, so it is found once and then cast.
        View sendSmsCodeButton = Utils.findRequiredView(rootView, R.id.button_sendSmsCode,
                "field 'sendSmsCodeButton' and method 'onSendSmsCodeClick'");
        target.sendSmsCodeButton = Utils.castView(sendSmsCodeButton, R.id.button_sendSmsCode, "field 'sendSmsCodeButton'",
                Button.class);
        sendSmsCodeView = sendSmsCodeButton;
        // DebouncingOnClickListener drops rapid repeat clicks before calling the activity's
        // method.
        sendSmsCodeButton.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onSendSmsCodeClick();
            }
        });
        target.passwordEditText = Utils.findRequiredViewAsType(rootView, R.id.editText_password, "field 'passwordEditText'",
                TextInputEditText.class);
        target.confirmPasswordEditText = Utils.findRequiredViewAsType(rootView, R.id.editText_confirmPassword,
                "field 'confirmPasswordEditText'", TextInputEditText.class);
        target.liveRoomNameEditText = Utils.findRequiredViewAsType(rootView, R.id.editText_liveRoomName, "field 'liveRoomNameEditText'",
                TextInputEditText.class);
        target.liveRoomTypeRadioGroup = Utils.findRequiredViewAsType(rootView, R.id.radioGroup_liveRoomType, "field 'liveRoomTypeRadioGroup'",
                RadioGroup.class);
        target.courseCategorySpinner = Utils.findRequiredViewAsType(rootView, R.id.spinner_courseCategory, "field 'courseCategorySpinner'",
                Spinner.class);
        // The done button is not stored in the activity; it only gets a click listener.
        View doneFabView = Utils.findRequiredView(rootView, R.id.fab_done, "method 'onDoneFabClick'");
        this.doneFabView = doneFabView;
        doneFabView.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View view) {
                target.onDoneFabClick();
            }
        });
    }

    @Override public void unbind() {
        RegisterLiveRoomActivity target = this.target;
        // A second unbind fails with IllegalStateException instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Setting the fields to null drops the activity's references to the views.
        target.phoneNumberEditText = null;
        target.smsCodeEditText = null;
        target.sendSmsCodeButton = null;
        target.passwordEditText = null;
        target.confirmPasswordEditText = null;
        target.liveRoomNameEditText = null;
        target.liveRoomTypeRadioGroup = null;
        target.courseCategorySpinner = null;

        // Removing the listeners frees the views from the listeners, which hold the target
        // activity.
        sendSmsCodeView.setOnClickListener(null);
        sendSmsCodeView = null;
        doneFabView.setOnClickListener(null);
        doneFabView = null;
    }
}
