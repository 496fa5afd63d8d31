/*
 * Part of the stub server that stands in for the service's servers (see StubServer): the legacy TCP stream,
 * on the two ports that streamserver.php hands out with a one-time key (StreamApi), bound to the stub address:
 * LEGACY_LIVE_PORT, where a broadcaster sends (LiveStreamer), and LEGACY_VIEW_PORT, where a viewer watches
 * (TCLiveViewer). Packets are framed as DataStreamer frames them:
 *   'T' 'C' | size (uint16 LE) | type (1 byte) | payload | size (uint16 LE), or 'T' 'D' with int32 sizes;
 * a frame whose trailing size does not match is counted as malformed and dropped.
 *
 * A connection begins with a tab-separated auth line, unframed:
 * - broadcaster (LiveStreamer.buildAuthPacket): key, user, app version, md5(user + " " + version + " !#$"),
 *   model, language, password, audio only, fps, session, sound kHz mode, width, height, social id, app id,
 *   device id, live code, max frame rate, tag, end room, vp8, audio codec [, "", room]. The key must be the
 *   user's, the hash right and the session the user's; then type 5 (the live's movie id, int32 LE), else
 *   type 9 (error code 401) and a close.
 * - viewer (TCLiveViewer.handleConnectResult): key, target user, client type, user, hash ("d-" +
 *   md5(user + " " + session + " " + salt), or the guest hash of name and user), ... The target must be live:
 *   type 5 "OK <movie id>", then its sound kHz mode (type 26) and the newest picture; "NG" for a bad key or
 *   hash; type 7 (offline) when the target is not live.
 *
 * From a broadcaster: pictures, type 0 (timestamp | frame number | JPEG), 44 (the same with the JPEG's head and
 * tail: the middle block is the previous picture's) and 45 (the tail only: head and middle are the previous
 * picture's), and 50 (timestamp | frame number | encoded frame); each is acknowledged with type 3 (frame number
 * | timestamp, int32 LE) and goes to the viewers as type 0 (timestamp | whole picture). Sound, type 1 (ADPCM)
 * and 3 (Opus), goes to the viewers without its timestamp; telops (16) and polls (35) as they are; "Mute" (10)
 * as a mute state. The broadcaster hears of each viewer who comes or goes (type 6, the viewer count).
 * From a viewer: picture syncs (type 3) and keep-alives (99), counted.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class TcpStreamServer {
    /** The salt of the viewer's hash, as TCLiveViewer has it. */
    static final String VIEWER_SALT = "AUTH_SALT_PLACEHOLDER";
    /** Where the head and the middle block of a picture end (LiveStreamer.sendFrame). */
    private static final int HEAD_END = 158;
    private static final int MIDDLE_END = 623;

    private final ServiceState state;
    private final List<ServerSocket> listeners = new ArrayList<>();
    /** Every connection so far, oldest first. */
    private final List<Connection> connections = new ArrayList<>();
    /** The lives being sent, by their owner's user id. */
    private final Map<String, Connection> lives = new LinkedHashMap<>();

    TcpStreamServer(ServiceState state) {
        this.state = state;
    }

    void listen(InetAddress address) throws IOException {
        for (int port : new int[] {StreamApi.LEGACY_LIVE_PORT, StreamApi.LEGACY_VIEW_PORT}) {
            ServerSocket server = new ServerSocket(port, 50, address);
            server.setReuseAddress(true);
            listeners.add(server);
            boolean broadcaster = port == StreamApi.LEGACY_LIVE_PORT;
            Thread accept = new Thread(() -> accept(server, broadcaster), "stub tcp stream " + port);
            accept.setDaemon(true);
            accept.start();
        }
    }

    void close() {
        for (ServerSocket server : listeners) {
            try {
                server.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
        synchronized (this) {
            for (Connection c : connections) {
                c.close();
            }
        }
    }

    /** What each connection did, oldest first (see StubServer.legacyStreams). */
    synchronized List<Map<String, String>> stats() {
        List<Map<String, String>> out = new ArrayList<>();
        for (Connection c : connections) {
            out.add(c.summary());
        }
        return out;
    }

    private void accept(ServerSocket server, boolean broadcaster) {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                Connection c = new Connection(socket, broadcaster);
                synchronized (this) {
                    connections.add(c);
                }
                Thread t = new Thread(c::serve, "stub tcp " + (broadcaster ? "live" : "view"));
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private synchronized List<Connection> viewersOf(Connection live) {
        List<Connection> out = new ArrayList<>();
        for (Connection c : connections) {
            if (c.watching == live && c.open) {
                out.add(c);
            }
        }
        return out;
    }

    private void tellViewerCount(Connection live) {
        live.send(6, int32(viewersOf(live).size()));
    }

    static byte[] int32(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    private static int int32(byte[] data, int offset) {
        return ByteBuffer.wrap(data, offset, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
    }

    private static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] p : parts) {
            out.write(p, 0, p.length);
        }
        return out.toByteArray();
    }

    /** One TCP connection: a broadcaster's live or a viewer's. */
    private final class Connection {
        final Socket socket;
        final boolean broadcaster;
        final Map<String, Integer> frames = new LinkedHashMap<>();
        final Map<String, Long> bytes = new LinkedHashMap<>();
        String userid = "";
        String auth = "none";
        long movieId;
        int soundKhzMode;
        int malformed;
        int acked;
        int pictures;
        volatile boolean open = true;
        /** The broadcaster's newest whole picture (JPEG), and the live a viewer watches. */
        volatile byte[] picture;
        Connection watching;
        private OutputStream out;

        Connection(Socket socket, boolean broadcaster) {
            this.socket = socket;
            this.broadcaster = broadcaster;
        }

        void serve() {
            try (Socket s = socket) {
                DataInputStream in = new DataInputStream(s.getInputStream());
                out = s.getOutputStream();
                String[] fields = readLine(in).split("\t", -1);
                if (broadcaster ? !authLive(fields) : !authViewer(fields)) {
                    return;
                }
                while (open) {
                    readFrame(in);
                }
            } catch (IOException e) {
                // the other side closed
            } finally {
                open = false;
                if (broadcaster) {
                    endLive();
                } else if (watching != null) {
                    tellViewerCount(watching);
                }
            }
        }

        private boolean authLive(String[] f) {
            String[] key = f.length > 21 ? state.takeStreamKey(f[0]) : null;
            ServiceState.Session session = f.length > 21 ? state.session(f[9]) : null;
            if (key == null || !key[0].equals(f[1]) || session == null || !session.userid.equals(f[1])
                    || !Http.md5(f[1] + " " + f[2] + " !#$").equalsIgnoreCase(f[3])) {
                refuse(9, new byte[] {(byte) 0x91, 0x01}); // 401
                return false;
            }
            userid = f[1];
            movieId = Long.parseLong(key[1]);
            soundKhzMode = parseInt(f[10]);
            auth = "ok";
            Connection previous;
            synchronized (TcpStreamServer.this) {
                previous = lives.put(userid, this);
            }
            if (previous != null) {
                previous.close();
            }
            send(5, int32((int) movieId));
            return true;
        }

        private boolean authViewer(String[] f) {
            String[] key = f.length > 4 ? state.takeStreamKey(f[0]) : null;
            if (key == null || !key[0].equals(f[3]) || !viewerHashMatches(f[1], f[3], f[4])) {
                refuse(5, "NG".getBytes(StandardCharsets.UTF_8));
                return false;
            }
            userid = f[3];
            ServiceState.User target = state.userByName(f[1]);
            Connection live;
            synchronized (TcpStreamServer.this) {
                live = target == null ? null : lives.get(target.userid);
            }
            if (live == null || !live.open) {
                refuse(7, new byte[0]);
                return false;
            }
            auth = "ok";
            watching = live;
            movieId = live.movieId;
            send(5, ("OK " + live.movieId).getBytes(StandardCharsets.UTF_8));
            send(26, int32(live.soundKhzMode));
            byte[] newest = live.picture;
            if (newest != null) {
                send(0, concat(int32(0), newest));
            }
            tellViewerCount(live);
            return true;
        }

        private boolean viewerHashMatches(String name, String user, String hash) {
            if (hash.startsWith("d-")) {
                for (ServiceState.Session s : state.sessionsOf(user)) {
                    if (("d-" + Http.md5(user + " " + s.ssid + " " + VIEWER_SALT)).equalsIgnoreCase(hash)) {
                        return true;
                    }
                }
                return false;
            }
            String inner = Http.md5(name + user + VIEWER_SALT);
            return Http.md5(name + user + inner + VIEWER_SALT).equalsIgnoreCase(hash);
        }

        private void refuse(int type, byte[] data) {
            auth = "refused";
            send(type, data);
            open = false;
        }

        private void endLive() {
            synchronized (TcpStreamServer.this) {
                lives.remove(userid, this);
            }
            for (Connection viewer : viewersOf(this)) {
                viewer.send(7, new byte[0]);
            }
        }

        private void readFrame(DataInputStream in) throws IOException {
            if (in.readUnsignedByte() != 'T') {
                malformed++;
                return;
            }
            int kind = in.readUnsignedByte();
            if (kind != 'C' && kind != 'D') {
                malformed++;
                return;
            }
            boolean large = kind == 'D';
            int size = large ? Integer.reverseBytes(in.readInt()) : Short.reverseBytes(in.readShort()) & 0xffff;
            int type = in.readUnsignedByte();
            byte[] payload = new byte[size];
            in.readFully(payload);
            int check = large ? Integer.reverseBytes(in.readInt()) : Short.reverseBytes(in.readShort()) & 0xffff;
            if (check != size) {
                malformed++;
                return;
            }
            synchronized (this) {
                frames.merge(String.valueOf(type), 1, Integer::sum);
                bytes.merge(String.valueOf(type), (long) size, Long::sum);
            }
            if (broadcaster) {
                fromBroadcaster(type, payload);
            }
        }

        private void fromBroadcaster(int type, byte[] p) {
            switch (type) {
                case 0:
                case 44:
                case 45:
                case 50: {
                    if (p.length < 8) {
                        malformed++;
                        return;
                    }
                    int timestamp = int32(p, 0);
                    int frame = int32(p, 4);
                    byte[] body = Arrays.copyOfRange(p, 8, p.length);
                    byte[] whole = type == 50 ? body : picture(type, body);
                    if (whole == null) {
                        return;
                    }
                    if (type != 50) {
                        picture = whole;
                    }
                    synchronized (this) {
                        acked = Math.max(acked, frame);
                        pictures++;
                    }
                    send(3, concat(int32(frame), int32(timestamp)));
                    toViewers(0, concat(int32(timestamp), whole));
                    break;
                }
                case 1:
                case 3:
                    if (p.length > 4) {
                        toViewers(type, Arrays.copyOfRange(p, 4, p.length));
                    }
                    break;
                case 16:
                case 35:
                    toViewers(type, p);
                    break;
                case 10:
                    toViewers(10, int32(1));
                    break;
                default:
                    break;
            }
        }

        /** The whole JPEG of a picture: a full one, or the parts sent rebuilt on the previous picture. */
        private byte[] picture(int type, byte[] body) {
            if (type == 0) {
                return body;
            }
            byte[] last = picture;
            if (last == null || last.length < MIDDLE_END) {
                malformed++;
                return null;
            }
            if (type == 45) {
                return concat(Arrays.copyOfRange(last, 0, MIDDLE_END), body);
            }
            if (body.length < HEAD_END) {
                malformed++;
                return null;
            }
            return concat(Arrays.copyOfRange(body, 0, HEAD_END), Arrays.copyOfRange(last, HEAD_END, MIDDLE_END),
                    Arrays.copyOfRange(body, HEAD_END, body.length));
        }

        private void toViewers(int type, byte[] data) {
            for (Connection viewer : viewersOf(this)) {
                viewer.send(type, data);
            }
        }

        synchronized void send(int type, byte[] data) {
            if (out == null || socket.isClosed()) {
                return;
            }
            boolean large = data.length > 65535;
            byte[] size = large ? int32(data.length) : Arrays.copyOf(int32(data.length), 2);
            try {
                out.write(concat(new byte[] {'T', (byte) (large ? 'D' : 'C')}, size, new byte[] {(byte) type}, data,
                        size));
                out.flush();
                frames.merge("sent." + type, 1, Integer::sum);
            } catch (IOException e) {
                open = false;
            }
        }

        void close() {
            open = false;
            try {
                socket.close();
            } catch (IOException ignored) {
                // closed already
            }
        }

        synchronized Map<String, String> summary() {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("role", broadcaster ? "live" : "view");
            m.put("userid", userid);
            m.put("auth", auth);
            m.put("movieId", String.valueOf(movieId));
            m.put("open", String.valueOf(open));
            m.put("malformed", String.valueOf(malformed));
            m.put("acked", String.valueOf(acked));
            m.put("pictures", String.valueOf(pictures));
            byte[] p = picture;
            m.put("jpeg", String.valueOf(p != null && p.length > 2 && (p[0] & 0xff) == 0xff && (p[1] & 0xff) == 0xd8));
            for (Map.Entry<String, Integer> e : frames.entrySet()) {
                m.put("frames." + e.getKey(), String.valueOf(e.getValue()));
            }
            for (Map.Entry<String, Long> e : bytes.entrySet()) {
                m.put("bytes." + e.getKey(), String.valueOf(e.getValue()));
            }
            return m;
        }
    }

    private static String readLine(DataInputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != '\n'; b = in.read()) {
            if (b < 0) {
                throw new EOFException();
            }
            if (line.size() > 8192) {
                throw new IOException("auth line too long");
            }
            line.write(b);
        }
        return line.toString(StandardCharsets.UTF_8.name());
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
