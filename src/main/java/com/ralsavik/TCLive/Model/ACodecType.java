/*
 * Lists three audio codec choices, each with a fixed integer code that getValue returns.
 */
package com.ralsavik.TCLive.Model;

public enum ACodecType
{
    ADPCM(0),
    OPUS_MONAURAL(1),
    OPUS_STEREO(2);

    private final int value;

    ACodecType(int value)
    {
        this.value = value;
    }

    public int getValue()
    {
        return value;
    }
}
