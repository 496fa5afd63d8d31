/*
 * Shows a web page whose URL arrives in the arg_url extra, in a WebView with JavaScript on, zoom
 * off and form data not saved. The chrome client copies page titles to the toolbar. The WebView
 * client sends the special charge link to a purchase activity in the same package, and downloads
 * go to any app that handles a VIEW intent for the URL. Back steps through the WebView history
 * before leaving, and the WebView is paused, resumed and destroyed along with the activity.
 */
package com.ralsavik.settingsmodule.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import app.resources.LayoutRes;
import app.resources.ViewIds;

import com.ralsavik.settingsmodule.base.BaseSettingsActivity;

public class SettingsWebActivity
    extends BaseSettingsActivity
{
    private WebView webView;
    private final WebChromeClient chromeClient = new WebChromeClient()
    {
        public void onReceivedTitle( WebView view, String title )
        {
            super.onReceivedTitle( view, title );
            // getToolbar may return null, in which case the title is simply dropped.
            Toolbar toolbar = getToolbar();

            if( toolbar != null )
            {
                toolbar.setTitle( title );
            }
        }
    };
    private final WebViewClient webViewClient = new WebViewClient()
    {
        public boolean shouldOverrideUrlLoading( WebView view, String url )
        {
            // The page's charge link opens the point purchase screen of the host app
            if( url.equals( "http://charge/" ) )
            {
                Intent intent = new Intent( "android.intent.action.VIEW" );
                // The class is named within this app's own package, so the intent resolves only if
                // that activity is packaged with this app.
                intent.setClassName( getPackageName(), "com.ralsavik.TCViewer.ui.setting.PointPurchaseActivity" );
                startActivity( intent );
                // Returning true stops the WebView from loading the charge URL itself.
                return true;
            }
            else
            {
                // Any other URL keeps the default handling and loads inside the WebView.
                return super.shouldOverrideUrlLoading( view, url );
            }
        }
    };


    private void loadPage( String url )
    {
        // Looked up here because the layout is set in onCreate just before loadPage runs.
        this.webView = ( WebView )findViewById( ViewIds.web_view );
        WebSettings webSettings = this.webView.getSettings();
        webSettings.setSaveFormData( false );
        webSettings.setJavaScriptEnabled( true );
        webSettings.setSupportZoom( false );
        // Together with the wide viewport setting, the page is laid out at its viewport width and
        // zoomed out to fit the screen.
        webSettings.setLoadWithOverviewMode( true );
        webSettings.setUseWideViewPort( true );
        enableMixedContent( webSettings );
        this.webView.setWebViewClient( this.webViewClient );
        this.webView.setWebChromeClient( this.chromeClient );
        this.webView.loadUrl( url );
        this.webView.setDownloadListener( ( urlx, userAgent, contentDisposition, mimeType, contentLength ) ->
        {
            startDownload( urlx, userAgent, contentDisposition, mimeType, contentLength );
        } );
    }


    private void startDownload( String url, String userAgent, String contentDisposition, String mimeType,
        long contentLength )
    {
        // The download is handed to whichever app opens the URL as a VIEW intent; nothing is saved
        // by this activity.
        Intent intent = new Intent( "android.intent.action.VIEW" );
        intent.setData( Uri.parse( url ) );
        startActivity( intent );
    }


    private void enableMixedContent( WebSettings webSettings )
    {
        // setMixedContentMode exists only from API 21, so older devices keep their default
        // behaviour.
        if( Build.VERSION.SDK_INT >= 21 )
        {
            webSettings.setMixedContentMode( WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE );
        }
    }


    public static void start( Context context, String url )
    {
        Intent intent = new Intent( context, SettingsWebActivity.class );

        intent.putExtra( "arg_url", url );

        context.startActivity( intent );
    }


    @Override
    public void onBackPressed()
    {
        // Back walks the WebView history first, so the activity closes only from the first page.
        if( this.webView.canGoBack() )
        {
            this.webView.goBack();
        }
        else
        {
            super.onBackPressed();
        }
    }


    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setContentView( LayoutRes.activity_settings_web );
        Bundle arguments = getIntent().getExtras();
        // A missing extra becomes an empty URL, which is still passed to loadUrl.
        String url = arguments.getString( "arg_url", "" );
        loadPage( url );
    }


    @Override
    protected void onDestroy()
    {
        // Clients are detached before destroy so no further callbacks reach this finishing
        // activity.
        this.webView.setWebChromeClient( null );
        this.webView.setWebViewClient( null );
        this.webView.destroy();
        this.webView = null;

        super.onDestroy();
    }


    public boolean onOptionsItemSelected( MenuItem item )
    {
        if( item.getItemId() == android.R.id.home )
        {
            // Home only finishes the activity; the superclass still receives the event.
            finish();
        }

        return super.onOptionsItemSelected( item );
    }


    @Override
    protected void onPause()
    {
        // Forwards the activity lifecycle so the WebView pauses its extra processing while hidden
        // and picks it up again in onResume.
        this.webView.onPause();

        super.onPause();
    }


    @Override
    protected void onResume()
    {
        super.onResume();
        this.webView.onResume();
    }
}
