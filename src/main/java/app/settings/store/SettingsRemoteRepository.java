/*
 * Implements the settings API on top of ApiRequestFactory. Each remote method builds its OkHttp
 * Request as soon as it is called and returns an RxJava Observable. Subscribing runs the call
 * synchronously through one of the private emit or execute helpers, which turn the body into a
 * value or an error. Requests take one of two forms: REST paths under buildApiUrl, signed with
 * computeJsonSignature and sent with the account's ssid and user id, or command posts where
 * baseParams plus putAuthParams wrap a signed JSON body. Local settings (HLS modes, a 24-entry
 * alert timetable, font size, check toggles) live in the shared SharedPreferences, and changed
 * accounts are written back through AccountRepository.
 */
package app.settings.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.ApiResponse;
import com.ralsavik.domainmodule.model.SocialPostInfo;
import com.ralsavik.domainmodule.model.UserAccount;
import com.ralsavik.domainmodule.utils.AccountRepository;
import com.ralsavik.domainmodule.utils.AcceptLanguageProvider;
import com.ralsavik.domainmodule.utils.LanguageProvider;
import com.ralsavik.settingsmodule.presenter.SettingsPresenter;
import com.ralsavik.settingsmodule.utils.iab.IabProduct;

import app.network.api.AppInfo;
import app.network.api.CommonUtils;
import app.network.api.StringUtils;
import app.settings.StringArrays;
import app.settings.model.CheckSettingsDefaults;
import app.core.settings.data.PointInfo;

