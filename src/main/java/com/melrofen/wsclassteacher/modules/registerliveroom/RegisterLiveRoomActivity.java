/*
 * Lets a teacher register a live room: it checks the form, sends an SMS code, and submits the room
 * through WscApiClient. onCreate sets up the toolbar and an empty category spinner. onResume fills
 * the spinner from the server each time the screen returns, and the done button reads the form and
 * posts it. Every server call takes its API token from the same WebCookieStore cookie. The SMS
 * button starts a countdown whose subscription is kept so onDestroy can stop it, and a successful
 * create request ends the activity with RESULT_OK.
 */
package com.melrofen.wsclassteacher.modules.registerliveroom;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.design.widget.TextInputEditText;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.annimon.stream.Stream;
import com.melrofen.wsclassteacher.R;
import com.melrofen.wsclassteacher.data.models.CourseCategory;
import com.melrofen.wsclassteacher.data.repository.impl.WebCookieStore;
import com.melrofen.wsclassteacher.data.repository.impl.WscApiClient;
import com.melrofen.wsclassteacher.util.Assertions;
import com.melrofen.wsclassteacher.util.DialogFactory;
import com.melrofen.wsclassteacher.util.RxTransformers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import junit.framework.AssertionFailedError;

public class RegisterLiveRoomActivity extends AppCompatActivity {
    /**
     * These fields are filled by ButterKnife.bind in onCreate and must not be used before that
     * call.
     */
    @BindView(R.id.editText_phoneNumber) TextInputEditText phoneNumberEditText;
    @BindView(R.id.editText_smsCode) TextInputEditText smsCodeEditText;
    @BindView(R.id.button_sendSmsCode) Button sendSmsCodeButton;
    @BindView(R.id.editText_password) TextInputEditText passwordEditText;
    @BindView(R.id.editText_confirmPassword) TextInputEditText confirmPasswordEditText;
    @BindView(R.id.editText_liveRoomName) TextInputEditText liveRoomNameEditText;
    @BindView(R.id.radioGroup_liveRoomType) RadioGroup liveRoomTypeRadioGroup;
    @BindView(R.id.spinner_courseCategory) Spinner courseCategorySpinner;
    /**
     * Spinner adapter that also maps each spinner position to a category id; its contents are
     * replaced whole on every category load.
     */
    private CourseCategoryAdapter categoryAdapter;
    /**
     * Resend countdown for the SMS button; it is kept only so onDestroy can dispose it.
     */
    private Disposable countdownSubscription;
    /**
     * Non-null only while a loading dialog is showing; hideLoading resets it.
     */
    private ProgressDialog loadingDialog;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_live_room);
        // Binding must follow setContentView, since it looks up views in the inflated layout.
        ButterKnife.bind(this, this);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            Resources resources = getResources();
            VectorDrawableCompat backArrow = VectorDrawableCompat.create(resources, R.drawable.ic_arrow_back_black_24dp, getTheme());
            // The arrow is tinted white before it becomes the up indicator; if create returns
            // null, null is passed to setHomeAsUpIndicator as is.
            if (backArrow != null) backArrow.setTint(ContextCompat.getColor(this, android.R.color.white));
            actionBar.setHomeAsUpIndicator(backArrow);
        }

        categoryAdapter = new CourseCategoryAdapter(this);
        // The spinner starts empty; categories arrive from loadCourseCategories, which runs in
        // onResume.
        courseCategorySpinner.setAdapter(categoryAdapter);
    }

    @Override protected void onDestroy() {
        super.onDestroy();

        // Stops the countdown so its callbacks no longer change the button after the activity is
        // gone.
        if (countdownSubscription != null && !countdownSubscription.isDisposed()) countdownSubscription.dispose();
    }

    @OnClick(R.id.fab_done) void onDoneFabClick() {
        // Each check throws AssertionFailedError when it fails, and the catch returns, so the
        // checks run in order and the request is sent only when all of them pass.
        try {
            Assertions.assertEditTextNotEmpty(phoneNumberEditText, 0, R.string.toast_pleaseInputPhoneNumber);
            Assertions.assertEditTextNotEmpty(smsCodeEditText, 0, R.string.toast_pleaseInputSmsCode);
            Assertions.assertEditTextNotEmpty(passwordEditText, 0, R.string.toast_pleaseInputPassword);
            Assertions.assertEditTextNotEmpty(confirmPasswordEditText, 0, R.string.toast_pleaseConfirmPassword);
            // The two password fields must match exactly, compared as whole strings.
            Assertions.assertTrue(
                    passwordEditText.getText().toString().equals(confirmPasswordEditText.getText().toString()),
                    0,
                    this,
                    R.string.toast_pleaseInputSamePassword);
            Assertions.assertEditTextNotEmpty(liveRoomNameEditText, 0, R.string.toast_pleaseInputLiveRoomName);
            // INVALID_POSITION means no category is selected, for example while the spinner is
            // still empty because loading has not finished.
            Assertions.assertTrue(courseCategorySpinner.getSelectedItemPosition() != AdapterView.INVALID_POSITION,
                    0, this, R.string.toast_pleaseSelectCourseCategory);
        } catch (AssertionFailedError e) {
            return;
        }

        String apiToken = WebCookieStore.getInstance().getCookie("http://app.example/");
        String telephone = phoneNumberEditText.getText().toString();
        String vcode = smsCodeEditText.getText().toString();
        String password = passwordEditText.getText().toString();
        String liveRoomName = liveRoomNameEditText.getText().toString();
        // This is true only when the individual button is checked; any other button, or none
        // checked, sends false.
        boolean isIndividualRoomType = liveRoomTypeRadioGroup.getCheckedRadioButtonId() == R.id.radioButton_individual;
        // The position is valid here because the check above ruled out INVALID_POSITION, and the
        // adapter keeps ids in the same order as the titles shown.
        String secondaryCategoryId = categoryAdapter.getCategoryId(courseCategorySpinner.getSelectedItemPosition());

        // The dialog stays up until one of the two callbacks below hides it.
        showLoading();
        WscApiClient.getInstance()
                .createLiveRoom(apiToken, liveRoomName, isIndividualRoomType, telephone, vcode, secondaryCategoryId, password)
                .subscribe(it -> {
                    hideLoading();
                    setResult(Activity.RESULT_OK);
                    finish();
                }, e -> {
                    hideLoading();
                    // On failure the screen stays open with the input kept and the error message
                    // shown.
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                });
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override protected void onResume() {
        super.onResume();

        // This runs on every resume, so the categories are reloaded each time the screen comes
        // back to the foreground.
        loadCourseCategories();
    }

    @OnClick(R.id.button_sendSmsCode) void onSendSmsCodeClick() {
        try {
            // Only the phone number is needed to request a code.
            Assertions.assertEditTextNotEmpty(phoneNumberEditText, 0, R.string.toast_pleaseInputPhoneNumber);
        } catch (AssertionFailedError e) {
            return;
        }

        showLoading();
        String apiToken = WebCookieStore.getInstance().getCookie("http://app.example/");
        WscApiClient.getInstance()
                .sendSmsCode(apiToken, phoneNumberEditText.getText().toString())
                .subscribe(it -> {
                    hideLoading();
                    smsCodeEditText.requestFocus();
                    // The button is disabled at once and labelled with 60 before the first tick,
                    // which arrives one second later.
                    sendSmsCodeButton.setEnabled(false);
                    sendSmsCodeButton.setText(getString(R.string.buttonCaption_resendAfter__Seconds, 60));
                    // Counts down from 59 to 0, one step per second
                    countdownSubscription = Observable.intervalRange(0L, 60L, 1L, 1L, TimeUnit.SECONDS)
                            .map(seconds -> 59L - seconds)
                            .compose(RxTransformers.observeOnMain())
                            .subscribe(remaining -> {
                                // Example: the first tick, after one second, gives 59 - 0 = 59;
                                // the sixtieth tick gives 59 - 59 = 0, which enables the button
                                // again and restores its caption.
                                if (remaining == 0) {
                                    sendSmsCodeButton.setEnabled(true);
                                    sendSmsCodeButton.setText(getString(R.string.buttonCaption_sendSmsCode));
                                } else {
                                    sendSmsCodeButton.setEnabled(false);
                                    sendSmsCodeButton.setText(getString(R.string.buttonCaption_resendAfter__Seconds, remaining));
                                }
                            });
                }, e -> {
                    hideLoading();
                    Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                });
    }

    private void loadCourseCategories() {
        String apiToken = WebCookieStore.getInstance().getCookie("http://app.example/");
        // A failed category load is only printed, and the spinner keeps its previous contents.
        WscApiClient.getInstance().getCourseCategories(apiToken)
                .subscribe(categories -> {
                    categoryAdapter.replaceCategories(categories);
                }, Throwable::printStackTrace);
    }

    private void showLoading() {
        // A new dialog is created on each call.
        loadingDialog = DialogFactory.createProgressDialog(this, R.string.dialogMessage_loading);
        loadingDialog.show();
    }

    private void hideLoading() {
        // The null check makes a second call do nothing once the dialog has been dismissed.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Keeps the category objects beside the titles the spinner shows; the two lists must stay the
     * same length and order so that a spinner position maps to the right id.
     */
    private class CourseCategoryAdapter extends ArrayAdapter<String> {
        private final List<CourseCategory> categories = new ArrayList<>();

        CourseCategoryAdapter(Context context) {
            super(context, R.layout.item_spinner_register_live_room);
        }

        String getCategoryId(int position) {
            // Throws IndexOutOfBoundsException if the position is outside the loaded categories.
            return categories.get(position).getId();
        }

        void replaceCategories(List<CourseCategory> categories2) {
            // Both lists are cleared and refilled from the same input, which keeps them aligned by
            // index; an empty input leaves the spinner empty.
            categories.clear();
            categories.addAll(categories2);
            // ArrayAdapter's clear and addAll notify the spinner of the change by default, so it
            // redraws with the new titles.
            clear();
            addAll(Stream.of(categories2)
                    .map(CourseCategory::getTitle)
                    .toList());
        }
    }
}
