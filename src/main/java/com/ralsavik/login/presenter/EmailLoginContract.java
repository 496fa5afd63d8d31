package com.ralsavik.login.presenter;

/**
 * Actions of the e-mail login screen: submit credentials or leave for sign-up.
 */
public interface EmailLoginContract {

    public void login(String username, String password);

    public void openSignUp();

}
