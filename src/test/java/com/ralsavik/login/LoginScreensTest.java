/*
 * Drives the login screens under Robolectric against the stub server. Each screen is built from
 * the intent its predecessor started, and its result is carried back by hand as Android would.
 * openNext checks the class and request code of the next screen started for a result and builds
 * it. handBack delivers a finished screen's result code and intent to the screen that started it.
 * handedBack waits until the chooser finishes and returns the Account in its result. The later
 * tests build single screens directly to check their field checks and the toasts for server
 * errors. Each test uses its own addresses and user ids.
 */
package com.ralsavik.login;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.os.Parcelable;
import android.webkit.WebView;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.ralsavik.TCLive.BaseApplication;
import com.ralsavik.TCLive.R;
import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.login.presenter.SocialLoginPresenter;
import com.ralsavik.login.ui.AuthCodeLoginActivity;
import com.ralsavik.login.ui.CreateAccountActivity;
import com.ralsavik.login.ui.CreateNameActivity;
import com.ralsavik.login.ui.EmailLoginActivity;
import com.ralsavik.login.ui.ForgotPasswordActivity;
import com.ralsavik.login.ui.InstagramWebLoginActivity;
import com.ralsavik.login.ui.LoginActivity;
import com.ralsavik.login.ui.TermsActivity;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.Date;
import java.util.List;
import java.util.Map;

import app.api.AuthService;
import app.di.AppComponent;
import app.di.ComponentProvider;
import app.di.NetworkModule;
import app.network.api.AppInfo;
import app.network.api.CommonUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.StubServer;
import stubserver.StubServerRule;

import static com.ralsavik.TCLive.OverlayViewControllerTest.idle;
import static com.ralsavik.TCLive.OverlayViewControllerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The login screens, opened as their callers open them (LoginActivity.createIntent for a result, or
 * LoginActivity.startWithAuthCode), each talking to the stub server; then the rules their screens rest on.
 */
@RunWith( RobolectricTestRunner.class )
public class LoginScreensTest
{
	@ClassRule
	public static final StubServerRule STUB = new StubServerRule();

	/** Starts the manifest's content providers (the Facebook SDK's init) as Android does; Robolectric starts none. */
	@Before
	public void startProviders() throws Exception
	{
		// Reads the providers declared for this package, each with its class name and
		// ProviderInfo.
		Application app = RuntimeEnvironment.getApplication();
		for( ProviderInfo info : app.getPackageManager().getPackageInfo( app.getPackageName(), PackageManager.GET_PROVIDERS ).providers )
		{
			// Each provider class is loaded by name and created with its own ProviderInfo; a name
			// that cannot be loaded, or that is not a ContentProvider, throws and fails the setup.
			Robolectric.buildContentProvider( Class.forName( info.name ).asSubclass( ContentProvider.class ) ).create( info );
		}
	}

	private static LoginActivity openLogin( Intent intent )
	{
		// setup() takes the screen through create, start and resume before idle() runs.
		LoginActivity login = Robolectric.buildActivity( LoginActivity.class, intent ).setup().get();
		idle();
		return login;
	}

	private static LoginActivity openLogin()
	{
		// The chooser is opened with the same intent a caller asking for an account would use.
		return openLogin( LoginActivity.createIntent( RuntimeEnvironment.getApplication() ) );
	}

	/** Opens the screen the activity started last (for a result), as Android would. */
	private static < T extends Activity > T openNext( Activity from, Class< T > type, int requestCode )
	{
		// getNextStartedActivityForResult removes the entry it returns, so successive openNext
		// calls take the screens in the order they were started.
		ShadowActivity.IntentForResult next = shadowOf( from ).getNextStartedActivityForResult();
		assertEquals( type.getName(), next.intent.getComponent().getClassName() );
		// A wrong class or request code fails here, before the screen is built.
		assertEquals( requestCode, next.requestCode );
		T screen = Robolectric.buildActivity( type, next.intent ).setup().get();
		idle();
		return screen;
	}

	/** Hands the finished screen's result back to the one that started it. */
	private static void handBack( Activity to, Activity finished )
	{
		Intent request = new Intent( to, finished.getClass() );
		// receiveResult looks up the request code the starter used for an intent to this class,
		// then delivers the finished screen's result code and data to it.
		shadowOf( to ).receiveResult( request, shadowOf( finished ).getResultCode(), shadowOf( finished ).getResultIntent() );
		idle();
	}

