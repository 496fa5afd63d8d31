/*
 * Sends commands built by Stdlib.createCommandURLRequest to the stub server through HTTPConnect,
 * and checks the status, body, headers and cookies that come back. The class rule runs one stub
 * server for all tests. setUp hands Stdlib the Robolectric application before any request is
 * built. Each test first signs a user in on the stub to get the ssid it passes. send() runs a
 * request on a new thread and waits for it, and then the test reads the fields HTTPConnect filled
 * in.
 */
package com.ralsavik.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.util.Map;

import org.apache.http.client.methods.HttpPost;
import org.apache.http.cookie.Cookie;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;
import stubserver.StubServerRule;

/**
 * The app's own command code (Stdlib.createCommandURLRequest, HTTPConnect, TCHttpClient) against the stub
 * server, reached through the hosts file under the code's own host names, over TLS trusted by the trust store.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommandRoundTripTest {
    @ClassRule
    public static final StubServerRule STUB = new StubServerRule();

    @Before
    public void setUp() {
        // Set before each test, so the request building and connection code see that test's
        // application.
        Stdlib.setApplication(RuntimeEnvironment.getApplication());
    }

    /** connectSynchronous off the main thread runs the request inline, as the app's worker threads do. */
    private static HTTPConnect send(HttpPost post) throws InterruptedException {
        HTTPConnect connect = new HTTPConnect();
        // connectSynchronous is called on a worker thread rather than the test thread, as the
        // comment above describes.
        Thread worker = new Thread(() -> connect.connectSynchronous(post));
        worker.start();
        // The wait is capped at 30 seconds, so a stuck request ends the wait instead of hanging
        // the test, and the assertions then run on whatever fields are set.
        worker.join(30_000);
        return connect;
    }

    @Test
    public void secureCommandGoesOverHttpsAndSignsTheDeviceIn() throws Exception {
        Map<String, String> session = StubServer.signIn("alice", "1001", "alice", "Alice");
        HttpPost post = Stdlib.createCommandURLRequest("alice", "1001", "devicesecureredirect",
                "muserinfo.php?tuser=alice", "noredir=1&withsalt=1&mode=android", session.get("ssid"));
        // Only the part before the query string is compared, since the query carries the signing
        // key, as the forged case below shows.
        assertEquals("https://ssl.twitcasting.tv/usercommand.php", post.getURI().toString().split("\\?")[0]);

        HTTPConnect connect = send(post);

        assertFalse(connect.isError);
        assertEquals(200, connect.statusCode);
        assertTrue(connect.result.contains("url=http://twitcasting.tv/muserinfo.php?tuser=alice\""));
        // The device salt from sign-in is expected back unchanged in this header.
        assertEquals(session.get("devsalt"), connect.response.getFirstHeader("X-Devsalt").getValue());
        boolean signedIn = false;
        for (Cookie cookie : connect.getCookies()) {
            // The |= keeps the flag once any cookie matches, so the order and number of cookies do
            // not matter.
            signedIn |= cookie.getName().equals("tc_id") && cookie.getValue().equals("alice");
        }
        assertTrue("tc_id cookie for the support server", signedIn);
    }

    @Test
    public void postedCommentComesBackInTheNextMentions() throws Exception {
        String ssid = StubServer.signIn("bob", "f:2002", "bob_b", "Bob").get("ssid");
        // The text holds an '&' that must reach the server as part of the comment; the mentions
        // check below expects it back XML-escaped as &amp;.
        HttpPost post = Stdlib.createCommandURLRequest("bob", "f:2002", "postcomment", "Hello & welcome",
                "statusid=&url=1", ssid);
        // This command goes to a different host than devicesecureredirect above.
        assertEquals("https://en.twitcasting.tv/usercommand.php", post.getURI().toString().split("\\?")[0]);
        assertEquals(200, send(post).statusCode);

        HTTPConnect mentions = send(Stdlib.createCommandURLRequest("bob", "f:2002", "mentions", "1",
                "count=20&hiddenid=1&all=1", ssid));

        assertEquals(200, mentions.statusCode);
        assertTrue(mentions.result, mentions.result.contains("<text>Hello &amp; welcome</text>"));
        assertTrue(mentions.result, mentions.result.contains("<screen_name>bob_b</screen_name>"));
    }

    @Test
    public void badKeyOrForeignSessionIsRefused() throws Exception {
        String ssid = StubServer.signIn("carol", "3003", "carol", "Carol").get("ssid");
        HttpPost good = Stdlib.createCommandURLRequest("carol", "3003", "deviceenablestatus", "", "", ssid);
        assertEquals("1\t1\t0\t1", send(good).result);

        HttpPost forged = Stdlib.createCommandURLRequest("carol", "3003", "deviceenablestatus", "", "", ssid);
        // Replacing the hex key with 0 changes only the key and keeps the rest of the request; the
        // stub answers 403 for a bad key.
        forged.setURI(java.net.URI.create(forged.getURI().toString().replaceFirst("key=[0-9a-f]+", "key=0")));
        assertEquals(403, send(forged).statusCode);

        HttpPost wrongSession = Stdlib.createCommandURLRequest("carol", "3003", "deviceenablestatus", "", "",
                "not-a-session");
        // A correct key with an ssid the stub never issued gets 401 rather than 403, so the two
        // failures can be told apart.
        assertEquals(401, send(wrongSession).statusCode);
    }
}
