package com.ralsavik.TCLive;

import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import com.ralsavik.TCLive.streamer.SolrezaStreamerProvider;
import com.ralsavik.domainmodule.infra.live.AudioCodec;
import com.ralsavik.domainmodule.infra.live.LiveMode;
import com.ralsavik.domainmodule.infra.live.VideoCodec;
import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.streaming.codec.SolrezaGatewayImpl;
import com.ralsavik.streaming.codec.core.PresentationTimeUs;
import com.ralsavik.streaming.solreza.domain.SolrezaChanUriRepository;
import com.ralsavik.streaming.solreza.exception.SolrezaStatus;
import com.squareup.picasso.PicassoProvider;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import app.network.interceptor.UserAgentInterceptor;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import shared.collabo.media.manifest.SolrezaManifestKt;
import stubserver.StubServer;
import stubserver.StubServerRule;

import static com.ralsavik.TCLive.OverlayViewControllerTest.idle;
import static com.ralsavik.TCLive.OverlayViewControllerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The main screen's group-live button and live button open a group live on the stub's websocket
 * (ws.app/v1/solreza); other users' app code looks the group up and asks to join; the host accepts one (its
 * still picture reaches the screen, the member view shows) and declines another, then kicks the member out;
 * after the live a request is refused.
 */
@RunWith( RobolectricTestRunner.class )
public class SolrezaLiveTest
{
	@ClassRule
	public static final StubServerRule STUB = new StubServerRule();

	@Test
	public void theHostAcceptsOneRequestDeclinesAnotherAndKicksTheMemberOut() throws Exception
	{
		// Android creates the manifest's providers as the app starts; Robolectric only on request.
		Robolectric.setupContentProvider( PicassoProvider.class, "com.ralsavik.TCLive.com.squareup.picasso" );
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		List<Cookie> kim = cookiesOf( app, "kim", "8008", "Kim" );
		List<Cookie> lee = cookiesOf( app, "lee", "8118", "Lee" );
		cookiesOf( app, "hana", "9009", "Hana" );
		OverlayViewController overlay = OverlayViewControllerTest.openAgreed();

		overlay.groupLiveButton.performClick();
		waitFor( app::isSolrezaMode );
		overlay.mLiveButton.performClick();
		waitFor( () -> overlay.streamer.isLiveStreamed() );
		assertTrue( overlay.streamer.isSolrezaApi() );
		assertEquals( View.GONE, overlay.mSolrezaKickoutButton.getVisibility() );

		List<String> kimHeard = new CopyOnWriteArrayList<>();
		SolrezaGatewayImpl kimGateway = join( app, kim, "kim", kimHeard );
		DialogFragment request = waitForRequest( overlay );
		request.getDialog().findViewById( R.id.solreza_join_accept_button ).performClick();
		waitFor( () -> kimHeard.contains( "onMembersStarted" ) && overlay.solrezaMembers.contains( "kim" ) );
		assertTrue( kimHeard.contains( "onLiveStarted" ) );
		assertEquals( 1, overlay.solrezaWindowContainer.getChildCount() );
		assertEquals( View.VISIBLE, overlay.mSolrezaKickoutButton.getVisibility() );

		// Kim's still picture goes through the stub to the host's screen.
		kimGateway.sendBitmap( Bitmap.createBitmap( 32, 18, Bitmap.Config.ARGB_8888 ), 0, PresentationTimeUs.now() );
		waitFor( () -> overlay.solrezaMemberView.getChildAt( 1 ).getVisibility() == View.VISIBLE );

		List<String> leeHeard = new CopyOnWriteArrayList<>();
		join( app, lee, "lee", leeHeard );
		waitForRequest( overlay ).getDialog().findViewById( R.id.solreza_join_deny_button ).performClick();
		waitFor( () -> leeHeard.contains( "onError " + SolrezaStatus.Status2004.INSTANCE ) );

		overlay.mSolrezaKickoutButton.performClick();
		waitFor( () -> kimHeard.contains( "onError " + SolrezaStatus.Status2005.INSTANCE ) && overlay.solrezaMembers.isEmpty() );
		assertEquals( 0, overlay.solrezaWindowContainer.getChildCount() );
		assertEquals( View.GONE, overlay.mSolrezaKickoutButton.getVisibility() );

		overlay.mLiveButton.performClick();
		idle();
		assertEquals( overlay.getString( R.string.status_ready ), overlay.mStatusLabel.getText().toString() );

		// Once the host's live has ended, a request to its group is refused.
		List<String> lateHeard = new CopyOnWriteArrayList<>();
		join( app, lee, "lee", lateHeard );
		waitFor( () -> lateHeard.contains( "onError " + SolrezaStatus.Status2009.INSTANCE ) );
	}

