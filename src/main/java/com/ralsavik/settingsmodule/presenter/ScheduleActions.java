/*
 * Schedule item operations: two save paths, saveSchedule and saveScheduleRemote, and loadSchedule,
 * which returns the rebuilt list.
 */
package com.ralsavik.settingsmodule.presenter;

import app.core.settings.schedule.ScheduleItem;

import java.util.List;

public interface ScheduleActions {

    void saveSchedule(List<ScheduleItem> scheduleItems);

    void saveScheduleRemote(List<ScheduleItem> scheduleItems);

    List<ScheduleItem> loadSchedule();
}
