package stubshadows;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Part of the stand-ins for the native codec libraries (TCCodec, TCCodecOpenSL), which can't be had: the
 * packets that the stand-in Opus encoder writes and the stand-in decoders read. No real codec: a packet
 * holds the frame's sample count (uint16 LE) and then the high bytes of evenly spaced samples, as many as
 * the bitrate allows for the frame; decoding spreads them back over the frame at the output rate.
 */
final class StandInCodec
{
	private StandInCodec()
	{
	}

	/** One packet for a frame of 16-bit samples, bitrate in bits per second. */
	static byte[] encode( short[] frame, int samplesPerChannel, int sampleRate, int bitrate )
	{
		int size = Math.max( 3, (int) ( (long) bitrate * samplesPerChannel / sampleRate / 8 ) );
		byte[] packet = new byte[ size ];
		packet[ 0 ] = (byte) samplesPerChannel;
		packet[ 1 ] = (byte) ( samplesPerChannel >> 8 );
		for( int i = 2; i < size; i++ )
		{
			packet[ i ] = (byte) ( frame[ (int) ( (long) ( i - 2 ) * frame.length / ( size - 2 ) ) ] >> 8 );
		}
		return packet;
	}

	/** The frame of a packet, at outRate with the given channels, from a stream encoded at inRate. */
	static short[] decode( byte[] packet, int length, int inRate, int outRate, int channels )
	{
		if( length < 3 )
		{
			return new short[ 0 ];
		}
		int samples = ( ( packet[ 0 ] & 0xff ) | ( ( packet[ 1 ] & 0xff ) << 8 ) );
		short[] out = new short[ (int) ( (long) samples * outRate / inRate ) * channels ];
		for( int i = 0; i < out.length; i++ )
		{
			out[ i ] = (short) ( packet[ 2 + (int) ( (long) i * ( length - 2 ) / out.length ) ] << 8 );
		}
		return out;
	}

	static short[] shorts( byte[] bytes, int length )
	{
		short[] out = new short[ length / 2 ];
		ByteBuffer.wrap( bytes, 0, out.length * 2 ).order( ByteOrder.LITTLE_ENDIAN ).asShortBuffer().get( out );
		return out;
	}

	static byte[] bytes( short[] samples )
	{
		ByteBuffer out = ByteBuffer.allocate( samples.length * 2 ).order( ByteOrder.LITTLE_ENDIAN );
		out.asShortBuffer().put( samples );
		return out.array();
	}

	/** The remaining bytes of a direct buffer that the Java side filled for the native call. */
	static byte[] read( ByteBuffer buffer, int size )
	{
		byte[] out = new byte[ Math.min( size, buffer.remaining() ) ];
		buffer.duplicate().get( out );
		return out;
	}
}
