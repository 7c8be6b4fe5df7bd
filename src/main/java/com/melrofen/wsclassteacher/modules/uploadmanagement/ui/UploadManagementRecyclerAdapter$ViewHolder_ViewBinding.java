/*
 * Wires the four views of one upload row into the holder's fields and clears them again. The
 * constructor looks each view up by id inside the row view and casts it to its widget type. unbind
 * nulls the same four fields and drops the target, so a binding can be released only once.
 */
package com.melrofen.wsclassteacher.modules.uploadmanagement.ui;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melrofen.wsclassteacher.R;

public class UploadManagementRecyclerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private UploadManagementRecyclerAdapter.ViewHolder target;

  public UploadManagementRecyclerAdapter$ViewHolder_ViewBinding(UploadManagementRecyclerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.liveNameTextView = Utils.findRequiredViewAsType(source, R.id.textView_name, "field 'liveNameTextView'", TextView.class);
    target.pauseResumeButton = Utils.findRequiredViewAsType(source, R.id.button_pauseResume, "field 'pauseResumeButton'", Button.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.progressTextView = Utils.findRequiredViewAsType(source, R.id.textView_progress, "field 'progressTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    UploadManagementRecyclerAdapter.ViewHolder target = this.target;
    // A second unbind finds the target already null and fails here instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.liveNameTextView = null;
    target.pauseResumeButton = null;
    target.progressBar = null;
    target.progressTextView = null;
  }
}
