/*
 * Stand-in for Twitter Kit's com.twitter.sdk.android.core.SessionManager (Twitter Kit is served by
 * no registry). Only the members the app calls; the active session is kept in memory.
 */
package com.twitter.sdk.android.core;

public class SessionManager<T> {

    private T activeSession;

    public synchronized T getActiveSession() {
        return activeSession;
    }

    public synchronized void setActiveSession(T session) {
        activeSession = session;
    }

    public synchronized void clearActiveSession() {
        activeSession = null;
    }
}
