package stubshadows;

import com.obvinor.TCCodec.opensl.SLAudioPlayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.ByteBuffer;

/**
 * Stand-in for the OpenSL ES player of the native TCCodecOpenSL library (not to be had here), as a Robolectric
 * shadow named in robolectric.properties: a player with no sound device that plays each queued buffer at once,
 * keeping its position (samples played), its volume and the peak of what it played.
 */
@Implements( SLAudioPlayer.class )
public class ShadowSLAudioPlayer
{
	private long position;
	private int volume = 1000;
	private int peak;
	private boolean closed;

	@Implementation
	protected long _create( int sampleRate, int channelNum, int maxQueue, int minQueue, int streamType )
	{
		return sampleRate > 0 && channelNum > 0 ? 1 : 0;
	}

	@Implementation
	protected void _queueBuffer( long ptr, ByteBuffer data, int size, int sampleNum )
	{
		if( closed )
		{
			return;
		}
		for( short s : StandInCodec.shorts( StandInCodec.read( data, size ), size ) )
		{
			peak = Math.max( peak, Math.abs( s ) );
		}
		position += sampleNum;
	}

	@Implementation
	protected int _getQueueNum( long ptr )
	{
		return 0;
	}

	@Implementation
	protected long _getPosition( long ptr )
	{
		return position;
	}

	@Implementation
	protected void _setVolumeRate( long ptr, int volume )
	{
		this.volume = volume;
	}

	@Implementation
	protected int _setPlayRate( long ptr, int rate )
	{
		return rate;
	}

	@Implementation
	protected void _close( long ptr )
	{
		closed = true;
	}

	/** The volume set last (0 to 1000) and the peak of all samples played. */
	public int getVolume()
	{
		return volume;
	}

	public int getPeak()
	{
		return peak;
	}
}
