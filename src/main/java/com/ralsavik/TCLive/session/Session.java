package com.ralsavik.TCLive.session;

/**
 * The signed-in session of one screen; ActivityModule builds a SessionImpl for each.
 */
public interface Session
{
}
