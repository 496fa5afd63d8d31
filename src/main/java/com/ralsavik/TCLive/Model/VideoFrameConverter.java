package com.ralsavik.TCLive.Model;

import android.graphics.Bitmap;

import com.obvinor.TCCodec.Vp8Encoder;

/**
 * Turns a raw camera preview frame into what a streamer sends: a VP8-encoded frame or a bitmap.
 */
public interface VideoFrameConverter {
    void encodeFrame(byte[] data, boolean forceIntra, Vp8Encoder encoder);

    Bitmap toBitmap(byte[] data);
}
