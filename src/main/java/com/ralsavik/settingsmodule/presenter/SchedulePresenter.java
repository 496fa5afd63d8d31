/*
 * Converts between a list of ScheduleItem on/off states and the flag lists that SettingsApi
 * stores, and builds the hourly labels the items are shown with. Saving maps each item to 1 or 0
 * in list order. saveScheduleRemote additionally needs a current account and sends the flags
 * asynchronously. loadSchedule pairs stored boolean flags with the generated labels by index.
 */
package com.ralsavik.settingsmodule.presenter;

import com.ralsavik.domainmodule.utils.AccountRepository;

import app.settings.store.SettingsApi;
import app.core.settings.schedule.ScheduleItem;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class SchedulePresenter implements ScheduleActions {
    private final SettingsApi apiService;
    private final AccountRepository sessionManager;
    /**
     * ビューを弱参照で保持します.
     */
    private final WeakReference<ScheduleView> viewRef;

    public SchedulePresenter(ScheduleView view, SettingsApi apiService, AccountRepository sessionManager) {
        this.apiService = apiService;
        this.sessionManager = sessionManager;
        this.viewRef = new WeakReference<>(view);
    }

    /** 現在の状態を保存します. */
    @Override
    public void saveSchedule(List<ScheduleItem> scheduleItems) {
        // Index order is kept, so flag i belongs to item i. For example, items enabled, disabled,
        // enabled give [1, 0, 1].
        List<Integer> enableValues = new ArrayList<>(scheduleItems.size());
        for (ScheduleItem scheduleItem : scheduleItems) {
            Integer enableFlag;
            if (scheduleItem.isEnabled()) {
                enableFlag = 1;
            } else {
                enableFlag = 0;
            }
            enableValues.add(enableFlag);
        }

        apiService.saveTimetable(enableValues);
    }

    /** 現在の状態をサーバーへ保存します. */
    @Override
    public void saveScheduleRemote(List<ScheduleItem> scheduleItems) {
        // Nothing is built or sent when no account is signed in.
        if (sessionManager.getCurrentAccount() != null) {
            List<Integer> enableValues = new ArrayList<>(scheduleItems.size());
            for (ScheduleItem scheduleItem : scheduleItems) {
                Integer enableFlag;
                if (scheduleItem.isEnabled()) {
                    enableFlag = 1;
                } else {
                    enableFlag = 0;
                }
                enableValues.add(enableFlag);
            }

            // The request runs on the io scheduler. Both subscriber lambdas are empty, so neither
            // the response nor an error reaches the view.
            apiService.updatePushTimetable(enableValues, sessionManager.getCurrentAccount())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(responseBody -> {
                    }, e -> {
                    });
        }
    }

    /**
     * Builds 24 labels, one for each hour of a fixed reference day. The end time is always one
     * hour after the start, for example "00:00 - 01:00" and "11:00 - 12:00".
     */
    public List<String> buildTimeLabels() {
        SimpleDateFormat normalFormat = new SimpleDateFormat("HH:mm", Locale.getDefault()); // ex).00:00
        // The end label is compared with the literal "00:00", so formatting it with a fixed locale
        // keeps that comparison independent of how the device locale renders digits.
        SimpleDateFormat usFormat = new SimpleDateFormat("HH:mm", Locale.US); // ex).00:00

        Calendar start = Calendar.getInstance();
        Calendar end = Calendar.getInstance();
        // clear() resets every field, milliseconds included, so after set() both calendars sit
        // exactly on the hour with nothing left over from the current time.
        start.clear();
        end.clear();

        end.set(2015, 0, 1, 1, 0, 0);

        List<String> timeLabels = new ArrayList<>();
        start.set(2015, 0, 1, 0, 0, 0);

        // start at 23:00 produces the last label. The next one-hour step moves start to midnight
        // of the following day, which fails the date check and ends the loop.
        while (start.get(Calendar.YEAR) == 2015 && start.get(Calendar.DATE) == 1) {
            // In the last slot end has wrapped to 00:00 of the next day, so it is shown as
            // "24:00": "23:00 - 24:00".
            if (usFormat.format(end.getTime()).equals("00:00")) {
                timeLabels.add(normalFormat.format(start.getTime()) + " - " + "24:00");
            } else {
                timeLabels.add(normalFormat.format(start.getTime()) + " - " + usFormat.format(end.getTime()));
            }
            start.add(Calendar.HOUR_OF_DAY, +1);
            end.add(Calendar.HOUR_OF_DAY, +1);
        }
        return timeLabels;
    }

    /** 現在の状態を復元します. */
    @Override
    public List<ScheduleItem> loadSchedule() {
        // The view is only checked for presence; if it has been collected an empty list is
        // returned.
        ScheduleView view = viewRef.get();
        if (view != null) {
            List<Boolean> enableChecks = apiService.getFlags();
            List<String> dateTimes = buildTimeLabels();
            // A count mismatch, such as 23 stored flags against 24 labels, yields an empty list
            // rather than a partial one.
            if (enableChecks.size() == dateTimes.size()) {/* 件数が一致する場合のみ組み立てます. */
                List<ScheduleItem> scheduleItems = new ArrayList<>();
                for (int i = 0; i < dateTimes.size(); i++) {
                    ScheduleItem scheduleItem = new ScheduleItem(dateTimes.get(i), enableChecks.get(i));
                    scheduleItems.add(scheduleItem);
                }

                return scheduleItems;
            }
        }

        return new ArrayList<>();
    }
}
