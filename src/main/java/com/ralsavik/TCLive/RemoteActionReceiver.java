/*
 * Handles a broadcast by launching OverlayViewController in a new task and then forwarding the
 * broadcast's extras to it as a Message. A background thread polls every 100 ms until the
 * activity's static handler exists, so onReceive returns without waiting.
 */
package com.ralsavik.TCLive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import timber.log.Timber;
public class RemoteActionReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context,Intent intent) {
    Intent laun = new Intent(context,OverlayViewController.class);
    // A receiver's context is not an activity, so starting an activity from it requires
    // FLAG_ACTIVITY_NEW_TASK.
    laun.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(laun);
    Timber.d("Launcing Application");
    new Thread(() -> {
      // Wait until the overlay activity has set up its message handler
      while(OverlayViewController.sMessageHandler==null){
        try {
          Thread.sleep(100L);
        }
        catch(InterruptedException e){
          Timber.e(e);
        }
      }
      Bundle extras = intent.getExtras();
      Message msg = Message.obtain(OverlayViewController.sMessageHandler);
      msg.setData(extras);
      OverlayViewController.sMessageHandler.sendMessage(msg);
    }).start();
  }
}
