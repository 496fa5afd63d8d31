/*
 * Lists the app's notification channels, each with an id, a string resource and an importance, and
 * builds the platform NotificationChannel for any one of them.
 */
package com.ralsavik.TCLive.notification

import android.annotation.TargetApi
import android.app.NotificationChannel
import android.app.NotificationManager.IMPORTANCE_DEFAULT
import android.content.Context
import androidx.annotation.StringRes
import com.ralsavik.TCLive.R

@TargetApi(26)
enum class Channel(
    val id: String,
    @StringRes private val descriptionIdRes: Int,
    private val importance: Int = IMPORTANCE_DEFAULT
) {
    Background(
        "channel_background",
        R.string.background_live,
        IMPORTANCE_DEFAULT
    ),
    ScreenCast(
        "channel_screen_cast",
        R.string.screen_cast,
        IMPORTANCE_DEFAULT
    );

    /**
     * The description resource becomes the channel's user-visible name, resolved through the given
     * context.
     */
    fun makeChannel(context: Context): NotificationChannel {
        return NotificationChannel(
            id,
            context.getString(descriptionIdRes), importance
        )
    }
}
