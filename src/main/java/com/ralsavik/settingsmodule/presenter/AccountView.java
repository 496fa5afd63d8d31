/*
 * Callbacks that AccountPresenter invokes on the main thread: progress start and stop, the account
 * message, completion, and API, network or other errors.
 */
package com.ralsavik.settingsmodule.presenter;

import com.ralsavik.domainmodule.model.ApiError;

public interface AccountView {

    void showAccountMessage(String message);

    Object showRequestProgress();

    void showThrowable(Throwable throwable);

    void showData(ApiError apiError);

    void showNetworkError();

    void dismissRequestProgress(Object progress);

    void showComplete();
}
