package com.obvinor.TCCodec;

/**
 * Opus encoder of the TCCodec native library. PCM is 16-bit little-endian; each encoded packet
 * is passed to the listener given to encode.
 */
public class OpusEncoder {
    static {
        System.loadLibrary("TCCodec");
    }

    private long c_ptr = 0;
    private IDataListener listener = null;

    private native long _init(int sampleRate, int channels, int frameSize, int bitrate, int complexity);
    private native void _setTargetBitrate(long c_ptr, int bitrate);
    private native void _encode(long c_ptr, byte[] pcm, OpusEncoder obj);
    private native void _close(long c_ptr);

    // frameSize is in samples per channel, e.g. 960 for 20 ms at 48 kHz.
    public boolean init_ex(int sampleRate, int channels, int frameSize, int bitrate, int complexity) {
        c_ptr = _init(sampleRate, channels, frameSize, bitrate, complexity);
        return c_ptr != 0;
    }

    public void setTargetBitrate(int bitrate) {
        if (c_ptr != 0) _setTargetBitrate(c_ptr, bitrate);
    }

    // Called from native code with each encoded packet
    public void result(byte[] data) {
        IDataListener listener = this.listener;
        if (listener != null) {
            listener.result(data);
        }
    }

    // The listener is stored before the native call because result() is invoked from inside _encode.
    public void encode(byte[] pcm, IDataListener listener) {
        this.listener = listener;
        if (c_ptr != 0 && pcm != null) _encode(c_ptr, pcm, this);
    }

    public void close() {
        if (c_ptr != 0) {
            _close(c_ptr);
            c_ptr = 0;
        }
    }
}
