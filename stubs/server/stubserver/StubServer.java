/*
 * Stands in for the service's servers, which can't be had: ONE small server program that the tests and the
 * start command run in the same JVM as the app (StubServer.start()), or alone (main). It listens on the stub
 * address (-Dstub.address, 127.0.0.1) on port 80 (http) and 443 (https, wss), with the certificate that the
 * build makes for the host names of hostnames.txt (-Dstub.keystore, target/stub/server.p12). Those names reach
 * it through the JVM's hosts file (-Djdk.net.hosts.file=target/stub/hosts) and the certificate is trusted
 * through -Djavax.net.ssl.trustStore=target/stub/truststore.p12; the app keeps its own URLs.
 *
 * Endpoints: usercommand.php / apicommand.php (CommandApi), streamserver.php, app_event_log.php and
 * userimage/<id>.png and a linked account's pictures (StreamApi), the v3 API's livemodes (LiveModeApi), the web
 * pages and items (PageApi), sign-in and its services (LoginApi), the HTML5 broadcast websocket ws.app/reader/raw (LiveSocket), the legacy TCP stream (TcpStreamServer), the group-live websocket ws.app/v1/solreza (SolrezaSocket). What they keep lives in ServiceState.
 *
 * Robolectric loads the test classes again in its sandbox; so that one JVM has one server, every static
 * method here runs on the copy of this class that the system class loader holds, and passes JDK types only.
 */
package stubserver;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Provider;
import java.security.Security;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

public final class StubServer {
    public static final int HTTP_PORT = 80;
    public static final int HTTPS_PORT = 443;
    static final String KEYSTORE_PASSWORD = "stubpass";

    private static StubServer running;
    /** MockWebServer logs each request; quiet unless -Dstub.log=true. (Held so the setting stays.) */
    private static final Logger MOCK_LOG = Logger.getLogger(MockWebServer.class.getName());

    private final ServiceState state = new ServiceState();
    private final LiveSocket lives = new LiveSocket(state);
    private final SolrezaSocket groupLives = new SolrezaSocket(state, lives);
    private final CommandApi commands = new CommandApi(state, lives);
    private final StreamApi streams = new StreamApi(state);
    private final LiveModeApi liveModes = new LiveModeApi();
    private final TcpStreamServer tcpStreams = new TcpStreamServer(state);
    private final UserProfileApi profiles = new UserProfileApi(state);
    private final LoginApi logins = new LoginApi(state, lives);
    private final SettingsApi settings = new SettingsApi(state, logins);
    private final PageApi pages = new PageApi(state, lives);
    private final MockWebServer http = new MockWebServer();
    private final MockWebServer https = new MockWebServer();

    private StubServer() {
    }

    /** Starts the stub server once for this JVM; later calls do nothing. */
    public static void start() {
        if (atHome()) {
            startHere();
        } else {
            callHome("start");
        }
    }

    /** Stops it (the JVM's exit stops it too). */
    public static void stop() {
        if (atHome()) {
            stopHere();
        } else {
            callHome("stop");
        }
    }

    /**
     * Signs a user in (creating the account on first use), as the login endpoints do: answers the session
     * ("ssid") and its device salt ("devsalt") that the app keeps in its account.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, String> signIn(String userid, String socialid, String screenName, String name) {
        if (!atHome()) {
            return (Map<String, String>) callHome("signIn", userid, socialid, screenName, name);
        }
        ServiceState.Session session = server().state.signIn(userid, socialid, screenName, name);
        Map<String, String> out = new LinkedHashMap<>();
        out.put("ssid", session.ssid);
        out.put("devsalt", session.devsalt);
        return out;
    }

    /** A user's setting kept by the settings endpoints (SettingsApi.setting): email, password, ngwords, ... */
    public static String userSetting(String userid, String name) {
        if (!atHome()) {
            return (String) callHome("userSetting", userid, name);
        }
        return server().settings.setting(userid, name);
    }

    /** Gives a user a password (as an e-mail sign-up does), for the password change. */
    public static void setPassword(String userid, String password) {
        if (!atHome()) {
            callHome("setPassword", userid, password);
            return;
        }
        server().settings.setPassword(userid, password);
    }

