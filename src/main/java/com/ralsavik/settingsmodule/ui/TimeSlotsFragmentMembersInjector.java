/*
 * Sets TimeSlotsFragment's ScheduleActions presenter from a Provider, calling get on each
 * injectMembers so the provider decides whether instances are shared. A null fragment is rejected
 * with a NullPointerException, and create is a static shorthand for the constructor.
 */
package com.ralsavik.settingsmodule.ui;

import javax.inject.Provider;
import com.ralsavik.settingsmodule.presenter.ScheduleActions;

import dagger.MembersInjector;

public final class TimeSlotsFragmentMembersInjector
        implements MembersInjector<TimeSlotsFragment> {
    private final Provider<ScheduleActions> presenterProvider;

    public TimeSlotsFragmentMembersInjector(
            Provider<ScheduleActions> presenterProvider) {

        this.presenterProvider = presenterProvider;
    }

    public static MembersInjector<TimeSlotsFragment> create(
            Provider<ScheduleActions> presenterProvider) {
        return new TimeSlotsFragmentMembersInjector(
                presenterProvider);
    }

    @Override
    public void injectMembers(TimeSlotsFragment instance) {
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        } else {
            instance.presenter = presenterProvider.get();
        }
    }
}
