/*
 * Starts Twitter authorization and turns its callback into EventBus events: TwitterErrorEvent on
 * failure, TwitterSessionEvent on success.
 */
package app.support;

import android.app.Activity;

import app.events.TwitterErrorEvent;
import app.events.TwitterSessionEvent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

public class TwitterLoginImpl implements TwitterLogin {
    private TwitterAuthClient authClient;

    /**
     * Creates the client on first use and hands back the same instance afterwards.
     */
    @Override
    public TwitterAuthClient getAuthClient() {
        if (authClient == null) {
            authClient = new TwitterAuthClient();
        }
        return authClient;
    }

    @Override
    public void login(Activity activity) {
        // authorize returns at once; one of the two callbacks runs later.
        getAuthClient().authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void failure(TwitterException exception) {
                TwitterErrorEvent.post(exception);
            }

            @Override
            public void success(Result<TwitterSession> result) {
                // The posted session is the SessionManager's active session, read after
                // authorization succeeds, not the session carried in result.
                TwitterSessionEvent.post(TwitterCore.getInstance().getSessionManager().getActiveSession());
            }
        });
    }
}