    /** The events that the app posted to app_event_log.php, oldest first. */
    @SuppressWarnings("unchecked")
    public static List<String> events() {
        if (!atHome()) {
            return (List<String>) callHome("events");
        }
        return running == null ? Collections.<String>emptyList() : running.state.events();
    }

    /** The mails that the service sent ("to\tsubject\tbody"), oldest first. */
    @SuppressWarnings("unchecked")
    public static List<String> mails() {
        if (!atHome()) {
            return (List<String>) callHome("mails");
        }
        return running == null ? Collections.<String>emptyList() : running.state.mails();
    }

    /**
     * What each HTML5 broadcast socket (ws.app/reader/raw) received, oldest socket first: userid, movieId,
     * path, open, malformed, frames.<kind> and bytes.<kind> (2 video, 9 audio), message.<type>.
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> liveSockets() {
        if (!atHome()) {
            return (List<Map<String, String>>) callHome("liveSockets");
        }
        return running == null ? Collections.<Map<String, String>>emptyList() : running.lives.stats();
    }

    /**
     * What the service keeps for a user: "stamp.<order id>" and "frame" (selectstamp, selectframe), and
     * "movie.<id>" ("published" or "unpublished") for each of the user's lives not deleted.
     */
    @SuppressWarnings("unchecked")
    public static Map<String, String> kept(String userid) {
        if (!atHome()) {
            return (Map<String, String>) callHome("kept", userid);
        }
        return running == null ? Collections.<String, String>emptyMap() : running.state.kept(userid);
    }

    /**
     * What each legacy TCP stream connection (TcpStreamServer) did, oldest first: role (live, view), userid,
     * auth, movieId, open, malformed, acked, pictures, jpeg, frames.<type> and bytes.<type> received,
     * frames.sent.<type> sent.
     */
    @SuppressWarnings("unchecked")
    public static List<Map<String, String>> legacyStreams() {
        if (!atHome()) {
            return (List<Map<String, String>>) callHome("legacyStreams");
        }
        return running == null ? Collections.<Map<String, String>>emptyList() : running.tcpStreams.stats();
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("stub server: http://" + address().getHostAddress() + ":" + HTTP_PORT
                + " and https://" + address().getHostAddress() + ":" + HTTPS_PORT + " (Ctrl-C stops it)");
        Thread.currentThread().join();
    }

    // --- the one server of the JVM -------------------------------------------------------------------------

    private static synchronized void startHere() {
        if (running != null) {
            return;
        }
        MOCK_LOG.setLevel(Boolean.getBoolean("stub.log") ? Level.INFO : Level.WARNING);
        StubServer server = new StubServer();
        try {
            server.listen();
        } catch (IOException | GeneralSecurityException e) {
            server.close();
            throw new IllegalStateException("stub server: cannot listen on " + address().getHostAddress()
                    + " ports " + HTTP_PORT + " and " + HTTPS_PORT + " (" + e + ")", e);
        }
        running = server;
        Runtime.getRuntime().addShutdownHook(new Thread(StubServer::stopHere, "stub server stop"));
    }

    private static synchronized void stopHere() {
        if (running != null) {
            running.close();
            running = null;
        }
    }

    private static synchronized StubServer server() {
        startHere();
        return running;
    }

    private void listen() throws IOException, GeneralSecurityException {
        InetAddress address = address();
        http.setDispatcher(new Router(http, false));
        http.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        http.start(address, HTTP_PORT);
        https.setDispatcher(new Router(https, true));
        https.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        https.setProtocolNegotiationEnabled(false);
        SSLContext tls = tls();
        prepareJsse(tls);
        https.useHttps(tls.getSocketFactory(), false);
        https.start(address, HTTPS_PORT);
        tcpStreams.listen(address);
    }

    private void close() {
        tcpStreams.close();
        for (MockWebServer s : new MockWebServer[] {http, https}) {
            try {
                s.shutdown();
            } catch (IOException | RuntimeException ignored) {
                // not started, or already closed
            }
        }
    }

