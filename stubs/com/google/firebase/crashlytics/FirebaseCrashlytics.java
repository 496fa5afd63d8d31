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
}
