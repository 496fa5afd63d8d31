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
import app.settings.store.ApiRequestFactory;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * Loads the pictures of the Instagram account linked to the current user from the v3 API.
 */
public class AccountLinkerImpl extends ApiRequestFactory implements AccountLinker
{
	private final BaseApplication application;
	private final SharedPreferences preferences;
	private final OkHttpClient okHttpClient;
	private final InstagramParser parser;

	public AccountLinkerImpl( BaseApplication application, SharedPreferences preferences, AcceptLanguageProvider languageProvider, OkHttpClient okHttpClient, InstagramParser parser, Context context )
	{
		super( languageProvider, context );
		this.application = application;
		this.preferences = preferences;
		this.okHttpClient = okHttpClient;
		this.parser = parser;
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
		// Signed as the other REST calls are (SettingsRemoteRepository): the checksum of an empty query.
		final Request request = buildGetRequest( AppInfo.secureScheme + AppInfo.deviceKey + String.format( "/users/%s/link/instagram/images", account.getUserid() ),
				computeJsonSignature( new JSONObject() ), account.getSsid(), account.getUserid() );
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