    static InetAddress address() {
        try {
            return InetAddress.getByAddress(toBytes(System.getProperty("stub.address", "127.0.0.1")));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] toBytes(String dotted) {
        String[] parts = dotted.trim().split("\\.");
        if (parts.length != 4) {
            throw new IllegalArgumentException("stub.address must be an IPv4 address: " + dotted);
        }
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            b[i] = (byte) Integer.parseInt(parts[i]);
        }
        return b;
    }

    /** The TLS context with the certificate that the build made (target/stub/server.p12). */
    private static SSLContext tls() throws IOException, GeneralSecurityException {
        String path = System.getProperty("stub.keystore", "target/stub/server.p12");
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            keyStore.load(in, KEYSTORE_PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, KEYSTORE_PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    /**
     * JSSE sets up its named groups once per JVM, from the first security provider that offers EC parameters.
     * Robolectric puts Conscrypt first, which rejects the binary curves JSSE lists, and that would leave JSSE
     * broken for the rest of the JVM. So the stub lets JSSE set itself up while only the JDK's own providers
     * are listed, then lists the others again where they were. (Certificate checks are untouched.)
     */
    private static void prepareJsse(SSLContext context) {
        synchronized (Security.class) {
            Provider[] all = Security.getProviders();
            List<Integer> positions = new ArrayList<>();
            for (int i = 0; i < all.length; i++) {
                if (!all[i].getClass().getModule().isNamed()) {
                    positions.add(i);
                    Security.removeProvider(all[i].getName());
                }
            }
            try {
                context.createSSLEngine();
            } finally {
                for (int i : positions) {
                    Security.insertProviderAt(all[i], i + 1);
                }
            }
        }
    }

    /** Sends each request to its endpoint; the host names all reach the same endpoints. */
    private final class Router extends Dispatcher {
        private final MockWebServer server;
        private final boolean secure;

        Router(MockWebServer server, boolean secure) {
            this.server = server;
            this.secure = secure;
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            try {
                Http.Call call = new Http.Call(request, secure);
                if (UserProfileApi.handles(call)) {
                    return profiles.handle(call);
                }
                if (LoginApi.handles(call)) {
                    return logins.handle(call);
                }
                if (SettingsApi.handles(call)) {
                    return settings.handle(call);
                }
                if (call.path.equals("/usercommand.php") || call.path.equals("/apicommand.php")) {
                    return commands.handle(call);
                }
                if (call.path.equals("/streamserver.php") || call.path.equals("/streamserver.php/")) {
                    return streams.streamServer(call);
                }
                if (secure && LiveSocket.handles(call.path)) {
                    return lives.upgrade(call);
                }
                if (secure && SolrezaSocket.handles(call.path)) {
                    return groupLives.upgrade(call);
                }
                if (call.path.equals("/app_event_log.php")) {
                    return streams.eventLog(call);
                }
                if (call.path.startsWith("/userimage/")) {
                    return streams.userImage(call);
                }
                if (PageApi.handles(call)) {
                    return pages.handle(call);
                }
                if (LiveModeApi.handles(call)) {
                    return liveModes.liveModes(call);
                }
                return Http.text(404, "not found: " + call.path);
            } catch (RuntimeException e) {
                return Http.text(500, "ERROR: " + e);
            } finally {
                forgetRecorded();
            }
        }

        /** Answers "Expect: 100-continue" (Apache HttpClient sends it with each POST). */
        @Override
        public MockResponse peek() {
            return new MockResponse().setSocketPolicy(SocketPolicy.EXPECT_CONTINUE);
        }

        /** MockWebServer records every request; the stub keeps its own state instead. */
        private void forgetRecorded() {
            try {
                while (server.takeRequest(0, TimeUnit.MILLISECONDS) != null) {
                    // drop it
                }
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    // --- one server per JVM, whichever class loader asks --------------------------------------------------

    private static Class<?> home() {
        try {
            return Class.forName(StubServer.class.getName(), true, ClassLoader.getSystemClassLoader());
        } catch (ClassNotFoundException e) {
            return StubServer.class;
        }
    }

    private static boolean atHome() {
        return home() == StubServer.class;
    }

    private static Object callHome(String name, Object... args) {
        Class<?>[] types = new Class<?>[args.length];
        for (int i = 0; i < args.length; i++) {
            types[i] = String.class;
        }
        try {
            Method method = home().getMethod(name, types);
            return method.invoke(null, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
