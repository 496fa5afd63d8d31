package com.ralsavik.streaming.solreza.domain;

import android.net.Uri;

import com.ralsavik.TCLive.BaseApplication;
import com.ralsavik.TCLive.SolrezaLiveTest;
import com.ralsavik.TCLive.streamer.SolrezaStreamerProvider;
import com.ralsavik.streaming.solreza.exception.LiveNotSupportedSolrezaChanException;
import com.ralsavik.streaming.solreza.exception.SolrezaChanServerUnavailableException;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;
import stubserver.StubServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The group-live lookups (streamserver.php?mode=collabochan at the stub): a group-live mode gives the socket of
 * the user's own group, which others find through that user; no server becomes the error each lookup names.
 */
@RunWith( RobolectricTestRunner.class )
public class SolrezaChanUriRepositoryTest
{
	@ClassRule
	public static final StubServerRule STUB = new StubServerRule();

	@Test
	public void theLookupsGiveTheGroupSocketOrTheirOwnErrors() throws Exception
	{
		StubServer.signIn( "noa", "8228", "noa", "Noa" );
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		SolrezaLiveTest.cookiesOf( app, "mia", "8338", "Mia" );
		SolrezaStreamerProvider provider = new SolrezaStreamerProvider( app );
		SolrezaChanUriRepository repository = new SolrezaChanUriRepository( provider.getCookieJar(), provider.createAuthInterceptor(),
				provider.buildClientInfo(), provider.getLoggedAccount(), provider.createApiClient() );

		// A mode that is no group live has no server; a user who opened no group live has none to join.
		repository.getUriByLivecode( "mia", "auto" ).test().awaitDone( 10, java.util.concurrent.TimeUnit.SECONDS )
				.assertError( SolrezaChanServerUnavailableException.class );
		repository.getUriByParentUserId( "noa", "mia" ).test().awaitDone( 10, java.util.concurrent.TimeUnit.SECONDS )
				.assertError( LiveNotSupportedSolrezaChanException.class );

		Uri own = repository.getUriByLivecode( "mia", "group.solreza" ).blockingGet();
		assertTrue( own.toString(), own.toString().matches( "wss://streaming\\.example/ws\\.app/v1/solreza/\\d+" ) );
		assertEquals( own, repository.getUriByParentUserId( "noa", "mia" ).blockingGet() );
	}
}
