/*
 * Feeds a synthetic tone through Robolectric's AudioRecord shadow, encodes it to Opus and plays
 * the packets through OpenSLPlayer, whose inner SLAudioPlayer each test reaches by reflection to
 * read its position, peak and volume. Capture and playback run on other threads, so each check
 * polls with waitFor instead of asserting at once. Each test starts the player before writing
 * payloads, and the capture test starts the source before prepare hands it the encoding callback.
 */
package com.ralsavik.streaming.recoder.audio;

import android.content.Context;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;

import com.obvinor.TCCodec.OpusEncoder;
import com.obvinor.TCCodec.opensl.SLAudioPlayer;
import com.ralsavik.base.utils.audio.VolumeChangedReceiver;
import com.ralsavik.domainmodule.infra.live.AudioManifest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stubshadows.ShadowSLAudioPlayer;

import static com.ralsavik.TCLive.OverlayViewControllerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadow.api.Shadow.extract;

/**
 * The microphone's sound as the encoder thread captures it (AudioRecorderSource over AudioRecorder), its
 * level, Opus packets of it (OpusEncoder), and the group-live view's player (OpenSLPlayer) that decodes and plays
 * them at the system's volume.
 */
@RunWith( RobolectricTestRunner.class )
public class AudioPipelineTest
{
	/**
	 * One format for recorder, encoder and player so their sample rate and channel count agree: 48
	 * kHz mono at 64000 bps.
	 */
	private static final AudioManifest MONO = new AudioManifest( 48000, 1, AudioFormat.CHANNEL_IN_MONO, 64000 );
	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void quiet()
	{
		// Resets the shadow's source so the tone installed by one test does not feed the next.
		ShadowAudioRecord.clearSource();
	}

	@Test
	public void capturedSoundIsEncodedDecodedAndPlayedAtTheSystemVolume() throws Exception
	{
		ShadowAudioRecord.setSource( new ShadowAudioRecord.AudioRecordSource()
		{
			@Override
			public int readInDirectBuffer( java.nio.ByteBuffer buffer, int sizeInBytes, boolean isBlocking )
			{
				// Absolute puts from buffer.position() write the samples without moving the
				// caller's buffer position.
				java.nio.ByteBuffer samples = buffer.duplicate().order( java.nio.ByteOrder.LITTLE_ENDIAN );
				// Writes 16-bit samples of a sine with amplitude 16000, one per two bytes; i + 1 <
				// size drops an odd trailing byte.
				for( int i = 0; i + 1 < sizeInBytes; i += 2 )
				{
					samples.putShort( buffer.position() + i, (short) ( 16000 * Math.sin( i / 10.0 ) ) );
				}
				// Sleeping 20 ms per read paces capture instead of letting the reader spin.
				pause();
				return sizeInBytes;
			}
		} );
		AudioManager audio = context.getSystemService( AudioManager.class );
		// Set before the player is created so its first volume already reflects 5.
		audio.setStreamVolume( AudioManager.STREAM_MUSIC, 5, 0 );
		OpenSLPlayer player = OpenSLPlayer.Factory.create( MONO, context, AudioOutputSource.Music );
		player.start( context );
		OpusEncoder opus = new OpusEncoder();
		// 960 samples is one 20 ms frame at 48 kHz.
		assertTrue( opus.init_ex( MONO.getSampleRate(), 1, 960, MONO.getBitRate(), 5 ) );

		// The level callback runs on the capture thread while the test reads the list.
		List<Integer> levels = new CopyOnWriteArrayList<>();
		AudioRecorder recorder = new AudioRecorder( AudioInputSource.Mic, MONO );
		AudioRecorderSource source = new AudioRecorderSource( recorder, pcm -> {
			levels.add( pcm.getLevel() );
			return null;
		} );
		source.start();
		source.prepare( MONO, pcm -> {
			opus.encode( pcm, packet -> player.writePayload( packet, 0L ) );
			return null;
		} );
		ShadowSLAudioPlayer speaker = extract( speakerOf( player ) );
		// 4800 samples is 100 ms at 48 kHz.
		waitFor( () -> speakerOf( player ).getPosition() >= 4800 );
		source.stop();
		assertTrue( levels.get( 0 ) >= 3 );
		// Packets carry the sound at the bitrate: what plays is near the tone's peak, not silence.
		assertTrue( speaker.getPeak() > 12000 );

		// The player follows the system's music volume, as a share of 1000 of its maximum.
		int max = audio.getStreamMaxVolume( AudioManager.STREAM_MUSIC );
		// Integer division: with a maximum of 15, 5 * 1000 / 15 gives 333.
		assertEquals( 5 * 1000 / max, speaker.getVolume() );
		audio.setStreamVolume( AudioManager.STREAM_MUSIC, 9, 0 );
		// The broadcast makes the player re-read the system volume; delivery is asynchronous,
		// hence the wait.
		context.sendBroadcast( new Intent( VolumeChangedReceiver.VOLUME_CHANGED_ACTION ) );
		waitFor( () -> speaker.getVolume() == 9 * 1000 / max );
		player.stop();
	}

