/*
 * Part of the stub server that stands in for the service's servers (see StubServer): what the service keeps,
 * in memory for the life of the process: users (accounts), their sessions and device salts, lives (movies),
 * comments, the group lives (Solreza) the stream server hands out, and the app's event log.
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
        /** Settings (SettingsApi): e-mail and password, NG words and level, linked accounts by network, push hours, notify. */
        String email = "";
        String password = "";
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
    private final List<String> events = new ArrayList<>();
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

    /** Reserves a live for the user: the movie that the stream and the after-live dialog name. */
    synchronized Movie startMovie(String owner, String livecode) {
        Movie movie = new Movie(nextMovieId++, owner, livecode, System.currentTimeMillis());
        movies.put(movie.id, movie);
        return movie;
    }

    /** How many lives there are now (the genre counts of SettingsApi's categories). */
    synchronized int liveCount() {
        return movies.size();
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

    synchronized void logEvent(String json) {
        events.add(json);
    }

    synchronized List<String> events() {
        return Collections.unmodifiableList(new ArrayList<>(events));
    }
}
