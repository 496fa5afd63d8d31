package com.ralsavik.settingsmodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A settings row: a title and a subtitle with a check box at its end. The subtitle shown follows
 * the state (one text when on, one when off). A tap on the row does not change the state; the
 * screen calls setChecked.
 */
public class TextCheckboxSubtitle extends LinearLayout implements CheckableView {
    private final TextView titleView;
    private final TextView subtitleView;
    private final CheckBox checkBox;
    private CharSequence subtitleOn;
    private CharSequence subtitleOff;

    public TextCheckboxSubtitle(Context context) {
        this(context, null);
    }

    public TextCheckboxSubtitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setClickable(true);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        titleView = new TextView(context);
        subtitleView = new TextView(context);
        texts.addView(titleView);
        texts.addView(subtitleView);
        addView(texts, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        checkBox = new CheckBox(context);
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        addView(checkBox, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setSubtitleOn(CharSequence subtitle) {
        subtitleOn = subtitle;
        showSubtitle();
    }

    public void setSubtitleOff(CharSequence subtitle) {
        subtitleOff = subtitle;
        showSubtitle();
    }

    private void showSubtitle() {
        subtitleView.setText(isChecked() ? subtitleOn : subtitleOff);
    }

    @Override
    public void setChecked(boolean checked) {
        checkBox.setChecked(checked);
        showSubtitle();
    }

    @Override
    public boolean isChecked() {
        return checkBox.isChecked();
    }

    @Override
    public void toggle() {
        setChecked(!isChecked());
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        titleView.setEnabled(enabled);
        subtitleView.setEnabled(enabled);
        checkBox.setEnabled(enabled);
    }
}
