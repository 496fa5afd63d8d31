/*
 * Part of the stub server that stands in for the service's servers (see StubServer): what the settings screens
 * call (app.settings.store.SettingsRemoteRepository and the group-live categories of GroupLiveService).
 * - The REST user API on iapi.service.example: /me, /users/{id} (DELETE), /users/{id}/profile (with a picture), email,
 *   email_for_registration, password, credential, ng_setting, link/{twitter,facebook,instagram,youtube},
 *   link/instagram/images (six pictures the stub makes for the linked account) and link/accounts (each link as the network account that its token names, LoginApi.networkAccount); the
 *   profile's screen name follows the sign-up rule (LoginApi.screenNameRule). Each request is signed as ApiRequestFactory signs it: X-AuthorizeKey is the MD5 of the sorted,
 *   flattened JSON body (the query for GET and DELETE; LoginApi.flatten) and the salt as the app has it; SessionKey and UserId
 *   must be a session of the user of the path. Answers {"data":{...}} or {"error":{"code":..,"message":..}}.
 * - The JSON apicommand.php commands: app.info.pushtimetable and app.update.pushtimetable (both answer the 24
 *   hours as {"timelist":[1 or 0, ...]}), user.info.post,
 *   account.info.point, app.update.mybacksnotify (sets the notify setting with "set", else reads it; user.info.post
 *   keeps its "set", the post-to-social flag),
 *   account.purchase.product.google; the key is the MD5 of
 *   uid, command, p, the hash salt as the app has it and the session's device salt. Answers {"result":...}.
 *   The store's receipt can't be checked here, so a purchase is refused (unpaid).
 * - GET /categories?lang= on iapi.streaming.example: the service's fixed list of live categories and groups,
 *   with each genre's count of the lives on air in it (the category their socket names), and the group lives on
 *   air under the groups' genre.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;

import static stubserver.LoginApi.text;

final class SettingsApi {
    /** The salt of the apicommand key, as the app's ApiRequestFactory has it (the REST checksum is LoginApi's). */
    static final String HASH_SALT = "HASH_SALT_PLACEHOLDER";
    private static final String[] NETWORKS = {"twitter", "facebook", "instagram", "youtube"};

    private final ServiceState state;
    /** The sign-ins, whose rules name screen names and linked network accounts. */
    private final LoginApi logins;
    /** The post-to-social flag that user.info.post sets with "set", by user id. */
    private final Map<String, Boolean> socialPost = new HashMap<>();
    /** The profile pictures sent with PUT profile (profile_image_base64encoded), by user id. */
    private final Map<String, BufferedImage> pictures = new HashMap<>();

    SettingsApi(ServiceState state, LoginApi logins) {
        this.state = state;
        this.logins = logins;
    }

    static boolean handles(Http.Call call) {
        return call.path.equals("/me") || call.path.startsWith("/users/") || call.path.equals("/categories")
                || (call.path.equals("/apicommand.php") && call.body.trim().startsWith("{"));
    }

    MockResponse handle(Http.Call call) {
        if (call.path.equals("/categories")) {
            return categories(call);
        }
        if (call.path.equals("/apicommand.php")) {
            return command(call);
        }
        ServiceState.User user = state.signedIn(call);
        if (user == null) {
            return error(401, 1000, "not signed in");
        }
        String userid = user.userid;
        JsonObject body = call.body.trim().startsWith("{") ? JsonParser.parseString(call.body).getAsJsonObject()
                : new JsonObject();
        JsonObject signed = body;
        if (call.method.equals("GET") || call.method.equals("DELETE")) {
            signed = new JsonObject();
            for (Map.Entry<String, String> e : call.query.entrySet()) {
                signed.addProperty(e.getKey(), e.getValue());
            }
        }
        String key = call.request.getHeader("X-AuthorizeKey");
        if (key == null || !key.equalsIgnoreCase(Http.md5(LoginApi.flatten(null, signed) + LoginApi.JSON_SALT))) {
            return error(403, 1001, "bad checksum");
        }
        String path = call.path.equals("/me") ? "/users/" + userid : call.path;
        String[] parts = path.substring(1).split("/");
        if (!parts[1].equals(userid)) {
            return error(403, 1002, "not your account");
        }
        String what = parts.length > 2 ? parts[2] : "";
        synchronized (state) {
            switch (call.method + " " + what) {
                case "GET ":
                    return data("{\"user\":" + userJson(user) + "}");
                case "DELETE ":
                    state.deleteUser(userid);
                    return data("{\"user_id\":" + Http.jsonString(userid) + "}");
                case "PUT profile":
                    String screenName = text(body, "screen_name");
                    String rule = logins.screenNameRule(screenName, user);
                    if (rule != null) {
                        return validation("screen_name", rule);
                    }
                    user.screenName = screenName;
                    user.name = text(body, "name");
                    user.profile = text(body, "profile");
                    if (body.has("profile_image_base64encoded")) {
                        BufferedImage picture = picture(text(body, "profile_image_base64encoded"));
                        if (picture == null) {
                            return validation("profile_image_base64encoded", "image");
                        }
                        pictures.put(userid, picture);
                    }
                    return data("{\"user\":" + userJson(user) + "}");
                case "PUT credential":
                    return data("{\"user\":" + userJson(user) + "}");
                case "GET email_for_registration":
                    return data("{\"email_for_registration\":" + Http.jsonString(user.email == null ? "" : user.email) + "}");
                case "PUT email":
                    String email = text(body, "email");
                    if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                        return validation("email", "email");
                    }
                    user.email = email;
                    return data("{\"email_for_registration\":" + Http.jsonString(email) + "}");
                case "PUT password":
                    if (!Http.md5(text(body, "old_password")).equals(user.passwordHash)) {
                        return error(400, 1100, "the current password is wrong");
                    }
                    if (text(body, "new_password").length() < 6) {
                        return validation("new_password", "min");
                    }
                    user.passwordHash = Http.md5(text(body, "new_password"));
                    return data("{}");
                case "GET ng_setting":
                    return ngSetting(user);
                case "POST ng_setting":
                    user.ngWords = text(body, "words_and_users");
                    user.ngLevel = body.has("level") ? body.get("level").getAsInt() : 0;
                    return ngSetting(user);
                default:
                    return links(call.method, parts, body, user);
            }
        }
    }

    private MockResponse links(String method, String[] parts, JsonObject body, ServiceState.User user) {
        if (method.equals("GET") && String.join("/", parts).equals("users/" + user.userid + "/link/instagram/images")) {
            return linkedImages(user);
        }
        if (parts.length != 4 || !parts[2].equals("link")) {
            return error(404, 404, "not found");
        }
        String network = parts[3];
        if (network.equals("accounts") && method.equals("GET")) {
            return data("{\"accounts\":" + linkedAccounts(user) + "}");
        }
        if (!java.util.Arrays.asList(NETWORKS).contains(network)) {
            return error(404, 404, "not found");
        }
        if (method.equals("POST")) {
            String token = text(body, "oauth_token");
            if (token.isEmpty()) {
                return validation("oauth_token", "required");
            }
            String[] account = logins.networkAccount(network, token);
            if (account == null) {
                return error(400, 1201, "the " + network + " token names no account");
            }
            user.links.put(network, token);
            return data("{\"user\":" + networkUserJson(account) + ",\"accounts\":" + linkedAccounts(user) + "}");
        }
        if (method.equals("DELETE")) {
            if (user.links.remove(network) == null) {
                return error(400, 1200, network + " is not linked");
            }
            return data("{\"accounts\":" + linkedAccounts(user) + "}");
        }
        return error(405, 405, "method not allowed");
    }

    /**
     * GET link/instagram/images (AccountLinkerImpl): the pictures of the user's linked Instagram account, six that
     * the stub makes for it (StreamApi.userImage).
     */
    private static MockResponse linkedImages(ServiceState.User user) {
        if (!user.links.containsKey("instagram") && !user.socialid.startsWith("i:")) {
            return error(400, 1200, "instagram is not linked");
        }
        StringBuilder images = new StringBuilder();
        for (int i = 1; i <= 6; i++) {
            images.append(i == 1 ? "" : ",").append("{\"image_url\":").append(Http.jsonString("http://"
                    + CommandApi.COOKIE_DOMAIN + "/userimage/" + user.userid + "/" + i + ".png"))
                    .append(",\"caption\":\"Picture ").append(i).append("\"}");
        }
        return data("{\"images\":[" + images + "]}");
    }

    private MockResponse command(Http.Call call) {
        JsonObject json = JsonParser.parseString(call.body).getAsJsonObject();
        String command = text(json, "c");
        String uid = text(json, "uid");
        JsonObject p = json.has("p") && json.get("p").isJsonObject() ? json.getAsJsonObject("p") : new JsonObject();
        ServiceState.Session session = state.session(text(json, "ssid"));
        ServiceState.User user = state.user(uid);
        if (session == null || user == null || !session.userid.equals(uid)) {
            return Http.json(200, "{\"error\":{\"code\":1000,\"message\":\"not signed in\"}}");
        }
        // org.json, which the app signs with, writes '/' as "\/"; Gson does not.
        String pText = p.toString().replace("/", "\\/");
        String expected = Http.md5(uid + command + pText + HASH_SALT + session.devsalt);
        if (!expected.equalsIgnoreCase(text(json, "key"))) {
            return Http.json(200, "{\"error\":{\"code\":1001,\"message\":\"bad key\"}}");
        }
        synchronized (state) {
            switch (command) {
                case "app.info.pushtimetable":
                    return result("{\"timelist\":" + hours(user) + "}");
                case "app.update.pushtimetable":
                    JsonArray list = p.has("timelist") ? p.getAsJsonArray("timelist") : new JsonArray();
                    user.pushHours.clear();
                    for (JsonElement e : list) {
                        user.pushHours.add(e.getAsInt() == 1 ? 1 : 0);
                    }
                    return result("{\"timelist\":" + hours(user) + "}");
                case "user.info.post":
                    if (p.has("set")) {
                        socialPost.put(user.userid, p.get("set").getAsBoolean());
                    }
                    String network = user.socialid.startsWith("f:") ? "facebook"
                            : user.socialid.startsWith("i:") ? "instagram" : "twitter";
                    return result("{\"socialposttype\":" + Http.jsonString(network) + ",\"socialpostname\":"
                            + Http.jsonString(user.screenName) + ",\"socialposticon\":\"\"}");
                case "account.info.point":
                    return result("{\"point\":\"" + user.fans.size() + "\",\"desc\":\"points from your fans\"}");
                case "app.update.mybacksnotify":
                    if (p.has("set")) {
                        user.backersNotify = p.get("set").getAsBoolean();
                    }
                    return result("{\"value\":" + user.backersNotify + "}");
                case "account.purchase.product.google":
                    return result("{\"reason\":\"the purchase was not paid\",\"transactionid\":\"\"}");
                default:
                    return Http.json(200, "{\"error\":{\"code\":404,\"message\":\"unknown command\"}}");
            }
        }
    }

    /** A user's setting as the tests read it: name, profile, email, password, ngwords, nglevel, links, pushhours, mybacksnotify, socialpost, picture (its size). */
    String setting(String userid, String name) {
        synchronized (state) {
            ServiceState.User user = state.user(userid);
            if (user == null) {
                return null;
            }
            switch (name) {
                case "name": return user.name;
                case "profile": return user.profile;
                case "email": return user.email;
                case "password": return user.passwordHash;
                case "ngwords": return user.ngWords;
                case "nglevel": return String.valueOf(user.ngLevel);
                case "links": return String.join(",", user.links.keySet());
                case "pushhours": return hours(user).toString();
                case "mybacksnotify": return String.valueOf(user.backersNotify);
                case "socialpost": return String.valueOf(socialPost.get(userid));
                case "picture": return pictures.containsKey(userid)
                        ? pictures.get(userid).getWidth() + "x" + pictures.get(userid).getHeight() : null;
                default: throw new IllegalArgumentException(name);
            }
        }
    }

    /** Gives the user a password, as signing up with an e-mail address does. */
    void setPassword(String userid, String password) {
        synchronized (state) {
            state.user(userid).passwordHash = Http.md5(password);
        }
    }

    /** The 24 push hours, 1 on and 0 off; all on until the user sets them. */
    private static List<Integer> hours(ServiceState.User user) {
        List<Integer> out = new ArrayList<>(user.pushHours);
        while (out.size() < 24) {
            out.add(1);
        }
        return out;
    }

    private MockResponse categories(Http.Call call) {
        boolean ja = "ja".equals(call.query.get("lang"));
        String categories = "[" + category("talk", ja ? "雑談" : "Talk", genre("talk.chat", ja ? "おしゃべり" : "Chat"),
                genre("talk.radio", ja ? "ラジオ" : "Radio")) + ","
                + category("music", ja ? "音楽" : "Music", genre("music.sing", ja ? "歌ってみた" : "Singing"),
                genre("music.play", ja ? "演奏" : "Playing")) + "]";
        String groups = "[" + category("group", ja ? "グループ" : "Groups", genre("group.collab", ja ? "コラボ" : "Collab",
                state.liveCount(null, true))) + "]";
        return Http.json(200, "{\"status_code\":200,\"status_text\":\"OK\",\"data\":{\"categories\":" + categories
                + ",\"groups\":" + groups + "}}");
    }

    private static String category(String id, String name, String... genres) {
        return "{\"id\":" + Http.jsonString(id) + ",\"name\":" + Http.jsonString(name) + ",\"genres\":["
                + String.join(",", genres) + "]}";
    }

    /** A genre of lives, with the count of lives on air in it. */
    private String genre(String id, String name) {
        return genre(id, name, state.liveCount(id, false));
    }

    private static String genre(String id, String name, int count) {
        return "{\"id\":" + Http.jsonString(id) + ",\"name\":" + Http.jsonString(name) + ",\"count\":" + count + "}";
    }

    private static MockResponse ngSetting(ServiceState.User user) {
        return data("{\"level\":" + user.ngLevel + ",\"ng_words_and_users\":" + Http.jsonString(user.ngWords) + "}");
    }

    /** Each linked network account of the user, named as its token names it. */
    private String linkedAccounts(ServiceState.User user) {
        List<String> out = new ArrayList<>();
        for (Map.Entry<String, String> e : user.links.entrySet()) {
            String[] account = logins.networkAccount(e.getKey(), e.getValue());
            out.add("{\"type\":" + Http.jsonString(e.getKey()) + ",\"user_id\":" + Http.jsonString(account[0])
                    + ",\"screen_name\":" + Http.jsonString(account[1]) + "}");
        }
        return "[" + String.join(",", out) + "]";
    }

    private static String networkUserJson(String[] account) {
        return "{\"userid\":" + Http.jsonString(account[0]) + ",\"screenname\":" + Http.jsonString(account[1])
                + ",\"name\":" + Http.jsonString(account[1]) + "}";
    }

    private static String userJson(ServiceState.User user) {
        return "{\"userid\":" + Http.jsonString(user.userid) + ",\"socialid\":" + Http.jsonString(user.socialid)
                + ",\"screenname\":" + Http.jsonString(user.screenName) + ",\"name\":" + Http.jsonString(user.name)
                + ",\"desc\":" + Http.jsonString(user.profile) + ",\"email\":" + Http.jsonString(user.email == null ? "" : user.email)
                + ",\"image\":\"\"}";
    }

    /** A picture sent as base64 (with line breaks, as Android's Base64.DEFAULT writes it); null if it is none. */
    private static BufferedImage picture(String base64) {
        try {
            return ImageIO.read(new ByteArrayInputStream(Base64.getMimeDecoder().decode(base64)));
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    private static MockResponse data(String data) {
        return Http.json(200, "{\"data\":" + data + "}");
    }

    private static MockResponse result(String result) {
        return Http.json(200, "{\"result\":" + result + "}");
    }

    private static MockResponse error(int status, int code, String message) {
        return Http.json(status, "{\"error\":{\"code\":" + code + ",\"message\":" + Http.jsonString(message) + "}}");
    }

    private static MockResponse validation(String field, String rule) {
        return Http.json(400, "{\"error\":{\"code\":2000,\"message\":\"validation failed\",\"validations\":[{\"field\":"
                + Http.jsonString(field) + ",\"rules\":[" + Http.jsonString(rule) + "]}]}}");
    }
}
