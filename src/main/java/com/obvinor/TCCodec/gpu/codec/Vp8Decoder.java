/*
 * Sends compressed frames to a native decoder session and records whether a frame was queued and
 * whether drain has since produced a texture. Frames pass through one reused direct buffer. drain
 * and deleteYuvTexture hold the object's lock, so the texture flag changes together with the
 * native call.
 */
package com.obvinor.TCCodec.gpu.codec;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class Vp8Decoder {

    private boolean hasPicture = false;
    private native boolean _init(int videoW, int videoH, int fps);
    private native void _close();
    private native void _queueBuffer(ByteBuffer data, int size);
    private native void _drain();// save2texture
    private native void _deleteYuvTexture();

    private boolean hasTexture = false;
    private ByteBuffer buffer = null;
    /**
     * Returns null for null input; otherwise the data starts at position 0 and the limit equals
     * its length, whatever the buffer's capacity.
     */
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

    // releases the yuv texture
    public void deleteYuvTexture() {
        synchronized (this) {
            _deleteYuvTexture();
            hasTexture = false;
        }
    }

    public void drain() {
        synchronized (this) {
            // With no queued frame there is nothing to drain, so the texture flag stays as it was.
            if (!hasPicture) return;
            _drain();
            hasTexture = true;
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
