/*
 * Wires a ScreenCastAnnouncementList to its layout. The constructor looks up the recycler view by
 * id and stores it in the target, then attaches debounced click listeners to the comment form and
 * close views; these forward to the target's onCommentFormClicked and onCloseClicked handlers. The
 * two views with listeners are kept in this binding's own fields so that unbind can detach their
 * listeners later.
 */
package com.ralsavik.TCLive.screencast.view;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsavik.TCLive.R;

public final class ScreenCastAnnouncementList_ViewBinding implements Unbinder {
  private ScreenCastAnnouncementList target;

  private View commentFormView;

  private View closeView;

  public ScreenCastAnnouncementList_ViewBinding(ScreenCastAnnouncementList target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.comment_form, "method 'onCommentFormClicked'");
    commentFormView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCommentFormClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "method 'onCloseClicked'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ScreenCastAnnouncementList target = this.target;
    // A second unbind finds target already null and fails here, before it can dereference the view
    // fields that the first call cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    commentFormView.setOnClickListener(null);
    commentFormView = null;
    closeView.setOnClickListener(null);
    closeView = null;
  }
}
