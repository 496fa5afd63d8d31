/*
 * Synchronous contract for stored settings, read and written as plain values without Observables;
 * only syncAccount touches account data.
 */
package app.settings.store;

import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.UserAccount;
import com.ralsavik.settingsmodule.presenter.LiveSettingsPresenter.CheckLiveSettingsField;

import java.util.Map;

public interface SettingsStore {

    UserAccount syncAccount(Account account, UserAccount userAccount);

    Map<CheckLiveSettingsField, Boolean> getCheckLiveSettings();

    String getMoiMessage();

    int getFontSize();

    void setFontSize(int fontSize);

    String getHashtags();

    void setHashtags(String hashTags);

    boolean isStereoLive();

    String getCategoryTitle();

    /**
     * Id, title and group flag are set together and removed together by clearCategory.
     */
    void setCategory(String categoryId, String title, boolean isGroup);

    String getProtectPassword();

    void clearCategory();

    boolean isPasswordProtected();

    boolean isCategoryGroup();

    void setProtectPassword(String protectPassword);

    void setCheckLiveSetting(CheckLiveSettingsField field, boolean isChecked);

    String getCategoryId();

    /**
     * Only a getter exists for the install time.
     */
    long getAppInstallTime();

    void setMoiMessage(String msg);

    void setScreencastQuality(int quality);

    int getScreencastQuality();
}