import timber.log.Timber;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsRemoteRepository extends ApiRequestFactory implements SettingsApi {

    // Index -> HLS mode name as stored in preferences
    public static final Map<Integer, String> hlsModes;

    /**
     * Keys of hlsModes in display order, matched position by position with the labelsAll strings
     * in getLabels; getLabel finds a key's position here, so key 0 sits at position 2.
     */
    private static final int[] modeIndicesAll = new int[]{5, 6, 0, 1, 2, 3, 4};

    /**
     * Display order used when CommonUtils.isApi17OrAbove() is false; keys 4 and 5 are absent, and
     * it must stay aligned position by position with labelsLimited.
     */
    private static final int[] modeIndicesLimited = new int[]{6, 0, 1, 2, 3};

    /**
     * Used only to map the user and channel JSON in emitUserAccount and emitChannelInfo onto
     * UserAccount and SocialPostInfo.
     */
    private final Gson gson;

    /**
     * Receives the Account after syncAccount, resetAccount or storeAccountInfo change its fields,
     * so the new values are stored.
     */
    private final AccountRepository accountStore;

    /**
     * Kept for string resources, the app version and the device id; the same context is also
     * handed to the superclass.
     */
    private final Context context2;
    /**
     * Holds mobile_hls_mode, wifi_hls_mode, FONTSIZE, alert_timetable_00 to alert_timetable_23 and
     * the check-setting keys.
     */
    private final SharedPreferences prefs;
    /**
     * Every helper calls execute(), which blocks, so the network call runs on whatever thread
     * subscribes to the returned Observable.
     */
    private final OkHttpClient httpClient;
    private final LanguageProvider localeProvider;

    static {
        // A LinkedHashMap keeps keys in the order 0 to 6, so the reverse lookups in
        // getMobileHlsMode and getWifiHlsMode find the lowest key first if two names were ever
        // equal.
        Map hm = new LinkedHashMap();
        hm.put(0, "");
        hm.put(1, "low_88k");
        hm.put(2, "low_40k");
        hm.put(3, "audio");
        hm.put(4, "auto");
        hm.put(5, "low_latency_main");
        hm.put(6, "low_latency");

        // The wrapper makes any put on hlsModes throw UnsupportedOperationException, and hm is not
        // kept anywhere else, so the table is fixed after class loading.
        hlsModes = Collections.unmodifiableMap(hm);
    }

    public SettingsRemoteRepository(Context context, SharedPreferences pref, OkHttpClient httpClient,
            LanguageProvider localeProvider, AcceptLanguageProvider languageProvider, Gson gson,
            AccountRepository accountStore) {
        // The superclass receives the accept-language provider, while localeProvider is a separate
        // provider that supplies the "ln" and "lang" values sent by this class.
        super(languageProvider, context);

        this.context2 = context;
        this.prefs = pref;
        this.httpClient = httpClient;
        this.localeProvider = localeProvider;
        this.gson = gson;
        this.accountStore = accountStore;
    }

    /**
     * Reads the whole body and drops it, so the subscriber sees onComplete with no item; used by
     * updatePushTimetable. OkHttp returns HTTP error statuses as normal responses, so only I/O
     * failures reach onError here.
     */
    private void executeAndComplete(final Request request, ObservableEmitter<Object> emitter) {
        try {
            httpClient
                    .newCall(request)
                    .execute()
                    .body()
                    .string();
            emitter.onComplete();
        } catch (IOException e) {
            // Skips delivery once the subscriber has disposed, so a late failure does not reach an
            // observer that is gone.
            if (!emitter.isDisposed()) emitter.onError(e);
        }
    }

    /**
     * Emits the body text as one item, then completes; updateSecretWordsSetting uses it.
     */
    private void executeForString(final Request request, ObservableEmitter<Object> emitter) {
        try {
            String response = httpClient
                    .newCall(request)
                    .execute()
                    .body()
                    .string();
            emitter.onNext(response);
            emitter.onComplete();
        } catch (IOException e) {
            if (!emitter.isDisposed()) emitter.onError(e);
        }
    }

    /**
     * Parses the body and emits its "result" object; text that is not JSON raises JSONException
     * and goes to onError. Used by fetchPurchaseJson.
     */
    private void executeForResultObject(final Request request, ObservableEmitter<JSONObject> emitter) {
        try {
            String body = httpClient
                    .newCall(request)
                    .execute()
                    .body()
                    .string();
            JSONObject json = new JSONObject(body);
            JSONObject result = json.optJSONObject("result");
            emitter.onNext(result);
            emitter.onComplete();
        } catch (JSONException | IOException e) {
            if (!emitter.isDisposed()) emitter.onError(e);
        }
    }

    /**
     * Same shape as executeForString: one item holding the raw body text, then completion;
     * setNotificationEnabled uses it.
     */
    private void emitRawBody(final Request request, ObservableEmitter<Object> emitter) {
        try {
            String body = httpClient
                    .newCall(request)
                    .execute()
                    .body()
                    .string();
            emitter.onNext(body);
            emitter.onComplete();
        } catch (IOException e) {
            if (!emitter.isDisposed()) emitter.onError(e);
        }
    }

    // Removes the "@c:" prefix, or the "@" of a display id, from a screen name
    private String stripChannelPrefix(String raw) {
        // "@c:abc" and "@abc" become "abc"; a name without the prefix is returned unchanged, and
        // null throws.
        return raw.startsWith("@c:") ? raw.substring(3) : raw.startsWith("@") ? raw.substring(1) : raw;
    }

    // Adds the signed authentication fields of an apicommand request
    private void putAuthParams(Account account, Map<String, Object> params, String command, JSONObject body) {
        String userId = account.getUserid();
        String socialId = account.getSocialid();
        String ssid = account.getSsid();
        // The key is computed from body.toString() of the very JSONObject stored under "p", so the
        // body must be complete before this call; adding entries to it afterwards would leave a
        // key that no longer matches the sent body.
        String key = computeSignatureHash(userId, command, account.getDevsalt(), body.toString());

        params.put("key", key);
        params.put("uid", userId);
        params.put("socialid", socialId);
        params.put("ssid", ssid);
        params.put("c", command);
        params.put("p", body);
    }

    /**
     * The request is built once by the caller, and the lambda runs on every subscribe, so
     * subscribing twice sends the same request twice.
     */
    private Observable<ApiResponse> createObservable(final Request request) {
        return Observable.create(emitter ->
                emitModel(request, emitter));
    }

    private String buildApiUrl(String path) {
        // Plain concatenation of the two AppInfo parts with the path, for example the path "/me"
        // in fetchUserAccount.
        return AppInfo.secureScheme + AppInfo.deviceKey + path;
    }

    private String buildCommandUrl(String command) {
        // The command goes into the query string here, and putAuthParams puts it again under "c"
        // and into the signature, so callers pass the same string to both.
        return "https://" + AppInfo.countryPrefix + AppInfo.appKey + "/apicommand.php?c=" + command;
    }

    /**
     * A fresh map on each call, so the auth fields that putAuthParams adds never carry over
     * between requests.
     */
    private Map<String, Object> baseParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("app", AppInfo.appName);
        params.put("devtype", "android");
        params.put("version", AppInfo.getAppVersionPrefix(context2));
        params.put("ln", localeProvider.getLanguageCode());
        params.put("pack", "json");
        return params;
    }

    /**
     * Common fields for the link requests; the keys differ from baseParams, for example "lang"
     * here against "ln" there.
     */
    private Map<String, String> baseStringParams() {
        Map<String, String> params = new HashMap<>();
        params.put("lang", localeProvider.getLanguageCode());
        params.put("app_id", AppInfo.appTitle);
        params.put("device_type", "android");
        params.put("app_version", AppInfo.getAppVersionPrefix(context2));
        params.put("device_id", AppInfo.getUniqueId(context2));
        return params;
    }

    private String signEmptyJson() {
        // Signature over an empty JSON object, used by the GET, DELETE and empty-body requests.
        return computeJsonSignature(new JSONObject(new HashMap<>()));
    }

    /**
     * Copies each entry with put; in Android's org.json a null value removes the key, so null
     * entries such as a null profile are left out of the JSON, and JSONException is swallowed per
     * entry.
     */
    private JSONObject mapToJson(Map<String, String> map) {
        JSONObject json = new JSONObject();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            try {
                json.put(entry.getKey(), entry.getValue());
            } catch (JSONException ignored) {
            }
        }
        return json;
    }

    /**
     * Fills %s with the account's user id and sends a DELETE signed over an empty object; for
     * example "/users/%s/link/twitter" with user id "42" becomes "/users/42/link/twitter".
     */
    private Observable<ApiResponse> requestUserPath(Account account, String pathTemplate) {
        String url = buildApiUrl(String.format(pathTemplate, account.getUserid()));
        return createObservable(buildDeleteRequest(url, signEmptyJson(), account.getSsid(), account.getUserid()));
    }

    private Map<String, Object> timestampParams() {
        Map<String, Object> body = new HashMap<>();
        body.put("desc", true);
        Date now = new Date();
        // Whole seconds since the epoch, truncated, so 5,999 ms becomes 5; computed when
        // fetchPoints is called, so a second subscription resends the same "p".
        long seconds = TimeUnit.MILLISECONDS.toSeconds(now.getTime());
        body.put("p", seconds);
        return body;
    }

    /**
     * Wraps the body in ApiResponse; body() returning null makes .string() throw
     * NullPointerException, and the caught JSONException can only come from the ApiResponse
     * constructor, since nothing else in the try declares it.
     */
    private void emitModel(final Request request, ObservableEmitter<ApiResponse> emitter) {
        try {
            String body = httpClient
                    .newCall(request)
                    .execute()
                    .body()
                    .string();
            ApiResponse response = new ApiResponse(body);
            emitter.onNext(response);
            emitter.onComplete();
        } catch (NullPointerException | org.json.JSONException | IOException e) {
            if (!emitter.isDisposed()) emitter.onError(e);
        }
    }

    /**
     * Turns result.timelist into one Boolean per entry and logs the raw body first.
     */
    private void emitTimetable(final Request request, ObservableEmitter<List<Boolean>> emitter) {
        try {
            String body = httpClient
                    .newCall(request)
                    .execute()
                    .body()
                    .string();
            Timber.d(body);
            JSONObject json = new JSONObject(body);
            JSONObject result = json.optJSONObject("result");
            JSONArray arr = result.optJSONArray("timelist");
            List<Boolean> flags = new ArrayList<>();
            // A reply without timelist emits an empty list rather than an error.
            if (arr != null) {
                for (int i = 0; i < arr.length(); i++) {
                    // Entries that are not numbers default to 1, so [1, 0, "x"] gives [true,
                    // false, true], while a 2 gives false.
                    int value = arr.optInt(i, 1);
                    flags.add(value == 1);
                }
            }
            emitter.onNext(flags);
            emitter.onComplete();
        } catch (IOException | JSONException e) {
            if (!emitter.isDisposed()) emitter.onError(e);
        }
    }

    /**
     * Emits data.email_for_registration; optString gives an empty string when the field is
     * missing, and a missing "data" object throws NullPointerException, which goes to onError.
     */
    private void emitEmailForRegistration(final Request request, ObservableEmitter<String> emitter) {
        try {
            String body = httpClient
                    .newCall(request)
                    .execute()
                    .body()
                    .string();
            JSONObject json = new JSONObject(body);
            JSONObject data = json.optJSONObject("data");
            String email = data.optString("email_for_registration");
            emitter.onNext(email);
            emitter.onComplete();
        } catch (NullPointerException | JSONException | IOException e) {
            emitter.onError(e);
        }
    }

    /**
     * Emits result.value as a Boolean after logging the body; parse errors and I/O errors both end
     * in onError.
     */
    private void emitBooleanResult(final Request request, ObservableEmitter<Boolean> emitter) {
        try {
            String body = httpClient
                    .newCall(request)
                    .execute()
                    .body()
                    .string();
            Timber.d(body);
            try {
                JSONObject json = new JSONObject(body);
                JSONObject result = json.optJSONObject("result");
                // optBoolean returns false for a missing or non-boolean value and also accepts the
                // string "true", so {"result":{"value":true}} gives true and {"result":{}} gives
                // false.
                boolean value = result.optBoolean("value");
                emitter.onNext(value);
                emitter.onComplete();
            } catch (JSONException e) {
                if (!emitter.isDisposed()) emitter.onError(e);
            }
        } catch (IOException e) {
            if (!emitter.isDisposed()) emitter.onError(e);
        }
    }

    /**
     * Follows data.user, turns that object back into text and lets Gson map it to UserAccount; if
     * either level is missing, optJSONObject yields null and the NullPointerException goes to
     * onError.
     */
    private void emitUserAccount(final Request request, ObservableEmitter<UserAccount> emitter) {
        try {
            String body = httpClient
                    .newCall(request)
                    .execute()
                    .body()
                    .string();
            JSONObject data = new JSONObject(body)
                    .optJSONObject("data")
                    .optJSONObject("user");
            UserAccount account = gson.fromJson(data.toString(), UserAccount.class);
            emitter.onNext(account);
            emitter.onComplete();
        } catch (NullPointerException | JSONException | IOException e) {
            if (!emitter.isDisposed()) emitter.onError(e);
        }
    }

    private void emitChannelInfo(final Request request, ObservableEmitter<SocialPostInfo> emitter) {
        try {
            String body = httpClient
                    .newCall(request)
                    .execute()
                    .body()
                    .string();
            // getString throws JSONException when "result" is absent; when it is an object,
            // org.json returns its JSON text, which Gson then parses into SocialPostInfo.
            String result = new JSONObject(body).getString("result");
            SocialPostInfo info = gson.fromJson(result, SocialPostInfo.class);
            emitter.onNext(info);
            emitter.onComplete();
        } catch (JSONException | IOException e) {
            if (!emitter.isDisposed()) emitter.onError(e);
        }
    }

    /**
     * Builds PointInfo from result.point and result.desc after logging the body.
     */
    private void emitPointInfo(final Request request, ObservableEmitter<PointInfo> emitter) {
        try {
            String body = httpClient
                    .newCall(request)
                    .execute()
                    .body()
                    .string();
            Timber.d("body: " + body);
            try {
                JSONObject result = new JSONObject(body).optJSONObject("result");
                // optString turns a numeric 120 into "120", so point may arrive either as a number
                // or as a digit string, and both parse to 120.
                int point = Integer.parseInt(result.optString("point"));
                String desc = result.optString("desc");
                emitter.onNext(new PointInfo(point, desc));
                emitter.onComplete();
            } catch (JSONException | NullPointerException e) {
                emitter.onError(e);
            }
        } catch (IOException e) {
            if (!emitter.isDisposed()) emitter.onError(e);
        }
    }

    @Override
    public Observable<ApiResponse> unlinkYouTube(Account account) {
        // Sends a DELETE on the account's YouTube link path through requestUserPath.
        return requestUserPath(account, "/users/%s/link/youtube");
    }

    @Override
    public int getMobileHlsMode() {
        // Reverse lookup by stored name, so "audio" gives 3; a missing key or an unknown name
        // matches no entry and falls through to 0.
        String value = prefs.getString("mobile_hls_mode", null);

        for (Map.Entry<Integer, String> entry : hlsModes.entrySet()) {
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return 0;
    }

    @Override
    public Observable<Boolean> fetchSecretWordsSetting(Account account) {
        // Same command as updateSecretWordsSetting, but the body holds only "dum" instead of
        // "set", and the reply is read as result.value through emitBooleanResult.
        String command = "app.update.mybacksnotify";
        String url = buildCommandUrl(command);
        Map<String, Object> params = baseParams();
        Map<String, String> body = new HashMap<>();
        body.put("dum", "");
        // Order matters: baseParams first, then putAuthParams adds the signed fields, and only
        // then is the full map turned into the posted JSON.
        putAuthParams(account, params, command, new JSONObject(body));

        JSONObject json = toJsonObject(params);
        Request request = buildBodyPostRequest(url, RequestBody.create(JSON_MEDIA_TYPE, json.toString()));

        return Observable.create(emitter ->
                emitBooleanResult(request, emitter));
    }

    @Override
    public Observable<ApiResponse> updateNgSetting(Account account, String wordsAndUsers, Integer level) {
        // PUTs nothing; this is a POST of words_and_users and level to the user's ng_setting path,
        // signed over the exact JSON that is sent.
        String url = buildApiUrl(String.format("/users/%s/ng_setting", account.getUserid()));
        Map<String, Object> body = new HashMap<>();
        body.put("words_and_users", wordsAndUsers);
        body.put("level", level);
        JSONObject json = toJsonObject(body);
        String checksum = computeJsonSignature(json);
        return createObservable(buildAuthPostRequest(url, RequestBody.create(JSON_MEDIA_TYPE, json.toString()), checksum, account.getSsid(), account.getUserid()));
    }

    @Override
    public void setWifiHlsMode(int value) {
        // A value outside 0..6 gives null, and putString with null removes the key in
        // SharedPreferences, so getWifiHlsMode then returns 5.
        String hlsMode = hlsModes.get(value);
        prefs.edit().putString("wifi_hls_mode", hlsMode).apply();
    }

    @Override
    public Observable<SocialPostInfo> fetchAccountInfo(Account account) {
        String command = "user.info.post";
        String url = buildCommandUrl(command);
        Map<String, Object> params = baseParams();
        Map<String, Object> emptyBody = new HashMap<>();
        putAuthParams(account, params, command, new JSONObject(emptyBody));

        JSONObject json = toJsonObject(params);
        Request request = buildBodyPostRequest(url, RequestBody.create(JSON_MEDIA_TYPE, json.toString()));

        return Observable.create(emitter ->
                emitChannelInfo(request, emitter));
    }

    @Override
    public Observable<ApiResponse> unlinkTwitter(Account account) {
        return requestUserPath(account, "/users/%s/link/twitter");
    }

    @Override
    public Observable<ApiResponse> linkYouTube(Account account, String accessToken, long expiresIn, String refreshToken) {
        // POSTs the base string fields plus both tokens and the expiry to the user's YouTube link
        // path; the checksum covers the exact JSON sent.
        String url = buildApiUrl(String.format("/users/%s/link/youtube", account.getUserid()));
        Map<String, String> body = baseStringParams();
        body.put("oauth_token", accessToken);
        // expiresIn is sent as its decimal text, so 3600 becomes "3600".
        body.put("token_expire", Long.toString(expiresIn));
        body.put("refresh_token", refreshToken);
        JSONObject json = mapToJson(body);
        String checksum = computeJsonSignature(json);
        return createObservable(buildAuthPostRequest(url, RequestBody.create(JSON_MEDIA_TYPE, json.toString()), checksum, account.getSsid(), account.getUserid()));
    }

    @Override
    public Observable<ApiResponse> linkFacebook(Account account, String accessToken, long expiresAt) {
        // Same request shape as linkYouTube without a refresh token; expiresAt is sent as text, so
        // 1700 becomes "1700".
        String url = buildApiUrl(String.format("/users/%s/link/facebook", account.getUserid()));
        Map<String, String> body = baseStringParams();
        body.put("oauth_token", accessToken);
        body.put("token_expire", String.valueOf(expiresAt));
        JSONObject json = mapToJson(body);
        String checksum = computeJsonSignature(json);
        return createObservable(buildAuthPostRequest(url, RequestBody.create(JSON_MEDIA_TYPE, json.toString()), checksum, account.getSsid(), account.getUserid()));
    }

    @Override
    public void saveTimetable(List<Integer> timetable) {
        for (int i = 0; i < timetable.size(); i++) {
            // Comparing the Integer with the literal 1 unboxes it, so 1 stores true and 0 or 2
            // store false.
            boolean enabled = timetable.get(i) == 1;
            prefs.edit().putBoolean(String.format("alert_timetable_%02d", i), enabled).apply();
        }
    }

    @Override
    public Observable<ApiResponse> fetchLinkedAccounts(Account account) {
        // GET of the user's linked accounts, signed over an empty object.
        String url = buildApiUrl(String.format("/users/%s/link/accounts", account.getUserid()));
        String checksum = signEmptyJson();
        return createObservable(buildGetRequest(url, checksum, account.getSsid(), account.getUserid()));
    }

    @Override
    public Observable<Object> setNotificationEnabled(boolean enabled, Account account) {
        String command = "user.info.post";
        String url = buildCommandUrl(command);
        Map<String, Object> params = baseParams();
        Map<String, Object> body = new HashMap<>();
        body.put("set", enabled);
        putAuthParams(account, params, command, new JSONObject(body));

        JSONObject json = toJsonObject(params);
        Request request = buildBodyPostRequest(url, RequestBody.create(JSON_MEDIA_TYPE, json.toString()));

        return Observable.create(emitter ->
                emitRawBody(request, emitter));
    }

    @Override
    public Observable<ApiResponse> updateEmail(Account account, String email) {
        // PUT of the new email to the user's email path, signed over the same JSON that is sent.
        String url = buildApiUrl(String.format("/users/%s/email", account.getUserid()));
        Map<String, Object> body = new HashMap<>();
        body.put("email", email);
        JSONObject json = toJsonObject(body);
        String checksum = computeJsonSignature(json);
        return createObservable(buildAuthPutRequest(url, RequestBody.create(JSON_MEDIA_TYPE, json.toString()), checksum, account.getSsid(), account.getUserid()));
    }

    @Override
    public Observable<ApiResponse> logout(Account account) {
        // PUT with a body of {}; the checksum from signEmptyJson is also over an empty object, so
        // body and signature agree.
        String url = buildApiUrl(String.format("/users/%s/credential", account.getUserid()));
        String checksum = signEmptyJson();
        JSONObject json = mapToJson(new HashMap<>());
        return createObservable(buildAuthPutRequest(url, RequestBody.create(JSON_MEDIA_TYPE, json.toString()), checksum, account.getSsid(), account.getUserid()));
    }

    @Override
    public void setMobileHlsMode(int value) {
        // A value outside 0..6 removes "mobile_hls_mode", and getMobileHlsMode then returns 0.
        String hlsMode = hlsModes.get(value);
        prefs.edit().putString("mobile_hls_mode", hlsMode).apply();
    }

    @Override
    public Observable<Object> updateSecretWordsSetting(boolean enabled, Account account) {
        String command = "app.update.mybacksnotify";
        String url = buildCommandUrl(command);
        Map<String, Object> params = baseParams();
        Map<String, Object> body = new HashMap<>();
        body.put("set", enabled);
        putAuthParams(account, params, command, new JSONObject(body));

        JSONObject json = toJsonObject(params);
        Request request = buildBodyPostRequest(url, RequestBody.create(JSON_MEDIA_TYPE, json.toString()));

        return Observable.create(emitter ->
                executeForString(request, emitter));
    }

    @Override
    public Observable<ApiResponse> changePassword(Account account, String oldPassword, String newPassword) {
        // PUT of old and new password as one signed JSON body to the user's password path.
        String url = buildApiUrl(String.format("/users/%s/password", account.getUserid()));
        Map<String, Object> body = new HashMap<>();
        body.put("old_password", oldPassword);
        body.put("new_password", newPassword);
        JSONObject json = toJsonObject(body);
        String checksum = computeJsonSignature(json);
        return createObservable(buildAuthPutRequest(url, RequestBody.create(JSON_MEDIA_TYPE, json.toString()), checksum, account.getSsid(), account.getUserid()));
    }

    @Override
    public void setCheckSettingsField(SettingsPresenter.CheckSettingsField field, boolean checked) {
        // Uses field.getValue() as the key, the same key getCheckSettings reads, so a written
        // value is what later reads return.
        prefs.edit().putBoolean(field.getValue(), checked).apply();
    }

    @Override
    public Observable<ApiResponse> unlinkInstagram(Account account) {
        return requestUserPath(account, "/users/%s/link/instagram");
    }

    @Override
    public String getFontSize() {
        // Falls back to "13" when nothing has been stored. Stored as an int, as the live screens read it.
        return String.valueOf(prefs.getInt("FONTSIZE", 13));
    }

    @Override
    public void setFontSize(String value) {
        // "13" is stored as the int 13; a non-numeric value throws NumberFormatException before
        // anything is written.
        prefs.edit().putInt("FONTSIZE", Integer.parseInt(value)).apply();
    }

    @Override
    public List<Boolean> getFlags() {
        // Reads the fixed 24 keys "alert_timetable_00" to "alert_timetable_23", each defaulting to
        // true, so a timetable that was never saved reads as all enabled.
        List<Boolean> stored = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            boolean value = prefs.getBoolean(String.format("alert_timetable_%02d", i), true);
            stored.add(value);
        }
        return stored;
    }

    @Override
    public int[] getHlsModeIndices() {
        // Returns the same static array each time, so a caller that wrote into it would change it
        // for every later caller.
        if (!CommonUtils.isApi17OrAbove()) {
            return modeIndicesLimited;
        } else {
            return modeIndicesAll;
        }
    }

    @Override
    public String[] getLabels() {
        if (!CommonUtils.isApi17OrAbove()) {
            // The chosen string array must line up position by position with the array
            // getHlsModeIndices picks under the same check.
            return context2.getResources().getStringArray(StringArrays.labelsLimited);
        } else {
            return context2.getResources().getStringArray(StringArrays.labelsAll);
        }
    }

    @Override
    public UserAccount syncAccount(Account account, UserAccount remote) {
        // Copies six fields from the remote user onto the local Account and returns remote
        // unchanged.
        account.setUserid(remote.getUserId());
        account.setSocialid(remote.getSocialId());
        account.setScreen(remote.getScreenName());
        account.setName(remote.getName());
        account.setImage_url(remote.getImage());
        account.setIsgiftenabled(remote.isGiftEnabled());
        // Runs after all setters, so the stored account holds the copied values.
        accountStore.addAccount(account);
        return remote;
    }

    @Override
    public String getLabel(int value) {
        // Finds value's position in the index array and returns the label at that position; with
        // modeIndicesAll, value 0 is at position 2 and gives labels[2].
        String[] labels = getLabels();
        int[] sizes = getHlsModeIndices();
        for (int i = 0; i < sizes.length; i++) {
            if (sizes[i] == value) {
                return labels[i];
            }
        }
        // An unknown value falls back to the first label, so 5 on the limited list, which lacks
        // it, gives labels[0], the label for key 6.
        return labels[0];
    }

    @Override
    public Map<SettingsPresenter.CheckSettingsField, Boolean> getCheckSettings() {
        Map<SettingsPresenter.CheckSettingsField, Boolean> flags = new HashMap<>();
        for (SettingsPresenter.CheckSettingsField field : SettingsPresenter.CheckSettingsField.toList()) {
            // A field with nothing stored takes its default from CheckSettingsDefaults.
            boolean stored = prefs.getBoolean(field.getValue(), CheckSettingsDefaults.getDefault(field));
            flags.put(field, stored);
        }
        return flags;
    }

    @Override
    public Observable<ApiResponse> linkTwitter(Account account, String token, String secret, String userName, long userId) {
        // Sends token and secret plus the base string fields; userName and userId are not put into
        // the body.
        String url = buildApiUrl(String.format("/users/%s/link/twitter", account.getUserid()));
        Map<String, String> body = baseStringParams();
        body.put("oauth_token", token);
        body.put("oauth_token_secret", secret);
        JSONObject json = mapToJson(body);
        String checksum = computeJsonSignature(json);
        return createObservable(buildAuthPostRequest(url, RequestBody.create(JSON_MEDIA_TYPE, json.toString()), checksum, account.getSsid(), account.getUserid()));
    }

    @Override
    public int getWifiHlsMode() {
        // Same reverse lookup as getMobileHlsMode, but a missing or unknown name falls back to 5,
        // "low_latency_main", rather than 0.
        String value = prefs.getString("wifi_hls_mode", null);

        for (Map.Entry<Integer, String> entry : hlsModes.entrySet()) {
            if (entry.getValue().equals(value)) {
                return entry.getKey();
            }
        }
        return 5;
    }

    @Override
    public Observable<List<Boolean>> fetchPushTimetable(Account account) {
        // Asks the server for the push timetable of this device token; "integer" is sent as true,
        // and emitTimetable reads the reply's timelist.
        String command = "app.info.pushtimetable";
        String url = buildCommandUrl(command);
        Map<String, Object> params = baseParams();
        Map<String, Object> body = new HashMap<>();
        String token = CommonUtils.getStoredOrDeviceId(context2);
        body.put("devtoken", token);
        body.put("integer", true);
        putAuthParams(account, params, command, new JSONObject(body));

        JSONObject json = toJsonObject(params);
        Request request = buildBodyPostRequest(url, RequestBody.create(JSON_MEDIA_TYPE, json.toString()));

        return Observable.create(emitter ->
                emitTimetable(request, emitter));
    }

    @Override
    public void resetAccount(Account account) {
        // Blanks the three social-post fields, the ones storeAccountInfo fills, and stores the
        // account.
        account.setSocialIcon("");
        account.setSocialPostName("");
        account.setSocialPostType("");
        accountStore.addAccount(account);
    }

    @Override
    public void setFlags(List<Boolean> timetable) {
        // Writes each Boolean under the same key format that getFlags reads, one edit and apply
        // per entry.
        for (int i = 0; i < timetable.size(); i++) {
            prefs.edit().putBoolean(String.format("alert_timetable_%02d", i), timetable.get(i)).apply();
        }
    }

    @Override
    public Observable<ApiResponse> deleteAccount(Account account) {
        // DELETE on the user's own path with cascade set to "false".
        String url = buildApiUrl(String.format("/users/%s", account.getUserid()));
        Map<String, Object> query = new HashMap<>();
        query.put("cascade", "false");
        JSONObject json = new JSONObject(query);
        String checksum = computeJsonSignature(json);
        // The same query map is both signed, as JSON, and appended to the URL, so the signature
        // covers exactly the query that is sent.
        String endpoint = buildUrlWithQuery(url, query);
        return createObservable(buildDeleteRequest(endpoint, checksum, account.getSsid(), account.getUserid()));
    }

    @Override
    public Observable<String> fetchEmailForRegistration(Account account, UserAccount target) {
        // The path uses the target user's id, while the ssid and user id for auth come from the
        // signed-in account.
        String url = buildApiUrl(String.format("/users/%s/email_for_registration", target.getUserId()));
        String checksum = signEmptyJson();
        Request request = buildGetRequest(url, checksum, account.getSsid(), account.getUserid());
        return Observable.create(emitter ->
                emitEmailForRegistration(request, emitter));
    }

    @Override
    public Observable<UserAccount> fetchUserAccount(Account account) {
        // GET of "/me" signed over an empty object; emitUserAccount maps data.user into
        // UserAccount.
        String url = buildApiUrl("/me");
        String checksum = signEmptyJson();
        Request request = buildGetRequest(url, checksum, account.getSsid(), account.getUserid());
        return Observable.create(emitter ->
                emitUserAccount(request, emitter));
    }

    @Override
    public Observable<ApiResponse> unlinkFacebook(Account account) {
        return requestUserPath(account, "/users/%s/link/facebook");
    }

    @Override
    public Observable<ApiResponse> linkInstagram(Account account, String accessToken) {
        // POST of the base string fields plus one access token to the user's Instagram link path.
        String url = buildApiUrl(String.format("/users/%s/link/instagram", account.getUserid()));
        Map<String, String> body = baseStringParams();
        body.put("oauth_token", accessToken);
        JSONObject json = mapToJson(body);
        String checksum = computeJsonSignature(json);
        return createObservable(buildAuthPostRequest(url, RequestBody.create(JSON_MEDIA_TYPE, json.toString()), checksum, account.getSsid(), account.getUserid()));
    }

    @Override
    public Observable<Object> updatePushTimetable(List<Integer> timetable, Account account) {
        String command = "app.update.pushtimetable";
        String url = buildCommandUrl(command);
        Map<String, Object> params = baseParams();
        // ZONE_OFFSET is the raw offset in milliseconds without daylight saving, so UTC+9 gives
        // 32,400,000 / 1000 = 32,400 seconds.
        int zoneOffset = Calendar.getInstance().get(Calendar.ZONE_OFFSET) / 1000;
        Map<String, Object> body = new HashMap<>();
        String token = CommonUtils.getStoredOrDeviceId(context2);
        body.put("devtoken", token);
        // The list's integers are sent as a JSON array, for example [1, 0, 1], in the same order
        // as the indexes saveTimetable uses.
        body.put("timelist", new JSONArray(timetable));
        body.put("zone", zoneOffset);
        putAuthParams(account, params, command, new JSONObject(body));

        JSONObject json = toJsonObject(params);
        Request request = buildBodyPostRequest(url, RequestBody.create(JSON_MEDIA_TYPE, json.toString()));

        return Observable.create(emitter ->
                executeAndComplete(request, emitter));
    }

    @Override
    public void storeAccountInfo(Account account, SocialPostInfo info) {
        // Copies icon, name and type from the fetched post info and stores the account;
        // resetAccount blanks the same three fields.
        account.setSocialIcon(info.getPostIcon());
        account.setSocialPostName(info.getPostName());
        account.setSocialPostType(info.getPostType());
        accountStore.addAccount(account);
    }

    @Override
    public Observable<PointInfo> fetchPoints(Account account) {
        // Posts the "desc" flag and the current time in seconds from timestampParams;
        // emitPointInfo parses the reply.
        String command = "account.info.point";
        String url = buildCommandUrl(command);
        Map<String, Object> params = baseParams();
        Map<String, Object> body = timestampParams();
        putAuthParams(account, params, command, new JSONObject(body));

        JSONObject json = toJsonObject(params);
        Request request = buildBodyPostRequest(url, RequestBody.create(JSON_MEDIA_TYPE, json.toString()));

        return Observable.create(emitter ->
                emitPointInfo(request, emitter));
    }

    @Override
    public Observable<ApiResponse> updateProfile(Account account, String screenName, String name, String profile, int gender, String imageBase64) {
        String url = buildApiUrl(String.format("/users/%s/profile", account.getUserid()));
        Map<String, String> body = new HashMap<>();
        // Sends the screen name without its prefix, so "@c:abc" goes out as "abc".
        body.put("screen_name", stripChannelPrefix(screenName));
        body.put("name", name);
        body.put("profile", profile);
        // A gender of -1 leaves "gender" out entirely instead of sending "none".
        if (gender != -1) {
            body.put("gender", genderToString(gender));
        }
        // The image field is sent only when imageBase64 is non-empty.
        if (!StringUtils.isEmpty(imageBase64)) {
            body.put("profile_image_base64encoded", imageBase64);
        }
        JSONObject json = mapToJson(body);
        String checksum = computeJsonSignature(json);
        return createObservable(buildAuthPutRequest(url, RequestBody.create(JSON_MEDIA_TYPE, json.toString()), checksum, account.getSsid(), account.getUserid()));
    }

    @Override
    public Observable<JSONObject> fetchPurchaseJson(IabProduct product, Account account) {
        // Posts the product's signature and receipt and emits the reply's "result" object through
        // executeForResultObject.
        String command = "account.purchase.product.google";
        String url = buildCommandUrl(command);
        Map<String, Object> params = baseParams();
        Map<String, Object> body = new HashMap<>();
        body.put("signature", product.getSignature());
        body.put("receipt", product.getReceipt());
        putAuthParams(account, params, command, new JSONObject(body));

        JSONObject json = toJsonObject(params);
        Request request = buildBodyPostRequest(url, RequestBody.create(JSON_MEDIA_TYPE, json.toString()));

        return Observable.create(emitter ->
                executeForResultObject(request, emitter));
    }

    @Override
    public Observable<ApiResponse> fetchNgSetting(Account account) {
        String url = buildApiUrl(String.format("/users/%s/ng_setting", account.getUserid()));
        // GET of the user's ng_setting, signed over a new empty object, the same content
        // signEmptyJson signs.
        String checksum = computeJsonSignature(new JSONObject());
        return createObservable(buildGetRequest(url, checksum, account.getSsid(), account.getUserid()));
    }

    /**
     * Maps 0 to "m" and 1 to "f"; any other value, for example 2, gives "none", while
     * updateProfile leaves out -1 before reaching here.
     */
    private String genderToString(int value) {
        switch (value) {
            case 0:
                return "m";
            case 1:
                return "f";
            default:
                return "none";
        }
    }
}
