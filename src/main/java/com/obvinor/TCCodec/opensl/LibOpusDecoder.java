/*
 * Decodes compressed audio packets through a native decoder created in the constructor and
 * delivers the samples to a listener. decode copies each packet into a reused direct buffer and
 * passes it to native code together with this object. result forwards a sample array to the
 * listener with the rate and channel count given at construction.
 */
package com.obvinor.TCCodec.opensl;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class LibOpusDecoder {

    private long c_ptr = 0;
    private IPcmListener listener = null;
    private native long _create(int sampleRate, int channelNum);
    private native boolean _decode(long c_ptr, ByteBuffer data, int size, LibOpusDecoder obj);
    private native void _close(long c_ptr);

    private ByteBuffer buffer = null;
    private ByteBuffer initBuffer(byte[] data) {
        if (data == null) return null;
        if (buffer != null && buffer.capacity() >= data.length) {
            ((Buffer) buffer).clear();
        } else {
            buffer = ByteBuffer.allocateDirect(data.length);
        }
        buffer.put(data);
        ((Buffer) buffer).flip();
        return buffer;
    }

    private int sampleRate = 0;
    private int channelNum = 0;

    public LibOpusDecoder(int sampleRate, int channelNum) {
        this.sampleRate = sampleRate;
        this.channelNum = channelNum;
        c_ptr = _create(sampleRate, channelNum);
    }

    // to listener.result()
    public boolean decode(byte[] data) {
        ByteBuffer buf = initBuffer(data);
        if (buf != null)
            return _decode(c_ptr, buf, buf.remaining(), this);
        // Null data returns false without calling native code.
        return false;
    }

    public boolean result(short[] buffer) {
        IPcmListener listener = this.listener;
        // Without a listener the samples are dropped and false is returned.
        if (listener == null) return false;
        return listener.result(buffer, sampleRate, channelNum);
    }

    public void setListener(IPcmListener listener) {
        this.listener = listener;
    }

    public void close() {
        if (c_ptr != 0) {
            _close(c_ptr);
            // Zeroing the handle makes a second close, such as the one from finalize, do nothing.
            c_ptr = 0;
        }
    }

    @Override
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }
}
