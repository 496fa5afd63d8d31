/*
 * Drives the two-step consent for screen casting: first the overlay-drawing permission, then the
 * MediaProjection capture prompt. requestPermissions starts the flow. It goes straight to the
 * capture prompt when overlays are allowed. Otherwise it shows a dialog leading to this app's
 * overlay settings page. The host activity must forward its onActivityResult calls here so the
 * flow can continue and, on consent, pass the result code and intent to the completion callback.
 */
package com.ralsavik.TCLive.screencast.permission

import android.annotation.TargetApi
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.ralsavik.TCLive.R

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
object ScreenCastPermission {

    /**
     * These codes tag the two activity results so onActivityResult can tell them apart; results
     * with any other code are ignored.
     */
    private const val REQUEST_CODE_SCREEN_CAST = 3333
    private const val REQUEST_CODE_DRAW_OVERLAYS = 3334

    private val isSdkSupported = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP

    /* public */
    @JvmStatic
    fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        intent: Intent?,
        completion: (resultCode: Int, intent: Intent) -> Unit
    ) {
        if (!isSdkSupported) return

        when (requestCode) {
            REQUEST_CODE_SCREEN_CAST, REQUEST_CODE_DRAW_OVERLAYS -> {
                // Coming back from overlay settings with the permission now granted moves on to
                // the capture prompt; if it is still denied, control falls through to the failure
                // toast.
                if (requestCode == REQUEST_CODE_DRAW_OVERLAYS && canDrawOverlays(activity)) {
                    requestProjection(activity)
                    return
                }
                // Only an OK result from the capture prompt reaches completion; that result code
                // and intent are what MediaProjectionManager.getMediaProjection takes.
                if (requestCode == REQUEST_CODE_SCREEN_CAST && resultCode == Activity.RESULT_OK) {
                    completion(resultCode, intent!!)
                } else {
                    Toast.makeText(
                        activity, R.string.screen_cast_permission_fail_message, Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    @JvmStatic
    fun requestPermissions(activity: Activity) {
        if (!isSdkSupported) return

        if (canDrawOverlays(activity)) {
            requestProjection(activity)
        } else {
            showPermissionDialog(activity)
        }
    }

    /* private */
    private fun canDrawOverlays(context: Context): Boolean {
        // Below Android 6.0 the overlay permission is granted at install time, so it counts as
        // allowed.
        return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) true else Settings.canDrawOverlays(context)
    }

    private fun showPermissionDialog(activity: Activity) {
        AlertDialog.Builder(activity).apply {
            setMessage(R.string.screen_cast_permission_request_message)
            setPositiveButton(R.string.screen_cast_permission_allow) { dialog, which ->
                startOverlaySettings(activity)
            }
            setNegativeButton(R.string.screen_cast_permission_cancel) { dialog, which -> }
        }.show()
    }

    @TargetApi(Build.VERSION_CODES.M)
    private fun startOverlaySettings(activity: Activity) {
        // Skips opening settings if the permission was granted while the dialog was showing.
        if (canDrawOverlays(activity)) return
        activity.startActivityForResult(
            Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + activity.packageName)
            ),
            REQUEST_CODE_DRAW_OVERLAYS
        )
    }

    private fun requestProjection(activity: Activity) {
        val manager = activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        activity.startActivityForResult(manager.createScreenCaptureIntent(), REQUEST_CODE_SCREEN_CAST)
    }

}
