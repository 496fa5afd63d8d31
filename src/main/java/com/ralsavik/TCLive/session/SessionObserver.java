package com.ralsavik.TCLive.session;

/**
 * The screen that a session belongs to; ActivityModule casts the activity to this type.
 */
public interface SessionObserver
{
}