	@Test
	public void thePlayerIsGivenWholeBuffersAndKeepsTheRest() throws Exception
	{
		OpenSLPlayer player = OpenSLPlayer.Factory.create( MONO, context, AudioOutputSource.Music );
		player.start( context );
		int buffer = ReflectionHelpers.getField( player, "bufferSize" );
		OpusEncoder opus = new OpusEncoder();
		opus.init_ex( MONO.getSampleRate(), 1, 960, MONO.getBitRate(), 5 );
		SLAudioPlayer speaker = speakerOf( player );

		// Two 20 ms packets (960 samples each): only whole buffers are played, the remainder waits.
		opus.encode( new byte[ 960 * 2 * 2 ], packet -> player.writePayload( packet, 0L ) );
		// Two 960-sample packets give 1920 samples, rounded down to whole buffers: with a
		// 512-sample buffer, 3 * 512 = 1536 play and 384 wait.
		int played = 1920 / buffer * buffer;
		waitFor( () -> speaker.getPosition() == played );
		assertEquals( played, speaker.getPosition() );
		player.stop();
	}

	@Test
	public void soundAtAnotherRateIsPlayedWhole() throws Exception
	{
		AudioManifest half = new AudioManifest( 24000, 1, AudioFormat.CHANNEL_IN_MONO, 64000 );
		AudioPlaybackPipeline pipeline = new AudioPlaybackPipeline( half, 48000, AudioOutputSource.Music, 480 );
		OpusEncoder opus = new OpusEncoder();
		// 480 samples is one 20 ms frame at 24 kHz.
		opus.init_ex( half.getSampleRate(), 1, 480, half.getBitRate(), 5 );

		// Two 20 ms packets at 24 kHz play as 1920 samples at 48 kHz.
		opus.encode( new byte[ 480 * 2 * 2 ], packet -> pipeline.feedOpus( packet ) );
		SLAudioPlayer speaker = ReflectionHelpers.getField( pipeline, "player" );
		// Two 480-sample packets doubled to 48 kHz give 2 * 480 * 2 = 1920.
		waitFor( () -> speaker.getPosition() == 1920 );
		pipeline.release();
	}

	private static SLAudioPlayer speakerOf( OpenSLPlayer player )
	{
		Object thread = ReflectionHelpers.getField( player, "playerThread" );
		// Walks playerThread, then its recorder, then its player; renaming any of these fields
		// breaks every test here.
		return ReflectionHelpers.getField( ReflectionHelpers.getField( thread, "recorder" ), "player" );
	}

	private static void pause()
	{
		try
		{
			Thread.sleep( 20 );
		}
		catch( InterruptedException e )
		{
			// Restores the interrupt flag that catching cleared.
			Thread.currentThread().interrupt();
		}
	}
}
