/*
 * Part of the stub server that stands in for the service's servers (see StubServer): sign-in, as the app's
 * AuthServiceImpl calls it on the v3 API host (iapi.service.example), and the plain stand-ins of the sign-in
 * services behind it.
 *
 * v3 sign-in (POST, JSON body signed as ApiRequestFactory.computeJsonSignature does: the object flattened with
 * its keys sorted, the salt as the app has it, MD5, in X-AuthorizeKey; header Version: 3):
 *   /users/check_email {email}                             data.registered
 *   /users {email, password, name, screen_name}            registers an email account, signs it in
 *   /auth/email {username (email or user id), password}    signs an email account in
 *   /auth/code {code}                                      signs in with a login code (shown by the web page below)
 *   /auth/forget_password {username}                      mails the account a link to /auth/reset_password
 *   /auth/facebook {oauth_token, token_expire}             Facebook: one account per token (no Facebook here)
 *   /auth/twitter {oauth_token, oauth_token_secret}        Twitter: the token's "<id>-" prefix names the user
 *   /auth/instagram {oauth_token}                          a token the Instagram stand-in below handed out
 * Each answers {"data":{"user":{..},"auth":{..}}} as Account.init*Api3Json reads it, with a new session, or
 * {"error":{"code":..,"message":..[,"validations":[{"field":..,"rules":[..]}]]}} (codes: 1000 bad request,
 * 2000 validation, 2001 wrong credentials, 2002 no such account, 2003 bad login code).
 * Web: GET /?r=logincode (LoginCodePresenter's help page) shows the signed-in user (tc_id/tc_ss cookies) a
 * login code; POST /auth/reset_password {token, password} (the mailed link) sets a new password.
 * Instagram OAuth stand-in (api.instagram.com): GET /oauth/authorize/ asks for a user name, then redirects to
 * redirect_uri with a code; POST /oauth/access_token exchanges the code for a token and the user.
 * Google OAuth stand-in (accounts.google.com): GET /o/oauth2/auth (the user consents) redirects to redirect_uri
 * with a code; POST /o/oauth2/token exchanges the code, once, for an access token, its expiry and a refresh token.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.mockwebserver.MockResponse;

final class LoginApi {
    /** The salt of the v3 JSON signature, as the app's ApiRequestFactory has it. */
    static final String JSON_SALT = "JSON_SALT_PLACEHOLDER";

    private final ServiceState state;
    private final LiveSocket lives;
    /** The Instagram stand-in: user ids by name, codes → {redirect_uri, name}, tokens → {id, name}. */
    private final Map<String, Integer> instagramUsers = new HashMap<>();
    private final Map<String, String[]> instagramCodes = new HashMap<>();
    private final Map<String, String[]> instagramTokens = new HashMap<>();
    private final Map<String, String> googleCodes = new HashMap<>();

    LoginApi(ServiceState state, LiveSocket lives) {
        this.state = state;
        this.lives = lives;
    }

    static boolean handles(Http.Call call) {
        return call.path.equals("/users") || call.path.equals("/users/check_email") || call.path.startsWith("/auth/")
                || call.path.startsWith("/oauth/") || call.path.startsWith("/o/oauth2/") || call.path.equals("/") && "logincode".equals(call.query.get("r"));
    }

    MockResponse handle(Http.Call call) {
        switch (call.path) {
            case "/": return loginCodePage(call);
            case "/auth/reset_password": return resetPassword(call);
            case "/oauth/authorize":
            case "/oauth/authorize/": return instagramAuthorize(call);
            case "/oauth/access_token": return instagramToken(call);
            case "/o/oauth2/auth": return googleAuthorize(call);
            case "/o/oauth2/token": return googleToken(call);
            default: break;
        }
        JsonObject body;
        try {
            body = JsonParser.parseString(call.body).getAsJsonObject();
        } catch (RuntimeException e) {
            return error(400, 1000, "The body is not a JSON object.");
        }
        String key = call.request.getHeader("X-AuthorizeKey");
        if (!"POST".equals(call.method) || !"3".equals(call.request.getHeader("Version"))
                || key == null || !key.equalsIgnoreCase(Http.md5(flatten(null, body) + JSON_SALT))) {
            return error(400, 1000, "The request is not signed.");
        }
        switch (call.path) {
            case "/users/check_email":
                return Http.json(200, "{\"data\":{\"registered\":" + (state.userByEmail(text(body, "email")) != null) + "}}");
            case "/users": return register(call, body);
            case "/auth/email": return loginWithEmail(call, body);
            case "/auth/code": {
                ServiceState.User user = state.useLoginCode(text(body, "code"));
                return user == null ? error(401, 2003, "The login code is not valid.") : signedIn(call, user, "", "");
            }
            case "/auth/forget_password": return forgetPassword(call, body);
            case "/auth/facebook": return loginWithFacebook(call, body);
            case "/auth/twitter": {
                String token = text(body, "oauth_token");
                if (!token.matches("[0-9]+-.+") || text(body, "oauth_token_secret").isEmpty()) {
                    return error(401, 2001, "The Twitter token is not valid.");
                }
                String id = token.substring(0, token.indexOf('-'));
                return signedIn(call, id, id, "user" + id, "", "");
            }
            case "/auth/instagram": {
                String[] user = instagramUser(text(body, "oauth_token"));
                if (user == null) {
                    return error(401, 2001, "The Instagram token is not valid.");
                }
                return signedIn(call, "i:" + user[0], "i:" + user[0], user[1], text(body, "oauth_token"), "");
            }
            default: return error(404, 1000, "Unknown path " + call.path);
        }
    }

    /** The rules of a new account: each failing field with its rules (code 2000), else the account signed in. */
    private MockResponse register(Http.Call call, JsonObject body) {
        String email = text(body, "email");
        String password = text(body, "password");
        String name = text(body, "name");
        String screenName = text(body, "screen_name");
        Map<String, List<String>> failed = new HashMap<>();
        check(failed, "email", email.isEmpty() ? "required" : !email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+") ? "invalid"
                : state.userByEmail(email) != null ? "taken" : null);
        check(failed, "password", password.isEmpty() ? "required" : password.length() < 6 ? "too_short"
                : password.length() > 40 ? "too_long" : null);
        check(failed, "name", name.isEmpty() ? "required" : name.length() > 30 ? "too_long" : null);
        check(failed, "screen_name", screenNameRule(screenName, null));
        ServiceState.User user = failed.isEmpty() ? state.register(email, Http.md5(password), name, screenName) : null;
        if (user == null) {
            StringBuilder list = new StringBuilder();
            for (Map.Entry<String, List<String>> f : failed.entrySet()) {
                list.append(list.length() == 0 ? "" : ",").append("{\"field\":").append(Http.jsonString(f.getKey()))
                        .append(",\"rules\":[").append(Http.jsonString(f.getValue().get(0))).append("]}");
            }
            return Http.json(400, "{\"error\":{\"code\":2000,\"message\":\"Some values are not valid.\",\"validations\":["
                    + list + "]}}");
        }
        return signedIn(call, user, "", "");
    }

    /** The rule that a screen name fails (null if none); the user's own name (self's) passes as it is. */
    String screenNameRule(String screenName, ServiceState.User self) {
        ServiceState.User owner = state.userByName(screenName);
        return owner != null && owner == self ? null : screenName.isEmpty() ? "required" : screenName.length() > 15
                ? "too_long" : !screenName.matches("[A-Za-z0-9_]+") ? "invalid" : owner != null ? "taken" : null;
    }

    /**
     * The network account {id, name} that a token of the network stands for, named as the sign-ins above name
     * it (a YouTube channel, like a Facebook user, by its token); null if the token stands for none.
     */
    synchronized String[] networkAccount(String network, String token) {
        String id = Http.md5(token).substring(0, 12);
        switch (network) {
            case "twitter":
                id = token.matches("[0-9]+-.+") ? token.substring(0, token.indexOf('-')) : null;
                return id == null ? null : new String[] {id, "user" + id};
            case "instagram":
                return instagramTokens.get(token);
            default:
                return token.isEmpty() ? null : new String[] {id, (network.equals("facebook") ? "fb" : "yt") + id.substring(0, 6)};
        }
    }

    private static void check(Map<String, List<String>> failed, String field, String rule) {
        if (rule != null) {
            failed.put(field, Collections.singletonList(rule));
        }
    }

    private MockResponse loginWithEmail(Http.Call call, JsonObject body) {
        String username = text(body, "username");
        ServiceState.User user = state.userByEmail(username);
        if (user == null) {
            user = state.userByName(username);
        }
        if (user == null || user.passwordHash == null || !user.passwordHash.equals(Http.md5(text(body, "password")))) {
            return error(401, 2001, "The user ID, email address or password is not correct.");
        }
        return signedIn(call, user, "", "");
    }

    private MockResponse forgetPassword(Http.Call call, JsonObject body) {
        String username = text(body, "username");
        ServiceState.User user = state.userByEmail(username);
        if (user == null) {
            user = state.userByName(username);
        }
        if (user == null || user.email == null) {
            return error(404, 2002, "No account has this email address or user ID.");
        }
        state.requestReset(user, "https://" + call.host + "/auth/reset_password");
        return Http.json(200, "{\"data\":{\"sent\":true}}");
    }

    private MockResponse resetPassword(Http.Call call) {
        String password = call.param("password", "");
        if (password.length() < 6 || password.length() > 40 || !state.resetPassword(call.param("token"), Http.md5(password))) {
            return Http.text(400, "The link is not valid, or the password is not 6 to 40 characters.");
        }
        return Http.text(200, "Your password was changed.");
    }

    /** Facebook can't be asked here: a token stands for one Facebook user; one that has expired is refused. */
    private MockResponse loginWithFacebook(Http.Call call, JsonObject body) {
        String token = text(body, "oauth_token");
        String expires = text(body, "token_expire");
        if (token.isEmpty() || expires.matches("[0-9]+") && Long.parseLong(expires) < System.currentTimeMillis()) {
            return error(401, 2001, "The Facebook token is not valid.");
        }
        String id = Http.md5(token).substring(0, 12);
        return signedIn(call, "f:" + id, "f:" + id, "fb" + id.substring(0, 6), token, expires);
    }

    private MockResponse signedIn(Http.Call call, ServiceState.User user, String token, String expires) {
        return signedIn(call, user.userid, user.socialid, user.screenName, token, expires);
    }

    /**
     * Opens a session for the user (a social account is made on its first sign-in) and answers the account as
     * Account.init*Api3Json reads it.
     */
    private MockResponse signedIn(Http.Call call, String userid, String socialid, String screenName, String token,
            String expires) {
        ServiceState.Session session = state.signIn(userid, socialid, screenName, screenName);
        ServiceState.User user = state.user(userid);
        return Http.json(200, "{\"data\":{\"user\":{\"userid\":" + Http.jsonString(user.userid)
                + ",\"socialid\":" + Http.jsonString(user.socialid) + ",\"screenname\":" + Http.jsonString(user.screenName)
                + ",\"name\":" + Http.jsonString(user.name) + ",\"image\":" + Http.jsonString("http://" + call.host
                + "/userimage/" + user.userid + ".png") + ",\"isgiftenabled\":" + user.giftEnabled
                + ",\"notificationcount\":0,\"socialicon\":\"\"},\"auth\":{\"oauth_token\":" + Http.jsonString(token)
                + ",\"token_expire\":" + Http.jsonString(expires) + ",\"session_id\":" + Http.jsonString(session.ssid)
                + ",\"device_salt\":" + Http.jsonString(session.devsalt) + "}}}");
    }

    /** The web page a signed-in user opens to get a code for signing in on another device. */
    private MockResponse loginCodePage(Http.Call call) {
        ServiceState.User user = lives.signedIn(call.request.getHeader("Cookie"));
        if (user == null) {
            return Http.answer(401, "text/html; charset=utf-8", "<html><body><p>Log in first.</p></body></html>");
        }
        return Http.answer(200, "text/html; charset=utf-8", "<html><body><p>Your login code: <b id=\"code\">"
                + state.issueLoginCode(user.userid) + "</b></p></body></html>");
    }

    /** Instagram's authorization page: the user names themself, and is sent back with a code. */
    private MockResponse instagramAuthorize(Http.Call call) {
        String redirect = call.param("redirect_uri", "");
        String name = call.param("username", "");
        if (redirect.isEmpty() || !"code".equals(call.param("response_type"))) {
            return Http.text(400, "redirect_uri and response_type=code are required");
        }
        if (!name.matches("[A-Za-z0-9_.]+")) {
            return Http.answer(200, "text/html; charset=utf-8", "<html><body><form method=\"get\">"
                    + "<input type=\"hidden\" name=\"redirect_uri\" value=\"" + Http.xmlEscape(redirect) + "\">"
                    + "<input type=\"hidden\" name=\"response_type\" value=\"code\">"
                    + "<input name=\"username\"><button>Log in</button></form></body></html>");
        }
        String code = state.token(12);
        synchronized (this) {
            if (!instagramUsers.containsKey(name)) {
                instagramUsers.put(name, 17841400 + instagramUsers.size());
            }
            instagramCodes.put(code, new String[] {redirect, name});
        }
        return withCode(redirect, code);
    }

    private static MockResponse withCode(String redirect, String code) {
        return Http.text(302, "").setHeader("Location", redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code);
    }

    /** Google's consent page: the user agrees, and is sent back with a code and the request's state. */
    private MockResponse googleAuthorize(Http.Call call) {
        String redirect = call.param("redirect_uri", "");
        if (redirect.isEmpty() || !"code".equals(call.param("response_type"))) {
            return Http.text(400, "redirect_uri and response_type=code are required");
        }
        String code = state.token(12);
        synchronized (this) {
            googleCodes.put(code, redirect);
        }
        return withCode(redirect, code + (call.param("state") == null ? "" : "&state=" + call.param("state")));
    }

    private MockResponse googleToken(Http.Call call) {
        String redirect;
        synchronized (this) {
            redirect = googleCodes.remove(call.param("code", ""));
        }
        if (redirect == null || !redirect.equals(call.param("redirect_uri")) || !"authorization_code".equals(call.param("grant_type"))) {
            return Http.json(400, "{\"error\":\"invalid_grant\"}");
        }
        return Http.json(200, "{\"access_token\":" + Http.jsonString(state.token(16)) + ",\"expires_in\":3599,\"token_type\":\"Bearer\""
                + ",\"refresh_token\":" + Http.jsonString(state.token(16)) + ",\"id_token\":" + Http.jsonString(state.token(16)) + "}");
    }

    private MockResponse instagramToken(Http.Call call) {
        String[] issued;
        synchronized (this) {
            issued = instagramCodes.remove(call.param("code", ""));
        }
        if (issued == null || !issued[0].equals(call.param("redirect_uri")) || !"authorization_code".equals(call.param("grant_type"))) {
            return Http.json(400, "{\"error_type\":\"OAuthException\",\"code\":400,"
                    + "\"error_message\":\"Matching code was not found or was already used.\"}");
        }
        String token = state.token(16);
        String[] user;
        synchronized (this) {
            user = new String[] {String.valueOf(instagramUsers.get(issued[1])), issued[1]};
            instagramTokens.put(token, user);
        }
        return Http.json(200, "{\"access_token\":" + Http.jsonString(token) + ",\"user\":{\"id\":"
                + Http.jsonString(user[0]) + ",\"username\":" + Http.jsonString(user[1])
                + ",\"full_name\":" + Http.jsonString(user[1]) + "}}");
    }

    private synchronized String[] instagramUser(String token) {
        return instagramTokens.get(token);
    }

    private static MockResponse error(int status, int code, String message) {
        return Http.json(status, "{\"error\":{\"code\":" + code + ",\"message\":" + Http.jsonString(message) + "}}");
    }

    static String text(JsonObject body, String name) {
        JsonElement v = body.get(name);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    /** ApiRequestFactory.buildSignatureString: keys sorted, each key then its value, arrays by index. */
    static String flatten(String key, JsonElement value) {
        StringBuilder out = new StringBuilder(key == null ? "" : key);
        if (value.isJsonObject()) {
            List<String> keys = new ArrayList<>(value.getAsJsonObject().keySet());
            Collections.sort(keys);
            for (String k : keys) {
                out.append(flatten(k, value.getAsJsonObject().get(k)));
            }
        } else if (value.isJsonArray()) {
            for (int i = 0; i < value.getAsJsonArray().size(); i++) {
                out.append(flatten(String.valueOf(i), value.getAsJsonArray().get(i)));
            }
        } else {
            out.append(value.isJsonNull() ? "null" : value.getAsString());
        }
        return out.toString();
    }
}
