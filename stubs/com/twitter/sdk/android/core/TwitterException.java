/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterException (Twitter Kit is served
 * by no registry): the error handed to a Callback's failure.
 */
package com.twitter.sdk.android.core;

public class TwitterException extends RuntimeException {

    public TwitterException(String detailMessage) {
        super(detailMessage);
    }
}