	/** The account the login screen handed back to its caller. */
	private static Account handedBack( LoginActivity login ) throws InterruptedException
	{
		// The result is read only once the chooser is finishing, since finishing can follow
		// asynchronous sign-in work.
		waitFor( login::isFinishing );
		assertEquals( Activity.RESULT_OK, shadowOf( login ).getResultCode() );
		// The Account travels as a Serializable extra under extra_account; if it is missing,
		// account is null and the checks below throw.
		Account account = (Account) shadowOf( login ).getResultIntent().getSerializableExtra( "extra_account" );
		// The app keeps it as its current account.
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		assertEquals( account, app.getCurrentAccount() );
		assertFalse( account.getSsid().isEmpty() );
		// ... and the session that the main screen and the commands use.
		waitFor( () -> account.getUserid().equals( app.userSession.username ) && account.getSsid().equals( app.userSession.getSession() ) );
		return account;
	}

	private static void type( Activity screen, int id, String text )
	{
		( (EditText) screen.findViewById( id ) ).setText( text );
	}

	/** The app's sign-in service, to make an account before a test. */
	static AuthService authService()
	{
		AppComponent c = ( (ComponentProvider) RuntimeEnvironment.getApplication() ).getAppComponent();
		// Builds a new AuthService from the application component's HTTP client, context and
		// language providers, so test calls go out the way the screens' calls do.
		return new NetworkModule().provideRepository( c.getHttpClient(), c.getContext(), c.getLanguageProvider(), c.getAcceptLanguageProvider() );
	}

	static void register( String email, String password, String userId )
	{
		// The display name is made from the id, so userId jthirteen gives "Name of jthirteen"; a
		// registration error fails the test before any screen opens.
		assertFalse( authService().register( email, password, "Name of " + userId, userId ).blockingFirst().hasError() );
	}

	// --- provider chooser and social logins ---------------------------------------------------------

	@Test
	public void theChooserOpensEachScreenAndATwitterLoginIsHandedBack() throws Exception
	{
		LoginActivity login = openLogin();
		// The live app asks for the camera, storage and microphone on the chooser.
		assertEquals( 99, shadowOf( login ).getLastRequestedPermission().requestCode );
		// getNextStartedActivity removes the intent it returns, so each check below sees only the
		// start caused by the click just before it.
		login.findViewById( R.id.email_login_button ).performClick();
		assertEquals( EmailLoginActivity.class.getName(), shadowOf( login ).getNextStartedActivity().getComponent().getClassName() );
		login.findViewById( R.id.sign_up_button ).performClick();
		assertEquals( CreateAccountActivity.class.getName(), shadowOf( login ).getNextStartedActivity().getComponent().getClassName() );
		// The terms link starts TermsActivity without asking for a result, unlike the two screens
		// above.
		login.findViewById( R.id.terms_text ).performClick();
		assertEquals( TermsActivity.class.getName(), shadowOf( login ).getNextStartedActivity().getComponent().getClassName() );

		// With an active Twitter session already set, the button signs in without a login screen
		// of its own; the session's user id 4242 comes back as the account id "4242".
		TwitterCore.getInstance().getSessionManager().setActiveSession( new TwitterSession( new TwitterAuthToken( "4242-tok", "sec" ), 4242, "tweety" ) );
		try
		{
			login.findViewById( R.id.twitch_login_button ).performClick();
			Account account = handedBack( login );
			assertEquals( "4242", account.getUserid() );
		}
		finally
		{
			// Cleared even when an assertion fails, because the last chooser test expects no
			// Twitter session.
			TwitterCore.getInstance().getSessionManager().clearActiveSession();
		}
	}

	@Test
	public void facebookSignsInWithTheTokenItsLoginScreenHandsBack() throws Exception
	{
		LoginActivity login = openLogin();
		login.findViewById( R.id.facebook_login_button ).performClick();
		ShadowActivity.IntentForResult facebook = shadowOf( login ).getNextStartedActivityForResult();
		// The Facebook SDK's own activity is started for a result; the test never runs it and
		// answers it through facebookAgrees instead.
		assertEquals( "com.facebook.FacebookActivity", facebook.intent.getComponent().getClassName() );

		facebookAgrees( login, facebook, "fb-token-j12", "1001" );
		assertTrue( handedBack( login ).isFacebookAccount() );
	}

