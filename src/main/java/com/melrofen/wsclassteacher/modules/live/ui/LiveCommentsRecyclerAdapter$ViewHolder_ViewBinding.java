/*
 * Ties a comment row holder's text view field to the matching view in its inflated row and clears
 * it again. The constructor looks the view up by id and type, and unbind may run only once.
 */
package com.melrofen.wsclassteacher.modules.live.ui;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melrofen.wsclassteacher.R;

public class LiveCommentsRecyclerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LiveCommentsRecyclerAdapter.ViewHolder target;

  public LiveCommentsRecyclerAdapter$ViewHolder_ViewBinding(LiveCommentsRecyclerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.commentTextView = Utils.findRequiredViewAsType(source, R.id.textView_liveComment, "field 'commentTextView'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveCommentsRecyclerAdapter.ViewHolder target = this.target;
    // A second unbind finds target already null and throws, so each binding instance can be
    // released only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.commentTextView = null;
  }
}
