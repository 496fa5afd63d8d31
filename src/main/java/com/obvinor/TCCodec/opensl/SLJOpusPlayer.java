/*
 * Decodes Opus packets with the device's MediaCodec decoder and plays the 16-bit samples through
 * an SLAudioPlayer. The constructor creates the player, then configures and starts the codec. It
 * feeds the codec a 19-byte header and two 8-byte zero buffers, then starts one background thread.
 * queueBuffer fills codec input buffers on the caller's thread, while the background thread drains
 * codec output and hands sample arrays to the player. The threads share the codec, the player and
 * isRunning; close stops the thread before releasing the codec and the player.
 */
package com.obvinor.TCCodec.opensl;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;

import logging.core.Logger;

import java.nio.ByteBuffer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class SLJOpusPlayer
{
	/**
	 * Receives decoded samples from the output thread and is also the target of the volume, rate,
	 * position and queue calls.
	 */
	private SLAudioPlayer player;
	/**
	 * Written by close and read by the output thread, both inside blocks synchronized on this
	 * instance.
	 */
	private boolean isRunning;
	private MediaCodec codec;
	/**
	 * Divides the decoded byte count before that count goes to the player.
	 */
	private int channelNum;
	/**
	 * Reloaded from the codec whenever a dequeue reports that the buffer array changed, so
	 * dequeued indexes keep pointing at valid buffers.
	 */
	private ByteBuffer[] inputBuffers;
	/**
	 * Reloaded only by the output thread.
	 */
	private ByteBuffer[] outputBuffers;
	private ExecutorService executor;

	/**
	 * 簡単コンストラクタOpusPlayer
	 * 
	 * 以下のパラメータでOpusPlayerを作成します。
	 * - maxQueue   = 10
	 * - minQueue   = 2
	 * - streamType = 0
	 * 
	 * @param samplingRate サンプリングレート
	 * @param channels チャンネル数
	 */
	public SLJOpusPlayer(int samplingRate, int channels)
	{
		// Defaults used here are maxQueue 10, minQueue 2 and streamType 0.
		this(samplingRate, channels, 10, 2, 0);
	}



	/**
	 * コンストラクタOpusPlayer
	 * 
	 * @param samplingRate サンプリングレート
	 * @param channels チャンネル数
	 * @param maxQueue 最大キュー数
	 * @param minQueue 最小キュー数
	 * @param streamType 再生ストリーム種別（AudioManager）
	 */
	public SLJOpusPlayer(int samplingRate, int channels, int maxQueue, int minQueue, int streamType)
	{
		// Devices below API level 17 are rejected before anything is allocated.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
			throw new RuntimeException("API Levelが17未満では利用できません");
		}

		// The player is created before the codec so that a codec failure can close it again.
		player = new SLAudioPlayer(samplingRate, channels, maxQueue, minQueue, streamType);

		// If setup fails, the codec (when already created) and the player are released before the
		// exception is thrown, so a failed constructor leaves nothing open; the cause is logged
		// but not chained.
		try {
			setupMediaCodec(samplingRate, channels);
		} catch (Exception e) {
			Logger.exception(e);
			if (codec != null) {
				codec.release();
			}
			player.close();
			throw new RuntimeException("MediaCodecのセットアップに失敗しました。");
		}
	}



	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void setupMediaCodec(int samplingRate, int channels) throws Exception
	{
		final MediaFormat format = MediaFormat.createAudioFormat("audio/opus", samplingRate, channels);
		// Set before the output thread starts, so that thread can read it.
		channelNum = channels;

		//デコーダの設定
		codec = MediaCodec.createDecoderByType("audio/opus");
		// No surface, no crypto and flags 0, so the codec runs as a decoder.
		codec.configure(format, null, null, 0);
		codec.start();

		// The indexes returned by dequeueInputBuffer and dequeueOutputBuffer point into these
		// arrays.
		inputBuffers = codec.getInputBuffers();
		outputBuffers = codec.getOutputBuffers();

		//独自ヘッダの作成
		int inputBufferIndex;
		while (true) {
			// The timeout is 2000 microseconds; on a timeout the loop sleeps 10 ms and retries, so
			// setup blocks until the codec offers a buffer or returns another status.
			inputBufferIndex = codec.dequeueInputBuffer(2000);
			if (inputBufferIndex==MediaCodec.INFO_TRY_AGAIN_LATER) {
				Thread.sleep(10);
			}
			else if (inputBufferIndex==MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				inputBuffers = codec.getInputBuffers();
			}
			else if (inputBufferIndex==MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

			}
			else {
				break;
			}
		}

		// Any negative status other than the three handled codes ends the wait loop and reaches
		// the else branch, aborting setup.
		if (inputBufferIndex>=0) {
			ByteBuffer buffer = inputBuffers[inputBufferIndex];
			// Layout: eight fixed bytes, version 1, channel count, two zero pre-skip bytes, two
			// bytes of sampling rate, five zero bytes, 19 in all, the length queued below.
			buffer.position(0);
			// Opus Header ---
			buffer.put((byte)0x4f);
			buffer.put((byte)0x70);
			buffer.put((byte)0x75);
			buffer.put((byte)0x73);
			buffer.put((byte)0x48);
			buffer.put((byte)0x65);
			buffer.put((byte)0x61);
			buffer.put((byte)0x64);
			// Version
			buffer.put((byte)1);
			// Channel
			buffer.put((byte)channels);
			// preskip
			buffer.put((byte)0);
			buffer.put((byte)0);

			// Sampling Rate
			buffer.put((byte)((samplingRate)&0xff));
			buffer.put((byte)((samplingRate>>8)&0xff));
			// 残りは0で埋める
			buffer.put((byte)0x00);
			buffer.put((byte)0x00);
			buffer.put((byte)0x00);
			buffer.put((byte)0x00);
			buffer.put((byte)0x00);

			// Flags 0, so the buffer goes in as ordinary input and is not marked as codec config.
			codec.queueInputBuffer(inputBufferIndex, 0, 19, 0, 0);
		} else {
			throw new Exception("inputBufferが取得できませんでした。");
		}

		//8バイトの0を追加
		while (true) {
			inputBufferIndex = codec.dequeueInputBuffer(2000);
			if (inputBufferIndex==MediaCodec.INFO_TRY_AGAIN_LATER) {
				Thread.sleep(10);
			}
			else if (inputBufferIndex==MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				inputBuffers = codec.getInputBuffers();
			}
			else if (inputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

			}
			else {
				break;
			}
		}

		// The second buffer holds eight zero bytes, queued with length 8.
		if (inputBufferIndex>=0) {
			ByteBuffer buffer = inputBuffers[inputBufferIndex];
			buffer.position(0);
			buffer.put((byte)0);
			buffer.put((byte)0);
			buffer.put((byte)0);
			buffer.put((byte)0);
			buffer.put((byte)0);
			buffer.put((byte)0);
			buffer.put((byte)0);
			buffer.put((byte)0);
			codec.queueInputBuffer(inputBufferIndex, 0, 8, 0, 0);
		} else {
			throw new Exception("inputBufferが取得できませんでした。");
		}

		//0を追加
		while (true) {
			inputBufferIndex = codec.dequeueInputBuffer(2000);
			if (inputBufferIndex==MediaCodec.INFO_TRY_AGAIN_LATER) {
				Thread.sleep(10);
			}
			else if (inputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				inputBuffers = codec.getInputBuffers();
			}
			else if (inputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {

			}
			else {
				break;
			}
		}

		// The third buffer repeats the second: eight more zero bytes.
		if (inputBufferIndex>=0) {
			ByteBuffer buffer = inputBuffers[inputBufferIndex];
			buffer.position(0);
			buffer.put((byte)0);
			buffer.put((byte)0);
			buffer.put((byte)0);
			buffer.put((byte)0);
			buffer.put((byte)0);
			buffer.put((byte)0);
			buffer.put((byte)0);
			buffer.put((byte)0);
			codec.queueInputBuffer(inputBufferIndex, 0, 8, 0, 0);
		} else {
			throw new Exception("inputBufferが取得できませんでした。");
		}

		//処理スレッドを起動します。
		isRunning = true;
		// Only one task is ever submitted to this pool; close shuts it down and waits for that
		// task.
		ExecutorService ex = Executors.newCachedThreadPool();
		executor = ex;
		ex.execute(new Runnable() {
			@Override
			public void run()
			{
				MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

				try {
					while (true) {
						boolean flag;
						// The flag is copied under the instance lock, so the check sees the value
						// close writes.
						synchronized(SLJOpusPlayer.this) {	flag = isRunning;	}

						if (flag==false) {
							break;
						}

						int outputBufferIndex;
						while (true) {
							// Timeout 0 makes this a non-blocking poll; buffer-array and format
							// changes retry at once, so the loop ends with a buffer index,
							// INFO_TRY_AGAIN_LATER or another status.
							outputBufferIndex = codec.dequeueOutputBuffer(info, 0);
							if (outputBufferIndex==MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
								outputBuffers = codec.getOutputBuffers();
							}
							else if (outputBufferIndex != MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
								break;
							}
						}
						// With no output ready, the thread sleeps 10 ms before checking the flag
						// again.
						if (outputBufferIndex==MediaCodec.INFO_TRY_AGAIN_LATER) {
							Thread.sleep(10);
						}

						if (outputBufferIndex>=0) {
							ByteBuffer buffer = outputBuffers[outputBufferIndex];
							// Two bytes per sample: info.size 3840 gives 1920 shorts, read from
							// the buffer's current position; in stereo the player is passed 3840/2
							// = 1920.
							short[] dataarray = new short[info.size/2];

							for (int i=0; i<info.size/2; i++) {
								dataarray[i] = buffer.getShort();
							}

							//ここでプレイヤーに送信
							player.queueBuffer(dataarray, info.size/channelNum);
							// The buffer goes back to the codec only after its samples were
							// copied; false means nothing is rendered to a surface.
							codec.releaseOutputBuffer(outputBufferIndex, false);
						}
					}
				} catch(Exception e) {
					// Any exception ends this thread for good. A fixed message and the cause are logged.
					Logger.error("マルチスレッドのdecode出力処理でエラーが発生した。");
					Logger.exception(e);
				}
			}
		});
	}



	/**
	 * 受信したOpusコードのデータをバッファにキューイングします。
	 * 
	 * @param packet キューイングするOpusデータ
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void queueOpus(byte[] packet) throws Exception
	{
		//キューイングできるまでループ
		while (true) {
			// Uses the same 2000-microsecond wait and 10 ms retry as setup, so the caller blocks
			// until an input buffer frees up.
			int inputBufferIndex = codec.dequeueInputBuffer(2000);
			if (inputBufferIndex==MediaCodec.INFO_TRY_AGAIN_LATER) {
				Thread.sleep(10);
			}
			else if (inputBufferIndex==MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
				inputBuffers = codec.getInputBuffers();
			}
			else if (inputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
			}
			else {
				// A negative status other than the handled codes leaves the loop without queueing,
				// so the packet is dropped without an exception.
				if (inputBufferIndex>=0) {
					ByteBuffer buffer = inputBuffers[inputBufferIndex];
					buffer.position(0);
					// put throws if the packet is longer than the buffer's space; queueBuffer
					// catches and logs that exception.
					buffer.put(packet);
					codec.queueInputBuffer(inputBufferIndex, 0, packet.length, 0, 0);
				}
				break;
			}
		}
	}



	/**
	 * プレイヤーを閉じる
	 */
	public void close()
	{
		// The output thread checks this flag at the start of each pass, so it stops after the
		// current pass. close waits for it before releasing the codec and the player.
		synchronized(this) {	isRunning = false;	}
		// shutdown takes no new tasks, and awaitTermination with Long.MAX_VALUE nanoseconds waits
		// without a practical limit.
		executor.shutdown();
		try {
			executor.awaitTermination(Long.MAX_VALUE, TimeUnit.NANOSECONDS);
		} catch (InterruptedException e) {
			// On interrupt the flag is restored and close goes on to release the codec and the
			// player without waiting further.
			Thread.currentThread().interrupt();
		}
		codec.release();
		player.close();
	}



	/**
	 * 音量調整
	 * 
	 * @param rate 音量
	 */
	public void setVolumeRate(int rate)
	{
		player.setVolumeRate(rate);
	}



	/**
	 * 再生速度調整
	 * 
	 * @param rate 再生速度
	 */
	public void setPlayRate(int rate)
	{
		player.setPlayRate(rate);
	}



	/**
	 * 再生位置を取得します。
	 * 
	 * @return 再生位置
	 */
	public long getPosition()
	{
		return player.getPosition();
	}



	/**
	 * キューの充填度を取得します。
	 * 
	 * @return キューの充填度
	 */
	public int getQueueNum()
	{
		return player.getQueueNum();
	}



	/**
	 * Byte配列をバッファにキューイングします。
	 * 
	 * @param packet 音データ
	 */
	public void queueBuffer(byte[] packet)
	{
		//Opusキューイング
		try {
			// Exceptions from queueOpus, such as an interrupted sleep or an oversized packet, are
			// logged and not rethrown, so the caller gets no failure signal.
			queueOpus(packet);
		} catch(Exception e) {
			Logger.exception(e);
		}
	}
}
