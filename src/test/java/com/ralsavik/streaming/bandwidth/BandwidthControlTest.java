package com.ralsavik.streaming.bandwidth;

import com.ralsavik.TCLive.BaseApplication;
import com.ralsavik.TCLive.Model.LiveStreamer;
import com.ralsavik.TCLive.streamer.SolrezaLiveStreamer2Api21;
import com.ralsavik.TCLive.streamer.SolrezaStreamerProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The bandwidth control that the group-live streamer runs on each frame's echo (its own parameters, as
 * SolrezaLiveStreamer2Api21 makes them at the start of a live): slow round trips lower the bitrate and, once a
 * whole window of them is slow, switch the live to low bandwidth; fast round trips bring it back.
 */
@RunWith( RobolectricTestRunner.class )
public class BandwidthControlTest
{
	private final List<Boolean> modes = new ArrayList<>();
	private final List<Integer> bitrates = new ArrayList<>();
	private BandwidthController controller;

	@Before
	public void startALive()
	{
		LiveStreamer.LiveStreamerDelegate screen = (LiveStreamer.LiveStreamerDelegate) Proxy.newProxyInstance(
				getClass().getClassLoader(), new Class<?>[]{ LiveStreamer.LiveStreamerDelegate.class },
				( proxy, method, args ) -> method.getReturnType() == boolean.class ? false : null );
		SolrezaLiveStreamer2Api21 streamer = new SolrezaLiveStreamer2Api21(
				new SolrezaStreamerProvider( (BaseApplication) RuntimeEnvironment.getApplication() ), screen );
		controller = ReflectionHelpers.callInstanceMethod( streamer, "createBandwidthController",
				ClassParameter.from( boolean.class, false ) );
	}

	private void echo( long rtt, int times )
	{
		for( int i = 0; i < times; i++ )
		{
			controller.update( rtt, low -> { modes.add( low ); return null; }, rate -> { bitrates.add( rate ); return null; } );
		}
	}

	@Test
	public void slowRoundTripsSwitchToLowBandwidthAndFastOnesBack()
	{
		// No manifest yet: 120 to 600 kbps, starting at 480 kbps. A full window (90 echoes) over 1 s switches.
		echo( 3000, 89 );
		assertTrue( modes.isEmpty() );
		assertTrue( controller.getTargetBitrate() < 480000 );
		echo( 3000, 1 );
		assertEquals( 1, modes.size() );
		assertTrue( modes.get( 0 ) );
		assertTrue( controller.isLowBandwidthMode() );

		// Fast echoes bring it back only once the bitrate has climbed over the low range (up to 180 kbps).
		echo( 50, 100 );
		assertEquals( 1, modes.size() );
		echo( 50, 1000 );
		assertEquals( 2, modes.size() );
		assertEquals( false, modes.get( 1 ) );
		assertTrue( controller.getTargetBitrate() >= 180000 );
	}

	@Test
	public void oneFastRoundTripInTheWindowKeepsTheModeAndBitrateStepsAreSpacedOut()
	{
		echo( 1500, 60 );
		echo( 100, 1 );
		echo( 1500, 89 );
		assertTrue( modes.isEmpty() );
		// Steps of 12 kbps, asked for at most once every 31 echoes (more than minimumIntervalFrame 30).
		assertEquals( 4, bitrates.size() );
		for( int i = 0; i < bitrates.size(); i++ )
		{
			assertEquals( 0, bitrates.get( i ) % 12000 );
			assertTrue( i == 0 || bitrates.get( i ) < bitrates.get( i - 1 ) );
		}
		echo( 1500, 1 );
		assertEquals( 1, modes.size() );
	}
}
