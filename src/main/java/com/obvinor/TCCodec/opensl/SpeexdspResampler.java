/*
 * Resamples 16-bit PCM through a native resampler held by the handle c_ptr. resample packs the
 * samples into a reused little-endian direct buffer and passes it, together with this object, to
 * _resample. Converted samples come back through result, which forwards them to the listener with
 * the current output rate and channel count. close and finalize share one release path, which
 * zeroes the handle so the release runs once.
 */
package com.obvinor.TCCodec.opensl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SpeexdspResampler
{
	private int inSampleRate;
	private int outSampleRate;
	private int channelNum;
	private IPcmListener listener = null;

	/**
	 * Sized in bytes, two per sample, and reused across calls.
	 */
	private ByteBuffer buffer	= null;
	private long c_ptr			= 0;



	/**
	 * コンストラクタ
	 * 
	 * @param inSampleRate 入力サンプリングレート
	 * @param outSampleRate 出力サンプリングレート
	 * @param channels チャンネル数
	 * @param quarity 品質
	 */
	public SpeexdspResampler(int inSampleRate, int outSampleRate, int channels, int quarity)
	{
		this.inSampleRate = inSampleRate;
		this.outSampleRate = outSampleRate;
		this.channelNum = channels;
		c_ptr = _create(inSampleRate, outSampleRate, channels, quarity);
	}



	// **************************************************
	// Function *
	// **************************************************
	private ByteBuffer initBuffer(short[] packet)
	{
		if (packet == null) {
			return null;
		}

		//ByteBufferの準備、容量が足りなければ作り直す
		if (buffer==null || buffer.capacity() < packet.length*2) {
			buffer = ByteBuffer.allocateDirect(packet.length*2);
			// The order is set only on allocation; clear keeps it, so a reused buffer stays
			// little-endian.
			buffer.order(ByteOrder.LITTLE_ENDIAN);
		}
		else {
			buffer.clear();
		}

		for (short b : packet) {
			buffer.putShort(b);
		}
		// After flip, remaining() is the byte count, twice the sample count, and that count is the
		// size passed to the native side.
		buffer.flip();

		return buffer;
	}



	/**
	 * リサンプラーを閉じる
	 */
	public void close()
	{
		if (c_ptr != 0) {
			_close(c_ptr);
			c_ptr = 0;
		}
	}



	/**
	 * 出力サンプルレートの変更
	 * 
	 * @param outSampleRate 出力サンプリングレート
	 * @return 変更に成功したらtrue
	 */
	public boolean changeOutputRate(int outSampleRate)
	{
		// The field changes only when the native side accepts the new rate, so result keeps
		// reporting the rate in effect.
		if (_changeOutputRate(c_ptr, outSampleRate) == true) {
			this.outSampleRate = outSampleRate;
			return true;
		} else {
			return false;
		}
	}



	/**
	 * short配列をリサンプルします。結果はresultで通知されます。
	 * 
	 * @param packet 音データ
	 * @return 常にfalse
	 */
	public boolean resample(short[] packet)
	{
		ByteBuffer mbuffer = initBuffer(packet);

		if (mbuffer != null) {
			// The native return value is discarded; a null packet skips the native call, and
			// either way the method returns false.
			_resample(c_ptr, mbuffer, mbuffer.remaining(), this);
		}

		return false;
	}



	/**
	 * CallBack
	 * 
	 * @param packet リサンプル後の音データ
	 * @return リスナーの結果、リスナー未設定ならfalse
	 */
	public boolean result(short[] packet)
	{
		// Without a listener the converted samples go nowhere and false is returned.
		if (listener == null) {
			return false;
		}

		return listener.result(packet, outSampleRate, channelNum);
	}



	@Override
	protected void finalize() throws Throwable
	{
		// Goes through close, so a resampler that is already closed is not released again.
		close();
		super.finalize();
	}



	public void setListener(IPcmListener listener)
	{
		this.listener = listener;
	}



	// **************************************************
	// Native Function *
	// **************************************************
	private native long _create(int samplingRate, int outSampleRate, int channelNum, int quarity);
	private native void _close(long c_ptr);
	private native boolean _changeOutputRate(long c_ptr, int outSamplingRate);
	private native boolean _resample(long c_ptr, ByteBuffer draw, int size, SpeexdspResampler resampler);
}
