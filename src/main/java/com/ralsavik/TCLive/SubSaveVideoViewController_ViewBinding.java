/*
 * Assigns the four views of the save-video dialog layout to the matching fields of a
 * SubSaveVideoViewController and clears them again on unbind. Each lookup throws if its id is
 * missing or the view has the wrong class. unbind may run only once, because it nulls the stored
 * target and a second call throws IllegalStateException.
 */
package com.ralsavik.TCLive;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class SubSaveVideoViewController_ViewBinding implements Unbinder {
  private SubSaveVideoViewController target;

  public SubSaveVideoViewController_ViewBinding(SubSaveVideoViewController target, View source) {
    this.target = target;

    target.mDeleteButton = Utils.findRequiredViewAsType(source, R.id.DeleteButton, "field 'mDeleteButton'", Button.class);
    target.mSaveButton = Utils.findRequiredViewAsType(source, R.id.SaveButton, "field 'mSaveButton'", Button.class);
    target.mLaterSwitch = Utils.findRequiredViewAsType(source, R.id.LaterSwitch, "field 'mLaterSwitch'", CheckBox.class);
    target.mStatusLabel = Utils.findRequiredViewAsType(source, R.id.StatusLabel, "field 'mStatusLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    SubSaveVideoViewController target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mDeleteButton = null;
    target.mSaveButton = null;
    target.mLaterSwitch = null;
    target.mStatusLabel = null;
  }
}
