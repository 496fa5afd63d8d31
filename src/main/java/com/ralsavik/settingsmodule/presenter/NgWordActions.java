/*
 * Entry points for saving and loading the NG word and user setting together with its level.
 */
package com.ralsavik.settingsmodule.presenter;

public interface NgWordActions {

    void saveNgWordSetting(String ngWordsAndUsers, int level);

    void loadNgWordSetting();

}
