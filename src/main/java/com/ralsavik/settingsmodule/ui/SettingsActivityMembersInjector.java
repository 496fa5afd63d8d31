/*
 * A Dagger members injector for SettingsFragment that assigns its presenter, event bus and
 * language store fields from three providers passed to the constructor or to the static create
 * factory.
 */
package com.ralsavik.settingsmodule.ui;

import com.ralsavik.settingsmodule.presenter.SettingsContract;

import app.core.settings.language.LanguageStore;

import dagger.MembersInjector;

import javax.inject.Provider;

import org.greenrobot.eventbus.EventBus;

@SuppressWarnings({
  "unchecked",
  "rawtypes"
})
public final class SettingsActivityMembersInjector implements MembersInjector<SettingsFragment> {
  private final Provider<SettingsContract> presenterProvider;

  private final Provider<EventBus> eventBusProvider;

  private final Provider<LanguageStore> storeProvider;

  public SettingsActivityMembersInjector(
      Provider<SettingsContract> presenterProvider,
      Provider<EventBus> eventBusProvider,
      Provider<LanguageStore> storeProvider) {
    this.presenterProvider = presenterProvider;
    this.eventBusProvider = eventBusProvider;
    this.storeProvider = storeProvider;
  }

  public static MembersInjector<SettingsFragment> create(
      Provider<SettingsContract> presenterProvider,
      Provider<EventBus> eventBusProvider,
      Provider<LanguageStore> storeProvider) {
    return new SettingsActivityMembersInjector(presenterProvider, eventBusProvider, storeProvider);
  }

  @Override
  public void injectMembers(SettingsFragment instance) {
    // A null target fails fast with a message before any provider is asked for an instance.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each field is filled by exactly one get call, in the order presenter, event bus, language
    // store.
    instance.presenter = presenterProvider.get();
    instance.eventBus = eventBusProvider.get();
    instance.languageStore = storeProvider.get();
  }
}
