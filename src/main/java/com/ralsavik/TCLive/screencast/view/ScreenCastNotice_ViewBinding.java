/*
 * Binds a ScreenCastNotice's message and title text views by id into the target's fields and nulls
 * them on unbind. A missing id, or a view that is not a TextView at either id, makes the
 * constructor throw.
 */
package com.ralsavik.TCLive.screencast.view;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.ralsavik.TCLive.R;

public final class ScreenCastNotice_ViewBinding implements Unbinder {
  private ScreenCastNotice target;

  public ScreenCastNotice_ViewBinding(ScreenCastNotice target, View source) {
    this.target = target;

    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
  }

  @Override
  public void unbind() {
    ScreenCastNotice target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.message = null;
    target.title = null;
  }
}
