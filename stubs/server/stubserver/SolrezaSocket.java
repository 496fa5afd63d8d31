/*
 * Part of the stub server that stands in for the service's servers (see StubServer): the group-live (Solreza)
 * websocket, wss://<host>/ws.app/v1/solreza[/<group id>], as SolrezaChanStreamServerResponse builds it and
 * SolrezaWebSocket speaks it. The user is known by its session cookies (as LiveSocket checks them); the group is
 * the one of the path (streamserver.php?mode=collabochan hands it out), else the request's groupid, else the
 * one its collaboto user hosts, else the user's own.
 *
 * Text messages {"type":..,"data":..} received (SolrezaSocketSender):
 *   collaborequest {userId, in, out, groupid, collaboto, password, remote{livecode,..}}: the group's owner opens
 *     its room (the parent): "connected" {id: its live, ..} and "collabostart" {member: [..]}; anyone else asks
 *     to join: the parent gets "collaborequest" {user}; no open room closes with 2009, a member asking again
 *     2010, a full room 2008, a wrong password 1403, an unknown group 2016;
 *   collaboaccept {userid}, collabodecline {mode: decline|timeout, userid} (parent only): the accepted member
 *     gets "connected" and "collabostart" with every member, the others "collabojoin" {member}; the declined one
 *     "collaboclose" 2004 (2011 for a timeout) and its socket closes;
 *   collabokickout {userid} (parent only): the member gets "collaboclose" 2005 and is closed, the others
 *     "collabodisconnect" {userid, code}; a user who is not a member gives the parent "collabostatus" 2002;
 *   collaboresume (same data as collaborequest): a member of an open room comes back on a new socket and gets
 *     "collaboresume" {member: [..]}; collabovideosync {video, image}: the latest image of each other member;
 *   collaborecvmode {video, still}: whether video is relayed to this member; collabocameramode {mode}: kept;
 *   the HTML5 messages (category, subtitle, hashtag, setframe, mute, poll): counted.
 * Binary frames received (the app's FrameEncoders: tag, int32 LE ms, payload): 0x14 ping, answered by a pong
 * 0x94 with the same time; video 0x0F (H.264) or 0x03 (VP8), each echoed as 0x8a (frame count, time); audio 0x0E
 * (AAC) or 0x02 (Opus, "OPUS" and an int16 length before the payload), echoed as 0x97 (time); 0x04 a still
 * image. The stub converts no codec: VP8 goes on to the other members as 0x88, Opus as 0x87, images as 0x89.
 * A member leaving is told to the others as "collabodisconnect"; the parent leaving closes the room (2003).
 * An open room is a group live on air (ServiceState.onAir).
 */
package stubserver;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okio.ByteString;

final class SolrezaSocket {
    static final String PATH = "/ws.app/v1/solreza";
    /** Members of one room, the parent included. */
    static final int ROOM_SIZE = 4;

    private final ServiceState state;
    private final LiveSocket lives;
    private final Map<Long, Room> rooms = new LinkedHashMap<>();

    SolrezaSocket(ServiceState state, LiveSocket lives) {
        this.state = state;
        this.lives = lives;
    }

    static boolean handles(String path) {
        return path.equals(PATH) || path.startsWith(PATH + "/");
    }

    MockResponse upgrade(Http.Call call) {
        Long group = null;
        if (call.path.startsWith(PATH + "/")) {
            try {
                group = Long.parseLong(call.path.substring(PATH.length() + 1));
            } catch (NumberFormatException e) {
                group = -1L;
            }
        }
        return new MockResponse().withWebSocketUpgrade(new Member(lives.signedIn(call.request.getHeader("Cookie")), group));
    }

    /** One open group live: its parent and the members it accepted, the users waiting for an answer. */
    private static final class Room {
        final long id;
        final String password;
        Member parent;
        final List<Member> members = new ArrayList<>();
        final Map<String, Member> requests = new LinkedHashMap<>();

        Room(long id, String password) {
            this.id = id;
            this.password = password;
        }
    }

    private final class Member extends WebSocketListener {
        final ServiceState.User user;
        final Long pathGroup;
        volatile WebSocket socket;
        Room room;
        String livecode = "";
        long movieId;
        boolean receivesVideo = true;
        String facing = "front";
        int videoFrames;
        byte[] image;

