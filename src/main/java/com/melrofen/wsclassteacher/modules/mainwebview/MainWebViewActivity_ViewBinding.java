/*
 * Connects MainWebViewActivity's three view fields to its layout. The constructor looks up each
 * view by id in source and assigns it, failing if a view is missing or has the wrong type; unbind
 * nulls the fields and the stored target.
 */
package com.melrofen.wsclassteacher.modules.mainwebview;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melrofen.wsclassteacher.R;

public class MainWebViewActivity_ViewBinding implements Unbinder {
  private MainWebViewActivity target;

  public MainWebViewActivity_ViewBinding(MainWebViewActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.failToLoadLayout = Utils.findRequiredViewAsType(source, R.id.constraintLayout_failToLoad, "field 'failToLoadLayout'", ConstraintLayout.class);
    target.refreshPageButton = Utils.findRequiredViewAsType(source, R.id.button_refreshPage, "field 'refreshPageButton'", Button.class);
  }

  @Override
  public void unbind() {
    MainWebViewActivity target = this.target;
    // A second unbind finds target already null and throws, so bindings can be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.webView = null;
    target.failToLoadLayout = null;
    target.refreshPageButton = null;
  }
}
