/*
 * Binds the layout's views to InformationViewController's fields and clears them again. The
 * constructor looks up each view by id in source and fails, naming the field, if a view is missing
 * or of the wrong type. unbind nulls the same fields and may run only once.
 */
package com.ralsavik.TCLive;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class InformationViewController_ViewBinding implements Unbinder {
  private InformationViewController target;
  
  public InformationViewController_ViewBinding(InformationViewController target, View source)
  {
    this.target = target;
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.WebArea, "field 'mWebView'", WebView.class);
    target.bottomBarLayout = Utils.findRequiredView(source, R.id.ToolBarLayout, "field 'bottomBarLayout'");
    target.mButtonBack = Utils.findRequiredViewAsType(source, R.id.Back, "field 'mButtonBack'", ImageButton.class);
    target.mButtonForward = Utils.findRequiredViewAsType(source, R.id.Forward, "field 'mButtonForward'", ImageButton.class);
    target.mButtonReload = Utils.findRequiredViewAsType(source, R.id.Reload, "field 'mButtonReload'", ImageButton.class);
    target.mButtonStop = Utils.findRequiredViewAsType(source, R.id.Stop, "field 'mButtonStop'", ImageButton.class);
    target.mProgressIcon = Utils.findRequiredViewAsType(source, R.id.ProgressIcon, "field 'mProgressIcon'", ProgressBar.class);
  }
  
  @Override
  public void unbind()
  {
    InformationViewController target = this.target;
    if (target == null) {
      throw new IllegalStateException("Bindings already cleared.");
    }
    // Clearing target first marks the binding as released, so a second unbind throws
    // IllegalStateException.
    this.target = null;
    target.mWebView = null;
    target.bottomBarLayout = null;
    target.mButtonBack = null;
    target.mButtonForward = null;
    target.mButtonReload = null;
    target.mButtonStop = null;
    target.mProgressIcon = null;
  }
}
