/*
 * Actions of the social login screen: open e-mail login, sign-up or terms, sign in with Facebook,
 * Instagram or Twitter, and route activity results and bus events to the presenter, plus start and
 * stop hooks.
 */
package com.ralsavik.login.presenter;

import android.content.Intent;

import app.events.AccountEvent;
import app.events.ApiErrorHolder;

public interface SocialLoginContract extends PresenterLifecycle {

    public void openEmailLogin();

    public void loginWithFacebookToken(String token, Long expiresAt);

    public void loginWithInstagram();

    public void loginWithTwitter(String token, String secret, String userName, long userId);

    public void openTerms();

    public void openSignUp();

    public boolean handleActivityResult(int requestCode, int resultCode, Intent result);

    public void onEventMainThread(AccountEvent event);

    public void onEventMainThread(ApiErrorHolder errorHolder);

}
