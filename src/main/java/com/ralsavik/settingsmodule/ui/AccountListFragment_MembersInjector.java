package com.ralsavik.settingsmodule.ui;

import app.settings.repository.SettingsRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets AccountListFragment.presenter from the provider on each call. A null instance throws
 * NullPointerException and nothing is assigned.
 */
public final class AccountListFragment_MembersInjector
    implements MembersInjector<AccountListFragment>
{
    private final Provider<SettingsRepository> presenterProvider;


    public AccountListFragment_MembersInjector( Provider<SettingsRepository> presenterProvider2 )
    {
        this.presenterProvider = presenterProvider2;
    }


    public static MembersInjector<AccountListFragment> create( Provider<SettingsRepository> presenterProvider2 )
    {
        return new AccountListFragment_MembersInjector( presenterProvider2 );
    }


    public void injectMembers( AccountListFragment instance )
    {
        if( instance != null )
        {
            instance.presenter = this.presenterProvider.get();
            return;
        }
        throw new NullPointerException( "Cannot inject members into a null reference" );
    }
}
