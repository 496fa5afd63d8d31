package com.ralsavik.base.utils.core;

import android.content.pm.PackageInfo;
import android.os.Build;
import android.webkit.WebView;

/**
 * The package of the WebView implementation in use, for the cookies that report it.
 */
public final class WebViewPackageUtils {
    private WebViewPackageUtils() {
    }

    /**
     * Returns null before Android 8.0, where the platform does not tell, or when no WebView
     * package is installed.
     */
    public static PackageInfo currentWebViewPackage() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return null;
        }
        try {
            return WebView.getCurrentWebViewPackage();
        } catch (RuntimeException e) {
            return null;
        }
    }
}
