/*
 * Ties a tool row holder's button text view field to the matching view in its inflated row and
 * clears it again. The constructor looks the view up by id and type, and unbind may run only once.
 */
package com.melrofen.wsclassteacher.modules.live.ui;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melrofen.wsclassteacher.R;

public class LiveToolsRecyclerAdapter$ViewHolder_ViewBinding implements Unbinder {
  private LiveToolsRecyclerAdapter.ViewHolder target;

  public LiveToolsRecyclerAdapter$ViewHolder_ViewBinding(LiveToolsRecyclerAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.textViewButton = Utils.findRequiredViewAsType(source, R.id.textViewButton, "field 'textViewButton'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LiveToolsRecyclerAdapter.ViewHolder target = this.target;
    // Calling unbind again finds target already null and throws, so the binding is single-use.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textViewButton = null;
  }
}
