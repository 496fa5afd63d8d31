/*
 * Runs LiveUserProfileViewModel's readers against the stub server's v3 API and checks the profile
 * each action leaves behind. Before each test two users are signed in on the stub: hank, whose
 * profile is read and acted on, and gina, whose name, id and ssid are put into the application's
 * userSession. run() invokes a reader with the application and blocks on its first item. Because
 * of that, each action completes before the next profile() fetch reads its effect, and a server
 * refusal surfaces as a thrown HttpException.
 */
package com.ralsavik.apiv3.userprofile;

import com.ralsavik.TCLive.BaseApplication;
import com.ralsavik.base.di.Reader;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.HttpException;
import stubserver.StubServer;
import stubserver.StubServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * A live user's profile and the follow, subscribe and support actions, through LiveUserProfileViewModel's
 * readers run with the application against the stub's v3 API.
 */
@RunWith( RobolectricTestRunner.class )
public class LiveUserProfileViewModelTest
{
	@ClassRule
	public static final StubServerRule STUB = new StubServerRule();

	/**
	 * JUnit builds a new test instance per test method, so each test gets its own view model.
	 */
	private final LiveUserProfileViewModel viewModel = new LiveUserProfileViewModel();
	private BaseApplication app;

	@Before
	public void signIn()
	{
		// hank is only made to exist on the stub; nothing of hank's session is kept.
		StubServer.signIn( "hank", "7007", "hank_tv", "Hank" );
		Map<String, String> session = StubServer.signIn( "gina", "i:8008", "gina", "Gina" );
		app = (BaseApplication) RuntimeEnvironment.getApplication();
		app.userSession.username = "gina";
		app.userSession.userId = "i:8008";
		app.userSession.setSession( session.get( "ssid" ) );
	}

	@SuppressWarnings( "unchecked" )
	private <T> T run( Reader<UserProfileComponent, ?> reader )
	{
		// The cast assumes each reader's function returns an Observable; a wrong T shows up as a
		// ClassCastException where the caller assigns the result.
		return ( (Observable<T>) reader.getRun().invoke( app ) ).blockingFirst();
	}

	private LiveUserProfileResponse profile()
	{
		return run( viewModel.fetchUserProfile( "hank" ) );
	}

	@Test
	public void fetchesTheProfileOfALiveUser()
	{
		LiveUserProfileResponse response = profile();
		UserProfile user = response.getLiveUserProfileModel().getUserProfileModel();
		assertEquals( "Hank", user.getName() );
		assertEquals( "hank_tv", user.getScreenId() );
		assertTrue( response.getLiveUserProfileModel().getTwitter().getLinked() );
		assertNull( response.getLiveUserProfileModel().getYouTube() );
		assertFalse( response.getTwitterResponse().getFollowing() );
	}

	@Test
	public void followsAndUnfollowsOnTwitterAndYouTube()
	{
		run( viewModel.followTwitter( "hank" ) );
		assertTrue( profile().getTwitterResponse().getFollowing() );
		// Following on Twitter leaves the YouTube flag false, so the two follows are checked as
		// separate states.
		assertFalse( profile().getYouTubeResponse().getFollowing() );
		run( viewModel.followYouTube( "hank" ) );
		run( viewModel.removeFollowTwitter( "hank" ) );
		assertFalse( profile().getTwitterResponse().getFollowing() );
		assertTrue( profile().getYouTubeResponse().getFollowing() );
		run( viewModel.removeFollowYouTube( "hank" ) );
		assertFalse( profile().getYouTubeResponse().getFollowing() );
	}

	@Test
	public void subscribesAndUnsubscribes()
	{
		run( viewModel.updateSubscription( "hank" ) );
		assertTrue( profile().getLiveUserProfileModel().getSubscription().getSubscribing() );
		run( viewModel.deleteSubscription( "hank" ) );
		assertFalse( profile().getLiveUserProfileModel().getSubscription().getSubscribing() );
	}

	@Test
	public void supportingCountsTheSupporter()
	{
		run( viewModel.updateSupporting( "hank" ) );
		LiveUserProfileModel model = profile().getLiveUserProfileModel();
		assertTrue( model.getSupport().getSupporting() );
		// The count moves from 0 to 1 and back to 0, so supporting and deleting the support each
		// change it by exactly one.
		assertEquals( 1, model.getUserProfileModel().getTotalSupportersCount() );
		run( viewModel.deleteSupporting( "hank" ) );
		model = profile().getLiveUserProfileModel();
		assertFalse( model.getSupport().getSupporting() );
		assertEquals( 0, model.getUserProfileModel().getTotalSupportersCount() );
	}

	@Test
	public void anUnknownUserAndSupportingYourselfAreRefused()
	{
		assertStatus( 404, viewModel.fetchUserProfile( "nobody" ) );
		// gina is the signed-in user, so this asks the server to count gina as gina's own
		// supporter.
		assertStatus( 400, viewModel.updateSupporting( "gina" ) );
	}

	private void assertStatus( int code, Reader<UserProfileComponent, ?> reader )
	{
		try
		{
			run( reader );
			// fail() throws AssertionError, which the catch below does not take, so a reader that
			// succeeds fails the test instead of passing.
			fail();
		}
		catch( HttpException e )
		{
			// Any exception other than HttpException passes through uncaught and errors the test.
			assertEquals( code, e.code() );
		}
	}
}
