/*
 * Dagger members injector that fills the presenter field of a LiveSettingsCategoryFragment with a
 * NotificationActions value, fetched from its provider on every call. The constructor and create
 * only store the provider, and a null fragment throws NullPointerException before the provider is
 * queried.
 */
package com.ralsavik.settingsmodule.ui;

import com.ralsavik.settingsmodule.presenter.NotificationActions;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class PasswordSettingsFragment_MembersInjector
    implements MembersInjector<LiveSettingsCategoryFragment>
{
    private final Provider<NotificationActions> presenterProvider;


    public PasswordSettingsFragment_MembersInjector( Provider<NotificationActions> presenterProvider2 )
    {
        this.presenterProvider = presenterProvider2;
    }


    public static MembersInjector<LiveSettingsCategoryFragment> create( Provider<NotificationActions> presenterProvider2 )
    {
        return new PasswordSettingsFragment_MembersInjector( presenterProvider2 );
    }


    public void injectMembers( LiveSettingsCategoryFragment instance )
    {
        if( instance != null )
        {
            instance.presenter = this.presenterProvider.get();
            return;
        }
        throw new NullPointerException( "Cannot inject members into a null reference" );
    }
}
