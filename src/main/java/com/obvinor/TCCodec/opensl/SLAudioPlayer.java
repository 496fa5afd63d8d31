/*
 * Plays 16-bit sample arrays through a native player referenced by a long handle. Each array
 * becomes a reused little-endian direct buffer and is queued with its byte size and a sample count
 * given by the caller. The other methods forward queue, position, volume and play-rate calls to
 * the same handle. Construction first makes sure the native library is loaded.
 */
package com.obvinor.TCCodec.opensl;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class SLAudioPlayer {
    private long c_ptr = 0;
    private native long _create(int sampleRate, int channelNum, int maxQueue, int minQueue, int streamType);
    private native void _queueBuffer(long c_ptr, ByteBuffer data, int size, int sampleNum);
    private native int _getQueueNum(long c_ptr);
    private native long _getPosition(long c_ptr);
    private native int _setPlayRate(long c_ptr, int rate);
    private native int _getPlayRateStep(long c_ptr);
    private native int _getPlayRateMin(long c_ptr);
    private native int _getPlayRateMax(long c_ptr);
    private native void _setVolumeRate(long c_ptr, int volume);
    private native void _close(long c_ptr);

    private ByteBuffer buffer = null;
    private ByteBuffer initBuffer(short[] data) {
        if (data == null) return null;
        // Each short takes two bytes, so 960 samples need 1920 bytes. The byte order is set only
        // on allocation and is kept on reuse, because clear does not reset it.
        if (buffer != null && buffer.capacity() >= data.length * 2) {
            ((Buffer) buffer).clear();
        } else {
            buffer = ByteBuffer.allocateDirect(data.length * 2);
            buffer.order(ByteOrder.LITTLE_ENDIAN);
        }
        for (short value : data) {
            buffer.putShort(value);
        }
        ((Buffer) buffer).flip();
        return buffer;
    }

    public SLAudioPlayer(int sampleRate, int channelNum) {
        // Defaults are maxQueue 10, minQueue 2 and streamType 0.
        this(sampleRate, channelNum, 10, 2, 0);
    }

    public SLAudioPlayer(int sampleRate, int channelNum,
                           int maxQueue, int minQueue, int streamType) {
        // Triggers the helper's class initialization so the native library is loaded before
        // _create runs.
        OpenSLESHelper.init();
        c_ptr = _create(sampleRate, channelNum, maxQueue, minQueue, streamType);
    }

    public void queueBuffer(short[] data, int sampleNum) {
        ByteBuffer buf = initBuffer(data);
        // Null data is ignored.
        if (buf != null)
            _queueBuffer(c_ptr, buf, buf.remaining(), sampleNum);
    }

    public int getQueueNum() {
        return _getQueueNum(c_ptr);
    }

    public long getPosition() {
        return _getPosition(c_ptr);
    }

    public void setVolumeRate(int volume) {
        _setVolumeRate(c_ptr, volume);
    }

    public int setPlayRate(int rate) {
        return _setPlayRate(c_ptr, rate);
    }

    public int getPlayRateStep() {
        return _getPlayRateStep(c_ptr);
    }

    public int getPlayRateMin() {
        return _getPlayRateMin(c_ptr);
    }

    public int getPlayRateMax() {
        return _getPlayRateMax(c_ptr);
    }

    public void close() {
        // A zero handle marks the player as closed, so repeated close calls do nothing.
        if (c_ptr != 0) {
            _close(c_ptr);
            c_ptr = 0;
        }
    }
}
