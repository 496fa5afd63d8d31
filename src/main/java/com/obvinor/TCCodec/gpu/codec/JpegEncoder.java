package com.obvinor.TCCodec.gpu.codec;

public class JpegEncoder {

    // Receives encoded data
    public interface IDataListener {
        void result(byte[] data);
    }

    private IDataListener listener = null;

    private native boolean _init(int videoW, int videoH);
    private native void _close();
    private native void _encode(int quality, JpegEncoder obj);
    private native void _encode444(int quality, JpegEncoder obj);

    // Initialization, setting the video size
    public boolean init(int videoW, int videoH) {
        return _init(videoW, videoH);
    }

    // Output callback, called from native code with the encoded data
    public void result(byte[] data) {
        // The field is read once, so a listener replaced by another encode call between the check
        // and the call cannot turn null here.
        IDataListener listener = this.listener;
        if(listener != null) {
            listener.result(data);
        }
    }

    // Encoding, output is delivered through the listener
    public void encode(int quality, IDataListener listener) {
        // The listener is stored before the native call so that result() callbacks made during
        // _encode reach it. Each call replaces the previous listener.
        this.listener = listener;
        _encode(quality, this);
    }

    // Encoding 444, output is delivered through the listener
    public void encode444(int quality, IDataListener listener) {
        this.listener = listener;
        _encode444(quality, this);
    }

    // Close
    public void close() {
        _close();
    }

}
