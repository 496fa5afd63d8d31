/*
 * Dagger members injector for AccountListFragment that holds one repository provider. The
 * constructor and create only store that provider, and each injectMembers call fetches a fresh
 * value from it, so whether fragments share one repository depends on the provider.
 */
package com.ralsavik.settingsmodule.ui;

import app.settings.repository.SettingsRepository;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Sets AccountListFragment.repository from the provider on each call. A null instance throws
 * NullPointerException and nothing is assigned.
 */
public final class AccountListFragment_MembersInjector
    implements MembersInjector<AccountListFragment>
{
    private final Provider<SettingsRepository> repositoryProvider;


    public AccountListFragment_MembersInjector( Provider<SettingsRepository> repositoryProvider2 )
    {
        this.repositoryProvider = repositoryProvider2;
    }


    public static MembersInjector<AccountListFragment> create( Provider<SettingsRepository> repositoryProvider2 )
    {
        return new AccountListFragment_MembersInjector( repositoryProvider2 );
    }


    public void injectMembers( AccountListFragment instance )
    {
        if( instance != null )
        {
            instance.repository = this.repositoryProvider.get();
            return;
        }
        throw new NullPointerException( "Cannot inject members into a null reference" );
    }
}