	/**
	 * Hands the screen what FacebookActivity answers once the user agrees: its request with a token for that
	 * Facebook user.
	 */
	public static void facebookAgrees( Activity screen, ShadowActivity.IntentForResult facebook, String tokenValue, String facebookUserId ) throws Exception
	{
		// The SDK's request is read back from the launching intent, because the result built below
		// must carry that same request.
		Parcelable request = facebook.intent.getBundleExtra( "com.facebook.LoginFragment:Request" ).getParcelable( "request" );
		// The expiry is set one hour from now, so the token is still valid when the screen uses
		// it.
		AccessToken token = new AccessToken( tokenValue, FacebookSdk.getApplicationId(), facebookUserId, SocialLoginPresenter.FACEBOOK_PERMISSIONS,
				null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date( System.currentTimeMillis() + 3600000 ), null, null );
		// LoginClient.Result's factory is reached by reflection with the request and the token,
		// and the result goes back under the extra key the SDK reads.
		Object result = ReflectionHelpers.callStaticMethod( Class.forName( "com.facebook.login.LoginClient$Result" ), "createTokenResult",
				ClassParameter.from( request.getClass(), request ), ClassParameter.from( AccessToken.class, token ) );
		shadowOf( screen ).receiveResult( facebook.intent, Activity.RESULT_OK,
				new Intent().putExtra( "com.facebook.LoginFragment:Result", (Parcelable) result ) );
	}

	@Test
	public void instagramSignsInWithTheCodeOfItsWebLogin() throws Exception
	{
		LoginActivity login = openLogin();
		login.findViewById( R.id.instagram_login_button ).performClick();
		// The chooser starts the Instagram web screen with request code 3; openNext fails on any
		// other code.
		InstagramWebLoginActivity web = openNext( login, InstagramWebLoginActivity.class, 3 );
		WebView page = web.findViewById( R.id.web_view );
		String url = shadowOf( page ).getLastLoadedUrl();

		// The user signs in on the authorization page, which sends the browser on with a code.
		okhttp3.Response answer = new OkHttpClient.Builder().followRedirects( false ).build()
				.newCall( new Request.Builder().url( url + "&username=gram.user" ).build() ).execute();
		// Redirects are turned off so that the stub's Location header, which holds the code, can
		// be handed to the WebView client as if the page had gone there.
		String redirect = answer.header( "Location" );
		// A true return means the client took over the redirect; it also finishes the screen,
		// which is checked next.
		assertTrue( shadowOf( page ).getWebViewClient().shouldOverrideUrlLoading( page, redirect ) );
		assertTrue( web.isFinishing() );
		handBack( login, web );
		assertTrue( handedBack( login ).isInstagramAccount() );
	}

	// --- email login ----------------------------------------------------------------------------------

	@Test
	public void anEmailLoginIsHandedBackThroughTheChooser() throws Exception
	{
		// The account must exist on the stub before the email screen signs in with it.
		register( "j13@mail.example", "secret13", "jthirteen" );
		LoginActivity login = openLogin();
		login.findViewById( R.id.email_login_button ).performClick();
		EmailLoginActivity email = openNext( login, EmailLoginActivity.class, 2 );
		type( email, R.id.email_edit_text, "j13@mail.example" );
		type( email, R.id.password_edit_text, "secret13" );
		email.findViewById( R.id.login_button ).performClick();
		waitFor( email::isFinishing );
		handBack( login, email );
		// The email account's id is the chosen user id with a "c:" prefix, so jthirteen gives
		// c:jthirteen.
		assertEquals( "c:jthirteen", handedBack( login ).getUserid() );
	}

	// --- create account and name ----------------------------------------------------------------------

