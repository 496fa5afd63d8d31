/*
 * Actions for the first sign-up step: create an account or show the terms.
 */
package com.ralsavik.login.presenter;

public interface CreateAccountContract {

    public void createAccount(String email, String password);

    public void openTerms();

}
