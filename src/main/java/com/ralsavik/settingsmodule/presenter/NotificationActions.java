package com.ralsavik.settingsmodule.presenter;

import app.modules.settings.model.NgUserItem;

/**
 * isLive is a boxed Boolean, so callers are able to pass null.
 */
public interface NotificationActions {

    void saveCategory(String categoryId, String categoryTitle, Boolean isLive);

    void loadCategories(NgUserItem section);
}