	@Test
	public void aNewAccountIsCheckedNamedAndHandedBack() throws Exception
	{
		LoginActivity login = openLogin();
		login.findViewById( R.id.sign_up_button ).performClick();
		// The chooser starts sign-up with request code 4.
		CreateAccountActivity create = openNext( login, CreateAccountActivity.class, 4 );
		type( create, R.id.edit_email, "j14@mail.example" );
		type( create, R.id.edit_password, "secret14" );
		create.findViewById( R.id.button_create_account ).performClick();
		// The chooser's permission request (99) stays below the screens started after it.
		waitFor( () -> shadowOf( create ).peekNextStartedActivityForResult().requestCode == 1 );

		// The create screen starts the name step itself, with request code 1.
		CreateNameActivity name = openNext( create, CreateNameActivity.class, 1 );
		type( name, R.id.edit_name, "Fourteen" );
		type( name, R.id.edit_username, "jfourteen" );
		name.findViewById( R.id.button_submit ).performClick();
		waitFor( name::isFinishing );
		handBack( create, name );
		// The create screen finishes once the name step's result reaches it, and only then is its
		// own result handed to the chooser.
		assertTrue( create.isFinishing() );
		handBack( login, create );
		Account account = handedBack( login );
		// The id comes from the user id typed on the name step, with the "c:" prefix, not from the
		// email address.
		assertEquals( "c:jfourteen", account.getUserid() );
		assertEquals( "Fourteen", account.getName() );
	}

	// --- forgot password ------------------------------------------------------------------------------

	@Test
	public void aPasswordResetMailsALinkThatSetsANewPassword() throws Exception
	{
		register( "j15@mail.example", "secret15", "jfifteen" );
		// Built on its own, without the chooser, since only the forgot-password link is used here.
		EmailLoginActivity email = Robolectric.buildActivity( EmailLoginActivity.class ).setup().get();
		email.findViewById( R.id.forgot_password_text ).performClick();
		Intent started = shadowOf( email ).getNextStartedActivity();
		ForgotPasswordActivity forgot = Robolectric.buildActivity( ForgotPasswordActivity.class, started ).setup().get();
		idle();
		type( forgot, R.id.edit_forgot_email, "j15@mail.example" );
		forgot.findViewById( R.id.button_submit ).performClick();
		waitFor( forgot::isFinishing );
		assertEquals( forgot.getString( R.string.error_reset_password ), ShadowToast.getTextOfLatestToast() );

		List< String > mails = StubServer.mails();
		// The stub records each mail as tab-separated fields; field 0 is the address and field 2
		// is the reset link.
		String[] mail = mails.get( mails.size() - 1 ).split( "\t" );
		assertEquals( "j15@mail.example", mail[ 0 ] );
		// The new password goes on the link as a query parameter, in a POST with an empty body.
		okhttp3.Response set = new OkHttpClient().newCall( new Request.Builder().url( mail[ 2 ] + "&password=newsecret15" )
				.post( okhttp3.RequestBody.create( null, new byte[ 0 ] ) ).build() ).execute();
		assertEquals( 200, set.code() );
		assertFalse( authService().loginWithEmail( "jfifteen", "newsecret15" ).blockingFirst().hasError() );
		// The new password signs in and the old one is refused, so the link replaced the password
		// rather than adding a second one.
		assertTrue( authService().loginWithEmail( "jfifteen", "secret15" ).blockingFirst().hasError() );
	}

	// --- auth-code login ------------------------------------------------------------------------------

	/** The code that the service's web page shows a user signed in there. */
	static String loginCodeFor( String userid ) throws Exception
	{
		// Uses one string as the id, screen id and name, and keeps the ssid and device salt that
		// the cookie below is built from.
		Map< String, String > session = StubServer.signIn( userid, userid, userid, userid );
		// The tc_ss value is "dev-" followed by the hex digest of the device salt, the ssid and a
		// fixed suffix, joined in that order.
		String cookie = "tc_id=" + userid + "; tc_ss=dev-" + CommonUtils.digestToHex( session.get( "devsalt" ) + session.get( "ssid" ) + "#$!.3a%" );
		String page = new OkHttpClient().newCall( new Request.Builder().url( AppInfo.secureScheme + AppInfo.host + "?r=logincode" )
				.header( "Cookie", cookie ).build() ).execute().body().string();
		// Keeps only the digits inside the code element; if the page has no such element,
		// replaceAll returns the whole page unchanged and the later sign-in cannot succeed with
		// it.
		return page.replaceAll( "(?s).*<b id=\"code\">([0-9]+)</b>.*", "$1" );
	}

