package com.obvinor.TCCodec.gpu.codec;

public class Vp8Encoder {

    // Receives encoded frames
    public interface IDataListener {
        void result(byte[] data);
    }

    private IDataListener listener = null;

    private native boolean _init(int videoW, int videoH, int kbps, int fps, int threads);
    private native void _close();
    private native void _encode(boolean frameType, Vp8Encoder obj);
    private native void _encode444(boolean frameType, Vp8Encoder obj);

    // Initialization, setting the video size
    public boolean init(int videoW, int videoH, int kbps, int fps, int threads) {
        return _init(videoW, videoH, kbps, fps, threads);
    }

    // Output callback, called from native code with the encoded frame data
    public void result(byte[] data) {
        // The field is read once, so a concurrent encode that swaps the listener cannot make the
        // call hit null.
        IDataListener listener = this.listener;
        if(listener != null) {
            listener.result(data);
        }
    }

    // Encoding, output is delivered through the listener
    public void encode(boolean frameType, IDataListener listener) {
        // The listener is stored before the native call because result() is invoked from inside
        // _encode. A later encode replaces it.
        this.listener = listener;
        _encode(frameType, this);
    }

    // Encoding 444, output is delivered through the listener
    public void encode444(boolean frameType, IDataListener listener) {
        this.listener = listener;
        _encode444(frameType, this);
    }

    // Close
    public void close() {
        _close();
    }
}
