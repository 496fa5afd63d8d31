/*
 * Holds one signed-in user's identity, tokens, session values and cross-post settings, and fills
 * them from server JSON. The four Api3 init methods parse a data object holding user and auth,
 * share three private helpers that copy the session, user and cross-post fields, and then set
 * socialType to the provider each method handles. initWithJSON and updateUserInfo read a
 * result-wrapped shape instead and derive socialType from userid through AccountTypeParser.
 * updateUserInfoPost and resetUserInfoPost change only the three cross-post fields. equals and
 * hashCode cover every instance field, so two accounts that differ in any token compare unequal.
 */
package com.ralsavik.domainmodule.model;

import com.google.common.base.Strings;
import com.ralsavik.domainmodule.utils.AccountTypeParser;

import timber.log.Timber;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Account implements Serializable {
    /**
     * Placeholder userid that marks the account made by createDummyAddAccount; isDummyLoginAccount
     * compares against it.
     */
    public static final String USER_DUMMY_ID_LOGIN = "user_dummy_id_login";
    private static final long serialVersionUID = 2L;

    private String credential;
    private String atoken;
    private String rtoken;
    private String tokenexpire;
    private String ssid;
    private String devsalt;
    private String image_url;
    private Boolean isgiftenabled;
    private Integer notificationcount;
    private String socialicon;
    private String socialposttype;
    private String socialpostname;
    private String socialposticon;
    private String socialid;
    private String userid;
    private String screen;
    private String name;
    private String authToken;
    private String authSecret;
    private int socialType;
    /**
     * Set by initWithJSON's flag or by setAuthCodeLogin, and counted in equals and hashCode.
     */
    private boolean isAuthCodeLogin = false;

    /**
     * Returns an account whose only set field is the placeholder userid; every other field keeps
     * its default of null, 0 or false.
     */
    public static Account createDummyAddAccount() {
        Account account = new Account();
        account.setUserid(USER_DUMMY_ID_LOGIN);
        return account;
    }

    /**
     * Compares socialType and isAuthCodeLogin first, then each object field null-safely: two nulls
     * match, while a null and a value do not.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Account account = (Account) o;

        if (socialType != account.socialType) return false;
        if (isAuthCodeLogin != account.isAuthCodeLogin) return false;
        if (socialid != null ? !socialid.equals(account.socialid) : account.socialid != null)
            return false;
        if (userid != null ? !userid.equals(account.userid) : account.userid != null) return false;
        if (atoken != null ? !atoken.equals(account.atoken) : account.atoken != null) return false;
        if (tokenexpire != null ? !tokenexpire.equals(account.tokenexpire) : account.tokenexpire != null)
            return false;
        if (rtoken != null ? !rtoken.equals(account.rtoken) : account.rtoken != null) return false;
        if (screen != null ? !screen.equals(account.screen) : account.screen != null) return false;
        if (name != null ? !name.equals(account.name) : account.name != null) return false;
        if (credential != null ? !credential.equals(account.credential) : account.credential != null)
            return false;
        if (ssid != null ? !ssid.equals(account.ssid) : account.ssid != null) return false;
        if (devsalt != null ? !devsalt.equals(account.devsalt) : account.devsalt != null)
            return false;
        if (image_url != null ? !image_url.equals(account.image_url) : account.image_url != null)
            return false;
        if (isgiftenabled != null ? !isgiftenabled.equals(account.isgiftenabled) : account.isgiftenabled != null)
            return false;
        if (socialposttype != null ? !socialposttype.equals(account.socialposttype) : account.socialposttype != null)
            return false;
        if (socialpostname != null ? !socialpostname.equals(account.socialpostname) : account.socialpostname != null)
            return false;
        if (socialposticon != null ? !socialposticon.equals(account.socialposticon) : account.socialposticon != null)
            return false;
        if (notificationcount != null ? !notificationcount.equals(account.notificationcount) : account.notificationcount != null)
            return false;
        if (authToken != null ? !authToken.equals(account.authToken) : account.authToken != null)
            return false;
        if (authSecret != null ? !authSecret.equals(account.authSecret) : account.authSecret != null)
            return false;
        return socialicon != null ? socialicon.equals(account.socialicon) : account.socialicon == null;
    }

    public String getAtoken() {
        return atoken;
    }

    public String getAuthSecret() {
        return authSecret;
    }

    public String getAuthToken() {
        return authToken;
    }

    public String getCredential() {
        return credential;
    }


    /**
     * Joins name and userid with a tab; string concatenation turns a null field into the text
     * null.
     */
    public String getDeveloperPayload() {
        return name + "\t" + userid;
    }

    public String getDevsalt() {
        return devsalt;
    }


    public String getDisplayUserId() {
        return socialType == AccountType.SOCIAL_TYPE_FACEBOOK.getId() ? "@" + userid : "@" + screen;
    }

    public String getImage_url() {
        return image_url;
    }

    public Boolean getIsgiftenabled() {
        return isgiftenabled;
    }

    public String getName() {
        return name;
    }

    public Integer getNotificationcount() {
        return notificationcount;
    }

    public String getRtoken() {
        return rtoken;
    }

    public String getScreen() {
        return screen;
    }

    /**
     * This method and getSocialposttype both parse the stored string through AccountTypeParser on
     * each call; this one returns the enum, the other its numeric id.
     */
    public AccountType getSocialPostType() {
        return AccountTypeParser.parseAccountType(socialposttype);
    }

    public int getSocialType() {
        return socialType;
    }

    public String getSocialicon() {
        return socialicon;
    }

    public String getSocialid() {
        return socialid;
    }

    public String getSocialposticon() {
        return socialposticon;
    }

    public String getSocialpostname() {
        return socialpostname;
    }

    public int getSocialposttype() {
        return AccountTypeParser.parseAccountType(socialposttype).getId();
    }

    public String getSsid() {
        return ssid;
    }

    public String getTokenexpire() {
        return tokenexpire;
    }

    public String getUserid() {
        return userid;
    }

    /**
     * Folds the same fields as equals, in the same order, with the usual 31 multiplier and 0 for
     * null, so equal accounts get equal hashes.
     */
    @Override
    public int hashCode() {
        int result = socialType;
        result = 31 * result + (isAuthCodeLogin ? 1 : 0);
        result = 31 * result + (socialid != null ? socialid.hashCode() : 0);
        result = 31 * result + (userid != null ? userid.hashCode() : 0);
        result = 31 * result + (atoken != null ? atoken.hashCode() : 0);
        result = 31 * result + (tokenexpire != null ? tokenexpire.hashCode() : 0);
        result = 31 * result + (rtoken != null ? rtoken.hashCode() : 0);
        result = 31 * result + (screen != null ? screen.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (credential != null ? credential.hashCode() : 0);
        result = 31 * result + (ssid != null ? ssid.hashCode() : 0);
        result = 31 * result + (devsalt != null ? devsalt.hashCode() : 0);
        result = 31 * result + (image_url != null ? image_url.hashCode() : 0);
        result = 31 * result + (isgiftenabled != null ? isgiftenabled.hashCode() : 0);
        result = 31 * result + (socialposttype != null ? socialposttype.hashCode() : 0);
        result = 31 * result + (socialpostname != null ? socialpostname.hashCode() : 0);
        result = 31 * result + (socialposticon != null ? socialposticon.hashCode() : 0);
        result = 31 * result + (notificationcount != null ? notificationcount.hashCode() : 0);
        result = 31 * result + (authToken != null ? authToken.hashCode() : 0);
        result = 31 * result + (authSecret != null ? authSecret.hashCode() : 0);
        result = 31 * result + (socialicon != null ? socialicon.hashCode() : 0);
        return result;
    }

    /**
     * Expects a data object holding user, auth and the social_post keys. A missing data, user or
     * auth object throws, and the method logs the error and returns false. Token and expiry use
     * optString with an empty default, so their absence is accepted. Clears the refresh token and
     * sets socialType to the CAS id, 3.
     */
    public boolean initCasacaUserWithApi3Json(String jsonString) {

        try {
            JSONObject result = new JSONObject(jsonString).getJSONObject("data");
            JSONObject user = result.getJSONObject("user");
            JSONObject auth = result.getJSONObject("auth");

            setAtoken(auth.optString("oauth_token", ""));
            setRtoken("");
            setTokenexpire(auth.optString("token_expire", ""));
            applySessionInfo(auth);

            applyUserInfo(user);
            applySocialPostInfo(result);

            socialType = AccountType.SOCIAL_TYPE_CAS.getId();

            return true;
        } catch (JSONException e) {
            Timber.e(e, "Error: " + e.getMessage());
            return false;
        }
    }

    /**
     * Unlike the CAS variant, this reads oauth_token and token_expire with getString, so a missing
     * key fails the whole call with false and nothing is logged. Setters that already ran keep
     * their values, so a false return can leave the account partly updated.
     */
    public boolean initFacebookWithApi3Json(String jsonString) {

        try {
            JSONObject result = new JSONObject(jsonString).getJSONObject("data");
            JSONObject user = result.getJSONObject("user");
            JSONObject auth = result.getJSONObject("auth");

            setAtoken(auth.getString("oauth_token"));
            setRtoken("");
            setTokenexpire(auth.getString("token_expire"));

            applySessionInfo(auth);
            applyUserInfo(user);
            applySocialPostInfo(result);

            socialType = AccountType.SOCIAL_TYPE_FACEBOOK.getId();

            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Same layout as the Facebook variant, but optString without a default yields an empty string
     * for a missing token or expiry instead of failing. Only a missing data, user or auth object
     * returns false.
     */
    public boolean initInstagramLoginApi3Json(String jsonString) {
        try {
            JSONObject result = new JSONObject(jsonString).getJSONObject("data");
            JSONObject user = result.getJSONObject("user");
            JSONObject auth = result.getJSONObject("auth");

            setAtoken(auth.optString("oauth_token"));
            setRtoken("");
            setTokenexpire(auth.optString("token_expire"));

            applySessionInfo(auth);
            applyUserInfo(user);
            applySocialPostInfo(result);

            socialType = AccountType.SOCIAL_TYPE_INSTAGRAM.getId();

            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Blanks all three token fields instead of reading them from auth. auth must still exist, and
     * only session_id and device_salt are taken from it. Any JSONException falls through to the
     * final return false.
     */
    public boolean initTwitterWithApi3Json(String jsonString) {
        try {
            JSONObject result = new JSONObject(jsonString).getJSONObject("data");
            JSONObject user = result.getJSONObject("user");
            JSONObject auth = result.getJSONObject("auth");

            setAtoken("");
            setRtoken("");
            setTokenexpire("");

            applySessionInfo(auth);
            applyUserInfo(user);
            applySocialPostInfo(result);

            socialType = AccountType.SOCIAL_TYPE_TWITTER.getId();

            return true;
        } catch (JSONException e) {
        }
        return false;
    }

    /**
     * isAuthCodeLogin is stored before the result check, so it changes even when the method
     * returns false. Missing string keys become empty strings through optString. The user
     * sub-object is optional; without it, image, gift flag, count and icon keep their previous
     * values. socialType is derived from the userid string rather than set to a fixed provider.
     */
    public boolean initWithJSON(JSONObject json, boolean isAuthCodeLogin) {
        this.isAuthCodeLogin = isAuthCodeLogin;

        JSONObject resultObject = json.optJSONObject("result");
        if (resultObject == null) return false;

        this.credential = resultObject.optString("credential");
        this.socialid = resultObject.optString("socialid");
        this.ssid = resultObject.optString("ssid");
        this.devsalt = resultObject.optString("devsalt");
        this.userid = resultObject.optString("userid");
        this.screen = resultObject.optString("screen");
        this.name = resultObject.optString("name");
        this.atoken = resultObject.optString("atoken");
        this.rtoken = resultObject.optString("refresh");
        this.tokenexpire = resultObject.optString("tokenexpire");
        this.socialposttype = resultObject.optString("socialposttype");
        this.socialpostname = resultObject.optString("socialpostname");
        this.socialposticon = resultObject.optString("socialposticon");

        JSONObject userObject = resultObject.optJSONObject("user");
        if (userObject != null) {
            this.image_url = userObject.optString("image");
            this.isgiftenabled = userObject.optBoolean("isgiftenabled");
            // optInt defaults to 0 here, whereas applyUserInfo stores -1 for a missing count.
            this.notificationcount = userObject.optInt("notificationcount");
            this.socialicon = userObject.optString("socialicon");
        }

        socialType = AccountTypeParser.parseAccountType(this.userid).getId();
        return true;
    }

    public boolean isAuthCodeLogin() {
        return isAuthCodeLogin;
    }


    /**
     * A null post type or the value f means no cross-post; otherwise both the icon and the name
     * must be non-empty. For example, after applySocialPostInfo an absent social_post_icon leaves
     * an empty string, and the result is false.
     */
    public boolean isAvailableCrossPost() {
        if (socialposttype == null) return false;
        if ("f".equals(socialposttype)) return false;
        return !Strings.isNullOrEmpty(socialposticon) && !Strings.isNullOrEmpty(socialpostname);
    }

    /**
     * Requires a non-null userid, since equals is called on it.
     */
    public boolean isDummyLoginAccount() {
        return userid.equals(USER_DUMMY_ID_LOGIN);
    }

    /**
     * Converts the stored id back through AccountType.fromId, so an unrecognised id counts as
     * unknown rather than Facebook.
     */
    public boolean isFacebookAccount() {
        return AccountType.fromId(getSocialType()) == AccountType.SOCIAL_TYPE_FACEBOOK;
    }

    public boolean isInstagramAccount() {
        return AccountType.fromId(getSocialType()) == AccountType.SOCIAL_TYPE_INSTAGRAM;
    }

    public void resetUserInfoPost() {
        socialposttype = null;
        socialpostname = null;
        socialposticon = null;
    }

    public void setAtoken(String atoken) {
        this.atoken = atoken;
    }

    public void setAuthCodeLogin(boolean authCodeLogin) {
        isAuthCodeLogin = authCodeLogin;
    }

    public void setAuthSecret(String authSecret) {
        this.authSecret = authSecret;
    }

    public void setAuthToken(String authToken) {
        this.authToken = authToken;
    }

    public void setCredential(String credential) {
        this.credential = credential;
    }


    public void setDevsalt(String devsalt) {
        this.devsalt = devsalt;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public void setIsgiftenabled(Boolean isgiftenabled) {
        this.isgiftenabled = isgiftenabled;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setNotificationCount(Integer notificationCount) {
        this.notificationcount = notificationCount;
    }

    public void setRtoken(String rtoken) {
        this.rtoken = rtoken;
    }


    public void setScreen(String screen) {
        this.screen = screen;
    }

    public void setSocialIcon(String icon) {
        this.socialicon = icon;
    }

    public void setSocialPostIcon(String socialIcon) {
        this.socialposticon = socialIcon;
    }

    public void setSocialPostName(String socialPostName) {
        this.socialpostname = socialPostName;
    }

    public void setSocialPostType(String socialPostType) {
        this.socialposttype = socialPostType;
    }

    public void setSocialType(int socialType) {
        this.socialType = socialType;
    }

    public void setSocialid(String socialid) {
        this.socialid = socialid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public void setToken(String token, String securetoken) {
        this.authToken = token;
        this.authSecret = securetoken;
    }

    public void setTokenexpire(String tokenexpire) {
        this.tokenexpire = tokenexpire;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * Returns without changes when result or result.user is absent. Otherwise it overwrites the
     * identity and profile fields, with missing keys becoming empty strings, false or 0, and it
     * derives socialType again from the new userid.
     */
    public void updateUserInfo(JSONObject json) {
        JSONObject resultObject = json.optJSONObject("result");
        if (resultObject == null) return;

        JSONObject userObject = resultObject.optJSONObject("user");
        if (userObject == null) return;

        this.userid = userObject.optString("userid");
        this.socialid = userObject.optString("socialid");
        this.screen = userObject.optString("screenname");
        this.name = userObject.optString("name");
        this.image_url = userObject.optString("image");
        this.socialicon = userObject.optString("socialicon");
        this.isgiftenabled = userObject.optBoolean("isgiftenabled");
        this.notificationcount = userObject.optInt("notificationcount");

        socialType = AccountTypeParser.parseAccountType(this.userid).getId();

    }

    /**
     * A missing result clears the three cross-post fields to null, which isAvailableCrossPost
     * treats as unavailable. A present result copies them, and absent keys become empty strings.
     */
    public void updateUserInfoPost(JSONObject json) {

        JSONObject resultObject = json.optJSONObject("result");

        if (resultObject == null) {
            resetUserInfoPost();
            return;
        }

        this.socialposttype = resultObject.optString("socialposttype");
        this.socialpostname = resultObject.optString("socialpostname");
        this.socialposticon = resultObject.optString("socialposticon");

    }

    /**
     * A missing session_id or device_salt is stored as an empty string; a null argument leaves
     * ssid and devsalt untouched.
     */
    private void applySessionInfo(JSONObject session) throws JSONException {
        if (session == null) return;

        setSsid(session.optString("session_id", ""));
        setDevsalt(session.optString("device_salt", ""));
    }

    /**
     * Reads from the data object itself, not from user or auth; absent keys become empty strings,
     * never null.
     */
    private void applySocialPostInfo(JSONObject result) throws JSONException {
        this.socialposttype = result.optString("social_post_type", "");
        this.socialpostname = result.optString("social_post_name", "");
        this.socialposticon = result.optString("social_post_icon", "");
    }

    /**
     * A missing notificationcount is stored as -1, and credential is always reset to an empty
     * string.
     */
    private void applyUserInfo(JSONObject userJson) throws JSONException {
        if (userJson == null) return;

        setUserid(userJson.optString("userid", ""));
        setSocialid(userJson.optString("socialid", ""));
        setScreen(userJson.optString("screenname", ""));
        setName(userJson.optString("name", ""));
        this.image_url = userJson.optString("image", "");
        this.isgiftenabled = userJson.optBoolean("isgiftenabled", false);
        this.notificationcount = userJson.optInt("notificationcount", -1);
        this.socialicon = userJson.optString("socialicon", "");
        this.credential = "";
    }

}
