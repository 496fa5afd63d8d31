package com.ralsavik.settingsmodule.presenter;

import app.modules.settings.model.NgUserItem;

import java.util.List;

/**
 * showNgUsers pairs the item list with a password string. showNgUsersEmpty takes no arguments.
 */
public interface NgUserView {

    void showNgUsers(List<NgUserItem> ngUserItems, String password);

    void showNgUsersEmpty();
}
