/*
 * Connects a ScreenCastLiveInfoView to its layout. The constructor fills twelve view fields on the
 * target and attaches debounced click listeners to five views, whose clicks call toggleMic,
 * onContainerClicked, toggle, onEndClicked and onSettingsClicked. Every view with a listener is
 * also held in this binding's own fields, because three of them are never stored on the target.
 * unbind nulls the target's fields first, then uses these references to detach each listener.
 */
package com.ralsavik.TCLive.screencast.view;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsavik.TCLive.R;

public final class ScreenCastLiveInfoView_ViewBinding implements Unbinder {
  private ScreenCastLiveInfoView target;

  /**
   * Kept so that unbind can remove the click listener; it is the same view object as
   * target.muteButton, which unbind nulls earlier.
   */
  private View micToggleView;

  private View announcementContainerView;

  private View toggleContainerView;

  private View endLiveView;

  private View settingsToggleView;

  public ScreenCastLiveInfoView_ViewBinding(ScreenCastLiveInfoView target, View source) {
    this.target = target;

    View view;
    target.newCircle = Utils.findRequiredView(source, R.id.new_circle, "field 'newCircle'");
    target.elapsedTimeText = Utils.findRequiredViewAsType(source, R.id.elapsed_time, "field 'elapsedTimeText'", TextView.class);
    target.currentViewerCountText = Utils.findRequiredViewAsType(source, R.id.current_viewer_count, "field 'currentViewerCountText'", TextView.class);
    target.totalViewerCountText = Utils.findRequiredViewAsType(source, R.id.total_viewer_count, "field 'totalViewerCountText'", TextView.class);
    // One lookup serves both the field and the click handler; unlike the other handlers, toggleMic
    // receives the clicked view v, which is this mic toggle view.
    view = Utils.findRequiredView(source, R.id.mic_toggle, "field 'muteButton' and method 'toggleMic'");
    target.muteButton = view;
    micToggleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggleMic(v);
      }
    });
    target.toggleIcon = Utils.findRequiredView(source, R.id.view_toggle, "field 'toggleIcon'");
    view = Utils.findRequiredView(source, R.id.announcement_container, "field 'announcementContainer' and method 'onContainerClicked'");
    // castView checks the already-found view against FrameLayout rather than searching again, so a
    // different view type at this id fails here with the field name in the message.
    target.announcementContainer = Utils.castView(view, R.id.announcement_container, "field 'announcementContainer'", FrameLayout.class);
    announcementContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onContainerClicked();
      }
    });
    target.announcementListContainer = Utils.findRequiredViewAsType(source, R.id.announcement_list_container, "field 'announcementListContainer'", FrameLayout.class);
    target.viewerContainer = Utils.findRequiredView(source, R.id.viewer_container, "field 'viewerContainer'");
    target.dividerContainer = Utils.findRequiredView(source, R.id.divider_container, "field 'dividerContainer'");
    target.operationContainer = Utils.findRequiredView(source, R.id.operation_container, "field 'operationContainer'");
    target.dragDetectView = Utils.findRequiredView(source, R.id.drag_detect_view, "field 'dragDetectView'");
    // The toggle container, end and settings views are needed only for their listeners, so they
    // are kept here and never assigned to the target.
    view = Utils.findRequiredView(source, R.id.toggle_container, "method 'toggle'");
    toggleContainerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toggle();
      }
    });
    view = Utils.findRequiredView(source, R.id.end_live, "method 'onEndClicked'");
    endLiveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEndClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.settings_toggle, "method 'onSettingsClicked'");
    settingsToggleView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSettingsClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ScreenCastLiveInfoView target = this.target;
    // Clearing target first makes any repeated unbind throw here instead of calling
    // setOnClickListener on the nulled fields below.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.newCircle = null;
    target.elapsedTimeText = null;
    target.currentViewerCountText = null;
    target.totalViewerCountText = null;
    target.muteButton = null;
    target.toggleIcon = null;
    target.announcementContainer = null;
    target.announcementListContainer = null;
    target.viewerContainer = null;
    target.dividerContainer = null;
    target.operationContainer = null;
    target.dragDetectView = null;

    // Each anonymous listener captures target, so removing it keeps these child views from holding
    // the target reachable after unbind.
    micToggleView.setOnClickListener(null);
    micToggleView = null;
    announcementContainerView.setOnClickListener(null);
    announcementContainerView = null;
    toggleContainerView.setOnClickListener(null);
    toggleContainerView = null;
    endLiveView.setOnClickListener(null);
    endLiveView = null;
    settingsToggleView.setOnClickListener(null);
    settingsToggleView = null;
  }
}
