package com.ralsavik.TCLive;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.speech.tts.TextToSpeech;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralsavik.TCLive.Model.AccountManager;
import com.ralsavik.TCLive.Model.LiveModeManager;
import com.ralsavik.TCLive.di.AppComponent;
import com.ralsavik.TCLive.di.AppModule;
import com.ralsavik.TCLive.di.DaggerAppComponent;
import com.ralsavik.TCLive.notification.Channel;
import com.ralsavik.TCLive.notification.NotificationChannelsKt;
import com.ralsavik.Utility.Stdlib;
import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.utils.AccountRepository;
import com.ralsavik.streaming.bluetooth.BluetoothHeadsetClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import app.network.api.AppInfo;
import app.network.api.UserParamData;
import com.ralsavik.settingsmodule.base.AppConfig;

/**
 * The application: builds the app-wide graph and hands it out to the screens.
 */
public class BaseApplication extends Application implements AccountRepository, app.di.settings.AppComponent, app.di.ComponentProvider,
		com.ralsavik.apiv3.userprofile.UserProfileComponent
{
	/**
	 * Set by BluetoothHeadsetInjector when the graph injects this application.
	 */
	public BluetoothHeadsetClient bluetoothClient;

	/**
	 * The signed-in user's data and preferences.
	 */
	public AccountManager userSession;

	private AppComponent liveComponent;

	/**
	 * The settings screens' graph (app.di.settings) and the login screens' graph (app.di).
	 */
	private app.di.settings.AppComponentGraph settingsGraph;
	private app.di.AppComponent appComponent;

	/**
	 * The live mode the user picked, with its bitrates and orientation.
	 */
	private LiveModeManager liveState;

	public static BaseApplication from( Context context )
	{
		return ( BaseApplication ) context.getApplicationContext();
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		Stdlib.setApplication( this );
		// This app's identity, as the code names it (AppInfo.isLiveApp, the cookies' app id).
		AppInfo.appType = "tclive";
		AppInfo.appName = "TCLiveAndroid";
		AppInfo.appTitle = "TCLiveAndroid";
		// The service's host names, as the code's URLs name them.
		AppInfo.host = "service.example";
		AppInfo.appKey = "service.example";
		AppInfo.deviceKey = "iapi.service.example";
		AppInfo.initCountryPrefix( this );
		AppConfig.host = AppInfo.host;
		LoggingApi.INSTANCE.setBaseApplication( this );
		userSession = new AccountManager( this );
		NotificationChannelsKt.createChannels( this );
		liveComponent = DaggerAppComponent.builder().appModule( new AppModule( this ) ).build();
		liveComponent.inject( this );
		settingsGraph = app.di.settings.SettingsComponentImpl.builder().module( new app.di.settings.AppModule( this ) ).build();
	}

	@Override
	public app.di.settings.AppComponentGraph getModule()
	{
		return settingsGraph;
	}

	@Override
	public app.di.AppComponent getAppComponent()
	{
		if( appComponent == null )
		{
			appComponent = app.di.AppComponentImpl.builder().setAppModule( new app.di.settings.AppModule( this ) ).build();
		}
		return appComponent;
	}

	/**
	 * The user-profile calls: LiveUserProfileViewModel's readers run with the application, over the v3 API.
	 */
	@Override
	public com.ralsavik.apiv3.userprofile.UserProfileApi getLiveUserProfileService()
	{
		return new com.ralsavik.apiv3.userprofile.UserProfileApiImpl( getModule().getRetrofit(), userSession.getDeviceId() );
	}

	@Override
	public com.ralsavik.apiv3.userprofile.LiveUserProfileApi getProfileRepository()
	{
		return new com.ralsavik.apiv3.userprofile.LiveUserProfileRepositoryImpl();
	}

	public AppComponent getLiveComponent()
	{
		return liveComponent;
	}

	/**
	 * The signed-in user's id on the service, as the command requests send it.
	 */
	public String getCurrentUserId()
	{
		return userSession.username;
	}

	/**
	 * The id of the social account the user signed in with.
	 */
	public String getSocialId()
	{
		return userSession.userId;
	}

	public String getSessionToken()
	{
		return userSession.getSession();
	}

	/**
	 * True while the service announces maintenance; the live-mode list then keeps every row in place.
	 */
	private boolean maintenanceMode;

	public boolean isMaintenanceMode()
	{
		return maintenanceMode;
	}

	public boolean isNetworkConnected()
	{
		ConnectivityManager manager = ( ConnectivityManager ) getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * The UserId and SessionKey headers of the v3 API, read from userSession on each request. Context
	 * already has a hidden int getUserId(), so the application hands this out instead of being it.
	 */
	public UserParamData getUserParamData()
	{
		return new UserParamData()
		{
			@Override
			public String getUserId()
			{
				return userSession.username;
			}

			@Override
			public String getSessionKey()
			{
				return userSession.getSession();
			}
		};
	}

	private int commentNotificationId = 0;

	/**
	 * Posts a comment as a notification on the screen-cast channel: the poster's name and screen
	 * name as the title, the text as the body. Each comment gets its own notification.
	 */
	public void showNotification( String screenName, String userName, String message )
	{
		NotificationCompat.Builder builder = new NotificationCompat.Builder( this, Channel.ScreenCast.getId() )
				.setSmallIcon( R.drawable.ic_icon_twitcasting )
				.setContentTitle( userName + " @" + screenName )
				.setContentText( message )
				.setAutoCancel( true );
		NotificationManagerCompat.from( this ).notify( ++commentNotificationId, builder.build() );
	}

	/**
	 * True when the picked live mode is a group (solreza) mode: LiveStreamerFactory then picks a
	 * solreza streamer, and the legacy streamer and SoundRecorder keep the audio mono.
	 */
	public boolean isSolrezaMode()
	{
		return getLiveState().isSolreza();
	}

	public boolean isDebugEnabled()
	{
		return Stdlib.isDebug();
	}

	private ExecutorService executorService;
	private TextToSpeech textToSpeech;
	private boolean textToSpeechReady;
	private final List<String> pendingSpeech = new ArrayList<>();

	public synchronized ExecutorService getExecutorService()
	{
		if( executorService == null )
		{
			executorService = Executors.newFixedThreadPool( 4 );
		}
		return executorService;
	}

	/**
	 * Reads a comment aloud; texts that come before the engine is ready wait for it.
	 */
	public synchronized void speakText( String screenName, String name, String text )
	{
		if( text == null || text.length() == 0 )
		{
			return;
		}
		if( textToSpeechReady )
		{
			textToSpeech.speak( text, TextToSpeech.QUEUE_ADD, null, screenName );
			return;
		}
		pendingSpeech.add( text );
		if( textToSpeech == null )
		{
			textToSpeech = new TextToSpeech( this, this::onTextToSpeechInit );
		}
	}

	private synchronized void onTextToSpeechInit( int status )
	{
		if( status != TextToSpeech.SUCCESS )
		{
			pendingSpeech.clear();
			if( textToSpeech != null )
			{
				textToSpeech.shutdown();
			}
			textToSpeech = null;
			return;
		}
		textToSpeechReady = true;
		for( String text : pendingSpeech )
		{
			textToSpeech.speak( text, TextToSpeech.QUEUE_ADD, null, null );
		}
		pendingSpeech.clear();
	}

	public LiveModeManager getLiveState()
	{
		if( liveState == null )
		{
			liveState = new LiveModeManager( this );
		}
		return liveState;
	}

	// The signed-in accounts, kept in the "Accounts" preferences as JSON keyed by their index.
	private SharedPreferences accountPreferences()
	{
		return getSharedPreferences( "Accounts", Context.MODE_PRIVATE );
	}

	@Override
	public Map<Integer, Account> getAccounts()
	{
		return new Gson().fromJson( accountPreferences().getString( "accounts", "{}" ),
				new TypeToken<LinkedHashMap<Integer, Account>>() {}.getType() );
	}

	private void putAccounts( Map<Integer, Account> accounts, Account current )
	{
		accountPreferences().edit()
				.putString( "accounts", new Gson().toJson( accounts ) )
				.putString( "current", current == null ? "" : new Gson().toJson( current ) )
				.apply();
	}

	@Override
	public Account getCurrentAccount()
	{
		String current = accountPreferences().getString( "current", "" );
		return current.isEmpty() ? null : new Gson().fromJson( current, Account.class );
	}

	@Override
	public void addAccount( Account account )
	{
		Map<Integer, Account> accounts = getAccounts();
		// One entry a user: a new login of the same user replaces the one with its old session.
		accounts.values().removeIf( kept -> java.util.Objects.equals( kept.getUserid(), account.getUserid() ) );
		int key = 0;
		while( accounts.containsKey( key ) )
		{
			key++;
		}
		accounts.put( key, account );
		putAccounts( accounts, account );
		applyToSession( account );
	}

	/**
	 * The account made current becomes the session that the main screen and the commands use
	 * (AccountManager.applyAccount), on a worker thread: it asks the service for the device's status.
	 */
	private void applyToSession( Account account )
	{
		getExecutorService().execute( () -> userSession.applyAccount( account ) );
	}

	@Override
	public void saveAccount( Account account )
	{
		Map<Integer, Account> accounts = getAccounts();
		for( Map.Entry<Integer, Account> entry : accounts.entrySet() )
		{
			if( entry.getValue().equals( account ) )
			{
				entry.setValue( account );
			}
		}
		Account current = getCurrentAccount();
		putAccounts( accounts, account.equals( current ) ? account : current );
	}

	@Override
	public void switchAccount( Account account )
	{
		putAccounts( getAccounts(), account );
		applyToSession( account );
	}

	@Override
	public void removeAccount( Account account )
	{
		Map<Integer, Account> accounts = getAccounts();
		accounts.values().remove( account );
		Account current = getCurrentAccount();
		putAccounts( accounts, account.equals( current ) ? null : current );
		// The current account gone (deleted), the main screen's session ends with it.
		if( account.equals( current ) )
		{
			userSession.logout();
		}
	}

	@Override
	public void clearAccounts()
	{
		putAccounts( new LinkedHashMap<>(), null );
		userSession.logout();
	}
}
