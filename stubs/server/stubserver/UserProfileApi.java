/*
 * Part of the stub server that stands in for the service's servers (see StubServer): the v3 API's user profile
 * calls on iapi.streaming.example, as LiveUserProfileService sends them (headers UserId and SessionKey, the
 * session of the signed-in user):
 *   GET /users/{id}/profile?device_type&device_id       the profile (LiveUserResponse)
 *   PUT | DELETE /notification/subscription/{id}        body {device_type, device_id}: live notifications
 *   PUT | GET | DELETE /following/{id}/twitter|youtube  follow, whether following, unfollow
 *   PUT | DELETE /supporting/{id}                       support, stop supporting
 * Each answers {status_code, status_text, data}. What each user follows, subscribes to and supports is kept
 * here per user; the profile shows the asking user's state and the supporters counted over all users.
 */
package stubserver;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;

final class UserProfileApi {
    private static final Pattern PATH = Pattern.compile(
            "/users/([^/]+)/profile|/notification/subscription/([^/]+)|/following/([^/]+)/(twitter|youtube)|/supporting/([^/]+)");

    private final ServiceState state;
    /** By kind ("twitter", "youtube", "subscription", "supporting"): the pairs "asker>target". */
    private final Map<String, Set<String>> links = new HashMap<>();
    /** The device each subscription notifies, by "asker>target". */
    private final Map<String, String> devices = new HashMap<>();

    UserProfileApi(ServiceState state) {
        this.state = state;
    }

    /** Its paths; a profile only to GET (the settings screens PUT their own, SettingsApi). */
    static boolean handles(Http.Call call) {
        return PATH.matcher(call.path).matches() && !(call.path.startsWith("/users/") && !"GET".equals(call.method));
    }

    synchronized MockResponse handle(Http.Call call) {
        ServiceState.User asker = state.signedIn(call);
        if (asker == null) {
            return envelope(401, "unauthorized", null);
        }
        Matcher m = PATH.matcher(call.path);
        m.matches();
        String id = m.group(1) != null ? m.group(1) : m.group(2) != null ? m.group(2)
                : m.group(3) != null ? m.group(3) : m.group(5);
        ServiceState.User target = state.user(id);
        if (target == null) {
            return envelope(404, "no such user", null);
        }
        if (m.group(1) != null) {
            return profile(asker, target);
        }
        String kind = m.group(2) != null ? "subscription" : m.group(4) != null ? m.group(4) : "supporting";
        String key = asker.userid + ">" + target.userid;
        Set<String> set = links.computeIfAbsent(kind, k -> new HashSet<>());
        String field = kind.equals("subscription") ? "subscribing" : kind.equals("supporting") ? "supporting" : "following";
        switch (call.method) {
            case "GET":
                if (!kind.equals("twitter") && !kind.equals("youtube")) {
                    return envelope(405, "method not allowed", null);
                }
                break;
            case "PUT":
                if (asker == target) {
                    return envelope(400, "not on yourself", null);
                }
                if (kind.equals("subscription")) {
                    String device = jsonField(call.body, "device_id");
                    if (device == null || device.isEmpty()) {
                        return envelope(400, "device_id required", null);
                    }
                    devices.put(key, device);
                }
                set.add(key);
                break;
            case "DELETE":
                set.remove(key);
                devices.remove(key);
                break;
            default:
                return envelope(405, "method not allowed", null);
        }
        return envelope(200, "OK", "{\"" + field + "\":" + set.contains(key) + "}");
    }

    private MockResponse profile(ServiceState.User asker, ServiceState.User target) {
        String key = asker.userid + ">" + target.userid;
        int supporters = 0;
        for (String pair : links.getOrDefault("supporting", new HashSet<>())) {
            if (pair.endsWith(">" + target.userid)) {
                supporters++;
            }
        }
        String page = "http://" + CommandApi.COOKIE_DOMAIN + "/" + target.userid;
        String data = "{\"user_profile\":{\"id\":" + Http.jsonString(target.userid)
                + ",\"icon_image_url\":" + Http.jsonString(CommandApi.imageUrl(target))
                + ",\"name\":" + Http.jsonString(target.name) + ",\"marks\":[]"
                + ",\"screen_id\":" + Http.jsonString(target.screenName)
                + ",\"description\":" + Http.jsonString(target.profile)
                + ",\"level\":" + (1 + supporters / 10) + ",\"star_grade_image_url\":null"
                + ",\"total_supporters_count\":" + supporters + ",\"last_movie_category\":null}"
                + ",\"subscription\":" + icon(page, "subscribing", has("subscription", key))
                + ",\"support\":" + icon(page, "supporting", has("supporting", key))
                // The social network the user signed in with is the one linked.
                + ",\"twitter\":" + icon(page, "linked", target.socialid.matches("[0-9]+"))
                + ",\"instagram\":" + icon(page, "linked", target.socialid.startsWith("i:"))
                + ",\"youtube\":null,\"blocked\":false,\"show_more_url\":" + Http.jsonString(page) + "}";
        return envelope(200, "OK", data);
    }

    private boolean has(String kind, String key) {
        return links.getOrDefault(kind, new HashSet<>()).contains(key);
    }

    private static String icon(String page, String flag, boolean value) {
        return "{\"icon_image_url\":" + Http.jsonString(page + ".png") + ",\"icon_action_url\":"
                + Http.jsonString(page) + ",\"" + flag + "\":" + value + "}";
    }

    /** The user whose session the UserId and SessionKey headers name. */
    /** A string field of a flat JSON object, or null. */
    private static String jsonField(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    private static MockResponse envelope(int code, String text, String data) {
        return Http.json(code, "{\"status_code\":" + code + ",\"status_text\":" + Http.jsonString(text)
                + (data == null ? "" : ",\"data\":" + data) + "}");
    }
}
