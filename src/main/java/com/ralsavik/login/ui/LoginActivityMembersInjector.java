package com.ralsavik.login.ui;

import app.support.TwitterLogin;

import com.ralsavik.login.presenter.SocialLoginContract;

import dagger.MembersInjector;
import javax.inject.Provider;

/**
 * Fills both injected fields of LoginActivity by direct assignment. Those fields must stay visible
 * within this package.
 */
public final class LoginActivityMembersInjector implements MembersInjector<LoginActivity> {
  private final Provider<SocialLoginContract> loginPresenterProvider;

  private final Provider<TwitterLogin> sessionProvider;

  public LoginActivityMembersInjector(Provider<SocialLoginContract> loginPresenterProvider,
      Provider<TwitterLogin> sessionProvider) {
    this.loginPresenterProvider = loginPresenterProvider;
    this.sessionProvider = sessionProvider;
  }

  public static MembersInjector<LoginActivity> create(Provider<SocialLoginContract> loginPresenterProvider,
      Provider<TwitterLogin> sessionProvider) {
    return new LoginActivityMembersInjector(loginPresenterProvider, sessionProvider);
  }

  @Override
  public void injectMembers(LoginActivity instance) {
    // A null activity fails at once with NullPointerException.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = loginPresenterProvider.get();
    // The TwitterLogin binding goes into the field named snsLoginHelper. The provider name and the
    // field name differ.
    instance.snsLoginHelper = sessionProvider.get();
  }
}
