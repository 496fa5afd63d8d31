package app.api;

import android.content.Context;

import app.network.api.AppInfo;
import app.settings.store.ApiRequestFactory;

import com.ralsavik.domainmodule.model.Account;
import com.ralsavik.domainmodule.model.AccountHolder;
import com.ralsavik.domainmodule.model.ApiError;
import com.ralsavik.domainmodule.model.ApiResponse;
import com.ralsavik.domainmodule.utils.AcceptLanguageProvider;
import com.ralsavik.domainmodule.utils.LanguageProvider;

import io.reactivex.Observable;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AuthService over the v3 REST API (AppInfo.secureScheme + AppInfo.deviceKey + path), with the v3
 * headers and JSON signature of ApiRequestFactory. No user is signed in yet, so the session and
 * user headers go out empty. Responses are read with the v3 parsers: ApiError.parse for an "error"
 * object, and the Account.init*Api3Json reader of the provider for the signed-in account.
 */
public class AuthServiceImpl extends ApiRequestFactory implements AuthService {

    /**
     * The Instagram app's client id; blank in this build (no key is invented here).
     */
    private static final String INSTAGRAM_CLIENT_ID = "YOUR_INSTAGRAM_CLIENT_ID";

    private final OkHttpClient httpClient;
    private final Context context;
    private final LanguageProvider languageProvider;

    public AuthServiceImpl(OkHttpClient httpClient, Context context, LanguageProvider languageProvider,
            AcceptLanguageProvider acceptLanguageProvider) {
        super(acceptLanguageProvider, context);
        this.httpClient = httpClient;
        this.context = context;
        this.languageProvider = languageProvider;
    }

    /**
     * The Instagram authorization page; the redirect URI is the one InstagramAuth.authorize sends
     * with the code (with "?link" when an account is being linked rather than signed in).
     */
    public static String buildAuthUrl(boolean isLink) {
        String redirectUri = isLink
                ? "http://videohost.example/authinstagram.php?link"
                : "http://videohost.example/authinstagram.php";
        return "https://api.instagram.com/oauth/authorize/" + "?client_id=" + INSTAGRAM_CLIENT_ID
                + "&redirect_uri=" + redirectUri + "&response_type=code&display=touch";
    }

    private interface AccountReader {
        boolean read(Account account, String body);
    }

    private String buildApiUrl(String path) {
        return AppInfo.secureScheme + AppInfo.deviceKey + path;
    }

    /**
     * The fields every sign-in body carries, as the REST user paths send them.
     */
    private Map<String, Object> baseParams() {
        Map<String, Object> params = new HashMap<>();
        params.put("lang", languageProvider.getLanguageCode());
        params.put("app_id", AppInfo.appTitle);
        params.put("device_type", "android");
        params.put("app_version", AppInfo.getAppVersionPrefix(context));
        params.put("device_id", AppInfo.getUniqueId(context));
        return params;
    }

    private Request buildPost(String path, Map<String, Object> body) {
        JSONObject json = toJsonObject(body);
        String checksum = computeJsonSignature(json);
        return buildAuthPostRequest(buildApiUrl(path), RequestBody.create(JSON_MEDIA_TYPE, json.toString()), checksum, "", "");
    }

    private String execute(Request request) throws IOException {
        return httpClient.newCall(request).execute().body().string();
    }

    private interface BodyReader<T> {
        T read(String body) throws JSONException;
    }

    /**
     * Sends the request and hands on what the reader makes of the body; a failed call or a body it
     * can't read ends the stream with the error.
     */
    private <T> Observable<T> request(final Request request, final BodyReader<T> reader) {
        return Observable.create(emitter -> {
            try {
                emitter.onNext(reader.read(execute(request)));
                emitter.onComplete();
            } catch (IOException | JSONException | NullPointerException e) {
                if (!emitter.isDisposed()) emitter.onError(e);
            }
        });
    }

    /**
     * An error object gives an ApiResponse holding it; otherwise the reader fills a new Account,
     * and a body it can't read ends the stream with a JSONException.
     */
    private Observable<ApiResponse> accountRequest(final Request request, final AccountReader reader) {
        return request(request, body -> {
            ApiError error = ApiError.parse(new JSONObject(body));
            if (error != null) {
                return new ApiResponse(error);
            }
            Account account = new Account();
            if (!reader.read(account, body)) {
                throw new JSONException("no account in the response");
            }
            return new ApiResponse(account);
        });
    }

    @Override
    public Observable<AccountHolder> checkEmail(String email) {
        Map<String, Object> body = baseParams();
        body.put("email", email);
        return request(buildPost("/users/check_email", body), response -> {
            JSONObject json = new JSONObject(response);
            ApiError error = ApiError.parse(json);
            return error != null ? new AccountHolder(error) : new AccountHolder(json.getJSONObject("data").getBoolean("registered"));
        });
    }

    @Override
    public Observable<ApiResponse> register(String email, String password, String name, String username) {
        Map<String, Object> body = baseParams();
        body.put("email", email);
        body.put("password", password);
        body.put("name", name);
        body.put("screen_name", username);
        return accountRequest(buildPost("/users", body), Account::initCasacaUserWithApi3Json);
    }

    @Override
    public Observable<ApiResponse> loginWithEmail(String username, String password) {
        Map<String, Object> body = baseParams();
        body.put("username", username);
        body.put("password", password);
        return accountRequest(buildPost("/auth/email", body), Account::initCasacaUserWithApi3Json);
    }

    /**
     * Success carries no account: the response holds no error.
     */
    @Override
    public Observable<ApiResponse> forgetPassword(String usernameOrEmail) {
        Map<String, Object> body = baseParams();
        body.put("username", usernameOrEmail);
        return request(buildPost("/auth/forget_password", body), ApiResponse::new);
    }

    @Override
    public Observable<ApiResponse> loginWithCode(String loginCode) {
        Map<String, Object> body = baseParams();
        body.put("code", loginCode);
        return accountRequest(buildPost("/auth/code", body), (account, json) -> {
            account.setAuthCodeLogin(true);
            return account.initCasacaUserWithApi3Json(json);
        });
    }

    @Override
    public Observable<ApiResponse> loginWithFacebook(String accessToken, Long expiresAt) {
        Map<String, Object> body = baseParams();
        body.put("oauth_token", accessToken);
        body.put("token_expire", expiresAt == null ? "" : String.valueOf(expiresAt));
        return accountRequest(buildPost("/auth/facebook", body), Account::initFacebookWithApi3Json);
    }

    @Override
    public Observable<ApiResponse> loginWithTwitter(String token, String secret) {
        Map<String, Object> body = baseParams();
        body.put("oauth_token", token);
        body.put("oauth_token_secret", secret);
        return accountRequest(buildPost("/auth/twitter", body), Account::initTwitterWithApi3Json);
    }

    @Override
    public Observable<ApiResponse> loginWithInstagram(String accessToken) {
        Map<String, Object> body = baseParams();
        body.put("oauth_token", accessToken);
        return accountRequest(buildPost("/auth/instagram", body), Account::initInstagramLoginApi3Json);
    }
}
