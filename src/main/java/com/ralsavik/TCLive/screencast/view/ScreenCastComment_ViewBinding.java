/*
 * Binds a ScreenCastComment's thumbnail image, screen-name text and message text by id into the
 * target's fields, and clears them again on unbind. Each lookup throws if its id is absent from
 * source or the view is not of the expected type, so the layout must contain all three views.
 */
package com.ralsavik.TCLive.screencast.view;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsavik.TCLive.R;

public final class ScreenCastComment_ViewBinding implements Unbinder {
  private ScreenCastComment target;

  public ScreenCastComment_ViewBinding(ScreenCastComment target, View source) {
    this.target = target;

    target.thumbnail = Utils.findRequiredViewAsType(source, R.id.thumbnail, "field 'thumbnail'", ImageView.class);
    target.screenName = Utils.findRequiredViewAsType(source, R.id.screen_name, "field 'screenName'", TextView.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
  }

  @Override
  public void unbind() {
    ScreenCastComment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.thumbnail = null;
    target.screenName = null;
    target.message = null;
  }
}
