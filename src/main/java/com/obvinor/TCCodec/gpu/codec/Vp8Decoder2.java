/*
 * Holds a native decoder instance as a long handle and passes that handle to each native call.
 * create must return a nonzero handle before frames are queued. queueBuffer copies data into a
 * reused direct buffer and marks a picture present, drain produces a texture from it, and
 * deleteYuvTexture releases it.
 */
package com.obvinor.TCCodec.gpu.codec;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class Vp8Decoder2 {

    private boolean hasPicture = false;
    private native long _create(int width, int height, int alignment);
    private native void _close(long c_ptr);
    private native void _queueBuffer(long c_ptr, ByteBuffer data, int size);
    private native void _drain(long c_ptr);// save2texture
    private native void _deleteYuvTexture(long c_ptr);
    private boolean hasTexture = false;
    private long c_ptr = 0;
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

    public void close() {
        _close(c_ptr);
    }

    public boolean create(int width, int height, int alignment) {
        // A zero handle from native code means creation failed, and create reports that as false.
        c_ptr = _create(width, height, alignment);
        return c_ptr != 0;
    }

    // releases the yuv texture
    public void deleteYuvTexture() {
        synchronized (this) {
            _deleteYuvTexture(c_ptr);
            hasTexture = false;
        }
    }

    public void drain() {
        synchronized (this) {
            // Skipped until a non-null frame has been queued, since hasPicture is set only then
            // and is not cleared in this class.
            if (hasPicture) {
                _drain(c_ptr);
                hasTexture = true;
            }
        }
    }

    public boolean hasPicture() {
        return hasPicture;
    }

    public boolean hasTexture() {
        return hasTexture;
    }

    public void queueBuffer(byte[] data) {
        ByteBuffer buf = initBuffer(data);
        if (buf == null) {
            _queueBuffer(c_ptr, null, 0);
        } else {
            _queueBuffer(c_ptr, buf, buf.remaining());
            synchronized (this) {
                hasPicture = true;
            }
        }
    }

}
