/*
 * Keeps one TCP connection and exchanges framed binary messages over it. initStreamBy starts a
 * thread running run(), which connects, reads in a loop, reassembles frames and posts each payload
 * and its type byte to the delegate through a Handler made on the initStreamBy caller's thread.
 * sendData frames outgoing data the same way. A frame is 'T', then 'C' with a 2-byte or 'D' with a
 * 4-byte little-endian length, a type byte, the payload, and the same length again as a trailer.
 * The endReported flag lets the read loop and writes report at most one error or close per stream.
 */
package com.ralsavik.Utility;

import android.os.Handler;

import timber.log.Timber;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataStreamer implements Runnable
{
	/**
	 * Read-loop callbacks arrive on the Handler's thread; errorReceived from a failed write
	 * arrives on the thread that wrote.
	 */
	public interface Delegate
	{
		void dataReceived(byte data[], int type);
		void closeReceived();
		void errorReceived();
	}

	final private ExecutorService mOutputExecuter = Executors.newSingleThreadExecutor();
	private Delegate mDelegate;

	private boolean endReported = false;
	private boolean useTcpNoDelay = false;

    private ByteArrayOutputStream mData = new ByteArrayOutputStream();
	private InputStream mInputStream = null;
    public OutputStream mOutputStream = null;
	private long mPendingPayloadLength = 0;
	private Socket mSocket = null;
	private int mReceiveType;

	private int mTotalBytes;
	
	private Thread mThread = null;
	private byte mInBuf[] = new byte[65536];
	private String server;
	private int port;
	/**
	 * 0 while the connect is pending, 1 once the socket and both streams are ready, 2 when
	 * connecting or getting the streams failed; initStreamBy polls it.
	 */
	private int socketstatus = 0;
	
	private Handler mHandler;
	
	public DataStreamer() {
		useTcpNoDelay = false;
	}
	
	/**
	 * Returns true also when there is no output stream yet, and false after an exception; only the
	 * first failure calls errorReceived, directly on this thread, and only while the stream and
	 * delegate exist.
	 */
	private boolean outputBuffer(byte[] data) {
		try {
			if (mOutputStream != null) {
				mOutputStream.write(data);
				mOutputStream.flush();
			}
			
			return true;
		} catch (Exception e) {
			Timber.e(e);
			
			if (endReported == false) {
				endReported = true;
				
				if ((mOutputStream != null) && (mDelegate != null)) {
					mDelegate.errorReceived();
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Waits 100 ms, then closes the socket and both streams and interrupts the reader; nulling
	 * mSocket ends the read loop, and nulling mInputStream suppresses delegate calls still queued
	 * on the Handler, since those check it.
	 */
	public void close()
	{
		Timber.d("*** SOCKET CLOSE");

		try {
			Thread.sleep(100);
		} catch (InterruptedException e) {
			Timber.e(e);
		}
		
		if (mSocket != null) {
			try {
                Timber.d("*** SOCKET CLOSING !!!");
				mSocket.close();
			} catch (Exception e) {
				Timber.e(e);
			}
			mSocket = null;
		}

		if (mInputStream != null) {
			try {
                Timber.d("*** SOCKET IN CLOSING !!!");
				mInputStream.close();
			} catch (Exception e) {
				Timber.e(e);
			}
			mInputStream = null;
		}

        if (mOutputStream != null) {
            try {
                Timber.d("*** SOCKET OUT CLOSING !!!");
                mOutputStream.close();
            } catch (Exception e) {
                Timber.e(e);
            }
            mOutputStream = null;
        }

		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}
	}

	public int getTotalBytes() {
		return mTotalBytes;
	}
	
	/**
	 * Always returns 0.
	 */
	public int getWriteBufferSize()
	{
		int bufferSize = 0;
		
		return bufferSize;
	}
	
	/**
	 * Must run on a thread with a Looper, since the Handler for delegate callbacks is made here;
	 * it blocks for up to 5 s, and run() may still be connecting (its own timeout is 7 s) when
	 * this returns false.
	 */
	public boolean initStreamBy(String server, int port, Delegate delegate) {
		mDelegate = delegate;
		mHandler = new Handler();
		
		endReported = false;
		socketstatus = 0;
		
		this.server = server;
		this.port = port;
		
		mThread = new Thread(this);
		mThread.start();

		// Waits on the wall clock: the thread's CPU time (currentThreadTimeMillis) stands still
		// while it sleeps, so the timeout never ran out.
		long startTime = System.currentTimeMillis();
		long timeout = 5000;
		
		while (socketstatus == 0) {
			if ((System.currentTimeMillis() - startTime) >= timeout) {
				break;
			}
			
			try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				break;
			}
		}
		
		// Connected only once the thread has set 1; still 0 here means the connect has not finished in time.
		return (socketstatus == 1);
	}
	
	@Override
	public void run() {
		
		Timber.d("creating connection...");
		
		try {
			mSocket = new Socket();
			InetSocketAddress addr = new InetSocketAddress(server, port);
			
			// The 300 ms read timeout wakes the loop regularly so it can recheck mSocket, which
			// close() sets to null.
			mSocket.connect(addr, 7000);
			mSocket.setSoTimeout(300);
			
		} catch (Exception e) {
			Timber.e(e, "STREAM ERROR with " + e + " for " + server + " " + port);
			socketstatus = 2;
			return;
		}

		// Read only here, so setUseTcpNoDelay takes effect only before initStreamBy; a failure to
		// set it is ignored.
		if (useTcpNoDelay) {
			try {
				mSocket.setTcpNoDelay(true);
			} catch (Exception e) {
				;
			}
		}
		
		// Counts bytes read plus bytes sent by sendData, restarting at zero on each connect.
		mTotalBytes = 0;

		try {
			mInputStream = mSocket.getInputStream();
            mOutputStream = mSocket.getOutputStream();
		} catch (Exception e) {
			Timber.e(e, "STREAM IN/OUT ERROR");
			socketstatus = 2;
			return;
		}
		
		socketstatus = 1;

		while ((mSocket != null) && (mSocket.isConnected())) {
			int retval;
			try {
				try {
					retval = mInputStream.read(mInBuf);
				} catch (SocketTimeoutException e) {
					// no data within the read timeout, poll again
					continue;
				}
				// End of stream leaves the loop and leads to closeReceived below.
				if (retval < 0) break;
				if (retval == 0) {
					Thread.sleep(50);
					continue;
				}
			} catch (Exception e) {
				Timber.e(e);
				
				if (endReported == false) {
					endReported = true;
					
					// Posted so the delegate runs on the Handler thread; skipped if close() has
					// already cleared mInputStream.
					mHandler.post(new Runnable() {
						
						public void run() {
							if (mInputStream != null) {
								mDelegate.errorReceived();
							}
						}
					});
				}
				
				return;
			}

			mTotalBytes += retval;
			Boolean islarge = false;
			
			if (retval > 0) {
				// Appends the new bytes to the reassembly buffer, then parses as many complete
				// frames as it holds.
				mData.write(mInBuf, 0, retval);
				while (true) {
					byte[] adata = mData.toByteArray();

					if (mData.size() > 1) {
						islarge = (adata[1] == 'D');
					}
					
					if ((mPendingPayloadLength == 0) && (islarge == true || mData.size() >= 5)) {
						// A header is parsed only once 7 bytes are buffered, which is also the
						// size of the smallest complete 'C' frame.
						if (mData.size() >= 7) {
							mPendingPayloadLength = 0;
							if (islarge) {
								mPendingPayloadLength = ((ByteBuffer) ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put(adata, 2, 4).
									position(0)).getInt();
								mReceiveType = ((ByteBuffer) ByteBuffer.allocate(1).order(ByteOrder.LITTLE_ENDIAN).put(adata, 6, 1).
									position(0)).get();
							} else {
								// Two zero bytes pad the 2 length bytes so the little-endian int
								// equals the 16-bit value: 0x10 0x00 gives 16.
								mPendingPayloadLength = ((ByteBuffer) ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put(adata, 2, 2).
									put(new byte[]{0, 0}, 0, 2).position(0)).getInt();
								mReceiveType = ((ByteBuffer) ByteBuffer.allocate(1).order(ByteOrder.LITTLE_ENDIAN).put(adata, 4, 1).position(0)).get();
							}
							// A bad magic or a length that would overflow the frame size computed
							// below discards everything buffered and waits for new data.
							if (!(adata[0] == 'T' && (adata[1] == 'C' || adata[1] == 'D'))
									|| mPendingPayloadLength < 0
									|| mPendingPayloadLength > Integer.MAX_VALUE - (2 + 4 + 1 + 4)) {
								Timber.d("Data is corrupted - ignoring this packet");
								mPendingPayloadLength = 0;
								mData = new ByteArrayOutputStream();
							}
						}
					}

					if (mPendingPayloadLength > 0) {
						// check if there is remaining data with specific number of bytes
						int takebyte = 0;
						long realdatasize = 0;
						long trailerLength = 0;
						islarge = false;

						if (adata[1] == 'D') {
							islarge = true;
							// Full frame size: 7 header bytes plus payload plus a 4-byte trailer
							// for 'D', 5 plus payload plus 2 for 'C'; a 'C' frame with 16 payload
							// bytes needs 23 buffered bytes.
							takebyte = 2 + 4 + 1 + (int)mPendingPayloadLength + 4;
						} else {
							takebyte = 2 + 2 + 1 + (int)mPendingPayloadLength + 2;
						}

						// Until then the parsed length stays in mPendingPayloadLength and the loop
						// waits for more bytes.
						if (mData.size() >= takebyte) {
							byte[] result = new byte[(int)mPendingPayloadLength];

							if (islarge) {
								System.arraycopy(adata, 2 + 4 + 1, result, 0, (int)mPendingPayloadLength);
							} else {
								System.arraycopy(adata, 2 + 2 + 1, result, 0, (int)mPendingPayloadLength);
							}

							if (islarge) {
								trailerLength = ((ByteBuffer) ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put(adata, 2 + 4 + 1 + (int)mPendingPayloadLength, 4).
									position(0)).getInt();
							} else {
								trailerLength = ((ByteBuffer) ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put(adata, 2 + 2 + 1 + (int)mPendingPayloadLength, 2).
									put(new byte[]{0, 0}).position(0)).getInt();
							}

							realdatasize = result.length;
							
							// The trailer must repeat the header length, or the whole buffer is
							// dropped.
							if (trailerLength == realdatasize) {
								final byte[] pdata = result;
								final int type = mReceiveType;
								
								// invoke callback
								mHandler.post(new Runnable() {
									
									public void run() {
										// Dropped if the socket was closed before the Handler ran
										// this.
										if ((mSocket != null) && (mSocket.isConnected())) {
											mDelegate.dataReceived(pdata, type);
										}
									}
								});
								
								// Bytes past this frame start the next buffer, and the loop
								// continues so several frames from one read are all delivered.
								ByteArrayOutputStream tmp = new ByteArrayOutputStream(mData.size() - takebyte);
								tmp.write(adata, takebyte, adata.length - takebyte);

								if (mData != null) {
									try {
										mData.close();
									} catch (IOException e) {
										Timber.e(e);
									}
								}
								
								mData = tmp;
								mPendingPayloadLength = 0;
								continue;
							} else {
								Timber.d("Data Corrupted %d %d", trailerLength, realdatasize);
								mPendingPayloadLength = 0;
								mData = new ByteArrayOutputStream();
							}
						}
					}

					break;
				}
				continue;
			}

			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
			}
		}
		
		// Reached when the stream ends or the socket is closed.
		if (endReported == false) {
			endReported = true;
			
			mHandler.post(new Runnable() {
				
				public void run() {
					if (mInputStream != null) {
						mDelegate.closeReceived();
					}
				}
			});				
		}
	}
	
	/**
	 * Data over 65535 bytes uses 'D' with 4 length bytes; 300 bytes give 'T','C',0x2C,0x01,type,
	 * payload, 0x2C,0x01, 307 bytes in all. Only the low 8 bits of type are sent.
	 */
	public synchronized Boolean sendData(byte data[], int type) {
		final int size = data.length;
		
		Boolean islarge = false;
		if (size > 65535) {
			islarge = true;
		}
		ByteArrayOutputStream tmp = new ByteArrayOutputStream();
		tmp.write('T');

		if (islarge) {
			tmp.write('D');
		} else {
			tmp.write('C');
		}

		if (islarge) {
			tmp.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(size).array(), 0, 4);
		} else {
			tmp.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(size).array(), 0, 2);
		}

		tmp.write(type);
		tmp.write(data, 0, data.length);

		if (islarge) {
			tmp.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(size).array(), 0, 4);
		} else {
			tmp.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(size).array(), 0, 2);
		}

		final byte[] adata = tmp.toByteArray();

		// When Stdlib.isAndroid3x() is true the write is queued on the single-thread executor,
		// which keeps frames in order, and true is returned without waiting; otherwise a failed
		// write returns false before the byte count is updated.
		if (Stdlib.isAndroid3x()) {
			mOutputExecuter.submit(new Runnable() {
				
				public void run() {
                    outputBuffer(adata);
				}
			});
		} else {
			if (outputBuffer(adata) == false) {
				return false;
			}
		}
		
		mTotalBytes += adata.length;
		return true;
	}

	public void setUseTcpNoDelay(boolean useTcpNoDelay) {
		this.useTcpNoDelay = useTcpNoDelay;
	}
}
