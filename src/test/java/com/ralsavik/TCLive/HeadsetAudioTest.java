package com.ralsavik.TCLive;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.ralsavik.Utility.AudioSourceProvider;
import com.ralsavik.Utility.AudioSourceProviderImpl2;
import com.ralsavik.streaming.bluetooth.BluetoothHeadsetClient;
import com.ralsavik.streaming.recoder.audio.AudioOutputSource;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;


import static com.ralsavik.TCLive.OverlayViewControllerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The live's sound goes through a Bluetooth headset while one is connected (the audio source that the main
 * screen builds on the app's headset client): the app routes it over SCO (voice-call output, communication
 * mode), asking the headset again until its audio is up; when the headset leaves, the asking stops after its last
 * try and the phone's routing comes back. (The client is built here as AppModule builds it: the app's own was
 * built before the test could pair a headset.)
 */
@RunWith( RobolectricTestRunner.class )
public class HeadsetAudioTest
{
	@Test
	public void aHeadsetTakesTheSoundOverScoAndGivesItBackWhenItLeaves() throws Exception
	{
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		BluetoothDevice device = adapter.getRemoteDevice( "00:11:22:33:44:55" );
		BluetoothHeadset headset = Shadow.newInstanceOf( BluetoothHeadset.class );
		shadowOf( headset ).addConnectedDevice( device );
		shadowOf( adapter ).setProfileProxy( BluetoothProfile.HEADSET, headset );
		AudioManager audio = RuntimeEnvironment.getApplication().getSystemService( AudioManager.class );
		shadowOf( audio ).setIsBluetoothScoAvailableOffCall( true );

		BluetoothHeadsetClient client = BluetoothHeadsetClient.Companion.create( RuntimeEnvironment.getApplication() );
		AudioSourceProvider source = new AudioSourceProviderImpl2( client );
		source.enabled();
		// The headset's audio is not up at first: the app asks it again (voice recognition) after a second.
		shadowOf( Looper.getMainLooper() ).idle();
		assertTrue( audio.isBluetoothScoOn() );
		assertEquals( AudioManager.MODE_IN_COMMUNICATION, audio.getMode() );
		assertFalse( source.isSco() );
		waitFor( () -> source.isSco() );
		assertEquals( AudioOutputSource.VoiceCall.getValue(), source.getOutputSource() );

		// The headset goes: its audio drops, then it disconnects.
		shadowOf( headset ).removeDevice( device );
		RuntimeEnvironment.getApplication().sendBroadcast( new Intent( BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED )
				.putExtra( BluetoothProfile.EXTRA_STATE, BluetoothHeadset.STATE_AUDIO_DISCONNECTED ) );
		RuntimeEnvironment.getApplication().sendBroadcast( new Intent( BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED )
				.putExtra( BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED ) );
		shadowOf( Looper.getMainLooper() ).idle();
		assertFalse( source.isSco() );
		assertEquals( AudioOutputSource.Music.getValue(), source.getOutputSource() );
		// The app asked for SCO again when the audio dropped; after its last try it gives the routing back.
		waitFor( () -> !audio.isBluetoothScoOn() && audio.getMode() == AudioManager.MODE_NORMAL );
	}
}
