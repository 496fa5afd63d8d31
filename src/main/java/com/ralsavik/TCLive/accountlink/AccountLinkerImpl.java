package com.ralsavik.TCLive.accountlink;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralsavik.TCLive.BaseApplication;
import com.ralsavik.TCLive.Model.InstagramImage;
import com.ralsavik.TCLive.intagram.InstagramParser;
import com.ralsavik.TCLive.intagram.event.ImagesLoadedEvent;
import com.ralsavik.TCLive.intagram.event.LoadErrorEvent;
import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.utils.AcceptLanguageProvider;

import java.util.List;

import app.network.api.AppInfo;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Loads the pictures of the Instagram account linked to the current user from the v3 API.
 */
public class AccountLinkerImpl implements AccountLinker
{
	private final BaseApplication application;
	private final SharedPreferences preferences;
	private final AcceptLanguageProvider languageProvider;
	private final OkHttpClient okHttpClient;
	private final InstagramParser parser;
	private final Context context;

	public AccountLinkerImpl( BaseApplication application, SharedPreferences preferences, AcceptLanguageProvider languageProvider, OkHttpClient okHttpClient, InstagramParser parser, Context context )
	{
		this.application = application;
		this.preferences = preferences;
		this.languageProvider = languageProvider;
		this.okHttpClient = okHttpClient;
		this.parser = parser;
		this.context = context;
	}

	@Override
	public void loadInstagramImages()
	{
		final Account account = application.getCurrentAccount();
		if( account == null )
		{
			LoadErrorEvent.postLoadError( "no account" );
			return;
		}
		final Request request = new Request.Builder()
				.url( AppInfo.secureScheme + AppInfo.deviceKey + String.format( "/users/%s/link/instagram/images", account.getUserid() ) )
				.addHeader( "AppId", AppInfo.appName )
				.addHeader( "App-Version", AppInfo.getAppVersionPrefix( context ) )
				.addHeader( "Accept-language", languageProvider.getLanguage() )
				.addHeader( "Version", "3" )
				.addHeader( "SessionKey", account.getSsid() )
				.addHeader( "UserId", account.getUserid() )
				.get()
				.build();
		new Thread( () -> {
			try( Response response = okHttpClient.newCall( request ).execute() )
			{
				List<InstagramImage> images = response.isSuccessful() ? parser.parseImages( response.body().string() ) : null;
				if( images != null )
				{
					ImagesLoadedEvent.postImagesLoaded( images );
				}
				else
				{
					LoadErrorEvent.postLoadError( "HTTP " + response.code() );
				}
			}
			catch( Exception e )
			{
				LoadErrorEvent.postLoadError( e.toString() );
			}
		} ).start();
	}
}