	/**
	 * Signs the user in at the stub and in the app (as Html5LiveTest does, and as its current account), and gives the cookies that the
	 * app then sends for it.
	 */
	public static List<Cookie> cookiesOf( BaseApplication app, String user, String socialId, String name ) throws InterruptedException
	{
		Map<String, String> session = StubServer.signIn( user, socialId, user, name );
		Account account = new Account();
		account.setUserid( user );
		account.setSocialid( socialId );
		account.setScreen( user );
		account.setDevsalt( session.get( "devsalt" ) );
		account.setSsid( session.get( "ssid" ) );
		// The account made current becomes the app's session.
		app.addAccount( account );
		waitFor( () -> session.get( "ssid" ).equals( app.userSession.getSession() ) );
		return app.userSession.buildCookies();
	}

	/**
	 * Another user's app: looks up the host's group live and asks to join it through the gateway; what the
	 * gateway reports is noted by callback name (and argument, for errors).
	 */
	private static SolrezaGatewayImpl join( BaseApplication app, List<Cookie> cookies, String user, List<String> heard ) throws Exception
	{
		SolrezaStreamerProvider provider = new SolrezaStreamerProvider( app );
		CookieJar jar = new CookieJar()
		{
			@Override
			public void saveFromResponse( HttpUrl url, List<Cookie> list )
			{
			}

			@Override
			public List<Cookie> loadForRequest( HttpUrl url )
			{
				return cookies;
			}
		};
		Uri uri = new SolrezaChanUriRepository( jar, provider.createAuthInterceptor(), provider.buildClientInfo(), provider.getLoggedAccount(), provider.createApiClient() )
				.getUriByParentUserId( user, "hana" ).blockingGet();
		SolrezaGatewayImpl.SolrezaListener listener = (SolrezaGatewayImpl.SolrezaListener) Proxy.newProxyInstance( SolrezaLiveTest.class.getClassLoader(),
				new Class<?>[] { SolrezaGatewayImpl.SolrezaListener.class }, ( proxy, method, args ) -> {
					heard.add( method.getName().equals( "onError" ) ? "onError " + args[ 0 ] : method.getName() );
					return null;
				} );
		SolrezaGatewayImpl gateway = new SolrezaGatewayImpl( listener );
		gateway.connectSocket( uri, new UserAgentInterceptor( app ), jar, VideoCodec.H264, AudioCodec.AAC );
		waitFor( () -> heard.contains( "onConnected" ) );
		LiveMode mode = app.getLiveState().createStreamConfig( false );
		gateway.request( user, "", "", null, VideoCodec.H264, SolrezaManifestKt.createVideoManifest( mode, VideoCodec.H264, false, 16f / 9f ),
				VideoCodec.VP8, AudioCodec.AAC, SolrezaManifestKt.createAudioManifest( mode, AudioCodec.AAC ), "group.solreza.client",
				provider.buildClientInfo(), true );
		return gateway;
	}

	private static DialogFragment waitForRequest( OverlayViewController overlay ) throws InterruptedException
	{
		waitFor( () -> overlay.getSupportFragmentManager().findFragmentByTag( "solreza_request" ) != null );
		idle();
		return (DialogFragment) overlay.getSupportFragmentManager().findFragmentByTag( "solreza_request" );
	}
}
