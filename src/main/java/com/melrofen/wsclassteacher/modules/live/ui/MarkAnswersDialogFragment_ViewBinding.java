/*
 * Connects MarkAnswersDialogFragment's view fields and click handlers to the inflated dialog
 * layout, and undoes this on unbind. The constructor finds each required view by id, casts it into
 * the matching field and installs a DebouncingOnClickListener that forwards to the fragment. Both
 * count arrows go to onCountItemClick, the six answer buttons to onItemClick, cancel to
 * onCancelClick and OK to onOkClick. Each clickable view is also kept in a field here so unbind
 * can remove its listener. unbind may run only once, and afterwards the fragment's view fields are
 * null.
 */
package com.melrofen.wsclassteacher.modules.live.ui;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melrofen.wsclassteacher.R;

public class MarkAnswersDialogFragment_ViewBinding implements Unbinder {
  private MarkAnswersDialogFragment target;

  /**
   * Views kept only so unbind can remove their click listeners.
   */
  private View lessButtonView;

  private View moreButtonView;

  private View aButtonView;

  private View bButtonView;

  private View cButtonView;

  private View dButtonView;

  private View eButtonView;

  private View fButtonView;

  private View cancelButtonView;

  /**
   * The OK button has no fragment field, so this is its only reference.
   */
  private View okButtonView;

  public MarkAnswersDialogFragment_ViewBinding(final MarkAnswersDialogFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView fails if the id is missing from source, and castView fails if the view is
    // not the declared type; both name the field in the error.
    view = Utils.findRequiredView(source, R.id.imageButton_less, "field 'mLessButton' and method 'onCountItemClick'");
    target.mLessButton = Utils.castView(view, R.id.imageButton_less, "field 'mLessButton'", ImageButton.class);
    lessButtonView = view;
    // DebouncingOnClickListener ignores further clicks until the main thread has handled the
    // current one, so a rapid double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // The clicked view is passed so onCountItemClick can tell less from more by id.
        target.onCountItemClick(v);
      }
    });
    // The count label takes no clicks, so a typed lookup is enough.
    target.mAnswersCountTextView = Utils.findRequiredViewAsType(source, R.id.textView_answersCount, "field 'mAnswersCountTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.imageButton_more, "field 'mMoreButton' and method 'onCountItemClick'");
    target.mMoreButton = Utils.castView(view, R.id.imageButton_more, "field 'mMoreButton'", ImageButton.class);
    moreButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCountItemClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_a, "field 'mAButton' and method 'onItemClick'");
    target.mAButton = Utils.castView(view, R.id.button_a, "field 'mAButton'", Button.class);
    aButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // All six answer buttons share onItemClick, which switches on the view id.
        target.onItemClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_b, "field 'mBButton' and method 'onItemClick'");
    target.mBButton = Utils.castView(view, R.id.button_b, "field 'mBButton'", Button.class);
    bButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_c, "field 'mCButton' and method 'onItemClick'");
    target.mCButton = Utils.castView(view, R.id.button_c, "field 'mCButton'", Button.class);
    cButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_d, "field 'mDButton' and method 'onItemClick'");
    target.mDButton = Utils.castView(view, R.id.button_d, "field 'mDButton'", Button.class);
    dButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_e, "field 'mEButton' and method 'onItemClick'");
    target.mEButton = Utils.castView(view, R.id.button_e, "field 'mEButton'", Button.class);
    eButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_f, "field 'mFButton' and method 'onItemClick'");
    target.mFButton = Utils.castView(view, R.id.button_f, "field 'mFButton'", Button.class);
    fButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onItemClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_cancel, "field 'mCancelButton' and method 'onCancelClick'");
    target.mCancelButton = Utils.castView(view, R.id.button_cancel, "field 'mCancelButton'", ImageButton.class);
    cancelButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClick();
      }
    });
    // Only the click handler is bound, since the fragment declares no field for OK.
    view = Utils.findRequiredView(source, R.id.button_ok, "method 'onOkClick'");
    okButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onOkClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MarkAnswersDialogFragment target = this.target;
    // A second unbind throws because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields stops the fragment from holding the view hierarchy after unbind.
    target.mLessButton = null;
    target.mAnswersCountTextView = null;
    target.mMoreButton = null;
    target.mAButton = null;
    target.mBButton = null;
    target.mCButton = null;
    target.mDButton = null;
    target.mEButton = null;
    target.mFButton = null;
    target.mCancelButton = null;

    // Each listener is removed so the views no longer reach the fragment through the anonymous
    // listener classes.
    lessButtonView.setOnClickListener(null);
    lessButtonView = null;
    moreButtonView.setOnClickListener(null);
    moreButtonView = null;
    aButtonView.setOnClickListener(null);
    aButtonView = null;
    bButtonView.setOnClickListener(null);
    bButtonView = null;
    cButtonView.setOnClickListener(null);
    cButtonView = null;
    dButtonView.setOnClickListener(null);
    dButtonView = null;
    eButtonView.setOnClickListener(null);
    eButtonView = null;
    fButtonView.setOnClickListener(null);
    fButtonView = null;
    cancelButtonView.setOnClickListener(null);
    cancelButtonView = null;
    okButtonView.setOnClickListener(null);
    okButtonView = null;
  }
}
