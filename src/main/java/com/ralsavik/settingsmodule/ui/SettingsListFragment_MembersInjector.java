/*
 * Dagger members injector for LiveSettingsFragment that assigns two fields on each call, in order:
 * presenter from a LiveSettingsActions provider, then languageStore from a LanguageStore provider.
 * The constructor and create only store the providers, so no value is fetched until injection. A
 * null fragment throws NullPointerException with neither field set.
 */
package com.ralsavik.settingsmodule.ui;

import app.core.settings.language.LanguageStore;

import com.ralsavik.settingsmodule.presenter.LiveSettingsActions;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SettingsListFragment_MembersInjector
    implements MembersInjector<LiveSettingsFragment>
{
    private final Provider<LiveSettingsActions> presenterProvider;
    /**
     * Despite its name, this provider supplies the languageStore field.
     */
    private final Provider<LanguageStore> repositoryProvider;


    public SettingsListFragment_MembersInjector( Provider<LiveSettingsActions> presenterProvider2, Provider<LanguageStore> repositoryProvider2 )
    {
        this.presenterProvider = presenterProvider2;
        this.repositoryProvider = repositoryProvider2;
    }


    public static MembersInjector<LiveSettingsFragment> create( Provider<LiveSettingsActions> presenterProvider2, Provider<LanguageStore> repositoryProvider2 )
    {
        return new SettingsListFragment_MembersInjector( presenterProvider2, repositoryProvider2 );
    }


    public void injectMembers( LiveSettingsFragment instance )
    {
        if( instance != null )
        {
            instance.presenter = this.presenterProvider.get();
            instance.languageStore = this.repositoryProvider.get();
            return;
        }
        throw new NullPointerException( "Cannot inject members into a null reference" );
    }
}
