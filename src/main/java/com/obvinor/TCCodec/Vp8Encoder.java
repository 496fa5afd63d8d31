package com.obvinor.TCCodec;

/**
 * VP8 encoder of the TCCodec native library, fed with NV21 camera frames that it scales, crops and
 * rotates before encoding.
 */
public class Vp8Encoder {
    static {
        System.loadLibrary("TCCodec");
    }

    public enum Rotate {
        Rotate_0,
        Rotate_90,
        Rotate_180,
        Rotate_270
    }

    private long c_ptr = 0;
    private IDataListener listener = null;

    private native long _init(int videoW, int videoH, int maxQuantizer, int threads, int kbps);
    private native void _encode(long c_ptr, byte[] data, int srcW, int srcH, boolean forceIntra,
                                int scaleW, int scaleH, int cropX, int cropY, int cropW, int cropH,
                                int rotate, Vp8Encoder obj);
    private native void _close(long c_ptr);

    // kbps is the target bit rate in kbit/s.
    public boolean init(int videoW, int videoH, int maxQuantizer, int threads, int kbps) {
        c_ptr = _init(videoW, videoH, maxQuantizer, threads, kbps);
        return c_ptr != 0;
    }

    // Called from native code with the encoded frame data
    public void result(byte[] data) {
        IDataListener listener = this.listener;
        if (listener != null) {
            listener.result(data);
        }
    }

    public void encode(byte[] data, int srcW, int srcH, boolean forceIntra,
                       int scaleW, int scaleH, int cropX, int cropY, int cropW, int cropH,
                       Rotate rotate, IDataListener listener) {
        this.listener = listener;
        if (c_ptr != 0 && data != null) {
            _encode(c_ptr, data, srcW, srcH, forceIntra, scaleW, scaleH, cropX, cropY, cropW, cropH,
                    rotate.ordinal(), this);
        }
    }

    public void close() {
        if (c_ptr != 0) {
            _close(c_ptr);
            c_ptr = 0;
        }
    }
}
