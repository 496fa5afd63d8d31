/*
 * Marker type with no methods. SchedulePresenter only checks whether its instance is still
 * reachable.
 */
package com.ralsavik.settingsmodule.presenter;

public interface ScheduleView {
}
