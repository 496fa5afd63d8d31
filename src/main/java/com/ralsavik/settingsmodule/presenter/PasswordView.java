/*
 * Callbacks for a password change: a pre-validation result, an object held during a request
 * through currentView and showViewData, completion, and errors.
 */
package com.ralsavik.settingsmodule.presenter;

import com.ralsavik.domainmodule.model.ApiError;

public interface PasswordView {

    void showPreValidation(SettingsPasswordPresenter.PasswordPreValidation preValidation);

    Object currentView();

    void showThrowable(Throwable throwable);

    void showData(ApiError apiError);

    void showNetworkError();

    void showViewData(Object viewData);

    void showComplete();
}
