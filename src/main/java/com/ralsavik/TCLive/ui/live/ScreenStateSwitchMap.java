/*
 * Two identical tables from each SwitchLiveOrientationButton.ScreenState ordinal to a switch case
 * number, Landscape to 1 and Portrait to 2, with any other state left at 0. The static block fills
 * both once, when the class is first used.
 */
package com.ralsavik.TCLive.ui.live;

public final class ScreenStateSwitchMap {

    public static final int[] screenStateOrdinals = new int[SwitchLiveOrientationButton.ScreenState.values().length];
    public static final int[] screenStateOrdinalsAlt;

    static {
        screenStateOrdinals[SwitchLiveOrientationButton.ScreenState.Landscape.ordinal()] = 1;
        screenStateOrdinals[SwitchLiveOrientationButton.ScreenState.Portrait.ordinal()] = 2;
        screenStateOrdinalsAlt = new int[SwitchLiveOrientationButton.ScreenState.values().length];
        screenStateOrdinalsAlt[SwitchLiveOrientationButton.ScreenState.Landscape.ordinal()] = 1;
        screenStateOrdinalsAlt[SwitchLiveOrientationButton.ScreenState.Portrait.ordinal()] = 2;
    }
}
