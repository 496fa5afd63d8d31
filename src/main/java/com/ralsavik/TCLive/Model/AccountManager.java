/*
 * Keeps the signed-in user's identity, session, profile and live-streaming settings in memory and
 * mirrors them into one SharedPreferences file named "TCViewer", which every getter and setter
 * reads or writes. Login goes through applyAccount, which copies an Account, stores session and
 * salt, fetches device status synchronously and then persists identity through saveAccount. Logout
 * blanks the same fields and keys. Session, devSalt, deviceToken, targetSns and moiMessage are
 * loaded lazily and cached in fields. Server commands are built as HttpPost requests through
 * Stdlib, and HTTPConnect results are passed to the handle*Response methods, which parse
 * tab-separated or JSON text and persist it. updateCookies and buildCookies emit the same cookie
 * set, one for WebView and one for OkHttp.
 */
package com.ralsavik.TCLive.Model;

import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.facebook.AccessToken;
import com.ralsavik.TCLive.BaseApplication;
import com.ralsavik.TCLive.R;
import com.ralsavik.Utility.HTTPConnect;
import com.ralsavik.Utility.Stdlib;
import com.ralsavik.base.utils.core.WebViewPackageUtils;
import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.settingsmodule.presenter.LiveSettingsPresenter;

import timber.log.Timber;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import okhttp3.Cookie;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.protocol.HttpContext;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the application so it can open preferences and read the user id, social id and session
 * token sent with every command request.
 */
public class AccountManager {
    private BaseApplication app;
    /**
     * Cached device id; it stays null until getDeviceId first runs and is never reread from
     * preferences after that.
     */
    private String deviceToken;
    private String lastUpdatedToken;
    /**
     * Filled from Account.getUserid. It is sent as the tc_id cookie and as the argument of the
     * deviceprofile command.
     */
    public String username;
    /**
     * Filled from Account.getSocialid. isLoggedIn treats any non-empty value as signed in, and
     * getAccountType derives the account type from it.
     */
    public String userId;
    public String fullName;
    public String authToken;
    public String authSecret;
    private String profileUrl;
    private String profileName;
    private String profileScreenName;
    private String profileDesc;
    private String moiMessage;
    /**
     * A null value means not yet loaded. getSession fills it from SESSION, or with "" when absent,
     * and caches it after that.
     */
    private String session;
    /**
     * Same lazy pattern as session; the two are hashed together into the tc_ss cookie.
     */
    private String devSalt;

    /**
     * Arrays.asList returns a fixed-size list, so add or remove on this shared constant throws
     * UnsupportedOperationException.
     */
    public static final List<String> FACEBOOK_PERMISSIONS = Arrays.asList("public_profile", "user_friends", "email", "user_about_me");

    /**
     * Uses the keys type, name, icon and available. A non-empty "available" means a posting target
     * exists. The field is null until getTargetSns or handleTargetSnsResponse builds it.
     */
    public HashMap<String, String> targetSns;

    /**
     * The explicit nulls are overwritten right away by loadPreferences, which leaves "" for
     * identity and profile fields and null for token and secret when nothing is stored.
     */
    public AccountManager(BaseApplication app) {
        this.app = app;
        username = null;
        userId = null;
        fullName = null;
        authToken = null;
        authSecret = null;

        profileUrl = null;
        profileName = null;
        profileScreenName = null;
        profileDesc = null;

        loadPreferences();

		/* UnadjustAngle */
        if(Build.MODEL.toLowerCase().equals("sc-02b")) {
            SharedPreferences pref = getPreferences();
            if(!pref.contains("UnadjustAngle")) {
                SharedPreferences.Editor edit = pref.edit();
                edit.putBoolean("UnadjustAngle", true);
                edit.commit();
            }
        }
        // Same seed-once rule: ItemAnimation defaults to false for this model unless a value is
        // already stored.
        if(Build.MODEL.toLowerCase().equals("p-01d")) {
            SharedPreferences pref = getPreferences();
            if(!pref.contains("ItemAnimation")) {
                SharedPreferences.Editor edit = pref.edit();
                edit.putBoolean("ItemAnimation", false);
                edit.commit();
            }
        }
    }

    /**
     * The leading dot in the domain lets subdomains of the support server receive the cookie, and
     * path=/ covers every page. sync() pushes the change to the WebView store. Only the name is
     * logged, not the value.
     */
    private void setCookie(String name, String value) {
        CookieManager manager = CookieManager.getInstance();
        String cookie = name + "=" + value + "; domain=." + Stdlib.SUPPORT_SERVER() + "; path=/;";
        Timber.d("cookie : " + name);
        manager.setCookie("http://" + Stdlib.SUPPORT_SERVER(), cookie);
        CookieSyncManager.getInstance().sync();
    }

