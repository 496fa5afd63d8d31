/*
 * Callbacks that NgWordPresenter invokes: currentView supplies an object that is held during a
 * request, and showViewData receives it back when the request ends.
 */
package com.ralsavik.settingsmodule.presenter;

import com.ralsavik.domainmodule.model.ApiError;

public interface NgWordView {

    void showNgWordSetting(int level, String ngWordsAndUsers);

    Object currentView();

    void showThrowable(Throwable throwable);

    void showData(ApiError apiError);

    void showNetworkError();

    void showViewData(Object viewData);

    void showComplete();
}
