package logging.core;

import timber.log.Timber;

/**
 * The app's log: every call goes to Timber.
 */
public final class Logger
{
	private Logger()
	{
	}

	public static void log( String message )
	{
		Timber.i( message );
	}

	public static void debug( String message )
	{
		Timber.d( message );
	}

	public static void warn( String message )
	{
		Timber.w( message );
	}

	public static void error( String message )
	{
		Timber.e( message );
	}

	public static void error( Throwable t )
	{
		Timber.e( t );
	}

	public static void error( Throwable t, String message )
	{
		Timber.e( t, message );
	}

	public static void e( Throwable t, String message )
	{
		Timber.e( t, message );
	}

	public static void exception( Throwable t )
	{
		Timber.e( t );
	}

	public static void logException( Throwable t )
	{
		Timber.e( t );
	}
}
