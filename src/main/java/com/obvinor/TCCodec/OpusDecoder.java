package com.obvinor.TCCodec;

/**
 * Opus decoder of the TCCodec native library; each decoded chunk of 16-bit little-endian PCM is
 * passed to the listener given to decode.
 */
public class OpusDecoder {
    static {
        System.loadLibrary("TCCodec");
    }

    private long c_ptr = 0;
    private IDataListener listener = null;

    private native long _init(int sampleRate, int channels, int decodeSampleRate, int maxFrames);
    private native void _decode(long c_ptr, byte[] packet, OpusDecoder obj);
    private native void _close(long c_ptr);

    // decodeSampleRate is the Opus rate the stream was encoded at; the output is converted to sampleRate.
    public boolean init_ex(int sampleRate, int channels, int decodeSampleRate, int maxFrames) {
        c_ptr = _init(sampleRate, channels, decodeSampleRate, maxFrames);
        return c_ptr != 0;
    }

    // Called from native code with each decoded chunk
    public void result(byte[] data) {
        IDataListener listener = this.listener;
        if (listener != null) {
            listener.result(data);
        }
    }

    public void decode(byte[] packet, IDataListener listener) {
        this.listener = listener;
        if (c_ptr != 0 && packet != null) _decode(c_ptr, packet, this);
    }

    public void close() {
        if (c_ptr != 0) {
            _close(c_ptr);
            c_ptr = 0;
        }
    }
}
