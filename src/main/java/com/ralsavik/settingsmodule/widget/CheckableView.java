package com.ralsavik.settingsmodule.widget;

import android.widget.Checkable;

/**
 * A settings row that holds a checked state (TextCheckbox, TextCheckboxSubtitle). The row does not
 * toggle itself on a tap: the screen toggles it and stores the new state.
 */
public interface CheckableView extends Checkable {
}
