/*
 * Wires the fragment's layout to a LiveFragment: the constructor looks up each view in the source
 * layout by id, stores it in a field of the target, and attaches click listeners that forward to
 * the fragment's handler methods. unbind reverses this by nulling those fields and detaching the
 * listeners. The binding owns the target reference until unbind, so the constructor must run first
 * and unbind may run only once.
 */
package com.melrofen.wsclassteacher.modules.live.views;

import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.melrofen.wsclassteacher.R;
import com.melrofen.wsclassteacher.modules.live.ui.MicLevelStatusView;
import com.melrofen.wsclassteacher.modules.live.ui.NewPaintView;

public class LiveFragment_ViewBinding implements Unbinder {
  /**
   * Cleared by unbind, which then treats a null target as proof that unbinding has already
   * happened.
   */
  private LiveFragment target;

  /**
   * These five fields hold the views that got click listeners, so unbind can detach them later;
   * the previous and next keynote buttons are kept only here, as the fragment has no field for
   * them.
   */
  private View toggleToolsView;

  private View retryKeynoteView;

  private View liveCommentsToggleView;

  private View preKeynoteView;

  private View nextKeynoteView;

  public LiveFragment_ViewBinding(final LiveFragment target, View source) {
    this.target = target;

    // Each lookup is required: a missing view or one of the wrong class makes ButterKnife throw,
    // and the quoted description names the failing field in that error.
    target.mRootLayout = Utils.findRequiredViewAsType(source, R.id.constraintLayout_root, "field 'mRootLayout'", ConstraintLayout.class);
    target.mKeynoteImageView = Utils.findRequiredViewAsType(source, R.id.imageView_keynote, "field 'mKeynoteImageView'", ImageView.class);
    target.mPaintView = Utils.findRequiredViewAsType(source, R.id.paintView, "field 'mPaintView'", NewPaintView.class);
    target.mKeynotePageTextView = Utils.findRequiredViewAsType(source, R.id.textView_keynotePage, "field 'mKeynotePageTextView'", TextView.class);
    target.onlinePeopleCountTextView = Utils.findRequiredViewAsType(source, R.id.textView_onlinePeopleCount, "field 'onlinePeopleCountTextView'", TextView.class);
    target.mRecordedTimeTextView = Utils.findRequiredViewAsType(source, R.id.textView_recordedTime, "field 'mRecordedTimeTextView'", TextView.class);
    target.uploadProgressTextView = Utils.findRequiredViewAsType(source, R.id.textView_uploadProgress, "field 'uploadProgressTextView'", TextView.class);
    target.mConnectivityTextView = Utils.findRequiredViewAsType(source, R.id.textView_connectivity, "field 'mConnectivityTextView'", TextView.class);
    View view;
    // Looked up and cast in two steps because the same view is both stored in a field and given a
    // listener; the description names both uses.
    view = Utils.findRequiredView(source, R.id.imageButton_toggleTools, "field 'mToggleToolsImageButton' and method 'onToggleToolsButtonClick'");
    target.mToggleToolsImageButton = Utils.castView(view, R.id.imageButton_toggleTools, "field 'mToggleToolsImageButton'", ImageButton.class);
    toggleToolsView = view;
    // ButterKnife's debouncing listener drops a click that arrives while another click is still
    // being handled, so a rapid double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onToggleToolsButtonClick();
      }
    });
    target.loadingProgressRing = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'loadingProgressRing'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.button_retryKeynote, "field 'retryKeynoteButton' and method 'onRetryKeynoteButtonClick'");
    target.retryKeynoteButton = Utils.castView(view, R.id.button_retryKeynote, "field 'retryKeynoteButton'", Button.class);
    retryKeynoteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRetryKeynoteButtonClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.textViewButton_liveCommentsToggle, "field 'mLiveCommentsToggleTextView' and method 'onLiveCommentsToggleClick'");
    target.mLiveCommentsToggleTextView = Utils.castView(view, R.id.textViewButton_liveCommentsToggle, "field 'mLiveCommentsToggleTextView'", TextView.class);
    liveCommentsToggleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onLiveCommentsToggleClick();
      }
    });
    target.mLiveCommentsRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView_liveComments, "field 'mLiveCommentsRecyclerView'", RecyclerView.class);
    target.mLiveToolsRecyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView_tools, "field 'mLiveToolsRecyclerView'", RecyclerView.class);
    target.micLevelStatusView = Utils.findRequiredViewAsType(source, R.id.micLevelStatusView, "field 'micLevelStatusView'", MicLevelStatusView.class);
    // Both keynote arrows call the same handler and pass the clicked view, so the handler must
    // tell previous from next by that view.
    view = Utils.findRequiredView(source, R.id.imageButton_preKeynote, "method 'onSwitchKeynoteClick'");
    preKeynoteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSwitchKeynoteClick(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.imageButton_nextKeynote, "method 'onSwitchKeynoteClick'");
    nextKeynoteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSwitchKeynoteClick(v);
      }
    });
  }

  @Override
  public void unbind() {
    LiveFragment target = this.target;
    // Calling unbind a second time fails here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that even if a later step throws, the binding counts as unbound.
    this.target = null;

    // Nulling these drops the fragment's references to the views, so they are not used after the
    // layout is gone.
    target.mRootLayout = null;
    target.mKeynoteImageView = null;
    target.mPaintView = null;
    target.mKeynotePageTextView = null;
    target.onlinePeopleCountTextView = null;
    target.mRecordedTimeTextView = null;
    target.uploadProgressTextView = null;
    target.mConnectivityTextView = null;
    target.mToggleToolsImageButton = null;
    target.loadingProgressRing = null;
    target.retryKeynoteButton = null;
    target.mLiveCommentsToggleTextView = null;
    target.mLiveCommentsRecyclerView = null;
    target.mLiveToolsRecyclerView = null;
    target.micLevelStatusView = null;

    // Each anonymous listener captured the target, so removing it stops the views from keeping the
    // fragment reachable.
    toggleToolsView.setOnClickListener(null);
    toggleToolsView = null;
    retryKeynoteView.setOnClickListener(null);
    retryKeynoteView = null;
    liveCommentsToggleView.setOnClickListener(null);
    liveCommentsToggleView = null;
    preKeynoteView.setOnClickListener(null);
    preKeynoteView = null;
    nextKeynoteView.setOnClickListener(null);
    nextKeynoteView = null;
  }
}
