/*
 * Delivers a Twitter session to default EventBus subscribers; TwitterLoginImpl posts one with the
 * SessionManager's active session after authorization succeeds.
 */
package app.events;

import com.twitter.sdk.android.core.TwitterSession;

import org.greenrobot.eventbus.EventBus;

public class TwitterSessionEvent {

    private final TwitterSession session;

    public TwitterSessionEvent(TwitterSession session) {
        this.session = session;
    }

    public static void post(TwitterSession session) {
        EventBus.getDefault().post(new TwitterSessionEvent(session));
    }

    public TwitterSession getSession() {
        return session;
    }
}
