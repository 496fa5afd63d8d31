/*
 * Animates a view's layout height linearly between two values over 300 ms.
 */
package com.ralsavik.Utility;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {
    private float mFromHeight;
    private View mView;
    private float mToHeight;

    public ResizeAnimation(View v, float fromHeight, float toHeight) {
        this.mToHeight = toHeight;
        this.mFromHeight = fromHeight;
        this.mView = v;
        setDuration(300);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Recomputes and truncates the height on each frame, so going from 100 to 300 at time 0.25
        // gives 150; requestLayout applies it.
        mView.getLayoutParams().height = ((int) (mFromHeight + ((mToHeight - mFromHeight) * interpolatedTime)));
        mView.requestLayout();
    }
}
