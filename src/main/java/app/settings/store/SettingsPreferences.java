/*
 * Implements SettingsStore on an injected SharedPreferences, with each setting under its own
 * literal key and a default applied in the getter. Setters write through apply(), so the in-memory
 * value changes at once and the disk write happens later. syncAccount is the one method touching
 * account data: it copies UserAccount fields into the Account and saves it through the
 * AccountRepository.
 */
package app.settings.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.UserAccount;
import com.ralsavik.domainmodule.utils.AccountRepository;
import com.ralsavik.settingsmodule.presenter.LiveSettingsPresenter.CheckLiveSettingsField;

import app.resources.AppResources;
import app.core.settings.data.SettingDefaults;

import java.util.HashMap;
import java.util.Map;

public class SettingsPreferences implements SettingsStore {

    /**
     * A single string under a different key from the string set HashPreferences uses, so the two
     * are stored apart even in the same file.
     */
    private final static String PREF_HASHES = "HASHTAGS";

    private final Context context;
    private final SharedPreferences prefs;
    private final AccountRepository accountRepo;

    public SettingsPreferences(Context context, SharedPreferences prefs, AccountRepository accountRepo) {
        this.context = context;
        this.prefs = prefs;
        this.accountRepo = accountRepo;
    }

    @Override
    public int getFontSize() {
        // Defaults to 13 when no size has been stored.
        return prefs.getInt("FONTSIZE", 13);
    }

    @Override
    public String getHashtags() {
        // Defaults to "#" when nothing has been stored.
        return prefs.getString(PREF_HASHES, "#");
    }

    @Override
    public void setHashtags(String hashTags) {
        SharedPreferences.Editor edit = prefs.edit();
        edit.putString(PREF_HASHES, hashTags).apply();
    }

    @Override
    public int getScreencastQuality() {
        // Defaults to 1 when no quality has been stored.
        return prefs.getInt("SCREENCASTQUALITY", 1);
    }

    @Override
    public void setMoiMessage(String msg) {
        prefs.edit().putString("MOIMESSAGE", msg).apply();
    }

    @Override
    public String getMoiMessage() {
        // The default is formatted from a resource with "Android" as its argument and is built on
        // every call, even when a stored value exists.
        return prefs.getString("MOIMESSAGE", context.getResources().getString(AppResources.moiMessageDefault, "Android"));
    }

    @Override
    public void setScreencastQuality(int quality) {
        prefs.edit().putInt("SCREENCASTQUALITY", quality).apply();
    }

    @Override
    public UserAccount syncAccount(Account account, UserAccount userAccount) {
        // Mutates the caller's Account in place, then persists it; the UserAccount is returned
        // unchanged.
        account.setUserid(userAccount.getUserId());
        account.setSocialid(userAccount.getSocialId());
        account.setScreen(userAccount.getScreenName());
        account.setName(userAccount.getName());
        account.setSocialid(userAccount.getSocialId());
        account.setSocialIcon(userAccount.getSocialIcon());
        accountRepo.addAccount(account);
        return userAccount;
    }

    @Override
    public Map<CheckLiveSettingsField, Boolean> getCheckLiveSettings() {
        Map<CheckLiveSettingsField, Boolean> map = new HashMap<>();
        // Builds a new map each call with one entry per field, the key from getValue and the
        // default from SettingDefaults.
        for (CheckLiveSettingsField f : CheckLiveSettingsField.toList()) {
            map.put(f, prefs.getBoolean(f.getValue(), SettingDefaults.getDefaultValue(f)));
        }
        return map;
    }

    @Override
    public boolean isStereoLive() {
        return prefs.getBoolean("pref_stereo_live", false);
    }

    @Override
    public String getCategoryTitle() {
        return prefs.getString("CATEGORYTITLE", "");
    }

    @Override
    public void setCategory(String categoryId, String title, boolean isGroup) {
        // Each value goes through its own editor, whereas clearCategory removes all three in one
        // editor.
        prefs.edit().putString("CATEGORYID", categoryId).apply();
        prefs.edit().putString("CATEGORYTITLE", title).apply();
        prefs.edit().putBoolean("pref_category_is_group", isGroup).apply();
    }

    @Override
    public void setFontSize(int fontSize) {
        prefs.edit().putInt("FONTSIZE", fontSize).apply();
    }

    @Override
    public String getProtectPassword() {
        return prefs.getString("PROTECTPASSWORD", "");
    }

    @Override
    public void clearCategory() {
        // After removal the getters fall back to their defaults: id "-1", title "" and group
        // false.
        SharedPreferences.Editor edit = prefs.edit();
        edit.remove("CATEGORYID");
        edit.remove("CATEGORYTITLE");
        edit.remove("pref_category_is_group");
        edit.apply();
    }

    @Override
    public boolean isPasswordProtected() {
        // Reads the same key that setCheckLiveSetting writes for PREF_PASSWORD_PROTECT, so both
        // views stay in step.
        return prefs.getBoolean(CheckLiveSettingsField.PREF_PASSWORD_PROTECT.getValue(), false);
    }

    @Override
    public boolean isCategoryGroup() {
        return prefs.getBoolean("pref_category_is_group", false);
    }

    @Override
    public void setProtectPassword(String protectPassword) {
        prefs.edit().putString("PROTECTPASSWORD", protectPassword).apply();
    }

    @Override
    public void setCheckLiveSetting(CheckLiveSettingsField field, boolean isChecked) {
        prefs.edit().putBoolean(field.getValue(), isChecked).apply();
    }

    @Override
    public String getCategoryId() {
        // "-1" is returned when no category is set or it has been cleared.
        return prefs.getString("CATEGORYID", "-1");
    }

    @Override
    public long getAppInstallTime() {
        // Returns 0 if APPINSTALL was never written; nothing in this class writes it.
        return prefs.getLong("APPINSTALL", 0);
    }
}
