/*
 * Holds a single mutable visibility flag that starts as false.
 */
package com.ralsavik.settingsmodule.ui

object LiveSettingsVisibility {
    var visible = false
}
