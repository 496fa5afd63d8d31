package com.ralsavik.settingsmodule.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A settings row: a title and a subtitle with a check box at its end. The subtitle shown follows
 * the state (one text when on, one when off). A tap on the row does not change the state; the
 * screen calls setChecked.
 */
public class TextCheckboxSubtitle extends TextCheckbox {
    private final TextView subtitleView;
    private CharSequence subtitleOn;
    private CharSequence subtitleOff;

    public TextCheckboxSubtitle(Context context) {
        this(context, null);
    }

    public TextCheckboxSubtitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The title moves into a column with the subtitle under it.
        removeView(titleView);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        subtitleView = new TextView(context);
        texts.addView(titleView);
        texts.addView(subtitleView);
        addView(texts, 0, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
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
        super.setChecked(checked);
        showSubtitle();
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        subtitleView.setEnabled(enabled);
    }
}
