package com.melrofen.wsclassteacher.modules.mainwebview;

import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.a.b_2;

import com.melrofen.wsclassteacher.R;

public class MainWebViewActivity_ViewBinding implements Unbinder {
  private MainWebViewActivity target;

  public MainWebViewActivity_ViewBinding(MainWebViewActivity target, View source) {
    this.target = target;

    target.webView = b_2.a(source, R.id.webView, "field 'webView'", WebView.class);
    target.failToLoadLayout = b_2.a(source, R.id.constraintLayout_failToLoad, "field 'failToLoadLayout'", ConstraintLayout.class);
    target.refreshPageButton = b_2.a(source, R.id.button_refreshPage, "field 'refreshPageButton'", Button.class);
  }
}
