/*
 * An EditText that undoes any edit leaving it with more lines than its limit, restoring the text
 * and cursor position from just before that edit. The limit defaults to 3, and the check runs in a
 * watcher added after inflation.
 */
package com.ralsavik.login.ui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class LimitedEditText extends AppCompatEditText {
    private int maxLines;
    private boolean maxLinesSet;

    public LimitedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // These fields have no initializers, so a setMaxLines call made during the superclass
        // constructor keeps its value, and the default 3 applies only when no such call was made.
        if (!maxLinesSet) maxLines = 3;
    }

    public LimitedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (!maxLinesSet) maxLines = 3;
    }

    @Override
    public int getMaxLines() {
        return maxLines;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // 最大MaxLines付近でUndoするため、before & afterで処理
        this.addTextChangedListener(new TextWatcher() {
            private int selectionStart = 0;
            private String previousText;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                previousText = s.toString();
                selectionStart = start;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The watcher is removed during the check because setText would otherwise re-enter
                // it; for example, with a limit of 3, pressing Enter on the third line gives 4
                // lines and the earlier text is put back.
                LimitedEditText.this.removeTextChangedListener(this);

                if (getLineCount() > maxLines) {
                    setText(previousText);
                    setSelection(selectionStart);
                }

                LimitedEditText.this.addTextChangedListener(this);
            }
        });
    }

    @Override
    public void setMaxLines(int maxLines) {
        // This does not call the superclass, so the value only drives getMaxLines and the
        // watcher's check.
        this.maxLines = maxLines;
        this.maxLinesSet = true;
    }
}
