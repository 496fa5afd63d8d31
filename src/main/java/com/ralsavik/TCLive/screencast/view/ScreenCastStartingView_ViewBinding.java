/*
 * Connects a ScreenCastStartingView's start and cancel views. Each view is stored on the target
 * and given a debounced click listener that forwards to onStartClicked or onCancelClicked. unbind
 * nulls both target fields, then removes the listeners through its own references, and throws if
 * called twice.
 */
package com.ralsavik.TCLive.screencast.view;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsavik.TCLive.R;

public final class ScreenCastStartingView_ViewBinding implements Unbinder {
  private ScreenCastStartingView target;

  private View startView;

  private View cancelView;

  public ScreenCastStartingView_ViewBinding(ScreenCastStartingView target, View source) {
    this.target = target;

    View view;
    // startButton and cancelButton are assigned a plain View without a cast, so only the presence
    // of each id is checked, not its view type.
    view = Utils.findRequiredView(source, R.id.start, "field 'startButton' and method 'onStartClicked'");
    target.startButton = view;
    startView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onStartClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancelButton' and method 'onCancelClicked'");
    target.cancelButton = view;
    cancelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCancelClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ScreenCastStartingView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.startButton = null;
    target.cancelButton = null;

    startView.setOnClickListener(null);
    startView = null;
    cancelView.setOnClickListener(null);
    cancelView = null;
  }
}
