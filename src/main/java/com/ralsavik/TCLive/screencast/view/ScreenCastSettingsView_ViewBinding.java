/*
 * Connects a ScreenCastSettingsView to its layout. Four target fields receive the telop edit text,
 * telop text, telop edit button and poll edit text. The telop edit text gets an editor-action
 * listener, while the edit, close and send-poll views get debounced click listeners. The close and
 * send-poll views are kept only in this binding, for their listeners. unbind nulls the target
 * fields, detaches every listener and rejects a second call.
 */
package com.ralsavik.TCLive.screencast.view;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.ralsavik.TCLive.R;

public final class ScreenCastSettingsView_ViewBinding implements Unbinder {
  private ScreenCastSettingsView target;

  private View telopEditTextView;

  private View telopEditButtonView;

  private View closeView;

  private View sendPollView;

  public ScreenCastSettingsView_ViewBinding(ScreenCastSettingsView target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.telop_edit_text, "field 'telopEditText' and method 'onTelopChanged'");
    target.telopEditText = Utils.castView(view, R.id.telop_edit_text, "field 'telopEditText'", EditText.class);
    telopEditTextView = view;
    ((TextView) view).setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        return target.onTelopChanged();
      }
    });
    target.telopText = Utils.findRequiredViewAsType(source, R.id.telop_text, "field 'telopText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.telop_edit_button, "field 'telopEditButton' and method 'onTelopEditClicked'");
    target.telopEditButton = view;
    telopEditButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onTelopEditClicked();
      }
    });
    // No listener is attached to the poll edit text; onSendPollClicked runs only through the
    // send_poll click below.
    target.sendPollEditText = Utils.findRequiredViewAsType(source, R.id.poll_edit_text, "field 'sendPollEditText'", EditText.class);
    view = Utils.findRequiredView(source, R.id.close, "method 'onCloseClicked'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onCloseClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.send_poll, "method 'onSendPollClicked'");
    sendPollView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSendPollClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ScreenCastSettingsView target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.telopEditText = null;
    target.telopText = null;
    target.telopEditButton = null;
    target.sendPollEditText = null;

    ((TextView) telopEditTextView).setOnEditorActionListener(null);
    telopEditTextView = null;
    telopEditButtonView.setOnClickListener(null);
    telopEditButtonView = null;
    closeView.setOnClickListener(null);
    closeView = null;
    sendPollView.setOnClickListener(null);
    sendPollView = null;
  }
}
