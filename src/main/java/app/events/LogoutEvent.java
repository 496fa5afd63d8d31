/*
 * Field-less signal posted on the default EventBus to announce a logout.
 */
package app.events;

import org.greenrobot.eventbus.EventBus;

public class LogoutEvent {

    public LogoutEvent() {}

    public static void post() {
        EventBus.getDefault().post(new LogoutEvent());
    }
}