        Member(ServiceState.User user, Long pathGroup) {
            this.user = user;
            this.pathGroup = pathGroup;
        }

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            socket = webSocket;
            if (user == null) {
                close(401, "authorization required");
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            JsonObject message = JsonParser.parseString(text).getAsJsonObject();
            JsonElement d = message.get("data");
            JsonObject data = d != null && d.isJsonObject() ? d.getAsJsonObject() : new JsonObject();
            synchronized (SolrezaSocket.this) {
                switch (LiveSocket.typeOf(text)) {
                    case "collaborequest": request(data, false); break;
                    case "collaboresume": request(data, true); break;
                    case "collaboaccept": answer(str(data, "userid"), 0); break;
                    case "collabodecline": answer(str(data, "userid"), "timeout".equals(str(data, "mode")) ? 2011 : 2004); break;
                    case "collabokickout": kickOut(str(data, "userid")); break;
                    case "collabovideosync": videoSync(!data.has("image") || data.get("image").getAsBoolean()); break;
                    case "collaborecvmode": receivesVideo = !data.has("video") || data.get("video").getAsBoolean(); break;
                    case "collabocameramode": facing = str(data, "mode"); break;
                    default: break;
                }
            }
        }

        private void request(JsonObject data, boolean resume) {
            if (user == null || !user.userid.equals(str(data, "userId"))) {
                close(403, "not this user");
                return;
            }
            JsonObject remote = data.has("remote") ? data.getAsJsonObject("remote") : new JsonObject();
            livecode = str(remote, "livecode");
            long group = groupOf(data);
            String owner = state.groupOwner(group);
            Room room = rooms.get(group);
            if (owner == null) {
                close(2016, "no such group live");
            } else if (owner.equals(user.userid) && !resume) {
                if (room != null && room.parent != null) {
                    room.parent.close(2013, "connected on another device");
                }
                room = new Room(group, str(data, "password"));
                rooms.put(group, room);
                state.onAir(room, true, "");
                this.room = room;
                room.parent = this;
                room.members.add(this);
                movieId = state.startMovie(user.userid, livecode).id;
                connected();
                send("collabostart", "{\"member\":" + memberList(room) + "}");
            } else if (room == null || room.parent == null) {
                close(2009, "the host is not live");
            } else if (resume) {
                resume(room);
            } else if (room.members.stream().anyMatch(m -> m.user.userid.equals(user.userid))) {
                close(2010, "already a member");
            } else if (room.members.size() >= ROOM_SIZE) {
                close(2008, "the group live is full");
            } else if (!room.password.isEmpty() && !room.password.equals(str(data, "password"))) {
                close(1403, "not allowed");
            } else {
                this.room = room;
                room.requests.put(user.userid, this);
                room.parent.send("collaborequest", "{\"user\":" + userInfo(user) + "}");
            }
        }

        /** A member of the room on a new socket: it takes the old one's place. */
        private void resume(Room room) {
            for (int i = 0; i < room.members.size(); i++) {
                Member old = room.members.get(i);
                if (old.user.userid.equals(user.userid)) {
                    old.room = null;
                    movieId = old.movieId;
                    this.room = room;
                    room.members.set(i, this);
                    if (room.parent == old) {
                        room.parent = this;
                    }
                    connected();
                    send("collaboresume", "{\"member\":" + memberList(room) + "}");
                    return;
                }
            }
            close(2016, "not a member of this group live");
        }

        /** The parent accepts (code 0) or declines the user's request. */
        private void answer(String userid, int code) {
            Member asking = room == null || room.parent != this ? null : room.requests.remove(userid);
            if (asking == null) {
                return;
            }
            if (code != 0) {
                asking.room = null;
                asking.close(code, "declined");
                return;
            }
            String joined = "{\"member\":" + memberInfo(asking) + "}";
            for (Member m : room.members) {
                m.send("collabojoin", joined);
            }
            room.members.add(asking);
            asking.movieId = state.startMovie(userid, asking.livecode).id;
            asking.connected();
            asking.send("collabostart", "{\"member\":" + memberList(room) + "}");
        }

        private void kickOut(String userid) {
            if (room == null || room.parent != this) {
                return;
            }
            for (Member m : room.members) {
                if (m != this && m.user.userid.equals(userid)) {
                    m.close(2005, "removed by the host");
                    return;
                }
            }
            send("collabostatus", "{\"code\":2002,\"text\":\"no such member\"}");
        }

        private void videoSync(boolean images) {
            if (room == null || !images) {
                return;
            }
            for (Member m : room.members) {
                if (m != this && m.image != null) {
                    socket.send(ByteString.of(tagged(0x89, null, m.image)));
                }
            }
        }

        @Override
        public void onMessage(WebSocket webSocket, ByteString bytes) {
            ByteBuffer b = bytes.asByteBuffer().order(ByteOrder.LITTLE_ENDIAN);
            if (b.remaining() < 1) {
                return;
            }
            int tag = b.get(0) & 0xff;
            int time = b.remaining() >= 5 ? b.getInt(1) : 0;
            synchronized (SolrezaSocket.this) {
                if (tag == 0x14) {
                    webSocket.send(ByteString.of(tagged(0x94, time, new byte[0])));
                }
                if (room == null || !room.members.contains(this)) {
                    return;
                }
                switch (tag) {
                    case 0x0F:
                    case 0x03:
                        webSocket.send(ByteString.of(tagged(0x8a, ++videoFrames, ByteBuffer.allocate(4)
                                .order(ByteOrder.LITTLE_ENDIAN).putInt(time).array())));
                        if (tag == 0x03) {
                            relay(tagged(0x88, time, payload(b, 5)), true);
                        }
                        break;
                    case 0x0E:
                    case 0x02:
                        webSocket.send(ByteString.of(tagged(0x97, time, new byte[0])));
                        if (tag == 0x02 && b.remaining() >= 11) {
                            relay(tagged(0x87, time, payload(b, 11)), false);
                        }
                        break;
                    case 0x04:
                        image = payload(b, 1);
                        relay(tagged(0x89, null, image), false);
                        break;
                    default:
                        break;
                }
            }
        }

