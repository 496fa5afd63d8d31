/*
 * Wraps a bound connection to the screencast service so a view layer can read its state and push
 * updates to it. The bind step connects only when the service is already running, then reports
 * start and end through the two callbacks. State reads return zero or false, and the send methods
 * do nothing, until a binder has arrived.
 */
package com.ralsavik.TCLive.screencast.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.ralsavik.TCLive.support.DisplayHelper
import com.ralsavik.TCLive.support.isServiceRunning

internal class ScreenCastServiceManager(
    private val context: Context,
    private val screenCastStarted: () -> Unit,
    private val screenCastEnded: () -> Unit
) {

  /**
   * Null until the connection delivers a binder of the expected type; a binder of any other type
   * also leaves it null.
   */
  private var service: ScreenCastService.ScreenCastBinder? = null
  /**
   * Stays true after the first successful bind, so a later bind that finds the service stopped can
   * report the end.
   */
  private var bound = false
  /**
   * True while a bind is outstanding that still needs a matching unbind.
   */
  private var registered = false

  val elapsedSeconds: Int
    get() = service?.elapsedSeconds ?: 0

  val viewerCount: Int
    get() = service?.viewerCount ?: 0

  val isBroadcasting: Boolean
    get() = service?.broadcasting ?: false

  fun isServiceRunning(): Boolean {
    return DisplayHelper.activityManager(context).isServiceRunning(
        ScreenCastService::class.java.name
    )
  }

  private val connection = object : ServiceConnection {
    override fun onServiceConnected(name: android.content.ComponentName, binder: IBinder) {
      this@ScreenCastServiceManager.service = binder as? ScreenCastService.ScreenCastBinder
      screenCastStarted()
    }

    override fun onServiceDisconnected(name: android.content.ComponentName) {
      // The connection unbinds itself and clears the flag, so a later unbind call from the
      // activity does not unbind a second time.
      screenCastEnded()
      context.unbindService(this)
      registered = false
    }
  }

  fun unbind(activity: Activity) {
    if (registered) {
      activity.unbindService(connection)
      registered = false
    }
  }

  fun bind(activity: Activity) {
    if (isServiceRunning()) {
      // With flags 0 (no auto-create), binding only connects to an instance that is already
      // running; it never starts the service.
      activity.bindService(Intent(activity, ScreenCastService::class.java), connection, 0)
      bound = true
      registered = true
    } else if (bound) {
      screenCastEnded()
    }
  }

  /**
   * The send methods drop the update silently when no binder is held.
   */
  fun sendPoll(poll: String) {
    service?.updatePoll(poll)
  }

  fun sendTelop(telop: String) {
    service?.updateTelop(telop)
  }

  fun sendCategory(categoryId: String, subId: Long?) {
    service?.updateCategory(categoryId, subId)
  }
}
