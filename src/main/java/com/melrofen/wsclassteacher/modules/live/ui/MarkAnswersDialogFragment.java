/*
 * Lets the user set how many answer choices a question has (0 to 6, starting at 4) and mark which
 * are correct, then passes the result to the host activity as text such as "4:A,C". The host
 * activity must implement AnswersListener: onAttach checks this and keeps it, and onDetach drops
 * it. onCreateDialog binds the views, then refreshAnswerButtons redraws the count and all six
 * buttons from the shared count and selected fields. Each click handler updates those fields and
 * calls refreshAnswerButtons again.
 */
package com.melrofen.wsclassteacher.modules.live.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.annimon.stream.Stream;
import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.ws_class_app_icons_typeface_library.MelroFenAppIcons;
import com.melrofen.wsclassteacher.R;

public class MarkAnswersDialogFragment extends DialogFragment {
    /**
     * Index i of selected corresponds to ANSWER_LABELS[i].
     */
    private static String[] ANSWER_LABELS = {"A", "B", "C", "D", "E", "F"};

    @BindView(R.id.imageButton_less) ImageButton mLessButton;
    @BindView(R.id.textView_answersCount) TextView mAnswersCountTextView;
    @BindView(R.id.imageButton_more) ImageButton mMoreButton;
    @BindView(R.id.button_a) Button mAButton;
    @BindView(R.id.button_b) Button mBButton;
    @BindView(R.id.button_c) Button mCButton;
    @BindView(R.id.button_d) Button mDButton;
    @BindView(R.id.button_e) Button mEButton;
    @BindView(R.id.button_f) Button mFButton;
    @BindView(R.id.button_cancel) ImageButton mCancelButton;

    public interface AnswersListener {
        void onAnswersSelected(String answers);
    }

    public static MarkAnswersDialogFragment newInstance() {
        return new MarkAnswersDialogFragment();
    }

    private AnswersListener listener = null;
    /**
     * Choices beyond count stay selected when count drops, but they are shown disabled and left
     * out of the result; raising count shows them again.
     */
    private Boolean[] selected = {false,false,false,false,false,false};
    private int count = 4;

    private void refreshAnswerButtons() {
        // Each arrow hides and disables itself at its limit, 0 for less and 6 for more.
        mLessButton.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
        mLessButton.setEnabled(count > 0);
        mMoreButton.setVisibility(count < 6 ? View.VISIBLE : View.INVISIBLE);
        mMoreButton.setEnabled(count < 6);
        mAnswersCountTextView.setText(String.valueOf(count));
        int disabledColor = ContextCompat.getColor(getActivity(), R.color.colorAnswerItemTextDisabled);
        int onColor = ContextCompat.getColor(getActivity(), R.color.colorAnswerItemTextOn);
        int offColor = ContextCompat.getColor(getActivity(), R.color.colorAnswerItemTextOff);
        // Button i (0-based) is disabled when count < i+1; otherwise selected[i] picks its on or
        // off look. E.g. count 3 disables D, E and F.
        mAButton.setBackgroundResource(count < 1 ? R.drawable.bg_button_answer_item_disabled :
                selected[0] ? R.drawable.bg_button_answer_item_on : R.drawable.bg_button_answer_item_off);
        mAButton.setTextColor(count < 1 ? disabledColor : selected[0] ? onColor : offColor);
        mBButton.setBackgroundResource(count < 2 ? R.drawable.bg_button_answer_item_disabled :
                selected[1] ? R.drawable.bg_button_answer_item_on : R.drawable.bg_button_answer_item_off);
        mBButton.setTextColor(count < 2 ? disabledColor : selected[1] ? onColor : offColor);
        mCButton.setBackgroundResource(count < 3 ? R.drawable.bg_button_answer_item_disabled :
                selected[2] ? R.drawable.bg_button_answer_item_on : R.drawable.bg_button_answer_item_off);
        mCButton.setTextColor(count < 3 ? disabledColor : selected[2] ? onColor : offColor);
        mDButton.setBackgroundResource(count < 4 ? R.drawable.bg_button_answer_item_disabled :
                selected[3] ? R.drawable.bg_button_answer_item_on : R.drawable.bg_button_answer_item_off);
        mDButton.setTextColor(count < 4 ? disabledColor : selected[3] ? onColor : offColor);
        mEButton.setBackgroundResource(count < 5 ? R.drawable.bg_button_answer_item_disabled :
                selected[4] ? R.drawable.bg_button_answer_item_on : R.drawable.bg_button_answer_item_off);
        mEButton.setTextColor(count < 5 ? disabledColor : selected[4] ? onColor : offColor);
        mFButton.setBackgroundResource(count < 6 ? R.drawable.bg_button_answer_item_disabled :
                selected[5] ? R.drawable.bg_button_answer_item_on : R.drawable.bg_button_answer_item_off);
        mFButton.setTextColor(count < 6 ? disabledColor : selected[5] ? onColor : offColor);
    }

