/*
 * Shared constants: application identifiers, the API host names, a DEBUG flag set to false and the
 * preference names; DEBUG_SERVER is the same host as API_HOST.
 */
package com.ralsavik.Utility;

public class Constants {
	
	public static final String APPLICATION_IDENTIFIER       = "TCLiveAndroid";
	public static final String APPLICATION_IDENTIFIER_SHORT = "tclive";
	
	public final static String API_HOST = "streaming.example";
	public static final String DEBUG_SERVER = API_HOST;
	public final static String API_V3_HOST = "iapi.streaming.example";

	public static final boolean DEBUG = false;
	public static final String PREF_NAME = "TCLive";
	public static final String SHARED_PREF = "live_preferences";
	
	
}
