/*
 * Part of the stub server that stands in for the service's servers (see StubServer): the stream server
 * directory (streamserver.php), which hands out where a live is sent or watched, always the stub's own host
 * names and ports; the app's event log (app_event_log.php); and the users' pictures (userimage/<id>.png) with the
 * pictures of their linked accounts (SettingsApi's link/instagram/images).
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

final class StreamApi {
    /** The host the legacy TCP stream is sent to and read from (a name of hostnames.txt). */
    static final String LEGACY_STREAM_HOST = "stream-host.example";
    /** Broadcasting port of the legacy TCP stream (Stdlib.DATA_RECEIVER_SERVER_PORT). */
    static final int LEGACY_LIVE_PORT = 8092;
    /** Viewing port of the legacy TCP stream (TCLiveViewer's default). */
    static final int LEGACY_VIEW_PORT = 8094;
    /** The host of the websocket endpoints (wss, port 443): ws.app/reader/raw, ws.app/v1/solreza. */
    static final String WEBSOCKET_HOST = "streaming.example";

    private final ServiceState state;

    StreamApi(ServiceState state) {
        this.state = state;
    }

    /**
     * mode=live (LiveStreamer): reserves the user's live and answers "host:port:key" of the broadcasting stream.
     * mode=view / solreza (TCLiveViewer): "host:port:key" of the viewing stream of the target user, "" for an
     * unknown user. The key is a one-time key that the TCP stream (TcpStreamServer) takes as the auth line's
     * first field. mode=webmreader (StreamServerClient): {"webm":{"host":..}} for the HTML5 websocket.
     * mode=collabochan (SolrezaChanService): {"server":..,"id":..} of the group live of target, or of u's own
     * for a group-live livecode (no id for a joining member's, .solreza.client); a null server when there is none.
     */
    MockResponse streamServer(Http.Call call) {
        String mode = call.param("mode", "");
        switch (mode) {
            case "live": {
                ServiceState.User user = state.user(call.param("u"));
                if (user == null) {
                    return Http.text(200, "");
                }
                ServiceState.Movie movie = state.startMovie(user.userid, call.param("livecode", ""));
                return Http.text(200, LEGACY_STREAM_HOST + ":" + LEGACY_LIVE_PORT + ":"
                        + state.streamKey(user.userid, movie.id));
            }
            case "view":
            case "solreza": {
                ServiceState.User target = state.userByName(call.param("target"));
                return Http.text(200, target == null ? "" : LEGACY_STREAM_HOST + ":" + LEGACY_VIEW_PORT + ":"
                        + state.streamKey(call.param("u", ""), 0));
            }
            case "webmreader":
                return Http.json(200, "{\"webm\":{\"host\":" + Http.jsonString(WEBSOCKET_HOST) + "}}");
            case "collabochan": {
                String target = call.param("target");
                Long id;
                if (target != null && !target.isEmpty()) {
                    ServiceState.User host = state.userByName(target);
                    id = host == null ? null : state.groupLive(host.userid);
                } else {
                    // Only a group-live mode (an id part "solreza", as LiveModeManager tells them) has a server.
                    String livecode = "." + call.param("livecode", "") + ".";
                    ServiceState.User user = state.user(call.param("u"));
                    if (user != null && livecode.contains(".solreza.client.")) {
                        // A joining member's mode: the server alone, the request names the group (groupid).
                        return Http.json(200, "{\"server\":" + Http.jsonString(WEBSOCKET_HOST) + ",\"id\":null}");
                    }
                    id = user == null || !livecode.contains(".solreza.") ? null : state.openGroupLive(user.userid);
                }
                if (id == null) {
                    return Http.json(200, "{\"server\":null,\"id\":null}");
                }
                return Http.json(200, "{\"server\":" + Http.jsonString(WEBSOCKET_HOST) + ",\"id\":" + id + "}");
            }
            default:
                return Http.text(400, "ERROR: unknown mode " + mode);
        }
    }

    /** Keeps each event the app posts (LoggingApi: a JSON object). */
    MockResponse eventLog(Http.Call call) {
        String body = call.body.trim();
        if (!"POST".equals(call.method) || !body.startsWith("{") || !body.endsWith("}")) {
            return Http.json(400, "{\"result\":false}");
        }
        state.logEvent(body);
        return Http.json(200, "{\"result\":true}");
    }

    /**
     * A user's picture, /userimage/<id>.png, or with /<n> the n-th picture of the user's linked account
     * (SettingsApi's link/instagram/images): a plain square in a colour of its own, until the user uploads one.
     */
    MockResponse userImage(Http.Call call) {
        String name = call.path.substring("/userimage/".length());
        if (name.endsWith(".png")) {
            name = name.substring(0, name.length() - 4);
        }
        ServiceState.User user = state.user(name.contains("/") ? name.substring(0, name.indexOf('/')) : name);
        if (user == null) {
            return Http.text(404, "not found");
        }
        return picture(name);
    }

    /** A plain 96x96 PNG square whose colour the seed picks (the same seed, the same colour). */
    static MockResponse picture(String seed) {
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(Color.HSBtoRGB((seed.hashCode() & 0xffff) / 65536f, 0.5f, 0.8f)));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", png);
        } catch (IOException e) {
            return Http.text(500, "ERROR: " + e);
        }
        return new MockResponse().setResponseCode(200).setHeader("Content-Type", "image/png")
                .setBody(new Buffer().write(png.toByteArray()));
    }
}
