/*
 * Reports whether the device's Build.MODEL is one of a fixed list of model strings, built once
 * when the class loads.
 */
package com.ralsavik.settingsmodule.utils;

import android.os.Build;

import java.util.Arrays;
import java.util.List;

public class DeviceModelChecker {

    private static List<String> deviceModels;

    static {
        deviceModels = Arrays.asList(
                "P-02D",
                "F-02E",
                "ISW11SC",
                "SHL25",
                "SO-02G",
                "LGL22",
                "SHL23",
                "ISW13HT");
    }

    public static boolean isListedModel() {
        // Uses String.equals, so the match is exact and case-sensitive.
        return deviceModels.contains(Build.MODEL);
    }
}
