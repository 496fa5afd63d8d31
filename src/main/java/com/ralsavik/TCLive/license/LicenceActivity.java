package com.ralsavik.TCLive.license;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.ralsavik.TCLive.R;
import com.ralsavik.TCLive.activity.BaseActivity;

/**
 * Shows the licence; only its agree button lets the caller go on (RESULT_OK). Back leaves it
 * unagreed.
 */
public class LicenceActivity extends BaseActivity implements LicenceView
{
	LicenceActions actions;

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		injector.injectLicence( this );
		setContentView( R.layout.activity_licence );
		findViewById( R.id.licence_agree_button ).setOnClickListener( v -> actions.agree() );
		actions.loadLicence();
	}

	@Override
	public void showLicence( String url )
	{
		( ( WebView ) findViewById( R.id.licence_web_view ) ).loadUrl( url );
	}

	@Override
	public void onAgreed()
	{
		setResult( Activity.RESULT_OK );
		finish();
	}
}
