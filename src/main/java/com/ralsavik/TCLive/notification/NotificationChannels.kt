/*
 * Registers every Channel entry with the system NotificationManager, and does nothing below
 * Android 8.0, where channels do not exist.
 */
package com.ralsavik.TCLive.notification

import android.app.NotificationManager
import android.content.Context
import android.os.Build

fun createChannels(context: Context) {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) return
    val notificationManager =
        context.getSystemService(NotificationManager::class.java)!!
    notificationManager.createNotificationChannels(
        Channel.values().map { it.makeChannel(context) })
}
