package com.google.firebase.crashlytics;

import android.util.Log;

/**
 * Stand-in for Firebase Crashlytics (not served by any registry here): the called members only; what
 * it is given goes to the device log instead of a crash-reporting service.
 */
public class FirebaseCrashlytics
{
	private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

	public static FirebaseCrashlytics getInstance()
	{
		return INSTANCE;
	}

	public void recordException( Throwable throwable )
	{
		Log.e( "Crashlytics", "recorded exception", throwable );
	}

	public void log( String message )
	{
		Log.i( "Crashlytics", String.valueOf( message ) );
	}

	public void setUserId( String identifier )
	{
		Log.i( "Crashlytics", "user id: " + identifier );
	}

	public void setCustomKey( String key, String value )
	{
		Log.i( "Crashlytics", key + ": " + value );
	}

	public void setCustomKey( String key, int value )
	{
		Log.i( "Crashlytics", key + ": " + value );
	}
}
