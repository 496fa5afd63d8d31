/*
 * Contract for settings and account operations, mixing synchronous getters and setters for local
 * values with Observable-returning calls that take an Account. Social linking and unlinking,
 * profile, email, password, NG settings, push timetable, points and purchase data all go through
 * Observables; HLS modes, font size, labels, check settings and flags are plain values.
 */
package app.settings.store;

import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.ApiResponse;
import com.ralsavik.domainmodule.model.SocialPostInfo;
import com.ralsavik.domainmodule.model.UserAccount;
import com.ralsavik.settingsmodule.presenter.SettingsPresenter.CheckSettingsField;
import com.ralsavik.settingsmodule.utils.iab.IabProduct;

import app.core.settings.data.PointInfo;

import io.reactivex.Observable;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface SettingsApi {
    /**
     * Mobile and Wi-Fi HLS modes have separate int getters and setters; the Wi-Fi pair appears
     * further down.
     */
    void setMobileHlsMode(int mode);

    int getMobileHlsMode();

    Observable<Object> updatePushTimetable(final List<Integer> timetable, final Account account);

    Observable<ApiResponse> unlinkTwitter(final Account account);

    /**
     * Synchronous, unlike the other account calls: it takes and returns a UserAccount directly.
     */
    UserAccount syncAccount(Account account, UserAccount userAccount);

    void resetAccount(Account account);

    Observable<String> fetchEmailForRegistration(Account account, UserAccount target);

    /**
     * Check settings are keyed by CheckSettingsField; getCheckSettings returns all of them as one
     * boolean map.
     */
    void setCheckSettingsField(CheckSettingsField field, boolean value);

    String[] getLabels();

    String getLabel(int index);

    int[] getHlsModeIndices();

    Observable<ApiResponse> unlinkYouTube(Account account);

    /**
     * Each provider takes its own credentials: Twitter a token, secret, name and numeric id;
     * YouTube access and refresh tokens with a lifetime; Facebook a token with an expiry;
     * Instagram only a token.
     */
    Observable<ApiResponse> linkTwitter(Account account, String token, String secret, String userName, long userId);

    Observable<ApiResponse> fetchNgSetting(Account account);

    Observable<UserAccount> fetchUserAccount(Account account);

    Observable<ApiResponse> fetchLinkedAccounts(Account account);

    Observable<PointInfo> fetchPoints(Account account);

    Map<CheckSettingsField, Boolean> getCheckSettings();

    Observable<JSONObject> fetchPurchaseJson(IabProduct product, Account account);

    Observable<ApiResponse> linkYouTube(Account account, String accessToken, long expiresIn, String refreshToken);

    Observable<ApiResponse> linkFacebook(Account account, String accessToken, long expiresAt);

    Observable<Object> setNotificationEnabled(boolean enable, Account account);

    Observable<ApiResponse> changePassword(Account account, String oldPassword, String newPassword);

    Observable<ApiResponse> updateEmail(Account account, String email);

    Observable<Object> updateSecretWordsSetting(final boolean enabled, final Account account);

    /**
     * Font size is a String here, while SettingsStore holds it as an int.
     */
    String getFontSize();

    void setFontSize(String fontSize);

    int getWifiHlsMode();

    Observable<SocialPostInfo> fetchAccountInfo(Account account);

    void storeAccountInfo(Account account, SocialPostInfo r);

    Observable<ApiResponse> deleteAccount(Account account);

    Observable<ApiResponse> logout(Account account);

    Observable<ApiResponse> linkInstagram(Account account, String accessToken);

    Observable<ApiResponse> unlinkInstagram(Account account);

    Observable<ApiResponse> unlinkFacebook(Account account);

    Observable<ApiResponse> updateProfile(Account account, String screenName, String name, String profile, int gender, String imageBase64);

    /**
     * The level is a boxed Integer, so null can be passed.
     */
    Observable<ApiResponse> updateNgSetting(Account account, String wordsAndUsers, Integer level);

    /**
     * The timetable is sent as integers but fetched as booleans; saveTimetable takes the integer
     * form and setFlags and getFlags the boolean form.
     */
    Observable<List<Boolean>> fetchPushTimetable(Account account);

    void setFlags(List<Boolean> flags);

    List<Boolean> getFlags();

    void saveTimetable(List<Integer> timetable);

    Observable<Boolean> fetchSecretWordsSetting(Account account);

    void setWifiHlsMode(int mode);


}
