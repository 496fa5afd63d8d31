/*
 * Limits text input to a display width of mMax, where each half-width code point costs 1 and any
 * other costs 2; inserted text that would go over the limit is cut to fit or rejected.
 */
package com.ralsavik.Utility;

import android.text.InputFilter;
import android.text.Spanned;

public class HalfWidthLengthInputFilter
        implements InputFilter
{
    private static final String TAG = HalfWidthLengthInputFilter.class.getSimpleName();
    private final int mMax;

    public HalfWidthLengthInputFilter(int max)
    {
        this.mMax = max;
    }

    // Half-width characters count as 1, all others as 2
    private int lengthForHalfWidth(String text, int start, int end)
    {
        int i = 0;
        // Stops at end or at the text's code point count, whichever comes first.
        for (int j = start; (j < text.codePointCount(0, text.length())) && (j < end); j++) {
            if (isHalfWidth(text.codePointAt(j))) {
                i++;
            } else {
                i += 2;
            }
        }
        return i;
    }

    private boolean isHalfWidth(int codePoint)
    {
        // Uses three inclusive ranges; for example 'A' (65) is half-width, while U+4E00 (19968)
        // falls outside all three and costs 2.
        return ((0 <= codePoint) && (codePoint <= 255)) || ((65377 <= codePoint) && (codePoint <= 65500)) || ((65512 <= codePoint) && (codePoint <= 65518));
    }

    // Takes characters from start while they fit into a width of (end - start)
    private String subStringWithHalfWidth(String text, int start, int end)
    {
        StringBuilder builder = new StringBuilder();
        int width = 0;
        for (int i = start; (i < text.codePointCount(0, text.length())) && (width < end - start); i++) {
            if (isHalfWidth(text.codePointAt(i)))
            {
                builder.append(text.substring(i, i + 1));
                width++;
            }
            else if (width + 1 < end - start)
            {
                builder.append(text.substring(i, i + 1));
                width += 2;
            }
        }
        return builder.toString();
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend)
    {
        int sourceWidth = lengthForHalfWidth(source.toString(), start, end);
        // Width of dest once the replaced range dstart to dend is taken out.
        int keptWidth = lengthForHalfWidth(dest.toString(), 0, dest.length()) - lengthForHalfWidth(dest.toString(), dstart, dend);
        // freeWidth is the width still free, e.g. mMax 10 with keptWidth 8 leaves 2: one wide or two
        // half-width characters.
        int freeWidth = this.mMax - keptWidth;
        if (freeWidth <= 0) {
            return "";
        }
        if (freeWidth >= sourceWidth) {
            // null tells the framework to accept the source unchanged.
            return null;
        }
        // Passing start + freeWidth makes end - start equal freeWidth; with 3 free, "aあb" keeps
        // "aあ".
        return subStringWithHalfWidth(source.toString(), start, start + freeWidth);
    }

    public int getMax()
    {
        return this.mMax;
    }
}
