/*
 * Contract for starting a Twitter login and exposing its auth client.
 */
package app.support;

import android.app.Activity;

import com.twitter.sdk.android.core.identity.TwitterAuthClient;

public interface TwitterLogin {

    TwitterAuthClient getAuthClient();

    void login(Activity activity);
}
