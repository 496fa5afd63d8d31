/*
 * Passes compressed frames to a native decoder and tracks two flags under the object's lock:
 * whether a picture has been queued and whether a texture has been produced. queueBuffer copies
 * each array into a reused direct buffer. drain makes a texture only once a picture exists, and
 * deleteYuvTexture clears the texture flag.
 */
package com.obvinor.TCCodec.gpu.codec;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class JpegDecoder {

    private boolean hasPicture = false;
    private ByteBuffer buffer = null;
    private ByteBuffer initBuffer(byte[] data) {
        if (data == null) return null;
        // The buffer is reused when it is big enough, and flip then limits it to this frame, so 40
        // bytes in a 100-byte buffer give a remaining() of 40.
        if (buffer != null && buffer.capacity() >= data.length) {
            ((Buffer) buffer).clear();
        } else {
            buffer = ByteBuffer.allocateDirect(data.length);
        }
        buffer.put(data);
        ((Buffer) buffer).flip();
        return buffer;
    }
    private boolean hasTexture = false;

    private native boolean _init(int videoW, int videoH, int fps);
    private native void _close();
    private native void _queueBuffer(ByteBuffer data, int size);
    private native void _drain();// save2texture
    private native void _deleteYuvTexture();

    // releases the yuv texture
    public void deleteYuvTexture() {
        synchronized (this) {
            _deleteYuvTexture();
            hasTexture = false;
        }
    }

    public void drain() {
        synchronized (this) {
            if (hasPicture) {
                _drain();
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

    public boolean init(int videoW, int videoH, int fps) {
        return _init(videoW, videoH, fps);
    }

    public void queueBuffer(byte[] data) {
        ByteBuffer buf = initBuffer(data);
        if (buf == null) {
            // Null data still reaches native code with size 0, but it leaves hasPicture unchanged.
            _queueBuffer(null, 0);
        } else {
            _queueBuffer(buf, buf.remaining());
            synchronized (this) {
                hasPicture = true;
            }
        }

    }

    public void close() {
        _close();
    }

}
