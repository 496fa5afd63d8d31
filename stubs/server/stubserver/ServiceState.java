/*
 * Part of the stub server that stands in for the service's servers (see StubServer): what the service keeps,
 * in memory for the life of the process: users (accounts), their sessions and device salts, lives (movies),
 * comments, the group lives (Solreza) the stream server hands out, and the app's event log; for sign-in, the
 * email accounts' passwords, the login codes, the password resets and the mails the service sent.
 */
package stubserver;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class ServiceState {

    static final class User {
        /** The service user id (the app's getCurrentUserId(), the uid of a command). */
        final String userid;
        /** The social account id (the app's getSocialId()): "123" Twitter, "f:123" Facebook, "i:123" Instagram. */
        final String socialid;
        String screenName;
        String name;
        String profile = "";
        boolean pointEnabled = true;
        boolean giftEnabled = true;
        boolean enqueteEnabled = true;
        /** The social network's token that devicesecureupdateauth sends, and when it expires (ms). */
        String socialToken;
        long socialTokenExpiresAt;
        /** The stamps chosen by selectstamp, by order id, and the frame chosen by selectframe. */
        final Map<String, String> stamps = new LinkedHashMap<>();
        String frameId;
        String frameUrl;
        /** The users who follow this one (its fans). */
        final Set<String> fans = new HashSet<>();
        /** An email account's address and password digest (null for social accounts). */
        String email;
        String passwordHash;
        /** Settings (SettingsApi): NG words and level, linked accounts by network, push hours, notify. */
        String ngWords = "";
        int ngLevel;
        final Map<String, String> links = new LinkedHashMap<>();
        final List<Integer> pushHours = new ArrayList<>();
        /** The notify setting that app.update.mybacksnotify sets. */
        boolean backersNotify;

        User(String userid, String socialid, String screenName, String name) {
            this.userid = userid;
            this.socialid = socialid;
            this.screenName = screenName;
            this.name = name;
        }
    }

    static final class Session {
        final String ssid;
        final String userid;
        final String devsalt;
        /** The device id (Stdlib.getDeviceUniqueIdentifier) last seen with this session. */
        String deviceId;

        Session(String ssid, String userid, String devsalt) {
            this.ssid = ssid;
            this.userid = userid;
            this.devsalt = devsalt;
        }
    }

    static final class Movie {
        final long id;
        final String owner;
        final String livecode;
        final long createdAt;
        boolean published;

        Movie(long id, String owner, String livecode, long createdAt) {
            this.id = id;
            this.owner = owner;
            this.livecode = livecode;
            this.createdAt = createdAt;
        }
    }

    static final class Comment {
        final long id;
        final String author;
        /** The user whose live (channel) the comment is on. */
        final String channel;
        final long movieId;
        final String threadId;
        /** The id that the social network gave the same post (postcomment's statusid), or "". */
        final String statusId;
        final String text;
        final long createdAt;

        Comment(long id, String author, String channel, long movieId, String threadId, String statusId, String text,
                long createdAt) {
            this.id = id;
            this.author = author;
            this.channel = channel;
            this.movieId = movieId;
            this.threadId = threadId;
            this.statusId = statusId;
            this.text = text;
            this.createdAt = createdAt;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<Long, Movie> movies = new LinkedHashMap<>();
    private final List<Comment> comments = new ArrayList<>();
    private final Map<String, Long> groupLives = new HashMap<>();
    /** The lives on air: each one's category, "group " before a group live's. */
    private final Map<Object, String> onAir = new HashMap<>();
    private final List<String> events = new ArrayList<>();
    private final Map<String, String[]> streamKeys = new HashMap<>();
    /** Login codes and password-reset tokens: code → {userid, expiry ms}; token → userid. Mails: "to\tsubject\tbody". */
    private final Map<String, String[]> loginCodes = new HashMap<>();
    private final Map<String, String> resets = new HashMap<>();
    private final List<String> mails = new ArrayList<>();
    private long nextMovieId = 1000;
    /** Comment ids start high: the app asks for comments after its last seen id, "1" before any. */
    private long nextCommentId = 100001;
    private long nextGroupId = 1;

    String token(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder hex = new StringBuilder();
        for (byte x : b) {
            hex.append(String.format(Locale.ROOT, "%02x", x & 0xff));
        }
        return hex.toString();
    }

    /** Creates the user if new, and opens a session for it: the session id and its device salt. */
    synchronized Session signIn(String userid, String socialid, String screenName, String name) {
        User user = users.get(userid);
        if (user == null) {
            user = new User(userid, socialid, screenName, name);
            users.put(userid, user);
        }
        Session session = new Session(token(16), userid, token(8));
        sessions.put(session.ssid, session);
        return session;
    }

    /** The open sessions of a user. */
    synchronized List<Session> sessionsOf(String userid) {
        List<Session> out = new ArrayList<>();
        for (Session s : sessions.values()) {
            if (s.userid.equals(userid)) {
                out.add(s);
            }
        }
        return out;
    }

    /** Deletes the account (SettingsApi's DELETE /users/{id}). */
    synchronized void deleteUser(String userid) {
        users.remove(userid);
    }

    synchronized User user(String userid) {
        return userid == null ? null : users.get(userid);
    }

    synchronized User userByName(String name) {
        if (name == null) {
            return null;
        }
        for (User u : users.values()) {
            if (u.userid.equalsIgnoreCase(name) || (u.screenName != null && u.screenName.equalsIgnoreCase(name))) {
                return u;
            }
        }
        return null;
    }

    synchronized Session session(String ssid) {
        return ssid == null ? null : sessions.get(ssid);
    }

    /** The user of a v3 request (its SessionKey and UserId headers), or null when the session is not that user's. */
    synchronized User signedIn(Http.Call call) {
        Session session = session(call.request.getHeader("SessionKey"));
        String userid = call.request.getHeader("UserId");
        return session != null && session.userid.equals(userid) ? user(userid) : null;
    }

    /** Reserves a live for the user: the movie that the stream and the after-live dialog name. */
    synchronized Movie startMovie(String owner, String livecode) {
        Movie movie = new Movie(nextMovieId++, owner, livecode, System.currentTimeMillis());
        movies.put(movie.id, movie);
        return movie;
    }

    /** A live on air (a broadcast socket, a group live's room), with the category it names ("" for none). */
    synchronized void onAir(Object live, boolean group, String category) {
        onAir.put(live, (group ? "group " : "") + category);
    }

    synchronized void offAir(Object live) {
        onAir.remove(live);
    }

    /** How many lives are on air in the category, or group lives (the genre counts of SettingsApi's categories). */
    synchronized int liveCount(String category, boolean group) {
        int count = 0;
        for (String onAirIn : onAir.values()) {
            if (group ? onAirIn.startsWith("group ") : onAirIn.equals(category)) {
                count++;
            }
        }
        return count;
    }

    synchronized Movie movie(long id) {
        return movies.get(id);
    }

    synchronized Movie latestMovie(String owner) {
        Movie latest = null;
        for (Movie m : movies.values()) {
            if (m.owner.equals(owner)) {
                latest = m;
            }
        }
        return latest;
    }

    synchronized boolean deleteMovie(long id) {
        if (movies.remove(id) == null) {
            return false;
        }
        comments.removeIf(c -> c.movieId == id);
        return true;
    }

    synchronized Comment addComment(String author, String channel, long movieId, String threadId, String statusId,
                                    String text) {
        Comment c = new Comment(nextCommentId++, author, channel, movieId, threadId, statusId, text,
                System.currentTimeMillis());
        comments.add(c);
        return c;
    }

    synchronized Comment comment(long id) {
        for (Comment c : comments) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    synchronized boolean removeComment(long id) {
        return comments.removeIf(c -> c.id == id);
    }

    /** The comments on a user's channel (in one thread when threadId is set), newest first. */
    synchronized List<Comment> commentsOn(String channel, String threadId, long afterId, int count) {
        List<Comment> out = new ArrayList<>();
        for (int i = comments.size() - 1; i >= 0 && out.size() < count; i--) {
            Comment c = comments.get(i);
            if (!c.channel.equals(channel) || c.id <= afterId) {
                continue;
            }
            if (threadId != null && !threadId.isEmpty() && !threadId.equals(c.threadId)
                    && !threadId.equals(String.valueOf(c.id))) {
                continue;
            }
            out.add(c);
        }
        return out;
    }

    /** The group live (Solreza) a user hosts, opened on first ask. */
    synchronized long openGroupLive(String owner) {
        Long id = groupLives.get(owner);
        if (id == null) {
            id = nextGroupId++;
            groupLives.put(owner, id);
        }
        return id;
    }

    synchronized Long groupLive(String owner) {
        return groupLives.get(owner);
    }

    /** The stamps, frame and lives that a user's commands left (StubServer.kept). */
    synchronized Map<String, String> kept(String userid) {
        Map<String, String> out = new LinkedHashMap<>();
        User user = users.get(userid);
        if (user == null) {
            return out;
        }
        for (Map.Entry<String, String> e : user.stamps.entrySet()) {
            out.put("stamp." + e.getKey(), e.getValue());
        }
        if (user.frameUrl != null) {
            out.put("frame", user.frameUrl);
        }
        for (Movie m : movies.values()) {
            if (m.owner.equals(userid)) {
                out.put("movie." + m.id, m.published ? "published" : "unpublished");
            }
        }
        return out;
    }

    /**
     * A one-time key for the legacy TCP stream (streamserver.php hands it out with the host and port): for whom
     * (a user id, "" for a guest) and which movie (0 for a viewer).
     */
    synchronized String streamKey(String userid, long movieId) {
        String key = token(8);
        streamKeys.put(key, new String[] {userid, String.valueOf(movieId)});
        return key;
    }

    /** Uses a key up: {user id, movie id}, or null for a key never handed out or used before. */
    synchronized String[] takeStreamKey(String key) {
        return streamKeys.remove(key);
    }

    /** The user who hosts the group live, or null. */
    synchronized String groupOwner(long id) {
        for (Map.Entry<String, Long> e : groupLives.entrySet()) {
            if (e.getValue() == id) {
                return e.getKey();
            }
        }
        return null;
    }

    synchronized void logEvent(String json) {
        events.add(json);
    }

    synchronized List<String> events() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }

    synchronized User userByEmail(String email) {
        for (User u : users.values()) {
            if (u.email != null && u.email.equalsIgnoreCase(email)) {
                return u;
            }
        }
        return null;
    }

    /** A new email account (userid "c:" + its user id), or null when the address or the user id is taken. */
    synchronized User register(String email, String passwordHash, String name, String screenName) {
        if (userByEmail(email) != null || userByName(screenName) != null) {
            return null;
        }
        User user = new User("c:" + screenName, "c:" + (users.size() + 1), screenName, name);
        user.email = email;
        user.passwordHash = passwordHash;
        users.put(user.userid, user);
        return user;
    }

    /** A one-time code that signs the user in on another device, valid for ten minutes. */
    synchronized String issueLoginCode(String userid) {
        String code = String.format(Locale.ROOT, "%08d", random.nextInt(100000000));
        loginCodes.put(code, new String[] {userid, String.valueOf(System.currentTimeMillis() + 600000)});
        return code;
    }

    /** The user a login code was issued to, once; null for an unknown, used or expired code. */
    synchronized User useLoginCode(String code) {
        String[] issued = loginCodes.remove(code);
        return issued == null || Long.parseLong(issued[1]) < System.currentTimeMillis() ? null : user(issued[0]);
    }

    /** Mails the user a link that sets a new password. */
    synchronized void requestReset(User user, String linkBase) {
        String token = token(16);
        resets.put(token, user.userid);
        mails.add(user.email + "\tPassword reset\t" + linkBase + "?token=" + token);
    }

    synchronized boolean resetPassword(String token, String passwordHash) {
        User user = user(token == null ? null : resets.remove(token));
        if (user == null) {
            return false;
        }
        user.passwordHash = passwordHash;
        return true;
    }

    synchronized List<String> mails() {
        return Collections.unmodifiableList(new ArrayList<>(mails));
    }
}
