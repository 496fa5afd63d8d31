package com.ralsavik.TCLive;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ralsavik.TCLive.Model.AccountManager;
import com.ralsavik.TCLive.di.AppComponent;
import com.ralsavik.TCLive.di.AppModule;
import com.ralsavik.TCLive.di.DaggerAppComponent;
import com.ralsavik.Utility.Stdlib;
import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.utils.AccountRepository;
import com.ralsavik.streaming.bluetooth.BluetoothHeadsetClient;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The application: builds the app-wide graph and hands it out to the screens.
 */
public class BaseApplication extends Application implements AccountRepository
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

	public static BaseApplication from( Context context )
	{
		return ( BaseApplication ) context.getApplicationContext();
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		Stdlib.setApplication( this );
		LoggingApi.INSTANCE.setBaseApplication( this );
		userSession = new AccountManager( this );
		liveComponent = DaggerAppComponent.builder().appModule( new AppModule( this ) ).build();
		liveComponent.inject( this );
	}

	public AppComponent getLiveComponent()
	{
		return liveComponent;
	}

	// The signed-in accounts, kept in the "Accounts" preferences as JSON keyed by their index.
	private SharedPreferences accountPreferences()
	{
		return getSharedPreferences( "Accounts", Context.MODE_PRIVATE );
	}

	@Override
	public Map<Integer, Account> getAccounts()
	{
		Map<Integer, Account> accounts = new Gson().fromJson( accountPreferences().getString( "accounts", "{}" ),
				new TypeToken<LinkedHashMap<Integer, Account>>() {}.getType() );
		return accounts;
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
		accounts.values().remove( account );
		int key = 0;
		while( accounts.containsKey( key ) )
		{
			key++;
		}
		accounts.put( key, account );
		putAccounts( accounts, account );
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
	}

	@Override
	public void removeAccount( Account account )
	{
		Map<Integer, Account> accounts = getAccounts();
		accounts.values().remove( account );
		Account current = getCurrentAccount();
		putAccounts( accounts, account.equals( current ) ? null : current );
	}

	@Override
	public void clearAccounts()
	{
		putAccounts( new LinkedHashMap<>(), null );
	}
}
