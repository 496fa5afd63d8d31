/*
 * Part of the stub server that stands in for the service's servers (see StubServer): the HTML5 broadcast
 * websocket, wss://<host>/ws.app/reader/raw[/audio]?[app=..&][group=..&][p=..&]rebound=1[&super=1], as
 * Html5StreamServerProvider builds it and Html5WebSocket speaks it. The broadcaster is known by its session
 * cookies (tc_id, tc_ss = "dev-" + md5(devsalt + ssid + salt), as AccountManager.buildCookies sends them).
 *
 * Received: binary frames as the app's encoders lay them out, each
 *   length (int32 LE, = payload + 5) | kind (1 byte: 2 video RawFrameEncoder, 9 audio AacFrameEncoder) |
 *   timestamp (int32 LE, ms since the encoder started; 0 for the AAC config frame) | payload,
 * counted per kind (frames and bytes); and JSON text messages {"type":..,"data":..} (category, setframe,
 * hashtag, image, subtitle, clearframe, mute (the keep-alive), poll), counted per type.
 * Sent, as the app's parsers read them (Html5InMessageType): "connected" {id, userId, screenName, name, width,
 * height, portrait} on open; "viewer" {current, total} (the viewers watching the live now / since it began: the
 * broadcaster's own sockets are none of them, and no viewer watches an HTML5 live through the stub) on open and
 * after each text message; "delay" {time} (ms by which the stream lags the wall
 * clock: time since the first frame minus the newest frame timestamp) after each keep-alive; "comment"
 * {last: the comment count} when another job posts a comment on the user's live (postcomment); "item" (the item
 * a viewer sends from the items page, PageApi); with
 * rebound=1, a rebound binary frame (0x01 | video frame count int32 LE | newest timestamp int32 LE) every
 * REBOUND_EVERY video frames. An unknown session gets a "status" error {type, code 401, text} and a close.
 * An open socket is a live on air, in the category its "category" message names (ServiceState.onAir).
 * The screen cast (ScreenCastWebSocket, app=screen) speaks the same; its "mute" is the mic's, and its packets are
 * PacketWriter's, laid out as above.
 */
package stubserver;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okio.ByteString;

final class LiveSocket {
    /** The path prefix of the broadcast websocket. */
    static final String PATH = "/ws.app/reader/raw";
    /** Frame kinds as the encoders write them. */
    static final int KIND_VIDEO = 2;
    static final int KIND_AUDIO = 9;
    static final int REBOUND_EVERY = 30;

    /** What one broadcast socket has received so far (a copy is handed out by stats()). */
    static final class Stats {
        final String userid;
        final long movieId;
        final String path;
        final Map<String, String> query;
        /** By frame kind (2 video, 9 audio, others as sent): frames, and their payload bytes. */
        final Map<Integer, Integer> frames = new LinkedHashMap<>();
        final Map<Integer, Long> bytes = new LinkedHashMap<>();
        /** Frames whose length field did not match their size. */
        int malformed;
        /** Text messages by type. */
        final Map<String, Integer> messages = new LinkedHashMap<>();
        int lastTimestamp;
        long firstFrameAt;
        boolean open = true;

        Stats(String userid, long movieId, String path, Map<String, String> query) {
            this.userid = userid;
            this.movieId = movieId;
            this.path = path;
            this.query = query;
        }

        synchronized int frames(int kind) {
            return frames.getOrDefault(kind, 0);
        }

        synchronized Map<String, String> summary() {
            Map<String, String> out = new LinkedHashMap<>();
            out.put("userid", userid);
            out.put("movieId", String.valueOf(movieId));
            out.put("path", path);
            out.put("app", String.valueOf(query.get("app")));
            out.put("open", String.valueOf(open));
            out.put("malformed", String.valueOf(malformed));
            for (Map.Entry<Integer, Integer> e : frames.entrySet()) {
                out.put("frames." + e.getKey(), String.valueOf(e.getValue()));
                out.put("bytes." + e.getKey(), String.valueOf(bytes.get(e.getKey())));
            }
            for (Map.Entry<String, Integer> e : messages.entrySet()) {
                out.put("message." + e.getKey(), String.valueOf(e.getValue()));
            }
            return out;
        }
    }

    private final ServiceState state;
    private final List<Conn> conns = new ArrayList<>();

    LiveSocket(ServiceState state) {
        this.state = state;
    }

    static boolean handles(String path) {
        return path.equals(PATH) || path.startsWith(PATH + "/");
    }

