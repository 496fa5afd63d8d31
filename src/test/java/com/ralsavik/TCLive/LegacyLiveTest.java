package com.ralsavik.TCLive;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ralsavik.TCLive.Model.LiveModeManager;
import com.ralsavik.TCLive.Model.solreza.SolrezaViewerController;
import com.ralsavik.streaming.html5.websocket.message.Html5ErrorCode;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;
import stubserver.StubServerRule;

import static com.ralsavik.TCLive.OverlayViewControllerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * With a mode that forces the classic stream, the main screen's live button broadcasts with the legacy
 * streamer over the stub's TCP stream (camera pictures and microphone sound), which acknowledges each picture;
 * a viewer (the group-live viewer, SolrezaViewerController) watching that user receives the pictures and plays
 * the sound (SoundRecorder, the Opus codec, SoundPlayer).
 */
@RunWith( RobolectricTestRunner.class )
public class LegacyLiveTest
{
	@ClassRule
	public static final StubServerRule STUB = new StubServerRule();

	@After
	public void quiet()
	{
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void theClassicStreamIsAcknowledgedAndAViewerReceivesIt() throws Exception
	{
		BaseApplication app = OverlayViewControllerTest.signIn( "hana", "8008", "Hana" );
		LiveModeManager modes = app.getLiveState();
		modes.fetchLiveModeList( new Handler( Looper.getMainLooper() ) );
		waitFor( () -> app.getSharedPreferences( "TCViewer", Context.MODE_PRIVATE ).getString( "pref_key_live_mode_list", "" ).contains( ".forcevp8" ) );
		modes.selectLiveMode( "low.forcevp8" );
		OverlayViewController overlay = OverlayViewControllerTest.openAgreed();
		ShadowAudioRecord.setSource( tone() );

		overlay.mLiveButton.performClick();
		waitFor( () -> overlay.getString( R.string.status_live ).equals( overlay.mStatusLabel.getText().toString() ) );
		assertFalse( overlay.streamer.isHtml5() );
		assertTrue( overlay.streamer.isLiveStreamed() );

		// The camera's frames go out as pictures that the stub acknowledges; the sound follows the first ack.
		waitFor( () -> {
			Map<String, String> live = last( "live" );
			return live != null && Integer.parseInt( live.get( "acked" ) ) >= 3 && live.containsKey( "frames.3" );
		} );
		Map<String, String> live = last( "live" );
		assertEquals( "hana", live.get( "userid" ) );
		assertEquals( "ok", live.get( "auth" ) );
		assertEquals( "true", live.get( "jpeg" ) );
		assertEquals( "0", live.get( "malformed" ) );
		assertEquals( Long.parseLong( live.get( "movieId" ) ), overlay.streamer.getMovieId() );

		// A viewer of hana's live gets the pictures, and the broadcaster hears of the viewer.
		int[] pictures = { 0 };
		SolrezaViewerController viewer = new SolrezaViewerController( new SolrezaViewerController.ViewerCallback()
		{
			@Override
			public void onViewerReady()
			{
			}

			@Override
			public void onData( byte[] data )
			{
				if( ( data[ 0 ] & 0xff ) == 0xff && ( data[ 1 ] & 0xff ) == 0xd8 )
				{
					pictures[ 0 ]++;
				}
			}

			@Override
			public void onStreamEnded()
			{
			}
		} );
		int[] loud = { 0 };
		ShadowAudioTrack.OnAudioDataWrittenListener speaker = ( track, data, format ) -> {
			for( int i = 0; i + 1 < data.length; i += 2 )
			{
				loud[ 0 ] += Math.abs( (short) ( ( data[ i ] & 0xff ) | ( data[ i + 1 ] << 8 ) ) ) > 4000 ? 1 : 0;
			}
		};
		ShadowAudioTrack.addAudioDataListener( speaker );
		viewer.start( app, overlay.audioSource, "hana" );
		waitFor( () -> pictures[ 0 ] >= 2 && loud[ 0 ] > 0 );
		ShadowAudioTrack.removeAudioDataListener( speaker );
		assertTrue( viewer.isLive() );
		waitFor( () -> overlay.getString( R.string.viewer_count, 1 ).equals( overlay.mViewerLabel.getText().toString() ) );
		Map<String, String> watching = last( "view" );
		assertEquals( "ok", watching.get( "auth" ) );
		assertEquals( live.get( "movieId" ), watching.get( "movieId" ) );

		viewer.stop();
		overlay.mLiveButton.performClick();
		waitFor( () -> "false".equals( last( "live" ).get( "open" ) ) );
	}

	@Test
	public void aLiveWithAStaleSessionIsRefusedAndTheScreenIsReadyAgain() throws Exception
	{
		StubServer.signIn( "iris", "9009", "iris", "Iris" );
		BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
		app.userSession.username = "iris";
		app.userSession.userId = "9009";
		app.userSession.setSession( "a-session-the-service-never-gave" );
		app.getSharedPreferences( "TCViewer", Context.MODE_PRIVATE ).edit()
				.putString( "pref_key_current_live_mode", "low.forcevp8,TG93,TG93,TG93,6,6,8,8,0,0,4000,4000,1,1,0,0,320,320,180,180,1,1,0,1,0" )
				.commit();
		OverlayViewController overlay = OverlayViewControllerTest.openAgreed();

		overlay.mLiveButton.performClick();
		assertTrue( overlay.isLive );
		// The stream server takes the key but not the session: error 401 and a close; the screen stops the live and
		// shows the refusal.
		waitFor( () -> !overlay.isLive );
		Map<String, String> live = last( "live" );
		assertEquals( "refused", live.get( "auth" ) );
		assertFalse( overlay.streamer.isLiveStreamed() );
		waitFor( () -> Html5ErrorCode.AuthorizationRequired.errorMessage( overlay ).equals( overlay.mStatusLabel.getText().toString() ) );
		assertEquals( overlay.getString( R.string.start_live ), overlay.mLiveButton.getText().toString() );
	}

	/** The most recent legacy stream connection of a role (live, view), as the stub saw it. */
	private static Map<String, String> last( String role )
	{
		List<Map<String, String>> streams = StubServer.legacyStreams();
		for( int i = streams.size() - 1; i >= 0; i-- )
		{
			if( role.equals( streams.get( i ).get( "role" ) ) )
			{
				return streams.get( i );
			}
		}
		return null;
	}

	/** A microphone that hears a steady tone, delivered at the pace a real one records. */
	static ShadowAudioRecord.AudioRecordSource tone()
	{
		return new ShadowAudioRecord.AudioRecordSource()
		{
			@Override
			public int readInByteArray( byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking )
			{
				for( int i = 0; i + 1 < sizeInBytes; i += 2 )
				{
					short s = (short) ( 8000 * Math.sin( i / 8.0 ) );
					audioData[ offsetInBytes + i ] = (byte) s;
					audioData[ offsetInBytes + i + 1 ] = (byte) ( s >> 8 );
				}
				OverlayViewControllerTest.pace( sizeInBytes );
				return sizeInBytes;
			}
		};
	}
}
