/*
 * Actions of the login-code screen: submit a code, or open help.
 */
package com.ralsavik.login.presenter;

public interface LoginCodeContract {

    public void sendLoginCode(String loginCode);

    public void openHelpPage();

}