    /**
     * An empty value with an expiry date in the past makes the WebView cookie store drop the
     * cookie for the same domain and path that setCookie used.
     */
    private void expireCookie(String name) {
        CookieManager manager = CookieManager.getInstance();
        String cookie = name + "= ; expires=Thu, 1-Jan-1995 00:00:00 GMT; domain=." + Stdlib.SUPPORT_SERVER() + "; path=/;";
        Timber.d("cookie=" + cookie);
        manager.setCookie("http://" + Stdlib.SUPPORT_SERVER(), cookie);
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Converts the token's absolute expiry into seconds from now. For example, an expiry 3,600,000
     * ms ahead gives expires_in=3600. A null expiry gives 0, and an expiry already passed gives a
     * negative number. The response is only logged.
     */
    private void sendFacebookAuthUpdate(AccessToken token, String key) {
        String expiresIn;
        long expires = 0;

        Date date = token.getExpires();

        if (date != null) {
            Date now = new Date();
            expires = (date.getTime() - now.getTime()) / 1000;
        }
        expiresIn = "expires_in=" + expires;

        // The access token travels as the command argument and the expires_in pair as the
        // following parameter.
        HttpPost request = Stdlib.createCommandURLRequest(app.getCurrentUserId(), app.getSocialId(), "devicesecureupdateauth", key, expiresIn, app.getSessionToken());
        Timber.d("Facebook devicesecureupdateauth is :" + request);

        final HTTPConnect connection = new HTTPConnect();
        connection.connect(request, new HTTPConnect.Callback() {
            @Override
            public void connectionDidFinish(HTTPConnect connection) {
                if (connection.statusCode == HttpStatus.SC_OK) {
                    Timber.d("Facebook devicesecureupdateauth:200 OK");
                } else {
                    Timber.d("Facebook devicesecureupdateauth:NG " + connection.statusCode);
                }
            }

            @Override
            public void connectionWillRedirect(HttpContext context, HttpResponse res) {}
        });
    }

    /**
     * The same template and "Android" argument are used by loadMoiMessage, so an untouched default
     * message compares equal to this result.
     */
    private String buildLiveStartMessage() {
        return String.format(Stdlib.getLocalizedString(R.string.now_start_live_casting_message), "Android");
    }

    /* Get/Set Method */

    public Boolean getMotionFirst() {
        return getAppPreferences().getBoolean("MOTIONFIRST", true);
    }

    public String getProtectPassword() {
        return getAppPreferences().getString("PROTECTPASSWORD", "");
    }

    public Boolean getPostTwitter() {
        return getPreferences().getBoolean("POSTTWITTER", true);
    }

    public String getProfileUrl() {
        return this.profileUrl;
    }

    public String getDisplayName() {
        if (this.profileName != null && this.profileName.length() > 0) {
            return this.profileName;
        }
        if (this.fullName != null && this.fullName.length() > 0) {
            return this.fullName;
        }
        return this.getAtScreenName();
    }

    public String getProfileScreenName() {
        return this.profileScreenName;
    }

    /**
     * After the first call the value is cached even when it is "", so later changes to SESSION
     * reach this object only through setSession.
     */
    public String getSession() {
        if (this.session != null) { return this.session; }

        session = getAppPreferences().getString("SESSION", null);
        if (session == null) {
            session = "";
        }

        return session;
    }

    /**
     * Builds the map once and returns the same instance afterwards, so a caller that edits it
     * edits the cache. Stored TARGETSNS_* keys come first, and a fallback is used only when no
     * type is stored.
     */
    public HashMap<String, String> getTargetSns() {
        if (targetSns != null) {
            return targetSns;
        }

        targetSns = new HashMap<String, String>();
        SharedPreferences pref = getPreferences();
        targetSns.put("type", pref.getString("TARGETSNS_TYPE", null));
        targetSns.put("name", pref.getString("TARGETSNS_NAME", null));
        targetSns.put("icon", pref.getString("TARGETSNS_ICON", null));
        targetSns.put("available", pref.getString("TARGETSNS_AVAILABLE", null));

        // Without a stored server answer, a logged-in Twitter, Facebook or Instagram account gets
        // a preset name and icon with available "1". Any other case sets available "", which makes
        // hasTargetSns false. Login is checked through app.userSession here, not through
        // isLoggedIn.
        if (targetSns.get("type") == null) {
            if (app.userSession.isLoggedIn()) {
                int accountType = getAccountType();
                if (accountType == Stdlib.ACCOUNT_TYPE_TWITTER) {
                    targetSns.put("type", "");
                    targetSns.put("name", "Twitter");
                    targetSns.put("icon", "http://twitcasting.tv/img/icon_social_.png");
                    targetSns.put("available", "1");
                } else if (accountType == Stdlib.ACCOUNT_TYPE_FACEBOOK) {
                    targetSns.put("type", "");
                    targetSns.put("name", "Facebook");
                    targetSns.put("icon", "http://twitcasting.tv/img/icon_social_f.png");
                    targetSns.put("available", "1");
                } else if (accountType == Stdlib.ACCOUNT_TYPE_INSTAGRAM) {
                    targetSns.put("type", "");
                    targetSns.put("name", "Instagram");
                    targetSns.put("icon", "http://twitcasting.tv/img/icon_social_i.png");
                    targetSns.put("available", "1");
                } else {
                    targetSns.put("available", "");
                }
            } else {
                targetSns.put("available", "");
            }
        }
        return targetSns;
    }

    public Boolean getTextToSpeech() {
        return getPreferences().getBoolean(LiveSettingsPresenter.CheckLiveSettingsField.PREF_TEXT_TO_SPEECH.getValue(), false);
    }

    public Boolean getItemEffect() {
        return getPreferences().getBoolean(LiveSettingsPresenter.CheckLiveSettingsField.PREF_ITEM_EFFECT.getValue(), true);
    }

    public Boolean getWifiMotionFirst() {
        return getAppPreferences().getBoolean("WIFIMOTIONFIRST", false);
    }

    /**
     * Rereads DEVSALT every time and overwrites the cached field, so it reflects clearDevSalt,
     * which writes only to preferences.
     */
    public boolean hasDevSalt() {
        this.devSalt = getAppPreferences().getString("DEVSALT", null);
        return !TextUtils.isEmpty(this.devSalt);
    }

    /**
     * Compares the stored or default message with the freshly built default. With nothing stored,
     * loadMoiMessage saves the default, so the result is false.
     */
    public boolean isMoiMessageChanged() {
        if (moiMessage == null) { moiMessage = loadMoiMessage(); }
        String liveStartMessage = buildLiveStartMessage();
        return !moiMessage.equals(liveStartMessage);
    }

    public Boolean getEnqueteEnabled() {
        // The default of 1 keeps the feature on until handlePointResponse stores a value of 0 or
        // less.
        return getAppPreferences().getInt("ENQUETE_ENABLED", 1) > 0;
    }

    public Boolean getGiftEnabled() {
        // Any positive stored int enables gifts. Before the server answers, the default is 1 only
        // when the language is "ja".
        return getAppPreferences().getInt("GIFT_ENABLED", Stdlib.getLanguage().equals("ja") ? 1 : 0) > 0;
    }

    /**
     * Reads a per-social-id timestamp written by saveOfficialFollowTime. A missing record (0)
     * means false. Otherwise the result is true while the record is no older than
     * CHECK_OFFICIAL_FOLLOW_INTERVAL seconds. For example, with an interval of 600, a check
     * 300,000 ms ago counts and one 660,000 ms ago does not.
     */
    public Boolean isOfficialFollowing() {
        long lastCheckTime = getPreferences().getLong("OFFICIALACCOUNT_" + app.getSocialId(), 0);
        if (lastCheckTime == 0) {
            return false;
        }
        Date now = new Date();
        return now.getTime() - lastCheckTime <= (Stdlib.CHECK_OFFICIAL_FOLLOW_INTERVAL * 1000);
    }

    /**
     * Follows the same rule as getGiftEnabled, using the POINT_ENABLED value written by
     * handlePointResponse.
     */
    public Boolean getPointEnabled() {
        return getAppPreferences().getInt("POINT_ENABLED", Stdlib.getLanguage().equals("ja") ? 1 : 0) > 0;
    }

    /**
     * Both the protect flag and a non-empty password are needed; a flag set with an empty password
     * counts as unprotected.
     */
    public Boolean isPasswordProtected() {
        Boolean isProtected = getAppPreferences().getBoolean(LiveSettingsPresenter.CheckLiveSettingsField.PREF_PASSWORD_PROTECT.getValue(), false);
        String password = getProtectPassword();
        return  isProtected && !TextUtils.isEmpty(password);
    }

    /**
     * Calls getTargetSns only so that the targetSns field is populated before it is read directly.
     */
    public Boolean hasTargetSns() {
        getTargetSns();

        String available = targetSns.get("available");
        return (available != null && available.length() != 0);
    }

    /**
     * An empty userId triggers loadPreferences. That reload also replaces the profile fields, so
     * values set only in memory through setProfileName, setProfileScreenName or setProfileUrl are
     * lost if their stored keys differ.
     */
    public Boolean isLoggedIn() {
        if (userId == null || userId.length() == 0) {
            loadPreferences();
        }
        return userId != null && userId.length() != 0;
    }

    /**
     * Session and salt are persisted before the synchronous deviceenablestatus request. The login
     * version 3 and the login-code flag are then stored, and saveAccount writes the identity
     * fields last.
     */
    public void applyAccount(Account account) {
        this.authToken = account.getAuthToken();
        this.authSecret = account.getAuthSecret();
        this.username = account.getUserid();
        this.userId = account.getSocialid();
        this.fullName = account.getDisplayUserId();
        this.profileScreenName = account.getScreen();
        setSession(account.getSsid());
        setDevSalt(account.getDevsalt());
        refreshDeviceStatus(true);
        setLoginVersion(3);

        this.setLoginCode(account.isAuthCodeLogin());
        this.saveAccount();
    }

    /**
     * Identity fields become "" rather than null, and "" is written back, so the reload in
     * isLoggedIn still reports logged out. Writing null through putString removes those keys, as
     * remove() would.
     */
    public void logout() {
        username = "";
        userId = "";
        fullName = "";
        authToken = null;
        authSecret = null;

        profileScreenName = null;
        profileName = null;
        profileUrl = null;
        profileDesc = null;

        session = "";
        devSalt = "";
        lastUpdatedToken = "";

        SharedPreferences sharedPrefs = getAppPreferences();
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("USERNAME", username);
        editor.putString("USERID", userId);
        editor.putString("PASSWORD", "");
        editor.putString("AUTHTOKEN", authToken);
        editor.putString("AUTHSECRET", authSecret);
        editor.putString("PROFILEURL", profileUrl);
        editor.putString("PROFILENAME", profileName);
        editor.putString("PROFILESCREENNAME", profileScreenName);
        editor.putString("PROFILEDESC", profileDesc);

        editor.putString("SESSION", session);
        editor.putString("DEVSALT", devSalt);
        editor.putString("LAST_UPDATED_TOKEN", lastUpdatedToken);

        // Category choices are dropped only when the selected category is a group one; other
        // category choices survive logout.
        if (sharedPrefs.getBoolean("pref_category_is_group", false)) {
            editor.remove("pref_category_is_group");
            editor.remove("CATEGORYID");
            editor.remove("CATEGORYTITLE");
        }

        // Also signs out of the Twitter SDK so its cached session does not outlive the app's own
        // login.
        com.twitter.sdk.android.core.TwitterSession twitterSession = com.twitter.sdk.android.core.TwitterCore.getInstance().getSessionManager().getActiveSession();
        if (twitterSession != null) {
            com.twitter.sdk.android.core.TwitterCore.getInstance().getSessionManager().clearActiveSession();
        }

        // The login-code flag stored by setLoginCode is removed, so getLoginCode falls back to
        // false.
        editor.remove("ISLOGINCODE");

        editor.commit();

        Timber.d("HOOOO EXIT");
        // Each helper opens and commits its own editor after the commit above, so the removals
        // happen as separate writes.
        clearProtectionSettings();
        clearSecureRedirect();
    }

    /**
     * Expects tab-separated text such as "3\tTwitter\ticon.png", which gives type "3", name
     * "Twitter", icon "icon.png" and available "1". With fewer than three fields only available ""
     * is set, and the null type, name and icon then clear their stored keys. On a connection error
     * the cache and preferences are left untouched.
     */
    public void handleTargetSnsResponse(HTTPConnect con) {
        if (con.isError == false) {
            String result = con.result;
            String[] token = result.split("\t");

            targetSns = new HashMap<String, String>();
            Timber.d("TARGET SNS UPDATE" + con.result);
            if (token.length >= 3) {
                targetSns.put("type", token[0]);
                targetSns.put("name", token[1]);
                targetSns.put("icon", token[2]);
                targetSns.put("available", "1");
            } else {
                targetSns.put("available", "");
            }

            SharedPreferences sharedPrefs = getPreferences();
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putString("TARGETSNS_TYPE", targetSns.get("type"));
            editor.putString("TARGETSNS_NAME", targetSns.get("name"));
            editor.putString("TARGETSNS_ICON", targetSns.get("icon"));
            editor.putString("TARGETSNS_AVAILABLE", targetSns.get("available"));
            editor.commit();
        }
    }

    /**
     * Needs at least three tab-separated fields. For example, "1\t0\t25\t1" stores POINT_ENABLED
     * 1, GIFT_ENABLED 0, FAN_COUNT 25 and ENQUETE_ENABLED 1. With exactly three fields,
     * ENQUETE_ENABLED keeps its previous value. Shorter or failed responses change nothing.
     */
    public void handlePointResponse(HTTPConnect con) {
        if (con.isError == false) {
            String[] token = con.result.split("\t");
            if (token.length > 2) {
                int point = Stdlib.parseInt(token[0]);
                int gift = Stdlib.parseInt(token[1]);
                int fan = Stdlib.parseInt(token[2]);

                SharedPreferences sharedPrefs = getAppPreferences();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putInt("POINT_ENABLED", point);
                editor.putInt("GIFT_ENABLED", gift);
                editor.putInt("FAN_COUNT", fan);
                if (token.length > 3) {
                    int enquete = Stdlib.parseInt(token[3]);
                    editor.putInt("ENQUETE_ENABLED", enquete);
                }
                editor.commit();
            }
        }
    }

    /**
     * A reply without "image", or one that fails to parse, changes nothing. When "image" is
     * present, any other key that is absent keeps its previous in-memory value, and all four
     * values are written back.
     */
    public void handleProfileResponse(HTTPConnect con) {
        if (con.isError == false) {
            JSONObject json = null;
            try {
                json = new JSONObject(con.result);
            } catch (JSONException e) {
                Timber.e(e);
            }
            if (json != null && json.has("image")) {
                profileUrl = json.optString("image");
                if (json.has("screenname")) {
                    profileScreenName = json.optString("screenname");
                }
                if (json.has("name")) {
                    profileName = json.optString("name");
                }
                if (json.has("profile")) {
                    profileDesc = json.optString("profile");
                }

                SharedPreferences sharedPrefs = getPreferences();
                SharedPreferences.Editor editor = sharedPrefs.edit();
                editor.putString("PROFILENAME", profileName);
                editor.putString("PROFILESCREENNAME", profileScreenName);
                editor.putString("PROFILEURL", profileUrl);
                editor.putString("PROFILEDESC", profileDesc);
                editor.commit();
            }
        }
    }

    /**
     * The commit result is ignored, so this method reports true even if the write fails.
     */
    public Boolean saveAccount() {
        SharedPreferences sharedPrefs = getAppPreferences();

        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("USERNAME", username);
        editor.putString("USERID", userId);
        editor.putString("FULLNAME", fullName);
        editor.putString("AUTHTOKEN", authToken);
        editor.putString("AUTHSECRET", authSecret);
        editor.commit();

        return true;
    }

    /**
     * When logged in, tc_ss is "dev-" plus the MD5 of devSalt, then session, then a fixed suffix.
     * For example, salt "s" and session "x" hash "sx" followed by the suffix. When logged out,
     * both identity cookies are expired instead, and the remaining cookies are set in every case.
     */
    public void updateCookies() {
        if (isLoggedIn()) {
            setCookie("tc_id", username);
            setCookie("tc_ss", "dev-" + Stdlib.MD5String(getDevSalt() + getSession() + "#$!.3a%"));
        } else {
            expireCookie("tc_id");
            expireCookie("tc_ss");
        }
        setCookie("hl", Stdlib.getLanguage());
        setCookie("version", Stdlib.getVersion());
        setCookie("appid", "TCLiveAndroid");
        setCookie("fromdevice", "1");
        setCookie("notifyid", getDeviceId());

        // WebView cookies are added only when the current WebView package can be determined.
        PackageInfo pkgInfo = WebViewPackageUtils.currentWebViewPackage();
        if (pkgInfo != null) {
            setCookie("webview", pkgInfo.packageName);
            setCookie("webviewVersion", pkgInfo.versionName);
        }
    }

    public void setAudioOnly(boolean audioOnly) {
        SharedPreferences pref = getPreferences();
        SharedPreferences.Editor edit = pref.edit();
        edit.putBoolean("AudioOnly", audioOnly);
        edit.commit();
    }

    /**
     * Does nothing when logged out. Otherwise it runs asynchronously, and the result reaches
     * targetSns through handleTargetSnsResponse.
     */
    public void fetchTargetSns() {
        if (!isLoggedIn()) {
            return;
        }
        HttpPost request = Stdlib.createCommandURLRequest(app.getCurrentUserId(), app.getSocialId(), "socialposttype", "", "", app.getSessionToken());
        new HTTPConnect().connect(request, new HTTPConnect.Callback() {
            @Override
            public void connectionDidFinish(HTTPConnect connection) {
                handleTargetSnsResponse(connection);
            }

            @Override
            public void connectionWillRedirect(HttpContext context, HttpResponse res) {}
        });
    }

    /**
     * Removes the live and protection settings so they return to their defaults. logout calls this
     * after committing the identity changes.
     */
    public void clearProtectionSettings() {
        SharedPreferences sharedPrefs = getAppPreferences();
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.remove("ISPROTECTED");
        editor.remove("PROTECTPASSWORD");
        editor.remove("HISTORYLIST");
        editor.remove("MOTIONFIRST");
        editor.remove("WIFIMOTIONFIRST");
        editor.remove("ERRORRESTART");
        editor.remove("BACKGROUNDLIVE");
        editor.remove("FPSLOCKMODE");
        editor.remove("HASHTAG");
        editor.commit();
    }

    /**
     * Writes the value to preferences first and then to the cache read by isMoiMessageChanged.
     */
    public void setMoiMessage(String message) {
        SharedPreferences sharedPrefs = getAppPreferences();
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putString("MOIMESSAGE", message);
        editor.commit();
        moiMessage = message;
    }

    public void clearSecureRedirect() {
        SharedPreferences pref = getPreferences();
        SharedPreferences.Editor edit = pref.edit();
        edit.remove("LASTSECUREREDIRECT");
        edit.commit();
    }

    /* Setter */
    public void setDevSalt(String value) {
        this.devSalt = value;

        SharedPreferences pref = getAppPreferences();
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("DEVSALT", devSalt);
        edit.commit();
    }

    /**
     * Identity and profile fields default to "", while token and secret default to null. For
     * Facebook accounts, stored FBAccessTokenKey and FBExpirationDateKey are removed once both
     * exist. getAccountType runs only after userId has been loaded.
     */
    public void loadPreferences() {
        SharedPreferences sharedPrefs = getAppPreferences();
        username = sharedPrefs.getString("USERNAME", "");
        userId = sharedPrefs.getString("USERID", "");
        fullName = sharedPrefs.getString("FULLNAME", "");
        authToken = sharedPrefs.getString("AUTHTOKEN", null);
        authSecret = sharedPrefs.getString("AUTHSECRET", null);

        profileName = sharedPrefs.getString("PROFILENAME", "");
        profileScreenName = sharedPrefs.getString("PROFILESCREENNAME", "");
        profileUrl = sharedPrefs.getString("PROFILEURL", "");
        profileDesc = sharedPrefs.getString("PROFILEDESC", "");

        if (getAccountType() == Stdlib.ACCOUNT_TYPE_FACEBOOK && sharedPrefs.contains("FBAccessTokenKey") && sharedPrefs.contains("FBExpirationDateKey")) {
            SharedPreferences.Editor edit = sharedPrefs.edit();
            edit.remove("FBAccessTokenKey");
            edit.remove("FBExpirationDateKey");
            edit.commit();
        }
    }

    /**
     * A null userId returns 2 without consulting Stdlib. After loadPreferences the field is at
     * least "", so Stdlib decides in that case.
     */
    public int getAccountType() {
        if (this.userId == null) {
            return 2;
        }

        return  Stdlib.getAccountType(this.userId);
    }

    public void setLoginCode(Boolean isLoginCode) {
        SharedPreferences sharedPrefs = getPreferences();
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean("ISLOGINCODE", isLoginCode);
        editor.commit();
    }

    /**
     * Returns the inverse of the stored flag. For the listed models the flag defaults to true, so
     * the method returns false unless the user stored a different value.
     */
    public Boolean shouldUnadjustAngle() {
        SharedPreferences pref = getPreferences();
        boolean defaultValue = Build.MODEL.equals("IS05") ||
                Build.MODEL.equals("N-04C") ||
                Build.MODEL.equals("P-02D") ||
                Build.MODEL.equals("F-02E") ||
                Build.MODEL.equals("ISW11SC") ||
                Build.MODEL.equals("101K") ||
                Build.MODEL.equals("SHL25") ||
                Build.MODEL.equals("SO-02G") ||
                Build.MODEL.equals("LGL22") ||
                Build.MODEL.equals("SHL23") ||
                Build.MODEL.equals("ISW13HT");
        return !pref.getBoolean(LiveSettingsPresenter.CheckLiveSettingsField.PREF_UNADJUST_ANGLE.getValue(), defaultValue);
    }

    /**
     * Only preferences are cleared. The cached devSalt field keeps its value for getDevSalt until
     * hasDevSalt or setDevSalt replaces it.
     */
    public void clearDevSalt() {
        SharedPreferences pref = getAppPreferences();
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("DEVSALT", "");
        edit.putString("LICENSEAGREED", "");
        edit.commit();
    }

    public String getAtScreenName() {
        return "@" + profileScreenName;
    }

    public void setLoginVersion(int loginVersion) {
        SharedPreferences pref = getPreferences();
        SharedPreferences.Editor edit = pref.edit();
        edit.putInt("LOGINVERSION", loginVersion);
        edit.commit();
    }

    /**
     * Passes whether the camera is unavailable to the live state's low-bitrate check; video is
     * allowed only when that check returns false.
     */
    public Boolean canStreamVideo() {
        return ! app.getLiveState().isLowBitrate(! Stdlib.isCameraAvailable());
    }

    /**
     * Stores the current time in ms under a key per social id, which isOfficialFollowing compares
     * against its interval.
     */
    public void saveOfficialFollowTime() {
        SharedPreferences pref = getPreferences();
        SharedPreferences.Editor edit = pref.edit();
        Date now = new Date();
        edit.putLong("OFFICIALACCOUNT_" + app.getSocialId(), now.getTime());
        edit.commit();
    }

    // Cookies for OkHttp requests
    public List<Cookie> buildCookies() {
        List<Cookie> cookies = new ArrayList<>();
        Cookie.Builder builder = new Cookie.Builder().domain(Stdlib.SUPPORT_SERVER());
        if (isLoggedIn()) {
            cookies.add(builder.name("tc_id").value(username).build());
            cookies.add(builder.name("tc_ss").value("dev-" + Stdlib.MD5String(getDevSalt() + getSession() + "#$!.3a%")).build());
        }
        cookies.add(builder.name("hl").value(Stdlib.getLanguage()).build());
        cookies.add(builder.name("version").value(Stdlib.getVersion()).build());
        cookies.add(builder.name("appid").value("TCLiveAndroid").build());
        cookies.add(builder.name("fromdevice").value("1").build());
        cookies.add(builder.name("notifyid").value(getDeviceId()).build());

        PackageInfo pkgInfo = WebViewPackageUtils.currentWebViewPackage();
        if (pkgInfo != null) {
            cookies.add(builder.name("webview").value(pkgInfo.packageName).build());
            cookies.add(builder.name("webviewVersion").value(pkgInfo.versionName).build());
        }
        return cookies;
    }

    /* Member Method */
    public void saveFacebookToken(AccessToken token) {
        SharedPreferences sharedPrefs = getAppPreferences();
        SharedPreferences.Editor editor = sharedPrefs.edit();

        String accessToken = token.getToken();
        editor.putString("FBAccessTokenKey", accessToken);
        editor.putLong("FBExpirationDateKey", token.getExpires().getTime());
        editor.commit();

        sendFacebookAuthUpdate(token, accessToken);
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE, so the file is readable only by this app.
     */
    public SharedPreferences getAppPreferences() {
        return app.getSharedPreferences("TCViewer", 0);
    }

    public void setSession(String value) {
        this.session = value;

        SharedPreferences pref = getAppPreferences();
        SharedPreferences.Editor edit = pref.edit();
        edit.putString("SESSION", session);
        edit.commit();
    }

    public Boolean getBackgroundLive() {
        return getAppPreferences().getBoolean(LiveSettingsPresenter.CheckLiveSettingsField.PREF_BACKGROUND_LIVE.getValue(), false);
    }

    public void setTextToSpeech(boolean value) {
        SharedPreferences sharedPrefs = getPreferences();
        SharedPreferences.Editor editor = sharedPrefs.edit();
        editor.putBoolean(LiveSettingsPresenter.CheckLiveSettingsField.PREF_TEXT_TO_SPEECH.getValue(), value);
        editor.commit();
    }

    public String getCategoryId() {
        return getPreferences().getString("CATEGORYID", "");
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getCategoryTitle() {
        return getPreferences().getString("CATEGORYTITLE", Stdlib.getLocalizedString(R.string.no_category));
    }

    public void setProfileScreenName(String profileScreenName) {
        this.profileScreenName = profileScreenName;
    }

    public String getHashtags() {
        return getAppPreferences().getString("HASHTAGS", null);
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    /**
     * An absent or empty message falls back to the default template. The result is always written
     * back through setMoiMessage, so it is stored after the first call.
     */
    public String loadMoiMessage() {
        String message = getAppPreferences().getString("MOIMESSAGE", null);
        if (message == null || message.length() == 0) {
            message = String.format(Stdlib.getLocalizedString(R.string.now_start_live_casting_message), "Android");
        }
        setMoiMessage(message);
        moiMessage = message;
        return message;
    }

    /**
     * With true, the request runs synchronously and its reply is handled before returning, which
     * lets applyAccount see fresh point and gift flags. Otherwise the reply is handled in the
     * callback.
     */
    public void refreshDeviceStatus(Boolean synchronous) {
        HTTPConnect connection = new HTTPConnect();
        HttpPost request = Stdlib.createCommandURLRequest(app.getCurrentUserId(), app.getSocialId(), "deviceenablestatus", "", "", app.getSessionToken());

        if (synchronous) {
            connection.connectSynchronous(request);
            handlePointResponse(connection);
        } else {
            connection.connect(request, new HTTPConnect.Callback() {
                @Override
                public void connectionDidFinish(HTTPConnect con) {
                    handlePointResponse(con);
                }

                @Override
                public void connectionWillRedirect(HttpContext context, HttpResponse res) {}
            });
        }
    }

    /**
     * Opens the same "TCViewer" file as getAppPreferences, so keys written through either method
     * are shared.
     */
    public SharedPreferences getPreferences() {
        return getAppPreferences();
    }

    /**
     * Loads DEVSALT once, treating absent as "", and then serves the cached field.
     */
    public String getDevSalt() {
        if (devSalt != null) { return this.devSalt; }

        this.devSalt = getAppPreferences().getString("DEVSALT", null);
        if (devSalt == null) { devSalt = ""; }
        return devSalt;
    }

    /**
     * Requests the profile of username only when logged in. The JSON reply is applied by
     * handleProfileResponse.
     */
    public void fetchProfile() {
        if (isLoggedIn()) {
            HttpPost request = Stdlib.createCommandURLRequest(app.getCurrentUserId(), app.getSocialId(), "deviceprofile", username, "", app.getSessionToken());
            new HTTPConnect().connect(request, new HTTPConnect.Callback() {
                @Override
                public void connectionDidFinish(HTTPConnect connection) {
                    handleProfileResponse(connection);
                }

                @Override
                public void connectionWillRedirect(HttpContext context, HttpResponse res) {
                }
            });
        }
    }

    /**
     * Generates an id on first use and persists it under DEVTOKEN. logout never touches that key,
     * so the id stays the same across accounts and is sent as the notifyid cookie.
     */
    public String getDeviceId() {
        if (this.deviceToken != null) {
            return this.deviceToken;
        } else {
            SharedPreferences pref = getAppPreferences();

            this.deviceToken = pref.getString("DEVTOKEN", null);
            if (this.deviceToken == null) {
                this.deviceToken = Stdlib.generateDeviceId();

                SharedPreferences.Editor edit = pref.edit();
                edit.putString("DEVTOKEN", this.deviceToken);
                edit.commit();

            }
            return this.deviceToken;
        }
    }

    public Boolean getReconnectMode() {
        return getAppPreferences().getBoolean(LiveSettingsPresenter.CheckLiveSettingsField.PREF_RECONNECT_MODE.getValue(), false);
    }

    /**
     * Returns 13 until a font size is stored.
     */
    public int getFontSize() {
        return getAppPreferences().getInt("FONTSIZE", 13);
    }

    /**
     * Defaults to true for the listed models; a stored user choice overrides that default.
     */
    public Boolean getForce48kHz() {
        SharedPreferences pref = getPreferences();
        boolean defaultValue = Build.MODEL.equals("IS06") ||
                Build.MODEL.equals("IS04") ||
                Build.MODEL.equals("T-01C");
        return pref.getBoolean(LiveSettingsPresenter.CheckLiveSettingsField.PREF_FORCE_48KHZ.getValue(), defaultValue);
    }

    public Boolean getFpsLockMode() {
        return getAppPreferences().getBoolean("FPSLOCKMODE", false);
    }

    /**
     * Reads the flag written by applyAccount through setLoginCode; it is false when absent or
     * after logout.
     */
    public Boolean getLoginCode() {
        return getPreferences().getBoolean("ISLOGINCODE", false);
    }

    /**
     * Returns 0 when no login has stored a version; applyAccount stores 3.
     */
    public int getLoginVersion() {
        return getPreferences().getInt("LOGINVERSION", 0);
    }
}
