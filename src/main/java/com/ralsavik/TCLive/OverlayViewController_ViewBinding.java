/*
 * Connects an OverlayViewController's view fields to the views of an inflated layout, wires one
 * click handler, and undoes both on request. The constructor looks up each view by resource id
 * under the source view and assigns it, checked against its expected class, straight into the
 * target's fields. The group live button also gets a debounced click listener that calls the
 * target's onClickGroupLive. unbind may run only once after construction: it nulls every field it
 * set and removes that listener, and a second call throws IllegalStateException.
 */
package com.ralsavik.TCLive;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsavik.TCLive.ui.live.SwitchLiveOrientationButton;

public class OverlayViewController_ViewBinding implements Unbinder {
  /**
   * Non-null only between construction and unbind; unbind clears it and treats null as a sign that
   * the bindings were already cleared.
   */
  private OverlayViewController target;

  /**
   * Kept so unbind can detach the click listener from the group live button after the target's
   * field for that button has been nulled.
   */
  private View groupLiveView;

  /**
   * Every id listed here must exist in the source view's hierarchy. findRequiredViewAsType throws
   * an exception naming the field when a view is absent or not of the expected class, so a layout
   * change that drops or retypes any of these views makes binding fail at once.
   */
  public OverlayViewController_ViewBinding(OverlayViewController target, View source) {
    this.target = target;

    target.mLiveButton = Utils.findRequiredViewAsType(source, R.id.LiveButton, "field 'mLiveButton'", Button.class);
    target.mMuteButton = Utils.findRequiredViewAsType(source, R.id.MuteButton, "field 'mMuteButton'", Button.class);
    target.mHistoryButton = Utils.findRequiredViewAsType(source, R.id.HistoryButton, "field 'mHistoryButton'", Button.class);
    target.mPostButton = Utils.findRequiredViewAsType(source, R.id.PostButton, "field 'mPostButton'", Button.class);
    target.mUpdateButton = Utils.findRequiredViewAsType(source, R.id.UpdateButton, "field 'mUpdateButton'", Button.class);
    target.mSettingButton = Utils.findRequiredViewAsType(source, R.id.SettingButton, "field 'mSettingButton'", Button.class);
    target.mLiveModeButton = Utils.findRequiredViewAsType(source, R.id.LiveModeButton, "field 'mLiveModeButton'", Button.class);
    target.mStatusLabel = Utils.findRequiredViewAsType(source, R.id.StatusLabel, "field 'mStatusLabel'", TextView.class);
    target.mFPSLabel = Utils.findRequiredViewAsType(source, R.id.FPSLabel, "field 'mFPSLabel'", TextView.class);
    target.mZoomLabel = Utils.findRequiredViewAsType(source, R.id.ZoomLabel, "field 'mZoomLabel'", TextView.class);
    target.mViewerLabel = Utils.findRequiredViewAsType(source, R.id.ViewerLabel, "field 'mViewerLabel'", TextView.class);
    target.mTimerLabel = Utils.findRequiredViewAsType(source, R.id.TimerLabel, "field 'mTimerLabel'", TextView.class);
    target.mReachabilityLabel = Utils.findRequiredViewAsType(source, R.id.ReachabilityLabel, "field 'mReachabilityLabel'", TextView.class);
    target.mTotalBytesLabel = Utils.findRequiredViewAsType(source, R.id.TotalBytesLabel, "field 'mTotalBytesLabel'", TextView.class);
    target.mWaitingView = Utils.findRequiredViewAsType(source, R.id.WaitingView, "field 'mWaitingView'", ImageView.class);
    target.mSoundLevelView = Utils.findRequiredViewAsType(source, R.id.SoundLevelView, "field 'mSoundLevelView'", ImageView.class);
    target.mSecretKeyView = Utils.findRequiredViewAsType(source, R.id.SecretKey, "field 'mSecretKeyView'", ImageView.class);
    target.mCameraToggleButton = Utils.findRequiredViewAsType(source, R.id.CameraToggleButton, "field 'mCameraToggleButton'", Button.class);
    target.mAutoFocusButton = Utils.findRequiredViewAsType(source, R.id.AutoFocusButton, "field 'mAutoFocusButton'", Button.class);
    target.mCategorySelectButton = Utils.findRequiredViewAsType(source, R.id.CategorySelectButton, "field 'mCategorySelectButton'", Button.class);
    target.mTelopBarRelativeLayout = Utils.findRequiredViewAsType(source, R.id.TelopBarRelativeLayout, "field 'mTelopBarRelativeLayout'", RelativeLayout.class);
    target.mTelopLabel = Utils.findRequiredViewAsType(source, R.id.TelopLabel, "field 'mTelopLabel'", TextView.class);
    target.mTelopAddButton = Utils.findRequiredViewAsType(source, R.id.TelopAddButton, "field 'mTelopAddButton'", Button.class);
    target.mTelopRemoveButton = Utils.findRequiredViewAsType(source, R.id.TelopRemoveButton, "field 'mTelopRemoveButton'", Button.class);
    target.mTelopEnqButton = Utils.findRequiredViewAsType(source, R.id.TelopEnqButton, "field 'mTelopEnqButton'", Button.class);
    target.mTelopTextField = Utils.findRequiredViewAsType(source, R.id.TelopTextField, "field 'mTelopTextField'", EditText.class);
    // Bound as the app's own SwitchLiveOrientationButton type, so the view at this id must be that
    // class or a subclass of it.
    target.switchLiveOrientationButton = Utils.findRequiredViewAsType(source, R.id.switch_screen_button, "field 'switchLiveOrientationButton'", SwitchLiveOrientationButton.class);
    // Bound as a plain ViewGroup, so any container view at this id passes the type check.
    target.solrezaWindowContainer = Utils.findRequiredViewAsType(source, R.id.solreza_window_container, "field 'solrezaWindowContainer'", ViewGroup.class);
    // Both WebViews are bound like the other fields; loading and configuring them is left to the
    // controller.
    target.mAnimationWebView = Utils.findRequiredViewAsType(source, R.id.AnimationWebView, "field 'mAnimationWebView'", WebView.class);
    target.mItemWebView = Utils.findRequiredViewAsType(source, R.id.ItemView, "field 'mItemWebView'", WebView.class);
    target.mToggleItemListButton = Utils.findRequiredViewAsType(source, R.id.ToggleItemListButton, "field 'mToggleItemListButton'", Button.class);
    target.mHideFrameButton = Utils.findRequiredViewAsType(source, R.id.HideFrameButton, "field 'mHideFrameButton'", Button.class);
    target.mViewerAppButton = Utils.findRequiredViewAsType(source, R.id.viewer_app_button, "field 'mViewerAppButton'", Button.class);
    target.mAudioImageButton = Utils.findRequiredViewAsType(source, R.id.AudioOnlyImage, "field 'mAudioImageButton'", ImageView.class);
    // Unlike the other fields, this view is first looked up as a plain View, so the same reference
    // can be cast into the field and also receive the click listener. The description names both
    // the field and the method, so an error for a missing view mentions both.
    View view = Utils.findRequiredView(source, R.id.group_live_button, "field 'groupLiveButton' and method 'onClickGroupLive'");
    target.groupLiveButton = Utils.castView(view, R.id.group_live_button, "field 'groupLiveButton'", Button.class);
    groupLiveView = view;
    // DebouncingOnClickListener suppresses repeated clicks delivered in quick succession, so a
    // rapid double tap calls onClickGroupLive once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Uses the target captured by the constructor, not this.target, so it keeps calling the
        // same controller until unbind removes the listener.
        target.onClickGroupLive();
      }
    });
    target.bitRateLabel = Utils.findRequiredViewAsType(source, R.id.io_bitrate, "field 'bitRateLabel'", TextView.class);
    target.mSolrezaKickoutButton = Utils.findRequiredViewAsType(source, R.id.SolrezaKickoutButton, "field 'mSolrezaKickoutButton'", Button.class);
    target.mTorchToggleButton = Utils.findRequiredViewAsType(source, R.id.TorchToggleButton, "field 'mTorchToggleButton'", Button.class);
    target.mSolrezaImageView = Utils.findRequiredViewAsType(source, R.id.solreza_imageview, "field 'mSolrezaImageView'", ImageView.class);
    // The CameraSurface id is bound to the field named layout and must be a FrameLayout.
    target.layout = Utils.findRequiredViewAsType(source, R.id.CameraSurface, "field 'layout'", FrameLayout.class);
    target.changepicture = Utils.findRequiredViewAsType(source, R.id.ChangePictureButton, "field 'changepicture'", Button.class);
  }

  @Override
  public void unbind() {
    // Copies the target to a local first, so the instance field can be cleared before the target's
    // fields are nulled and any later call fails fast.
    OverlayViewController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling each field drops the controller's references to views, so the controller does not
    // keep the view hierarchy reachable after unbinding. Code that reads these fields after unbind
    // gets null.
    target.mLiveButton = null;
    target.mMuteButton = null;
    target.mHistoryButton = null;
    target.mPostButton = null;
    target.mUpdateButton = null;
    target.mSettingButton = null;
    target.mLiveModeButton = null;
    target.mStatusLabel = null;
    target.mFPSLabel = null;
    target.mZoomLabel = null;
    target.mViewerLabel = null;
    target.mTimerLabel = null;
    target.mReachabilityLabel = null;
    target.mTotalBytesLabel = null;
    target.mWaitingView = null;
    target.mSoundLevelView = null;
    target.mSecretKeyView = null;
    target.mCameraToggleButton = null;
    target.mAutoFocusButton = null;
    target.mCategorySelectButton = null;
    target.mTelopBarRelativeLayout = null;
    target.mTelopLabel = null;
    target.mTelopAddButton = null;
    target.mTelopRemoveButton = null;
    target.mTelopEnqButton = null;
    target.mTelopTextField = null;
    target.switchLiveOrientationButton = null;
    target.solrezaWindowContainer = null;
    target.mAnimationWebView = null;
    target.mItemWebView = null;
    target.mToggleItemListButton = null;
    target.mHideFrameButton = null;
    target.mViewerAppButton = null;
    target.mAudioImageButton = null;
    target.groupLiveButton = null;
    target.bitRateLabel = null;
    target.mSolrezaKickoutButton = null;
    target.mTorchToggleButton = null;
    target.mSolrezaImageView = null;
    target.layout = null;
    target.changepicture = null;

    // Detaches the listener through the saved reference, because target.groupLiveButton was
    // already nulled above.
    groupLiveView.setOnClickListener(null);
    groupLiveView = null;
  }
}
