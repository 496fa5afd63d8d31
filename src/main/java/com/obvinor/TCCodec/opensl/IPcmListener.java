package com.obvinor.TCCodec.opensl;

/**
 * Receives decoded or resampled PCM from the native library. The return value is handed back to
 * the native caller.
 */
public interface IPcmListener {
    boolean result(short[] buffer, int sampleRate, int channelNum);
}
