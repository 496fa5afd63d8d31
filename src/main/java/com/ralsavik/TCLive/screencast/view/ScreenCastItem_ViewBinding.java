/*
 * Binds a ScreenCastItem's thumbnail image and message text from the source view into the target,
 * with no listeners. unbind nulls both fields and clears the target reference, so calling unbind a
 * second time throws IllegalStateException.
 */
package com.ralsavik.TCLive.screencast.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsavik.TCLive.R;

public final class ScreenCastItem_ViewBinding implements Unbinder {
  private ScreenCastItem target;

  public ScreenCastItem_ViewBinding(ScreenCastItem target, View source) {
    this.target = target;

    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
  }

  @Override
  public void unbind() {
    ScreenCastItem target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnail = null;
    target.message = null;
  }
}
