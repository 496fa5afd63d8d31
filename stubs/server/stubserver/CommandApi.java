/*
 * Part of the stub server that stands in for the service's servers (see StubServer): the legacy command API,
 * usercommand.php and apicommand.php, as Stdlib.createCommandURLRequest sends it. A command is
 *   <scheme>://<host>/usercommand.php?c=<command>&key=<md5(uid + command + p + salt)>&uid=..&socialid=..&ln=..[&<params>]
 * with the form ssid, app, version, p (the command's value), ln, devtype, apilevel [, the params and did for the
 * "secure" commands, which go to the ssl host; the others go to the language host, over https too]. The key is
 * checked with the salt exactly as the app has it (Stdlib.PASSWORD_MD5_CRACK), the session (ssid) must belong to
 * uid, and each command works on the state kept in ServiceState, answering in the form the app's parser of that
 * command reads.
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.mockwebserver.MockResponse;

final class CommandApi {
    /** The salt of the command key, as the app's code has it (Stdlib.PASSWORD_MD5_CRACK). */
    static final String REQUEST_KEY_SALT = "<request-key-salt>";
    /** The suffix of the tc_ss cookie digest, as AccountManager.updateCookies has it. */
    static final String COOKIE_SALT = "#$!.3a%";
    /** The domain of the session cookies: Stdlib.SUPPORT_SERVER(). */
    static final String COOKIE_DOMAIN = "twitcasting.tv";

    private final ServiceState state;
    /** The broadcast websockets, which hear of each comment posted on their user's live. */
    private final LiveSocket lives;

    CommandApi(ServiceState state, LiveSocket lives) {
        this.state = state;
        this.lives = lives;
    }

    MockResponse handle(Http.Call call) {
        String command = call.query.get("c");
        String key = call.query.get("key");
        String uid = call.query.get("uid");
        String p = call.form.get("p");
        if (command == null || command.isEmpty() || uid == null || p == null) {
            return Http.text(400, "ERROR: malformed command");
        }
        if (key == null || !key.equalsIgnoreCase(Http.md5(uid + command + p + REQUEST_KEY_SALT))) {
            return Http.text(403, "ERROR: bad key");
        }
        if (command.contains("secure") && !call.secure) {
            return Http.text(403, "ERROR: secure command over http");
        }
        ServiceState.Session session = state.session(call.form.get("ssid"));
        ServiceState.User user = state.user(uid);
        if (session == null || user == null || !session.userid.equals(uid)) {
            return Http.text(401, "ERROR: not signed in");
        }
        switch (command) {
            case "devicesecureredirect": return secureRedirect(call, session, p);
            case "devicesecureupdateauth": return updateAuth(call, user, p);
            case "socialposttype": return socialPostType(user);
            case "deviceenablestatus": return enableStatus(user);
            case "deviceprofile": return profile(p);
            case "livemode": return liveModes();
            case "postcomment": return postComment(call, user, p);
            case "mentions": return mentions(call, user, p);
            case "deletecomment": return deleteComment(user, p);
            case "selectstamp": return selectStamp(call, user, p);
            case "selectframe": return selectFrame(call, user, p);
            case "moviepublish": return moviePublish(user, p);
            case "moviedelete": return movieDelete(user, p);
            default: return Http.text(404, "ERROR: unknown command " + command);
        }
    }

    /**
     * Signs the device's web view in: sets the session cookies for the support server, hands out the device
     * salt (X-Devsalt, withsalt=1) and sends the page to open (with noredir=1 as a page that opens it, else as a redirect).
     */
    private MockResponse secureRedirect(Http.Call call, ServiceState.Session session, String page) {
        String did = call.param("did");
        if (did != null && !did.isEmpty()) {
            session.deviceId = did;
        }
        String target = page.matches("(?i)^https?://.*") ? page
                : "http://" + COOKIE_DOMAIN + "/" + (page.startsWith("/") ? page.substring(1) : page);
        String cookieTail = "; Domain=." + COOKIE_DOMAIN + "; Path=/";
        // With noredir=1 the page to open comes as the body: a page that opens it (the web view loads it as it is).
        MockResponse response = "1".equals(call.param("noredir"))
                ? Http.answer(200, "text/html; charset=utf-8", "<html><head><meta http-equiv=\"refresh\" content=\"0; url="
                        + target.replace("&", "&amp;").replace("\"", "&quot;") + "\"></head></html>")
                : Http.text(302, "").setHeader("Location", target);
        response.addHeader("Set-Cookie", "tc_id=" + session.userid + cookieTail);
        response.addHeader("Set-Cookie",
                "tc_ss=dev-" + Http.md5(session.devsalt + session.ssid + COOKIE_SALT) + cookieTail);
        if ("1".equals(call.param("withsalt"))) {
            response.setHeader("X-Devsalt", session.devsalt);
        }
        return response;
    }

    /** Keeps the social network's token (Facebook's, after a refresh) with its lifetime. */
    private MockResponse updateAuth(Http.Call call, ServiceState.User user, String token) {
        if (token.isEmpty()) {
            return Http.text(400, "ERROR: no token");
        }
        long expiresIn = parseLong(call.param("expires_in"), 0);
        synchronized (state) {
            user.socialToken = token;
            user.socialTokenExpiresAt = System.currentTimeMillis() + expiresIn * 1000;
        }
        return Http.text(200, "OK");
    }

    /** "type\tname\ticon" of the network a live is posted to (AccountManager.handleTargetSnsResponse). */
    private MockResponse socialPostType(ServiceState.User user) {
        String type;
        String name;
        if (user.socialid.startsWith("f:")) {
            type = "f";
            name = "Facebook";
        } else if (user.socialid.startsWith("i:")) {
            type = "i";
            name = "Instagram";
        } else if (!user.socialid.contains(":")) {
            type = "";
            name = "Twitter";
        } else {
            return Http.text(200, "");
        }
        return Http.text(200, type + "\t" + name + "\thttp://" + COOKIE_DOMAIN + "/img/icon_social_" + type + ".png");
    }

    /** "point\tgift\tfans\tenquete" (AccountManager.handlePointResponse). */
    private MockResponse enableStatus(ServiceState.User user) {
        return Http.text(200, (user.pointEnabled ? 1 : 0) + "\t" + (user.giftEnabled ? 1 : 0) + "\t"
                + fans(user) + "\t" + (user.enqueteEnabled ? 1 : 0));
    }

    private int fans(ServiceState.User user) {
        synchronized (state) {
            return user.fans.size();
        }
    }

    /** The profile JSON of the named user (AccountManager.handleProfileResponse). */
    private MockResponse profile(String username) {
        ServiceState.User target = state.user(username);
        if (target == null) {
            target = state.userByName(username);
        }
        if (target == null) {
            return Http.json(404, "{\"error\":\"no such user\"}");
        }
        return Http.json(200, "{\"image\":" + Http.jsonString(imageUrl(target))
                + ",\"screenname\":" + Http.jsonString(target.screenName)
                + ",\"name\":" + Http.jsonString(target.name)
                + ",\"profile\":" + Http.jsonString(target.profile) + "}");
    }

    /**
     * The live modes, one line each (LiveModeManager): id, title, description and subtitle (Base64), then
     * the pairs (with camera, without) of frame rate, bitrate level, volume, key frame rate, mirror, zoom,
     * width and height, then audio, video, stereo, a reserved field and landscape.
     */
    private MockResponse liveModes() {
        String[] lines = {
                mode("auto", "Auto", "Picks the quality from the connection", "Standard",
                        "10,10,16,16,0,0,5716,4891,1,1,0,0,320,320,180,180,1,0,1,1,0"),
                mode("hq", "High quality", "Sharper picture for fast connections", "High",
                        "15,15,2,2,0,0,10000,8000,1,1,0,0,480,480,270,270,1,1,1,1,0"),
                mode("hq.landscape", "High quality, landscape", "Sharper picture held sideways", "High",
                        "15,15,2,2,0,0,10000,8000,1,1,0,0,480,480,270,270,1,1,1,1,1"),
                mode("low", "Low bitrate", "For slow connections", "Low",
                        "6,6,8,8,0,0,4000,4000,1,1,0,0,320,320,180,180,1,1,0,1,0"),
                mode("radio", "Radio", "Sound only", "Audio",
                        "2,2,16,16,1,1,17195,17195,0,0,0,0,480,480,270,270,0,0,1,1,0"),
                mode("low.forcevp8", "Low bitrate, classic stream", "Sent the older way, for older viewers", "Low",
                        "6,6,8,8,0,0,4000,4000,1,1,0,0,320,320,180,180,1,1,0,1,0"),
                mode("group.solreza", "Group live", "Broadcast together with others", "Group",
                        "10,10,16,16,0,0,5716,4891,1,1,0,0,320,320,180,180,1,1,1,1,0"),
                mode("group.solreza.client", "Group live, joining", "Join another user's group live", "Group",
                        "10,10,16,16,0,0,5716,4891,1,1,0,0,320,320,180,180,1,1,1,1,0"),
        };
        return Http.text(200, String.join("\n", lines));
    }

    private static String mode(String id, String title, String desc, String subtitle, String fields) {
        return id + "," + base64(title) + "," + base64(desc) + "," + base64(subtitle) + "," + fields;
    }

    private static String base64(String s) {
        return Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Stores a comment: on the live given by f, in the thread given by tid, else on the poster's own channel.
     * Answers the stored comment as one status.
     */
    private MockResponse postComment(Http.Call call, ServiceState.User user, String text) {
        if (text.trim().isEmpty()) {
            return Http.text(400, "ERROR: empty comment");
        }
        String threadId = call.param("tid", "");
        String channel = user.userid;
        long movieId = 0;
        ServiceState.Movie movie = state.movie(parseLong(call.param("f"), -1));
        if (movie != null) {
            channel = movie.owner;
            movieId = movie.id;
        } else if (!threadId.isEmpty()) {
            ServiceState.Comment parent = state.comment(parseLong(threadId, -1));
            if (parent != null) {
                channel = parent.channel;
                movieId = parent.movieId;
            }
        } else {
            ServiceState.Movie own = state.latestMovie(user.userid);
            movieId = own == null ? 0 : own.id;
        }
        String statusId = call.param("statusid", "");
        if ("0".equals(statusId)) {
            statusId = "";
        }
        ServiceState.Comment c = state.addComment(user.userid, channel, movieId, threadId, statusId, text);
        lives.commentPosted(channel);
        return Http.xml(200, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<statuses>" + status(c) + "</statuses>");
    }

    /**
     * The comments on the user's channel newer than the given comment id (all=1: the latest ones), newest
     * first, at most count; XML <status> items as TwitItem.parseFromXml and ScreenCastCommentItem read them.
     */
    private MockResponse mentions(Http.Call call, ServiceState.User user, String sinceId) {
        int count = (int) Math.max(1, Math.min(100, parseLong(call.param("count"), 20)));
        long after = "1".equals(call.param("all")) ? 0 : parseLong(sinceId, 0);
        List<ServiceState.Comment> list = state.commentsOn(user.userid, call.param("tid"), after, count);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<statuses>");
        for (ServiceState.Comment c : list) {
            xml.append(status(c));
        }
        return Http.xml(200, xml.append("</statuses>").toString());
    }

    private String status(ServiceState.Comment c) {
        ServiceState.User author = state.user(c.author);
        SimpleDateFormat date = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.ENGLISH);
        return "<status><id>" + Http.xmlEscape(c.statusId) + "</id>"
                + "<commentid>" + c.id + "</commentid>"
                + "<created_at>" + date.format(new Date(c.createdAt)) + "</created_at>"
                + "<text>" + Http.xmlEscape(c.text) + "</text>"
                + "<movieid>" + c.movieId + "</movieid>"
                + "<user><userid_name>" + Http.xmlEscape(author == null ? c.author : author.socialid) + "</userid_name>"
                + "<screen_name>" + Http.xmlEscape(author == null ? c.author : author.screenName) + "</screen_name>"
                + "<name>" + Http.xmlEscape(author == null ? c.author : author.name) + "</name>"
                + "<profile_image_url>" + Http.xmlEscape(author == null ? "" : imageUrl(author)) + "</profile_image_url>"
                + "<protected>false</protected><following>false</following></user>"
                + "<premier></premier></status>";
    }

    /** Deletes a comment that the user wrote or that is on the user's channel. */
    private MockResponse deleteComment(ServiceState.User user, String commentId) {
        ServiceState.Comment c = state.comment(parseLong(commentId, -1));
        if (c == null) {
            return Http.text(404, "ERROR: no such comment");
        }
        if (!c.author.equals(user.userid) && !c.channel.equals(user.userid)) {
            return Http.text(403, "ERROR: not yours");
        }
        state.removeComment(c.id);
        return Http.text(200, "OK");
    }

    private MockResponse selectStamp(Http.Call call, ServiceState.User user, String stampUrl) {
        String orderId = call.param("oid", "");
        synchronized (state) {
            user.stamps.put(orderId, stampUrl);
        }
        return Http.text(200, "OK");
    }

    /** Keeps the chosen frame and answers its URL, which the app hands back to the camera screen. */
    private MockResponse selectFrame(Http.Call call, ServiceState.User user, String frameUrl) {
        synchronized (state) {
            user.frameId = call.param("fid", "");
            user.frameUrl = frameUrl;
        }
        return Http.text(200, frameUrl);
    }

    private MockResponse moviePublish(ServiceState.User user, String movieId) {
        ServiceState.Movie movie = state.movie(parseLong(movieId, -1));
        if (movie == null || !movie.owner.equals(user.userid)) {
            return Http.text(404, "ERROR: no such movie");
        }
        synchronized (state) {
            movie.published = true;
        }
        return Http.text(200, "OK");
    }

    private MockResponse movieDelete(ServiceState.User user, String movieId) {
        ServiceState.Movie movie = state.movie(parseLong(movieId, -1));
        if (movie == null || !movie.owner.equals(user.userid)) {
            return Http.text(404, "ERROR: no such movie");
        }
        state.deleteMovie(movie.id);
        return Http.text(200, "OK");
    }

    static String imageUrl(ServiceState.User user) {
        return "http://" + COOKIE_DOMAIN + "/userimage/" + user.userid + ".png";
    }

    static long parseLong(String s, long fallback) {
        try {
            return s == null ? fallback : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
