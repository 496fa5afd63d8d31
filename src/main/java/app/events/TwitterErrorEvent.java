/*
 * Carries a failed Twitter authorization to EventBus subscribers; the private constructor means
 * instances come only from post, and subscribers read the public exception field.
 */
package app.events;

import com.twitter.sdk.android.core.TwitterException;

import org.greenrobot.eventbus.EventBus;

public class TwitterErrorEvent {

    public final TwitterException exception;

    private TwitterErrorEvent(TwitterException exception) {
        this.exception = exception;
    }

    public static void post(TwitterException exception) {
        EventBus.getDefault().post(new TwitterErrorEvent(exception));
    }
}
