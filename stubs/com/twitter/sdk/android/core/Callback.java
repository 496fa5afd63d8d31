/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.Callback (Twitter Kit is served by no
 * registry). Only the members the app implements: success and failure.
 */
package com.twitter.sdk.android.core;

public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