    /** Answers the upgrade: the socket of the signed-in user, or one that reports 401 and closes. */
    MockResponse upgrade(Http.Call call) {
        ServiceState.User user = signedIn(call.request.getHeader("Cookie"));
        if (user == null) {
            return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    webSocket.send("{\"type\":\"status\",\"code\":401,\"text\":\"authorization required\"}");
                    webSocket.close(1000, "unauthorized");
                }
            });
        }
        ServiceState.Movie movie = state.startMovie(user.userid, call.param("p", ""));
        Conn conn = new Conn(user, new Stats(user.userid, movie.id, call.path, call.query),
                "1".equals(call.param("rebound")), call.path.endsWith("/audio"));
        return new MockResponse().withWebSocketUpgrade(conn);
    }

    /** The user whose session the cookies carry (tc_id and a tc_ss that matches one of its sessions). */
    ServiceState.User signedIn(String cookieHeader) {
        if (cookieHeader == null) {
            return null;
        }
        Map<String, String> cookies = new LinkedHashMap<>();
        for (String part : cookieHeader.split(";")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                cookies.put(part.substring(0, eq).trim(), part.substring(eq + 1).trim());
            }
        }
        ServiceState.User user = state.user(cookies.get("tc_id"));
        String ss = cookies.get("tc_ss");
        if (user == null || ss == null) {
            return null;
        }
        for (ServiceState.Session s : state.sessionsOf(user.userid)) {
            if (ss.equalsIgnoreCase("dev-" + Http.md5(s.devsalt + s.ssid + CommandApi.COOKIE_SALT))) {
                return user;
            }
        }
        return null;
    }

    /** A comment was posted on the channel's live: each open socket of that user hears the new count. */
    void commentPosted(String channel) {
        int count = state.commentsOn(channel, null, 0, Integer.MAX_VALUE).size();
        for (Conn c : open()) {
            if (c.user.userid.equals(channel)) {
                c.socket.send("{\"type\":\"comment\",\"data\":{\"last\":" + count + "}}");
            }
        }
    }

    /** A viewer sent an item to the user's live: each open socket of that user gets it; false when none is open. */
    boolean itemSent(String userid, String item) {
        boolean live = false;
        for (Conn c : open()) {
            if (c.user.userid.equals(userid)) {
                c.socket.send("{\"type\":\"item\",\"data\":" + item + "}");
                live = true;
            }
        }
        return live;
    }

    /** What each socket opened so far received, oldest first. */
    synchronized List<Map<String, String>> stats() {
        List<Map<String, String>> out = new ArrayList<>();
        for (Conn c : conns) {
            out.add(c.stats.summary());
        }
        return out;
    }

    private synchronized List<Conn> open() {
        List<Conn> out = new ArrayList<>();
        for (Conn c : conns) {
            if (c.socket != null && c.stats.open) {
                out.add(c);
            }
        }
        return out;
    }

    private final class Conn extends WebSocketListener {
        final ServiceState.User user;
        final Stats stats;
        final boolean rebound;
        final boolean audioOnly;
        volatile WebSocket socket;

        Conn(ServiceState.User user, Stats stats, boolean rebound, boolean audioOnly) {
            this.user = user;
            this.stats = stats;
            this.rebound = rebound;
            this.audioOnly = audioOnly;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
            synchronized (LiveSocket.this) {
                conns.add(this);
            }
            state.onAir(this, false, "");
            webSocket.send("{\"type\":\"connected\",\"data\":{\"id\":" + stats.movieId
                    + ",\"userId\":" + Http.jsonString(user.userid)
                    + ",\"screenName\":" + Http.jsonString(user.screenName)
                    + ",\"name\":" + Http.jsonString(user.name)
                    + ",\"width\":" + (audioOnly ? 0 : 640) + ",\"height\":" + (audioOnly ? 0 : 360)
                    + ",\"portrait\":false}}");
            sendViewers();
        }

        private void sendViewers() {
            socket.send("{\"type\":\"viewer\",\"data\":{\"current\":0,\"total\":0}}");
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            ByteBuffer b = bytes.asByteBuffer().order(ByteOrder.LITTLE_ENDIAN);
            int videoFrames = -1;
            int timestamp = 0;
            synchronized (stats) {
                if (b.remaining() < 9 || b.getInt(0) != b.remaining() - 4) {
                    stats.malformed++;
                    return;
                }
                int kind = b.get(4) & 0xff;
                timestamp = b.getInt(5);
                stats.frames.merge(kind, 1, Integer::sum);
                stats.bytes.merge(kind, (long) (b.remaining() - 9), Long::sum);
                if (stats.firstFrameAt == 0) {
                    stats.firstFrameAt = System.currentTimeMillis();
                }
                stats.lastTimestamp = Math.max(stats.lastTimestamp, timestamp);
                if (kind == KIND_VIDEO) {
                    videoFrames = stats.frames(KIND_VIDEO);
                }
            }
            if (rebound && videoFrames > 0 && videoFrames % REBOUND_EVERY == 0) {
                ByteBuffer out = ByteBuffer.allocate(9).order(ByteOrder.LITTLE_ENDIAN);
                out.put((byte) 1).putInt(videoFrames).putInt(timestamp);
                out.flip();
                webSocket.send(ByteString.of(out));
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            String type = typeOf(text);
            long delay;
            synchronized (stats) {
                stats.messages.merge(type, 1, Integer::sum);
                delay = stats.firstFrameAt == 0 ? 0
                        : Math.max(0, System.currentTimeMillis() - stats.firstFrameAt - stats.lastTimestamp);
            }
            sendViewers();
            if ("category".equals(type)) {
                JsonElement data = JsonParser.parseString(text).getAsJsonObject().get("data");
                state.onAir(this, false, data != null && data.isJsonObject() && data.getAsJsonObject().has("categoryId")
                        ? data.getAsJsonObject().get("categoryId").getAsString() : "");
            }
            if ("mute".equals(type)) {
                webSocket.send("{\"type\":\"delay\",\"data\":{\"time\":" + delay + "}}");
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            closed();
            webSocket.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            closed();
        }

        private void closed() {
            synchronized (stats) {
                stats.open = false;
            }
            state.offAir(this);
        }
    }

    /** The "type" of a JSON message {"type":"..",...}, or "?" if it has none. */
    static String typeOf(String json) {
        int key = json.indexOf("\"type\"");
        if (key < 0) {
            return "?";
        }
        int start = json.indexOf('"', json.indexOf(':', key) + 1);
        int end = start < 0 ? -1 : json.indexOf('"', start + 1);
        return end < 0 ? "?" : json.substring(start + 1, end);
    }
}