    public MarkAnswersDialogFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // A host without the interface fails here at attach time, not later when OK is pressed.
        if(!(activity instanceof AnswersListener)) {
            throw new RuntimeException("Activity must implements" + AnswersListener.class.getName());
        }
        listener = (AnswersListener) activity;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated without a parent because the AlertDialog takes the view as its content.
        View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_mark_answers_dialog, null);
        // Binding must come before refreshAnswerButtons, which reads the bound views.
        ButterKnife.bind(this, rootView);
        refreshAnswerButtons();
        mCancelButton.setImageDrawable(new IconicsDrawable(
                getActivity(), MelroFenAppIcons.Glyph.wsc_remove).color(Color.GRAY));
        return new AlertDialog.Builder(getContext())
                .setView(rootView)
                .create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    /**
     * Cancel closes the dialog without calling the listener.
     */
    @OnClick void onCancelClick() {
        getDialog().cancel();
    }

    @OnClick void onCountItemClick(View clickedView) {
        // Both arrow buttons share this handler and are told apart by view id; the bounds checks
        // keep count within 0 to 6.
        switch(clickedView.getId()) {
            case R.id.imageButton_less:
                if(count>0) {
                    count--;
                }
                break;
            case R.id.imageButton_more:
                if(count<6) {
                    count++;
                }
                break;
        }
        refreshAnswerButtons();
    }

    @OnClick void onItemClick(View clickedView) {
        // A tap toggles a choice only if it lies within count, so a disabled button only triggers
        // the redraw.
        switch(clickedView.getId()) {
            case R.id.button_a:
                if(count>0) {
                    selected[0]=!selected[0];
                }
                break;
            case R.id.button_b:
                if(count>1) {
                    selected[1]=!selected[1];
                }
                break;
            case R.id.button_c:
                if(count>2) {
                    selected[2]=!selected[2];
                }
                break;
            case R.id.button_d:
                if(count>3) {
                    selected[3]=!selected[3];
                }
                break;
            case R.id.button_e:
                if(count>4) {
                    selected[4]=!selected[4];
                }
                break;
            case R.id.button_f:
                if(count>5) {
                    selected[5]=!selected[5];
                }
                break;
        }
        refreshAnswerButtons();
    }

    @OnClick void onOkClick() {
        // With no listener attached, nothing is reported and the dialog just closes.
        if(listener != null) {
            // Result format: "<count>:<selected labels separated by commas>"
            String answers = Stream.of(selected).mapIndexed((idx,sel)->idx<count&&sel ? ANSWER_LABELS[idx] : "")
                                .filter((s)->!s.isEmpty())
                                .reduce("",(memo,item)-> memo + "," + item);
            // The reduce starts from "" and prefixes every item with a comma, so the leading comma
            // is cut here. E.g. count 4 with A and C selected gives ",A,C", then "A,C", then
            // "4:A,C"; with nothing selected the result is "4:".
            answers = answers.isEmpty() ? answers : answers.substring(1);
            answers = String.valueOf(count) + ":" + answers;

            Log.d("MarkAnswers", "onOkClick: " + answers);
            listener.onAnswersSelected(answers);
        }
        // The dialog closes whether or not a listener received the answers.
        getDialog().dismiss();
    }
}
