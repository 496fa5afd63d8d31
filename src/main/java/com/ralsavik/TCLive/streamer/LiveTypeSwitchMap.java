/*
 * Table from each LiveType ordinal to a case number, 1 to 4 for Old, Html5, NewSolrezaApi15 and
 * NewSolrezaApi21; any other constant maps to 0.
 */
package com.ralsavik.TCLive.streamer;

public final class LiveTypeSwitchMap {

    public static final int[] liveTypeOrdinals = new int[LiveType.values().length];

    static {
        liveTypeOrdinals[LiveType.Old.ordinal()] = 1;
        liveTypeOrdinals[LiveType.Html5.ordinal()] = 2;
        liveTypeOrdinals[LiveType.NewSolrezaApi15.ordinal()] = 3;
        liveTypeOrdinals[LiveType.NewSolrezaApi21.ordinal()] = 4;
    }
}
