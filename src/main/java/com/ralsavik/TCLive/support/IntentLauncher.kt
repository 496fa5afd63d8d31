/*
 * Builds and starts intents that open a companion viewer app, its store page or a support page.
 * The single-target launch methods catch ActivityNotFoundException and only log it, while
 * launchViewerWithFallback walks a fixed chain: a web launcher URL, two explicit viewer components
 * and finally the support URL. isViewerUpToDate compares the installed viewer's version code
 * against a minimum and returns false when the package is absent.
 */
package com.ralsavik.TCLive.support

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import com.ralsavik.Utility.Stdlib
import logging.core.Logger

class IntentLauncher(private val context: Context) {

    companion object {
        const val VIEWER_PACKAGE_NAME = "com.ralsavik.TCViewer"
        /**
         * Minimum version code accepted by isViewerUpToDate; an equal version counts as up to
         * date.
         */
        private const val VIEWER_VERSION_HOLOGRAPHIC = 5031

        const val VIEWER_LAUNCHER_URL = "https://launcher.example/launch/viewer"

        const val STORE_URL = "https://play.google.com/store/apps/details?id=$VIEWER_PACKAGE_NAME"
        const val STORE_PACKAGE = "com.android.vending"
    }

    fun buildUserIntent(userId: String): Intent {
        return Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse("tcviewer://live/$userId")
            // NEW_TASK lets startActivity work from a non-activity Context such as an application
            // context.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    private fun buildViewerIntent(): Intent {
        return Intent().apply {
            data = Uri.parse(VIEWER_LAUNCHER_URL)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    fun buildViewerAppIntent(): Intent {
        return Intent().apply {
            // Explicit component target: it resolves only when the viewer package with that class
            // is installed, and unlike the main-activity intent it adds no NEW_TASK flag.
            setClassName(VIEWER_PACKAGE_NAME, "$VIEWER_PACKAGE_NAME.TCViewerApp")
        }
    }

    fun buildMainActivityIntent(): Intent {
        return Intent().apply {
            setClassName(VIEWER_PACKAGE_NAME, "$VIEWER_PACKAGE_NAME.ui.main.MainActivity")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    private fun buildStoreIntent(): Intent {
        return Intent(Intent.ACTION_VIEW).apply {
            // setPackage below limits resolution to the store app, so if that app is missing
            // startActivity throws ActivityNotFoundException, which openStorePage does not catch.
            data = Uri.parse(STORE_URL)
            // no addFlags
            setPackage(STORE_PACKAGE)
        }
    }

    fun buildSupportIntent(): Intent {
        val url = "http://${Stdlib.SUPPORT_SERVER()}/mredirect.php?app=TCLiveAndroid"
        val ver = "&ver=" + Stdlib.getVersion()
        val query = "&dev=Android"
        return Intent(Intent.ACTION_VIEW).apply {
            data = Uri.parse(url + ver + query)
            // no addFlags
        }
    }

    fun isViewerUpToDate(): Boolean {
        try {
            val packageInfo = context.packageManager.getPackageInfo(VIEWER_PACKAGE_NAME, 0)
            // longVersionCode exists from API 28; earlier releases expose only the int
            // versionCode, widened here so both branches compare as Long.
            val version = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                packageInfo.longVersionCode
            } else {
                packageInfo.versionCode.toLong()
            }
            return version >= VIEWER_VERSION_HOLOGRAPHIC
        } catch (e: PackageManager.NameNotFoundException) {
            return false
        }
    }

    // tries each launch target in turn, falling back to the next one when no activity handles it
    fun launchViewerWithFallback() {
        try {
            context.startActivity(buildViewerIntent())
        } catch (e: ActivityNotFoundException) {
            try {
                context.startActivity(buildViewerAppIntent())
            } catch (e: ActivityNotFoundException) {
                try {
                    context.startActivity(buildMainActivityIntent())
                } catch (e: ActivityNotFoundException) {
                    // This last step is not caught, so if nothing handles the support URL either,
                    // the exception reaches the caller.
                    context.startActivity(buildSupportIntent())
                }
            }
        }
    }

    fun openStorePage() {
        context.startActivity(buildStoreIntent())
    }

    fun launchViewerForUser(userId: String) {
        val intent = buildUserIntent(userId)
        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            // The failure is only logged and the caller gets no signal that nothing opened.
            Logger.log("failed to launch tc viewer")
        }
    }

    fun launchTheaterParty() {
        val intent = Intent().apply {
            data = Uri.parse("tcviewer://theater-party#")
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }

        try {
            context.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Logger.log("failed to launch tc viewer")
        }
    }

}
