package com.ralsavik.domainmodule.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.network.api.AppInfo;

import java.io.Serializable;

/**
 * Launches the overlay view of the TCLive application, or opens the URL from {@link AppInfo} when that fails.
 */
public class OverlayLauncher {

    /**
     * Method to launch the overlay view of the other application.
     *
     * @param context The context of calling class.
     */
    public static void openOverlay(Context context) {
        openOverlayWithExtra(context, null);
    }

    /**
     * Method to launch the overlay view of the other application with additional value.
     *
     * @param context    The context of calling class.
     * @param solrezaSrc The collaborative stream information.
     */
    public static void openOverlayWithExtra(Context context, Serializable solrezaSrc) {
        try {
            Intent intent = new Intent();
            // This names an explicit activity in another package. When that activity is not
            // installed, startActivity throws and the catch opens the redirect URL instead.
            intent.setClassName("com.ralsavik.TCLive", "com.ralsavik.TCLive.OverlayViewController");
            if (solrezaSrc != null) {
                // The extra key must match the name the target activity reads.
                intent.putExtra("mSolrezaInfo", solrezaSrc);
            }
            context.startActivity(intent);
        } catch (Exception e) {
            // Any exception from the block above ends up here. An exception thrown in this
            // fallback is not caught.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(AppInfo.buildRedirectUrl(context)));
            context.startActivity(intent);
        }

    }
}
