/*
 * Declares static native functions from the SoundAdpcm library: byte-array audio routines, and
 * routines that turn a YUV byte buffer into an int pixel array.
 */
package com.ralsavik.Utility;

public class SoundAdpcm {
    public static native byte[] decodeADPCMtoPCM_Yamaha_multibit(byte[] adpcm);

    /**
     * The five YUV methods share one parameter list and return nothing, so their output can only
     * go into the arrays passed in.
     */
    public static native void decodeYUV420SPMonoRotate(int[] pixels, byte[] yuv, int width, int height, int outWidth, int outHeight, int xOffset, int yOffset);

    public static native void decodeYUV420SPRotate(int[] pixels, byte[] yuv, int width, int height, int outWidth, int outHeight, int xOffset, int yOffset);

    public static native void decodeYUV420SPRotate180(int[] pixels, byte[] yuv, int width, int height, int outWidth, int outHeight, int xOffset, int yOffset);

    public static native void decodeYUV420SPRotate270(int[] pixels, byte[] yuv, int width, int height, int outWidth, int outHeight, int xOffset, int yOffset);

    public static native void decodeYUV420SPRotate90(int[] pixels, byte[] yuv, int width, int height, int outWidth, int outHeight, int xOffset, int yOffset);

    public static native byte[] encodePCMtoADPCM_Yamaha_multibit(byte[] pcm, int bits, int khzMode);

    public static native void extendSamplingRate(byte[] input, byte[] output, int outLength, int inLength, int inRate, int outRate);

    /**
     * These take no input, so any level or PCM state they read or reset is kept in the native
     * library, not in this class.
     */
    public static native int getLevelMax();

    public static native int getPCMMaxValue(byte[] pcm);

    public static native void resetPCMValues();

    public static native byte[] truncatePCMData(byte[] pcm, int i, int i2);

    public static native byte[] truncatePCMDataEnhanced(byte[] pcm, int i);

    public static native byte[] truncatePCMDataWithResample(byte[] pcm, int i);

    static {
        // The library loads when the class is first initialized, before any native call; if it
        // cannot be found, initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("SoundAdpcm");
    }
}
