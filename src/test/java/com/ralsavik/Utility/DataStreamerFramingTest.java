package com.ralsavik.Utility;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The legacy stream's framing (DataStreamer): 'T''C' with 16-bit sizes, 'T''D' with 32-bit sizes for payloads over
 * 65535 bytes, each size repeated after the payload; packets split across reads are joined, and a packet whose
 * trailing size does not match is dropped.
 */
@RunWith( RobolectricTestRunner.class )
public class DataStreamerFramingTest
{
	private final List<String> received = new ArrayList<>();

	@Test
	public void packetsAreFramedBothWaysAndABrokenOneIsDropped() throws Exception
	{
		try( ServerSocket server = new ServerSocket( 0, 1, InetAddress.getLoopbackAddress() ) )
		{
			DataStreamer streamer = new DataStreamer();
			assertTrue( streamer.initStreamBy( InetAddress.getLoopbackAddress().getHostAddress(), server.getLocalPort(), new DataStreamer.Delegate()
			{
				@Override
				public void dataReceived( byte[] data, int type )
				{
					received.add( type + ":" + data.length + ":" + ( data[ 0 ] & 0xff ) );
				}

				@Override
				public void closeReceived()
				{
				}

				@Override
				public void errorReceived()
				{
				}
			} ) );
			Socket peer = server.accept();
			DataInputStream in = new DataInputStream( peer.getInputStream() );
			OutputStream out = peer.getOutputStream();

			// Sent: a large packet and a small one.
			byte[] large = new byte[ 70000 ];
			Arrays.fill( large, (byte) 5 );
			streamer.sendData( large, 50 );
			streamer.sendData( new byte[]{ 1, 2, 3 }, 3 );
			byte[] head = new byte[ 7 ];
			in.readFully( head );
			assertArrayEquals( new byte[]{ 'T', 'D', 0x70, 0x11, 0x01, 0x00, 50 }, head );
			in.readFully( new byte[ 70000 ] );
			assertEquals( 70000, Integer.reverseBytes( in.readInt() ) );
			byte[] small = new byte[ 10 ];
			in.readFully( small );
			assertArrayEquals( new byte[]{ 'T', 'C', 3, 0, 3, 1, 2, 3, 3, 0 }, small );

			// Received: a small packet in two pieces, a large one, a broken one, then a good one.
			byte[] piece = frame( 7, new byte[]{ 9, 9, 9, 9 }, false, 4 );
			out.write( piece, 0, 3 );
			out.flush();
			Thread.sleep( 400 );
			out.write( piece, 3, piece.length - 3 );
			out.write( frame( 8, large, true, large.length ) );
			out.flush();
			Thread.sleep( 400 );
			out.write( frame( 9, new byte[]{ 4, 4 }, false, 3 ) );
			out.flush();
			Thread.sleep( 400 );
			out.write( frame( 10, new byte[]{ 6 }, false, 1 ) );
			out.flush();
			for( int i = 0; i < 100 && received.size() < 3; i++ )
			{
				shadowOf( Looper.getMainLooper() ).idle();
				Thread.sleep( 50 );
			}
			assertEquals( Arrays.asList( "7:4:9", "8:70000:5", "10:1:6" ), received );
			streamer.close();
			peer.close();
		}
	}

	@Test
	public void aConnectNotDoneWithinTheWaitIsNotReportedAsConnected() throws Exception
	{
		List<Socket> waiting = new ArrayList<>();
		try( ServerSocket server = new ServerSocket( 0, 1, InetAddress.getLoopbackAddress() ) )
		{
			// Connections that nobody accepts fill the server's queue, so the next one is left unanswered.
			for( int i = 0; i < 20 && waiting.size() == i; i++ )
			{
				Socket socket = new Socket();
				try
				{
					socket.connect( server.getLocalSocketAddress(), 300 );
					waiting.add( socket );
				}
				catch( SocketTimeoutException e )
				{
					socket.close();
				}
			}
			assertFalse( new DataStreamer().initStreamBy( InetAddress.getLoopbackAddress().getHostAddress(), server.getLocalPort(), null ) );
		}
		finally
		{
			for( Socket socket : waiting )
			{
				socket.close();
			}
		}
	}

	/** A packet as the server frames it, with the given trailing size. */
	private static byte[] frame( int type, byte[] payload, boolean large, int trailer )
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write( 'T' );
		out.write( large ? 'D' : 'C' );
		int sizeBytes = large ? 4 : 2;
		out.write( ByteBuffer.allocate( 4 ).order( ByteOrder.LITTLE_ENDIAN ).putInt( payload.length ).array(), 0, sizeBytes );
		out.write( type );
		out.write( payload, 0, payload.length );
		out.write( ByteBuffer.allocate( 4 ).order( ByteOrder.LITTLE_ENDIAN ).putInt( trailer ).array(), 0, sizeBytes );
		return out.toByteArray();
	}
}
