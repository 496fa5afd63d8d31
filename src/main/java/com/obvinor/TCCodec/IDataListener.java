package com.obvinor.TCCodec;

/**
 * Receives each encoded or decoded chunk from the native codecs.
 */
public interface IDataListener {
    void result(byte[] data);
}