        private void relay(byte[] frame, boolean video) {
            for (Member m : room.members) {
                if (m != this && (!video || m.receivesVideo)) {
                    m.socket.send(ByteString.of(frame));
                }
            }
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            left();
            webSocket.close(1000, null);
        }

        @Override
        public void onFailure(WebSocket webSocket, Throwable t, Response response) {
            left();
        }

        /** The socket ended: the room forgets it, and hears of it (or ends, when it was the parent's). */
        private void left() {
            synchronized (SolrezaSocket.this) {
                Room r = room;
                room = null;
                if (r == null) {
                    return;
                }
                r.requests.remove(user.userid, this);
                if (!r.members.remove(this)) {
                    return;
                }
                if (r.parent == this) {
                    r.parent = null;
                    rooms.remove(r.id, r);
                    state.offAir(r);
                    for (Member m : new ArrayList<>(r.members)) {
                        m.close(2003, "the host ended the group live");
                    }
                    for (Member m : new ArrayList<>(r.requests.values())) {
                        m.close(2009, "the host is not live");
                    }
                } else {
                    for (Member m : r.members) {
                        m.send("collabodisconnect", "{\"userid\":" + Http.jsonString(user.userid) + ",\"code\":0}");
                    }
                }
            }
        }

        /** The group the request names: the path's, its groupid, its collaboto user's, or the user's own. */
        private long groupOf(JsonObject data) {
            if (pathGroup != null) {
                return pathGroup;
            }
            if (data.has("groupid") && !data.get("groupid").isJsonNull()) {
                return data.get("groupid").getAsLong();
            }
            ServiceState.User to = state.userByName(str(data, "collaboto"));
            Long group = to == null ? null : state.groupLive(to.userid);
            return group != null ? group : state.openGroupLive(user.userid);
        }

        /** The live this member broadcasts, as the HTML5 socket names it. */
        private void connected() {
            send("connected", "{\"id\":" + movieId + ",\"userId\":" + Http.jsonString(user.userid)
                    + ",\"screenName\":" + Http.jsonString(user.screenName) + ",\"name\":" + Http.jsonString(user.name)
                    + ",\"width\":640,\"height\":360,\"portrait\":false}");
        }

        private void send(String type, String data) {
            socket.send("{\"type\":\"" + type + "\",\"data\":" + data + "}");
        }

        /** Ends this member's socket with a status code: the app reads it from "collaboclose". */
        private void close(int code, String text) {
            left();
            send("collaboclose", "{\"code\":" + code + ",\"text\":" + Http.jsonString(text) + "}");
            socket.close(1000, null);
        }
    }

    private String memberList(Room room) {
        StringBuilder out = new StringBuilder("[");
        for (Member m : room.members) {
            out.append(out.length() > 1 ? "," : "").append(memberInfo(m));
        }
        return out.append("]").toString();
    }

    private static String memberInfo(Member m) {
        return "{\"role\":" + (m.room != null && m.room.parent == m ? 1 : 0) + ",\"user\":" + userInfo(m.user) + "}";
    }

    private static String userInfo(ServiceState.User u) {
        return "{\"userid\":" + Http.jsonString(u.userid) + ",\"socialid\":" + Http.jsonString(u.socialid)
                + ",\"screenname\":" + Http.jsonString(u.screenName) + ",\"name\":" + Http.jsonString(u.name)
                + ",\"image\":" + Http.jsonString("https://" + StreamApi.WEBSOCKET_HOST + "/userimage/" + u.userid + ".png")
                + "}";
    }

    /** A frame as the app's parsers read it: tag, then an int32 LE when given, then the payload. */
    private static byte[] tagged(int tag, Integer value, byte[] payload) {
        ByteBuffer out = ByteBuffer.allocate(1 + (value == null ? 0 : 4) + payload.length).order(ByteOrder.LITTLE_ENDIAN);
        out.put((byte) tag);
        if (value != null) {
            out.putInt(value);
        }
        return out.put(payload).array();
    }

    private static byte[] payload(ByteBuffer frame, int offset) {
        byte[] out = new byte[Math.max(0, frame.remaining() - offset)];
        ByteBuffer b = frame.duplicate();
        b.position(b.position() + offset);
        b.get(out);
        return out;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
