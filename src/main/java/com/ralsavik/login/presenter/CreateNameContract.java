/*
 * Name-step actions: validate and submit the full sign-up, or show the terms.
 */
package com.ralsavik.login.presenter;

public interface CreateNameContract {

    public void validateAndSubmit(String email, String password, String name, String username);

    public void openTerms();

}
