/*
 * WebView that forwards every scroll-position change to an optional listener, after the normal
 * WebView handling has run.
 */
package com.ralsavik.Utility;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class TCWebView extends WebView {


    private TCWebViewListener mListener;


    public interface TCWebViewListener
    {
        void onScrollWebView(int l, int t, int oldl, int oldt);
    }

    public TCWebView(Context context) {
        super(context);
    }

    public TCWebView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public TCWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setListener(TCWebViewListener listener)
    {
        mListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        // The superclass runs first. A listener set to null simply stops the forwarding.
        super.onScrollChanged(l, t, oldl, oldt);

        if (mListener != null) {
            mListener.onScrollWebView(l, t, oldl, oldt);
        }

    }
}
