package com.ralsavik.login.presenter;

/**
 * Actions of the e-mail login screen: submit credentials or go back.
 */
public interface EmailLoginContract {

    public void login(String username, String password);

    public void onBackPressed();

}
