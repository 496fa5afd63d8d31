/*
 * Signals on the default EventBus that a Facebook access token arrived; the event keeps no
 * reference to the token.
 */
package app.events;

import com.facebook.AccessToken;

import org.greenrobot.eventbus.EventBus;

public class FacebookAccessTokenEvent {

    public FacebookAccessTokenEvent(AccessToken accessToken) {}

    public static void post(AccessToken accessToken) {
        EventBus.getDefault().post(new FacebookAccessTokenEvent(accessToken));
    }
}
