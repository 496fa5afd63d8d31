/*
 * Signals a failed image load on the default EventBus; the constructor keeps nothing from the
 * error text.
 */
package com.ralsavik.TCLive.intagram.event;

import org.greenrobot.eventbus.EventBus;

public class LoadErrorEvent {
    public static void postLoadError(String error) {
        EventBus.getDefault().post(new LoadErrorEvent(error));
    }

    public LoadErrorEvent(String error) {
    }
}
