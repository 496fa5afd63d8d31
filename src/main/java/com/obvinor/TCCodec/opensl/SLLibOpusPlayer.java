/*
 * Wraps a native Opus player. The constructor initializes OpenSLESHelper and stores the handle
 * that _create returns, and each public method passes that handle to the matching native function.
 * queueBuffer copies each packet into one reused direct ByteBuffer before handing it over. close
 * and finalize both release the handle; close also zeroes it so later releases are skipped.
 */
package com.obvinor.TCCodec.opensl;

import java.nio.ByteBuffer;

public class SLLibOpusPlayer
{
	/**
	 * Reused across queueBuffer calls and replaced only when a packet exceeds its capacity.
	 */
	private ByteBuffer buffer = null;
	/**
	 * Native handle; 0 means closed.
	 */
	private long c_ptr;


	/**
	 * 簡単コンストラクタOpusPlayer
	 * 
	 * 以下のパラメータでOpusPlayerを作成します。
	 * - bufferNum  = 2
	 * - queueNum   = 10
	 * - option     = 0
	 * 
	 * @param samplingRate サンプリングレート
	 * @param channels チャンネル数
	 */
	public SLLibOpusPlayer(int samplingRate, int channels)
	{
		this(samplingRate, channels, 2, 10, 0);
	}



	/**
	 * コンストラクタOpusPlayer
	 * 
	 * @param samplingRate サンプリングレート
	 * @param channels チャンネル数
	 * @param bufferNum 配列数
	 * @param queueNum キュー数
	 * @param option 再生オプション
	 */
	public SLLibOpusPlayer(int samplingRate, int channels, int bufferNum, int queueNum, int option)
	{
		// Called before the native player is created.
		OpenSLESHelper.init();
		c_ptr = _create(samplingRate, channels, bufferNum, queueNum, option);
	}



	// **************************************************
	// Function *
	// **************************************************
	private ByteBuffer initBuffer(byte[] packet)
	{
		if (packet == null) {
			return null;
		}

		//ByteBufferの準備、容量が足りなければ作り直す
		if (buffer==null || buffer.capacity()<packet.length) {
			buffer = ByteBuffer.allocateDirect(packet.length);
		}
		else {
			buffer.clear();
		}
		buffer.put(packet);
		// flip sets the limit to the bytes just written and the position to 0, so remaining()
		// equals the packet length.
		buffer.flip();

		return buffer;
	}



	/**
	 * プレイヤーを閉じる
	 */
	public void close()
	{
		if (c_ptr != 0) {
			_close(c_ptr);
			// With the handle zeroed, a second close or finalize skips the native release.
			c_ptr = 0;
		}
	}



	/**
	 * 音量調整
	 * 
	 * @param rate 音量
	 */
	public void setVolumeRate(int rate)
	{
		_setVolumeRate(c_ptr, rate);
	}



	/**
	 * 再生速度調整
	 * 
	 * @param rate 再生速度
	 */
	public void setPlayRate(int rate)
	{
		_setPlayRate(c_ptr, rate);
	}



	/**
	 * 再生位置を取得します。
	 * 
	 * @return 再生位置
	 */
	public long getPosition()
	{
		return _getPosition(c_ptr);
	}



	/**
	 * キューの充填度を取得します。
	 * 
	 * @return キューの充填度
	 */
	public int getQueueNum()
	{
		return _getQueueNum(c_ptr);
	}



	/**
	 * Byte配列をバッファにキューイングします。
	 * 
	 * @param packet 音データ
	 */
	public void queueBuffer(byte[] packet)
	{
		ByteBuffer buffer = initBuffer(packet);

		// A null packet is ignored without a native call.
		if (buffer != null) {
			_queueBuffer(c_ptr, buffer, buffer.remaining());
		}
	}

	@Override
	protected void finalize() throws Throwable
	{
		// Releases the native side when close was never called.
		if (c_ptr != 0) {
			_close(c_ptr);
		}

		super.finalize();
	}

	// **************************************************
	// Native Function *
	// **************************************************
	private native long _create(int samplingRate, int channels, int bufferNum, int queueNum, int option);
	private native void _close(long c_ptr);
	private native void _setVolumeRate(long c_ptr, int rate);
	private native void _setPlayRate(long c_ptr, int rate);
	private native long _getPosition(long c_ptr);
	private native int _getQueueNum(long c_ptr);
	private native void _queueBuffer(long c_ptr, ByteBuffer buffer, int size);
}
