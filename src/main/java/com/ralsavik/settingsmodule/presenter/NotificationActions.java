package com.ralsavik.settingsmodule.presenter;

import app.modules.settings.model.NgUserItem;

/**
 * notifyPush is a boxed Boolean, so callers are able to pass null.
 */
public interface NotificationActions {

    void saveNotification(String liveProgramId, String notifyAt, Boolean notifyPush);

    void loadNotification(NgUserItem ngUserItem);
}
