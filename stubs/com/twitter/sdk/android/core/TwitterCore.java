/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.TwitterCore (Twitter Kit is served by no
 * registry). Only the members the app calls; it holds the sessions in memory, with no session until
 * one is set.
 */
package com.twitter.sdk.android.core;

public class TwitterCore {

    private static final TwitterCore INSTANCE = new TwitterCore();

    private final SessionManager<TwitterSession> sessionManager = new SessionManager<>();

    public static TwitterCore getInstance() {
        return INSTANCE;
    }

    public SessionManager<TwitterSession> getSessionManager() {
        return sessionManager;
    }
}