	@Test
	public void anAuthCodeFromTheWebSignsIn() throws Exception
	{
		String code = loginCodeFor( "coder16" );
		Activity caller = Robolectric.buildActivity( Activity.class ).setup().get();
		// The caller starts the chooser for a result with request code 7, carrying the code; the
		// chooser then opens the auth-code screen with 9001, with the code already filled in.
		LoginActivity.startWithAuthCode( caller, 7, code );
		LoginActivity login = openLogin( shadowOf( caller ).getNextStartedActivityForResult().intent );
		AuthCodeLoginActivity auth = openNext( login, AuthCodeLoginActivity.class, 9001 );
		assertEquals( code, ( (EditText) auth.findViewById( R.id.edit_auth_code ) ).getText().toString() );
		auth.findViewById( R.id.button_auth_submit ).performClick();
		waitFor( auth::isFinishing );
		handBack( login, auth );
		// Here the account id is the user id as given, with no prefix.
		assertEquals( "coder16", handedBack( login ).getUserid() );
	}

	// --- terms ----------------------------------------------------------------------------------------

	@Test
	public void theTermsPageLoadsTheLicence()
	{
		LoginActivity login = openLogin();
		login.findViewById( R.id.terms_text ).performClick();
		TermsActivity terms = Robolectric.buildActivity( TermsActivity.class, shadowOf( login ).getNextStartedActivity() ).setup().get();
		assertEquals( AppInfo.getLicenseUrl(), shadowOf( (WebView) terms.findViewById( R.id.terms_web_view ) ).getLastLoadedUrl() );
	}

	// --- the rules the screens rest on ---------------------------------------------------------------------

	private static String errorOf( Activity screen, int id )
	{
		CharSequence error = ( (EditText) screen.findViewById( id ) ).getError();
		// getError is null when no error is shown, so null means the field passed its check.
		return error == null ? null : error.toString();
	}

	@Test
	public void emailLoginChecksItsFieldsAndShowsAWrongPassword() throws Exception
	{
		register( "rules13@mail.example", "secret13", "rulesthirteen" );
		EmailLoginActivity email = Robolectric.buildActivity( EmailLoginActivity.class ).setup().get();
		// With both fields empty, one click sets an error on each field, not just on the first.
		email.findViewById( R.id.login_button ).performClick();
		assertEquals( email.getString( R.string.error_username_empty ), errorOf( email, R.id.email_edit_text ) );
		assertEquals( email.getString( R.string.error_password ), errorOf( email, R.id.password_edit_text ) );

		type( email, R.id.email_edit_text, "rulesthirteen" );
		type( email, R.id.password_edit_text, "not-the-password" );
		email.findViewById( R.id.login_button ).performClick();
		// Server errors are shown as the resource text followed by the code in parentheses; error
		// 2001 gives the api_error_2001 text plus " (2001)".
		String wrong = email.getString( R.string.api_error_2001 ) + " (2001)";
		waitFor( () -> wrong.equals( ShadowToast.getTextOfLatestToast() ) );
		// A refused login keeps the screen open for another try.
		assertFalse( email.isFinishing() );
	}

	@Test
	public void createAccountRefusesAShortPasswordATakenAddressAndATakenUserId() throws Exception
	{
		register( "taken@mail.example", "secret14", "takenid" );
		CreateAccountActivity create = Robolectric.buildActivity( CreateAccountActivity.class ).setup().get();
		idle();
		type( create, R.id.edit_email, "-dash@mail.example" );
		// The address starts with a hyphen and the password is five characters long, so one click
		// shows both errors at once.
		type( create, R.id.edit_password, "five5" );
		create.findViewById( R.id.button_create_account ).performClick();
		assertEquals( create.getString( R.string.error_password_too_short ), errorOf( create, R.id.edit_password ) );
		assertEquals( create.getString( R.string.error_email_start_with_hyphen ), errorOf( create, R.id.edit_email ) );

		type( create, R.id.edit_email, "taken@mail.example" );
		type( create, R.id.edit_password, "secret14" );
		create.findViewById( R.id.button_create_account ).performClick();
		waitFor( () -> create.getString( R.string.error_email_already_registered ).equals( errorOf( create, R.id.edit_email ) ) );
		// With the address taken, the name step is never started.
		assertNull( shadowOf( create ).getNextStartedActivityForResult() );

		// The name step: both fields are needed, and the server refuses a user id that is taken.
		Intent step = new Intent().putExtra( "arg_email", "free@mail.example" ).putExtra( "arg_password", "secret14" );
		// The name step is built on its own, with an address and password in its extras.
		CreateNameActivity name = Robolectric.buildActivity( CreateNameActivity.class, step ).setup().get();
		idle();
		name.findViewById( R.id.button_submit ).performClick();
		assertEquals( name.getString( R.string.error_name_empty ), errorOf( name, R.id.edit_name ) );
		assertEquals( name.getString( R.string.error_username_empty ), errorOf( name, R.id.edit_username ) );
		type( name, R.id.edit_name, "Free" );
		type( name, R.id.edit_username, "takenid" );
		name.findViewById( R.id.button_submit ).performClick();
		waitFor( () -> name.getString( R.string.api_error_2000_screen_name_taken ).equals( ShadowToast.getTextOfLatestToast() ) );
		assertFalse( name.isFinishing() );
	}

