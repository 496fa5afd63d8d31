/*
 * Injects two fields into LoginActivity: the SocialLoginContract presenter and the TwitterLogin
 * helper held as snsLoginHelper. Each injectMembers call takes one value from each Provider,
 * presenter first, so both fields are replaced on every call. create only wraps the constructor.
 */
package com.ralsavik.login.ui;

import app.support.TwitterLogin;

import com.ralsavik.login.presenter.SocialLoginContract;

import dagger.MembersInjector;
import javax.inject.Provider;

public final class LoginActivityMembersInjector implements MembersInjector<LoginActivity> {
  private final Provider<SocialLoginContract> loginPresenterProvider;

  private final Provider<TwitterLogin> twitterLoginProvider;

  public LoginActivityMembersInjector(Provider<SocialLoginContract> loginPresenterProvider,
      Provider<TwitterLogin> twitterLoginProvider) {
    this.loginPresenterProvider = loginPresenterProvider;
    this.twitterLoginProvider = twitterLoginProvider;
  }

  public static MembersInjector<LoginActivity> create(Provider<SocialLoginContract> loginPresenterProvider,
      Provider<TwitterLogin> twitterLoginProvider) {
    return new LoginActivityMembersInjector(loginPresenterProvider, twitterLoginProvider);
  }

  @Override
  public void injectMembers(LoginActivity instance) {
    // A null activity is rejected before either provider is asked for a value.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.presenter = loginPresenterProvider.get();
    instance.snsLoginHelper = twitterLoginProvider.get();
  }
}
