/*
 * Start and stop hooks; SocialLoginPresenter uses them to register on its event bus.
 */
package com.ralsavik.login.presenter;

public interface PresenterLifecycle {

    public void onStart();

    public void onStop();

}
