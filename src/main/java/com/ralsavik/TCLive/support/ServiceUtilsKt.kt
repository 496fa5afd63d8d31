/*
 * Checks whether a service with the given class name appears among the running services.
 */
package com.ralsavik.TCLive.support

import android.app.ActivityManager

fun ActivityManager.isServiceRunning(serviceClassName: String): Boolean {
    return getRunningServices(Integer.MAX_VALUE).any { it.service.className == serviceClassName }
}
