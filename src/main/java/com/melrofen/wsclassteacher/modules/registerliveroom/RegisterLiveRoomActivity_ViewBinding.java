package com.melrofen.wsclassteacher.modules.registerliveroom;

import android.support.design.widget.TextInputEditText;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Spinner;

import butterknife.Unbinder;
import butterknife.a.a_2;
import butterknife.a.b_2;

import com.melrofen.wsclassteacher.R;

public class RegisterLiveRoomActivity_ViewBinding implements Unbinder {
    private RegisterLiveRoomActivity target;
    private View sendSmsCodeView;
    private View doneFabView;

    public RegisterLiveRoomActivity_ViewBinding(RegisterLiveRoomActivity target, View rootView) {
        this.target = target;

        target.phoneNumberEditText = b_2.a(rootView, R.id.editText_phoneNumber, "field 'phoneNumberEditText'",
                TextInputEditText.class);
        target.smsCodeEditText = b_2.a(rootView, R.id.editText_smsCode, "field 'smsCodeEditText'",
                TextInputEditText.class);
        // This view is both the sendSmsCodeButton field and the click target, so it is looked up
        // once and used for both.
        View sendSmsCodeButton = b_2.a(rootView, R.id.button_sendSmsCode,
                "field 'sendSmsCodeButton' and method 'onSendSmsCodeClick'");
        target.sendSmsCodeButton = b_2.b(sendSmsCodeButton, R.id.button_sendSmsCode, "field 'sendSmsCodeButton'",
                Button.class);
        sendSmsCodeView = sendSmsCodeButton;
        // Clicks forward to onSendSmsCodeClick.
        sendSmsCodeButton.setOnClickListener(new a_2() {
            @Override public void a(View view) {
                target.onSendSmsCodeClick();
            }
        });
        target.passwordEditText = b_2.a(rootView, R.id.editText_password, "field 'passwordEditText'",
                TextInputEditText.class);
        target.confirmPasswordEditText = b_2.a(rootView, R.id.editText_confirmPassword,
                "field 'confirmPasswordEditText'", TextInputEditText.class);
        target.liveRoomNameEditText = b_2.a(rootView, R.id.editText_liveRoomName, "field 'liveRoomNameEditText'",
                TextInputEditText.class);
        target.liveRoomTypeRadioGroup = b_2.a(rootView, R.id.radioGroup_liveRoomType, "field 'liveRoomTypeRadioGroup'",
                RadioGroup.class);
        target.courseCategorySpinner = b_2.a(rootView, R.id.spinner_courseCategory, "field 'courseCategorySpinner'",
                Spinner.class);
        // The done button gets only a click handler and no field; clicks forward to
        // onDoneFabClick.
        View doneFabView = b_2.a(rootView, R.id.fab_done, "method 'onDoneFabClick'");
        this.doneFabView = doneFabView;
        doneFabView.setOnClickListener(new a_2() {
            @Override public void a(View view) {
                target.onDoneFabClick();
            }
        });
    }
}
