/*
 * Actions of the forgot-password screen: request a reset, or go back.
 */
package com.ralsavik.login.presenter;

public interface ForgotPasswordContract {

    public void requestPasswordReset(String value);

    public void onBackPressed();

}