	@Test
	public void forgotPasswordNeedsAKnownAddress() throws Exception
	{
		ForgotPasswordActivity forgot = Robolectric.buildActivity( ForgotPasswordActivity.class ).setup().get();
		idle();
		forgot.findViewById( R.id.button_submit ).performClick();
		// An empty address is rejected on the screen itself, with a field error rather than a
		// server toast.
		assertEquals( forgot.getString( R.string.error_reset_email_invalid ), errorOf( forgot, R.id.edit_forgot_email ) );
		type( forgot, R.id.edit_forgot_email, "nobody@mail.example" );
		forgot.findViewById( R.id.button_submit ).performClick();
		String unknown = forgot.getString( R.string.api_error_2002 ) + " (2002)";
		waitFor( () -> unknown.equals( ShadowToast.getTextOfLatestToast() ) );
		assertFalse( forgot.isFinishing() );
	}

	@Test
	public void aLoginCodeWorksOnceAndAnEmptyOneIsRefused() throws Exception
	{
		String code = loginCodeFor( "once16" );
		// The code is used up here through the service, so the screen's later try with the same
		// code is answered with error 2003.
		assertFalse( authService().loginWithCode( code ).blockingFirst().hasError() );
		AuthCodeLoginActivity auth = Robolectric.buildActivity( AuthCodeLoginActivity.class ).setup().get();
		idle();
		// An empty code is rejected on the screen with a field error.
		auth.findViewById( R.id.button_auth_submit ).performClick();
		assertEquals( auth.getString( R.string.error_auth_code_invalid ), errorOf( auth, R.id.edit_auth_code ) );
		type( auth, R.id.edit_auth_code, code );
		auth.findViewById( R.id.button_auth_submit ).performClick();
		String used = auth.getString( R.string.api_error_2003 ) + " (2003)";
		waitFor( () -> used.equals( ShadowToast.getTextOfLatestToast() ) );
		assertFalse( auth.isFinishing() );
	}

	@Test
	public void theChooserPassesAnAddressBetweenLoginAndSignUpAndReportsAFailedTwitterLogin()
	{
		LoginActivity login = openLogin();
		// Email login's "sign up" link comes back with the typed address, which opens sign-up with it; sign-up's
		// cancel comes back likewise and opens email login.
		login.findViewById( R.id.email_login_button ).performClick();
		// The chooser opens email login with request code 2 and sign-up with 4 each time; the
		// typed address travels back in each screen's result.
		EmailLoginActivity email = openNext( login, EmailLoginActivity.class, 2 );
		type( email, R.id.email_edit_text, "a@mail.example" );
		email.findViewById( R.id.sign_up_text ).performClick();
		handBack( login, email );
		CreateAccountActivity create = openNext( login, CreateAccountActivity.class, 4 );
		assertEquals( "a@mail.example", ( (EditText) create.findViewById( R.id.edit_email ) ).getText().toString() );
		type( create, R.id.edit_email, "b@mail.example" );
		create.findViewById( R.id.text_cancel ).performClick();
		handBack( login, create );
		// The address typed last on sign-up reaches email login as its arg_email extra.
		assertEquals( "b@mail.example", openNext( login, EmailLoginActivity.class, 2 ).getIntent().getStringExtra( "arg_email" ) );
		assertFalse( login.isFinishing() );

		// No Twitter session: the sign-in fails and the screen stays.
		login.findViewById( R.id.twitch_login_button ).performClick();
		// With no active Twitter session, the click ends in a failure toast instead of a result.
		idle();
		// The toast is the login_failed text with ":StreamHub" appended, and the chooser stays
		// open.
		assertEquals( login.getString( R.string.login_failed ) + ":StreamHub", ShadowToast.getTextOfLatestToast() );
		assertFalse( login.isFinishing() );
	}
}
