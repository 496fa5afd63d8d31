/*
 * Loads the native library once during class initialization and creates one instance whose
 * constructor runs native setup; close and finalization run native teardown.
 */
package com.obvinor.TCCodec.opensl;

public class OpenSLESHelper {
    private static final OpenSLESHelper instance;
    static {
        System.loadLibrary("TCCodecOpenSL");
        instance = new OpenSLESHelper();
    }

    /**
     * Empty; calling it only forces class initialization.
     */
    public static void init() {
    }

    public OpenSLESHelper() {
        _init();
    }

    @Override
    protected void finalize() throws Throwable {
        _close();
        super.finalize();
    }

    private static native void _init();

    private static native void _close();

    public static void close() {
        _close();
    }
}
