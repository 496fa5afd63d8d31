/*
 * Connects a viewer to a live stream and turns the server's typed packets into listener callbacks,
 * audio playback and paced image frames. start resets session state and calls connectStream, which
 * asks an HTTP endpoint for a host, port and key; handleConnectResult then opens a DataStreamer
 * and writes a tab-separated login line. Incoming packets arrive through the DataStreamer.Delegate
 * methods: an auth reply starts a 25 ms frame timer and a 5 s keep-alive timer, sound goes to a
 * lazily created SoundPlayer, and images are either shown at once or queued with a target time for
 * playQueuedFrame. Close, error and offline events lead to stop and scheduleReconnect, which retry
 * with a wait that grows with retryCount while authenticated stays true. Timer work is posted to
 * Handlers built on the calling thread, so the thread that starts the session and receives packets
 * needs a Looper.
 */
package com.ralsavik.TCLive.Model;

import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;

import com.ralsavik.TCLive.BaseApplication;
import com.ralsavik.TCLive.R;
import com.ralsavik.Utility.AudioSourceProvider;
import com.ralsavik.Utility.DataStreamer;
import com.ralsavik.Utility.HTTPConnect;
import com.ralsavik.Utility.SoundPlayer;
import com.ralsavik.Utility.Stdlib;

import timber.log.Timber;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.methods.HttpGet;

public class TCLiveViewer implements DataStreamer.Delegate {
    /**
     * Time the last frame was passed to the listener; playQueuedFrame keeps frames at least 50 ms
     * apart from it, and sendKeepAlive skips its ping while it is under 5 s old.
     */
    Date lastFrameTime ;
    public String userName ;
    ViewerListener listener;
    /**
     * Set true once the login line is written in handleConnectResult, and cleared by a rejecting
     * auth reply or by disconnect; while true, stop and close or error events schedule reconnects.
     * It is null until start runs, so start must come before any method that unboxes it.
     */
    Boolean authenticated;
    /**
     * Frames waiting for their display time, oldest first; dataReceived appends them and
     * playQueuedFrame drains them from the head.
     */
    ArrayList<TimedPacket> frameQueue;
    /**
     * Extra seconds added to the next reconnect wait; an offline packet sets it so buffered media
     * can play out, and stop and a successful login zero it.
     */
    float reconnectDelay;
    Timer keepAliveTimer;
    int clientType;
    /**
     * Drives the reconnect wait: raised by each scheduled retry and by errors, set to 15 on first
     * login, and reset to 0 when an image arrives. It is also sent as a field of the login line.
     */
    int retryCount;
    private LiveViewerMode mode;
    HTTPConnect connection;
    Timer reconnectTimer;
    Timer frameTimer;
    private final AudioSourceProvider audioSourceProvider;

    BaseApplication app;
    /**
     * Sent as a field of the login line; nothing else here reads it.
     */
    int sampleBufferSize ;
    long frameCounter ;
    /**
     * Pacing clock for getNextFrameTime: epoch ms of the last scheduled frame slot, where 0 means
     * not started yet.
     */
    long baseTime ;
    /**
     * Current estimated gap between frames in ms, adapted by getNextFrameTime.
     */
    double frameInterval ;
    /**
     * Live type from packet 22; a value of 2, or 4 and up, turns on low-latency audio, and 4 and
     * up (outside Solreza mode) shows images without queueing.
     */
    int liveType ;

    boolean stereo ;
    SoundPlayer player;

    /**
     * Image bytes paired with the wall-clock time at which playQueuedFrame may show them.
     */
    private class TimedPacket {
        Date timestamp;
        byte[] data;
    }
    /**
     * Smoothed audio-sync delay in seconds, which getBufferDelay nudges toward the measured value.
     */
    float delayOffset;

    /**
     * Estimates in seconds how long already received audio will take to play; the offline packet
     * uses it to delay stop. With 24000 buffered bytes at 12000 Hz, 24000/24000 = 1.0, plus 0.24
     * and 0.3, gives 1.54. An empty or missing buffer gives 0.
     */
    public float getPlaybackDelay() {
        ByteArrayOutputStream data;
        float playbackDelay = 0.0f;

        if (player != null) {
            data = player.soundPlaybackData;
        } else {
            data = null;
        }
        if (data != null) {

            if (data.size() > 0) {
                // The divisor counts two bytes per sample, and fixed allowances of 0.24 s and 0.3
                // s are added on top.
                playbackDelay = data.size() / (getSampleRate() * 2.0f) + (0.12f * 2) + 0.3f;
            }
        }
        // When audio is pending and frames are still queued, the estimate is replaced by a flat 1
        // s.
        if (playbackDelay != 0 && frameQueue.size() > 0) {
            playbackDelay = 1.0f;
        }
        return playbackDelay;
    }

    /**
     * Returns how many seconds a queued image should wait to line up with audio. It returns a
     * slowly moving delayOffset rather than the raw measure, so frame times don't jump. Example:
     * 4800 bytes at 12000 Hz is 0.2 s, and mode 1 adds (0.5+2)*0.12 = 0.3, giving 0.5. With
     * delayOffset at 0.3, 0.5 is above 0.4, so the offset rises to 0.32 and 0.66 is returned.
     */
    public float getBufferDelay() {
        float bufferDelay = 0.0f;

        if (player != null) {
            bufferDelay = player.currentBufferBytes() / (getSampleRate() * 2.0f);
            bufferDelay += (soundKhzMode / 2.0f + 2.0f) * 0.12f;
        }

        // Dead band of ±0.1 s; outside it the offset moves 0.02 s per call, so each queued image
        // shifts it only a little.
        if (bufferDelay > delayOffset + 0.100) {
            delayOffset += 0.02f;
        } else if (bufferDelay < delayOffset - 0.10f) {
            delayOffset -= 0.02f;
            // The offset is kept non-negative; without a player the measured delay is 0, so the
            // offset decays toward 0.
            if (delayOffset < 0.0f) {
                delayOffset = 0.0f;
            }
        }
        // Fixed margin of 0.34 s once a player exists, and 0.8 s before audio has started.
        if (player != null) {
            return delayOffset + 0.3f + 0.04f;
        } else {
            return delayOffset + 0.8f;
        }
    }

    /**
     * Maps soundKhzMode to Hz: 0, 1 and any other value pick the low, middle and high rate. Stereo
     * uses 12000/24000/48000 and mono 11025/22050/44100. soundKhzMode is 0 until packet 26
     * arrives.
     */
    public int getSampleRate() {
        if (stereo) {
            if (soundKhzMode == 0) {
                return 12000;
            } else if (soundKhzMode == 1) {
                return 24000;
            } else {
                return 48000;
            }
        } else {
            if (soundKhzMode == 0) {
                return 11025;
            } else if (soundKhzMode == 1) {
                return 22050;
            } else {
                return 44100;
            }

        }
    }

    /**
     * Stores dependencies and defaults only; the listener, frameQueue and session flags are set by
     * start.
     */
    public TCLiveViewer(BaseApplication app1, final AudioSourceProvider audioSourceProvider1) {

        app = app1;
        audioSourceProvider = audioSourceProvider1;

        player = null;

        muted = false;
        sampleBufferSize = 12;
        clientType = 0;
        lastFrameTime = new Date();
        connection = null;
        frameCounter = 0;
        setMode(LiveViewerMode.View);
    }

    /**
     * Returns null before start has run.
     */
    public Boolean isLive() {
        return isLive;
    }

    /**
     * Releases the socket, player, timers and pending HTTP request when the object is collected.
     * Unlike stop, it clears authenticated and never schedules a reconnect.
     */
    @Override
    public void finalize() {
        // Free resources
        Timber.d("I'm melting...");
        if (streamer != null) {
            streamer.close();
        }
        if (player != null) {
            player.stopPlaying();
        }

        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer.purge();
        }
        authenticated = false;
        if (frameTimer != null) {
            frameTimer.cancel();
            frameTimer.purge();
        }
        if (connection != null) {
            connection.cancel();
        }
    }


    /**
     * Runs every 5 s on the keep-alive Handler while live, and sends a type 99 packet holding "k"
     * only when no frame has been shown for 5 s. Example: a last frame 6 s ago gives -6000, which
     * is not above -5000, so the ping goes out; 3 s ago gives -3000 and nothing is sent.
     */
    public void sendKeepAlive() {
        Date now;
        Boolean notSend = false;

        if (isLive) {
            now = new Date();

            if (lastFrameTime.getTime() - now.getTime() > -5000) {
                Timber.d(">>>************************ OK, false NEED TO SEND PACKET");
                notSend = true;
            }
            if (!notSend) {
                if (streamer != null) {
                    try {
                        streamer.sendData("k".getBytes("utf-8"), 99);
                    } catch (UnsupportedEncodingException e) {
                        Timber.e(e);
                    }
                    Timber.d(">>>********ImageCropActivity**************************************** SENT 99 PACKET ");
                }
            }
        }
    }


    /**
     * Asks the stream directory for a server; handleConnectResult handles the response
     * asynchronously. Requires userName, which start sets.
     */
    public void connectStream() {
        Timber.d( "STart stream");
        String URLString;

        Stdlib.updateActivityIndicator(app.getString(R.string.message_activity_preparing));

        String mode = "view";
        // Solreza mode is sent as mode=solreza; elsewhere it also disables reconnects and the
        // sound delegate.
        if (this.mode == LiveViewerMode.Solreza) {
            mode = "solreza";
        }
        // target is the lowercased, URL-encoded user name.
        URLString = String.format(Locale.US, "%s?v=%s&u=%s&hl=%s&appid=%s&mode=%s&target=%s", Stdlib.STREAM_SERVER_URL(),
                Stdlib.getVersion(), app.getCurrentUserId(), Stdlib.getLanguage(), "TCLiveAndroid", mode, URLEncoder.encode(userName.toLowerCase()));
        HttpGet request = new HttpGet(URLString);

        // Passes the finished request back by identity, so handleConnectResult can drop results of
        // a request that stop cancelled or a newer call replaced.
        connection = new HTTPConnect() {
            protected void onPostExecute(HTTPConnect.Callback result) {
                handleConnectResult(this);
            }
        };
        connection.connect(request, null);
    }

    /**
     * Tears down the HTTP request, socket, timers and player, and clears queued frames. If still
     * authenticated, it ends by scheduling a reconnect, so calling disconnect first is what makes
     * a stop final.
     */
    public void stop() {
        isLive = false;
        Timber.d(" TERMINATE by Viewer");
        if (connection != null) {
            connection.cancel();
            connection = null;
        }
        if (streamer != null) {
            streamer.close();
            streamer = null;
        }
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer.purge();
            reconnectTimer = null;
        }
        if (frameTimer != null) {
            frameTimer.cancel();
            frameTimer.purge();
            frameTimer = null;
        }
        if (keepAliveTimer != null) {
            keepAliveTimer.cancel();
            keepAliveTimer.purge();
            keepAliveTimer = null;
        }
        if (player != null) {
            player.stopPlaying();
            player = null;
        }
        // A fresh list, so a frame tick that fires after stop finds it empty.
        frameQueue = new ArrayList<>();
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer.purge();
            reconnectTimer = null;
        }
        // Cleared before scheduleReconnect, so a reconnect scheduled here waits only the
        // retryCount-based time.
        reconnectDelay = 0.0f;
        if (authenticated) {
            scheduleReconnect();
        }
    }

    /**
     * Schedules one delayed restart. It does nothing when not authenticated, when a retry is
     * already pending, or in Solreza mode.
     */
    public void scheduleReconnect() {
        if (authenticated && reconnectTimer == null) {
            if (mode != LiveViewerMode.Solreza) {
                Timber.d( "RECON %d %s", retryCount,  " 1");
                // The listener hears onConnectionState(true) only for the first retry of a run;
                // start clears reconnecting again.
                if (!reconnecting) {
                    listener.onConnectionState(true);
                }
                reconnecting = true;
                ++retryCount;

                // The wait in whole seconds is half of retryCount+10, using integer division.
                // retryCount 1 gives 5 s, 16 (after the first-login value of 15) gives 13 s, and
                // 50 or more hits the 30 s cap.
                int retrySec = (retryCount + 10) * 5 / 10;
                if (retrySec > 30) {
                    retrySec = 30;
                }
                // Reached only if (retryCount+10)*5 has gone negative; the wait then becomes 0 and
                // the count restarts at 1.
                if (retrySec < 0) {
                    retrySec = 0;
                    retryCount = 1;
                }
                // reconnectDelay is added and the sum truncated: 5 s plus 2.54 gives 7 s.
                retrySec = (int) (retrySec + reconnectDelay);
                reconnectTimer = new Timer(true);

                // Bound to the calling thread's Looper, so restart runs on that thread instead of
                // the timer thread.
                final Handler handler = new Handler();

                reconnectTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {

                        handler.post(new Runnable() {

                            @Override
                            public void run() {
                                restart(reconnectTimer);
                            }
                        });
                    }
                }, retrySec * 1000L);
                Timber.d( "set reconnect %d", retrySec);
            }
        }
    }

    /**
     * Clears reconnectTimer so a later failure can schedule again, then starts a fresh
     * connectStream.
     */
    public void restart(Timer timer) {
        Timber.d("RESTART");
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        reconnectTimer = null;
        connectStream();
    }

    /**
     * Called every 25 ms on the frame Handler; shows at most one queued frame per call.
     */
    public void playQueuedFrame() {
        Date now = new Date();

        if (frameQueue.size() == 0) {
            return;
        }
        // Frames are kept at least 50 ms apart, which caps display near 20 per second.
        if (lastFrameTime.getTime() - now.getTime() > -50) {
            return;
        }

        TimedPacket packet = frameQueue.get(0);
        // The head frame must be at least 20 ms past its target time. A target 10 ms ago gives
        // -10, which is above -20, so it waits another tick; later frames wait behind it.
        if (packet.timestamp.getTime() - now.getTime() > -20) {
            return;
        }
        lastFrameTime = new Date();
        listener.onImageData(packet.data);
        frameQueue.remove(0);
        // The post-increment tests the old count, so frames 0, 10, 20 and so on trigger a
        // collection request.
        if (frameCounter++ % 10 == 0) {
            System.gc();
        }
    }

    /**
     * Marks the session ended, so stop and close or error events no longer schedule reconnects,
     * and cancels any pending retry.
     */
    public void disconnect() {
        authenticated = false;
        if (reconnectTimer != null) {
            reconnectTimer.cancel();
            reconnectTimer.purge();
            reconnectTimer = null;
        }
    }

    /**
     * Sound rate selector from packet 26; it stays 0 until that packet arrives.
     */
    int soundKhzMode;
    DataStreamer streamer;
    /**
     * Cleared, with an onMuteState callback, when sound arrives; nothing here sets it true.
     */
    Boolean muted;
    Boolean isLive;
    /**
     * True from the first scheduled retry until the next start.
     */
    Boolean reconnecting;


    /**
     * Resets every per-session field, including the frame pacing clock at a 100 ms interval, then
     * begins connecting.
     */
    public void start(String name, ViewerListener listener1) {
        userName = name;
        frameQueue = new ArrayList<>();
        delayOffset = 0.0f;
        listener = listener1;
        retryCount = 0;

        authenticated = false;
        isLive = false;
        reconnecting = false;
        reconnectDelay = 0.0f;

        liveType = 0;
        frameCounter = 0;
        baseTime = 0;
        frameInterval = 100.0;
        connectStream();
    }

    public enum LiveViewerMode {
        View,
        Solreza,
    }

    /**
     * Takes effect on the next connectStream call and for packets handled after it.
     */
    public void setMode(LiveViewerMode mode) {
        this.mode = mode;
    }

    //region TCLiveViewer.ViewerListener Interface
    public interface ViewerListener {

        /**
         * Each callback is driven by one packet type in dataReceived. onConnectionState also
         * reports the start of reconnects, and onErrorState reports rejected logins and offline
         * broadcasters.
         */
        void onTelop(String str);
        void onImageData(byte[] data);
        void onTimeUpSoon(int status);
        void onMuteState(boolean state);
        void onViewerData(int count, int addCount);
        void onUpdateComment();
        void onNeedFollow();
        void onHashtag(String str);
        void onLockState(boolean state);
        void onFullRoll(boolean state);
        void onEditUser(String str);
        void onConnectionState(boolean state);
        void onErrorState(boolean state);
        void onEnquete(String str);
        void onAuthRequired();
        void onAuthenticated();
        void onContinue();
        void onItem(String str);
        void onUpdateAppVersion();
        void onLiveDuration(int duration);
    }
    //endregion

    //region DataStreamer Delegate Method
    @Override
    public void closeReceived() {
        // Called when the server closes the socket. If an offline packet has set reconnectDelay,
        // its pending timer will call stop; otherwise stop runs now. The final scheduleReconnect
        // does nothing if stop already set a timer; otherwise it retries with reconnectDelay
        // added.
        Timber.d( "R.string.close");
        if (isLive ) {
            isLive = false;
            listener.onConnectionState(false);
        }
        if (reconnectDelay == 0.0f) {
            stop();
        }
        scheduleReconnect();
    }

    /**
     * Parses the directory response "host:port:key" and logs in. For "h:8100:k" it uses host h,
     * port 8100 and key k. With no colon, the whole text is the host, the port stays 8094 and the
     * key stays "GET ". A port that isn't a number also leaves 8094.
     */
    public void handleConnectResult(HTTPConnect result) {
        // Ignores callbacks from requests that were cancelled or superseded.
        if (result != connection) {
            return;
        }
        String hostName = result.result;
        int port = 8094;
        String authKey = "GET ";
        String res = result.result;
        String[] ret_array = result.result.split(":");
        Timber.d( "GET SERVER "+res);
        if (ret_array.length >= 2) {
            hostName = ret_array[0];
            try {
                port = Integer.parseInt(ret_array[1]);
            } catch (Exception ex) {}
            if (ret_array.length >= 3) {
                authKey = ret_array[2];
            }
            Timber.d( "GET PORT %@ %d"+hostName+port+" "+authKey);
        }
        connection = null;
        // An empty host or an HTTP error ends the attempt without scheduling a retry.
        if (hostName.length() < 1 || result.isError) {
            authenticated = false;
            listener.onConnectionState(false);
            return;
        }
        // LAX lets the socket setup and login write below run on this thread without StrictMode
        // penalties.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
        }

        streamer = new DataStreamer();
        streamer.setUseTcpNoDelay(true);
        // A connect failure likewise ends the attempt without scheduling a retry.
        if (!streamer.initStreamBy(hostName, port, this)) {
            authenticated = false;
            listener.onConnectionState(false);
            return;
        }
        Timber.d( "get Server %" + hostName);
        Timber.d( "User is set to %" + userName);

        String userName1 = userName;
        String userId = app.getCurrentUserId();
        String hash;
        String userSession = app.userSession.getSession();
        // Login hash: with a session, "d-" plus MD5 of user id, session and a constant, joined by
        // spaces. Without a session, it is the MD5 of name, id, an inner MD5 of name, id and the
        // constant, and the constant again, all concatenated.
        if (userSession != null && userSession.length() > 0) {
            hash = String.format(Locale.US,"%s %s %s", userId, userSession, "AUTH_SALT_PLACEHOLDER");
            hash = "d-" + Stdlib.MD5String(hash);
        } else {
            hash = String.format(Locale.US,"%s%s%s%s", userName1,
                    userId ,
                    Stdlib.MD5String(String.format(Locale.US, "%s%s%s", userName1, userId , "AUTH_SALT_PLACEHOLDER")),
                    "AUTH_SALT_PLACEHOLDER");
            hash = Stdlib.MD5String(hash);
        }
        String isWifi = "";
        String scale = "1";
        String android = "android";
        String appId = "TCLiveAndroid";

        String strDeviceId = Stdlib.getDeviceUniqueIdentifier();

        // Fourteen tab-separated fields ending in a newline: key, name, client type, user id,
        // hash, an empty wifi field, scale, buffer size, language, platform, device id, retry
        // count, app id and version.
        String request = String.format(Locale.US, "%s\t%s\t%d\t%s\t%s\t%s\t%s\t%d\t%s\t%s\t%s\t%d\t%s\t%s\n",
                authKey, userName1, clientType,
                userId ,
                hash,
                isWifi,
                scale, sampleBufferSize, Stdlib.getLanguage(), android,
                strDeviceId, retryCount, appId, Stdlib.getVersion());

        Timber.d( " AUTH: %" + userName1);
        try {
            streamer.mOutputStream.write(request.getBytes());
        } catch (Exception ex) {
            Timber.e(ex);
            authenticated = false;
            listener.onConnectionState(false);
            return;
        }
        // Here authenticated means the login line was sent; the server's verdict arrives as packet
        // 5 and may clear it.
        reconnectTimer = null;
        // Only the first successful login sets retryCount to 15; later reconnects keep the grown
        // count until an image resets it to 0.
        if (!authenticated) {
            retryCount = 15;
        }
        authenticated = true;
        reconnectDelay = 0.0f;
    }

    /**
     * Socket error: reports loss of a live session and, while authenticated, adds 10 to retryCount
     * before scheduling a retry, which lengthens the next wait by 5 s.
     */
    @Override
    public void errorReceived() {
        Timber.d( "R.string.error");
        if (isLive) {
            listener.onConnectionState(false);
            isLive = false;
        }
        if (authenticated) {
            retryCount += 10;
        }
        scheduleReconnect();
    }

    /**
     * Dispatches one packet by type. Most payloads begin with a little-endian 32-bit int, and
     * cases that read it without a length check need at least four bytes. Timers created here bind
     * to this thread's Looper.
     */
    @Override
    public void dataReceived(byte[] data, int type) {
        String dataString;
        switch (type) {
            case 5: // Auth(OK)
            {
                Stdlib.hideActivityIndicator();
                Timber.d( "TCLiveViewer::dataReceived(type:"+type+") AUTH OK data:"+data.toString());
                dataString = "";
                try {
                    dataString = new String(data, "UTF-8");
                } catch (Exception ex) {

                }
                // A reply of "NG" flags an error and "Auth" asks for credentials; both clear
                // authenticated, so no reconnect follows. Any other reply counts as success.
                if (dataString.equals("NG")) {
                    listener.onErrorState(true);
                    authenticated = false;

                } else if (dataString.equals("Auth")) {
                    authenticated = false;
                    listener.onAuthRequired();

                } else {
                    isLive = true;
                    if (dataString.length() > 3) {
                        Stdlib.stringByMatching(dataString, "(OK )([0-9a-zA-Z]+)", 2);
                    }
                    listener.onAuthenticated();

                    // Existing timers are cancelled first, so repeated OK replies don't stack
                    // tickers.
                    if (frameTimer != null) {
                        frameTimer.cancel();
                        frameTimer.purge();
                        frameTimer = null;

                    }
                    frameTimer = new Timer(true);
                    final Handler h = new Handler();

                    final TimerTask task = new TimerTask() {
                        public void run() {
                            h.post(new Runnable() {
                                public void run() {
                                    playQueuedFrame();
                                }
                            });
                        }

                    };
                    // The timer ticks every 25 ms, while playQueuedFrame itself keeps shown frames
                    // 50 ms apart.
                    frameTimer.schedule(task, 25, 25);

                    if (keepAliveTimer != null) {
                        keepAliveTimer.cancel();
                        keepAliveTimer.purge();
                        keepAliveTimer = null;
                    }
                    keepAliveTimer = new Timer(true);

                    final Handler h2 = new Handler();
                    final TimerTask ping = new TimerTask() {

                        public void run() {
                            h2.post(new Runnable() {

                                public void run() {
                                    sendKeepAlive();
                                }
                            });
                        }
                    };

                    keepAliveTimer.schedule(ping, 5000, 5000);



                    Timber.d( "FIRE!!!!");
                }
                break;
            }
            case 24: // Hash tag
            {
                Timber.d( "TCLiveViewer::dataReceived(type:"+type+") HASHTAG data:"+data.toString());
                // The first four bytes are a header int that is not used further, and the rest is
                // UTF-8 text; shorter payloads are ignored.
                if (data.length >= 4) {
                    ByteBuffer wrapped = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put(data, 0, 4);
                    wrapped.position(0);
                    int messageType = wrapped.getInt();
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length - 4);
                    outputStream.write(data, 4, data.length - 4);
                    String hashtag = "";
                    try {
                        hashtag = new String(outputStream.toByteArray(), "UTF-8");
                    } catch (Exception e) { }
                    Timber.d( "GOT HASH with %" + hashtag);
                    listener.onHashtag(hashtag);
                }
                break;
            }

            case 11: // Lock
            {
                Timber.d( "TCLiveViewer::dataReceived(type:"+type+") LOCK data:"+data.toString());

                ByteBuffer wrapped = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put(data, 0, 4);
                wrapped.position(0);
                int locked = wrapped.getInt();
                Timber.d( "LOCKED %d", locked);
                listener.onLockState(locked == 0 ? false : true);
                break;

            }

            case 13: // Update comment
            {
                Timber.d( "TCLiveViewer::dataReceived(type:"+type+") UPDATE COMMENT");
                listener.onUpdateComment();
                break;
            }
            case 19: // Need follow
            {
                Timber.d( "TCLiveViewer::dataReceived(type:"+type+") NEED FOLLOW");

                listener.onNeedFollow();
                break;
            }
            case 15:  // Update app version
            {
                Timber.d( "TCLiveViewer::dataReceived(type:"+type+") UPDATE APP VERSIONT");

                listener.onUpdateAppVersion();
                break;
            }

            case 7: // Offline user
            {
                Timber.d( "TCLiveViewer::dataReceived(type:"+type+") OFFLINE USER");
                // While authenticated, waits 1 s plus the playback estimate before calling stop,
                // so buffered media can finish; with 1.54 s of pending audio that is 2540 ms. stop
                // then schedules the reconnect, and a close arriving meanwhile sees a nonzero
                // reconnectDelay and leaves stop to this timer.
                isLive = false;
                if (authenticated) {
                    listener.onErrorState(true);
                    final Handler h3 = new Handler();
                    final Timer offlineTimer = new Timer(true);

                    reconnectDelay = 1.0f + getPlaybackDelay();

                    final TimerTask task = new TimerTask() {
                        public void run() {
                            h3.post(new Runnable() {
                                public void run() {
                                    stop();
                                }
                            });
                            // Ends the one-shot timer's thread once the stop is posted.
                            offlineTimer.cancel();
                        }

                    };

                    offlineTimer.schedule(task, (long) (reconnectDelay * 1000L));
                }
                break;
            }

            case 8: // Full roll
            {
                Timber.d( "TCLiveViewer::dataReceived(type:"+type+") FULLROLL");
                isLive = false;
                listener.onFullRoll(true);
                break;
            }

            case 31: // Item
            {
                Timber.d( "TCLiveViewer::dataReceived(type:"+type+") ITEM data:"+data.toString());
                dataString = "";
                try {
                    dataString = new String(data, "UTF-8");
                } catch (Exception ex) {

                }
                listener.onItem(dataString);
                listener.onContinue();
                break;
            }

            case 21: // Edit user
            {
                Timber.d("TCLiveViewer::dataReceived(type:"+type+") EDIT USER data:"+data.toString());
                dataString = "";
                try {
                    dataString = new String(data, "UTF-8");
                } catch (Exception ex) {

                }
                listener.onEditUser(dataString);
                break;
            }
            case 16: // Telop
            {
                Timber.d( "TCLiveViewer::dataReceived(type:"+type+") TELOP data:"+data.toString());
                if (data.length >= 4) {
                    ByteBuffer wrapped = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put(data, 0, 4);
                    wrapped.position(0);
                    int messageType = wrapped.getInt();

                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length - 4);
                    outputStream.write(data, 4, data.length - 4);
                    String telopString = "";
                    try {
                        telopString = new String(outputStream.toByteArray(), "UTF-8");
                    } catch (Exception ex) {

                    }
                    listener.onTelop(telopString);
                }
                break;
            }
            case 35: // Enquete
            {
                Timber.d( "TCLiveViewer::dataReceived(type:"+type+") ENQUETE data:"+data.toString());
                if (data.length >= 4) {
                    ByteBuffer wrapped = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put(data, 0, 4);
                    wrapped.position(0);
                    int messageType = wrapped.getInt();

                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream(data.length - 4);
                    outputStream.write(data, 4, data.length - 4);
                    dataString = "";
                    try {
                        dataString = new String(outputStream.toByteArray(), "UTF-8");
                    } catch (Exception ex) {

                    }

                    Timber.d( "GOT ENQ with %" + dataString);
                    listener.onEnquete(dataString);
                }
                break;
            }

            case 18: // Animation
            case 17: // Animation
            {
                Timber.d( "TCLiveViewer::dataReceived(type:"+type+") ANIMATION");
                break;
            }

            case 32: // Time up soon
            {
                Timber.d( "TCLiveViewer::dataReceived(type:"+type+") TIMEUP SOON data:"+data.toString());
                int stat = 0;
                if (data.length >= 4) {
                    ByteBuffer wrapped = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put(data, 0, 4);
                    wrapped.position(0);
                    stat = wrapped.getInt();
                }
                Timber.d( "Time Up Event Received"+stat);
                listener.onTimeUpSoon(stat);
                break;
            }

            case 22: // Live type
            {
                Timber.d( "TCLiveViewer::dataReceived(type:"+type+") LIVE TYPE data:"+data.toString());

                // Stored for the next sound player created and for each later image packet.
                ByteBuffer wrapped = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put(data, 0, 4);
                wrapped.position(0);
                int type1 = wrapped.getInt();
                liveType = type1;
                break;
            }

            case 26: // Sound kHz mode
            {
                Timber.d( "TCLiveViewer::dataReceived(type:"+type+") SOUND KHZ data:"+data.toString());

                ByteBuffer wrapped = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put(data, 0, 4);
                wrapped.position(0);
                // Read only when a player is created and by getSampleRate, so a change after audio
                // has started doesn't reconfigure the running player.
                int mode = wrapped.getInt();
                soundKhzMode = mode;
                Timber.d( "RECEIVED SOUND KHZ MODE %d" + soundKhzMode);
                break;
            }

            case 30: // Continue
            {
                Timber.d( "TCLiveViewer::dataReceived(type:"+type+") CONTINUE");
                listener.onContinue();
                break;
            }

            case 20: // Live duration
            {
                Timber.d( "TCLiveViewer::dataReceived(type:"+type+") LIVE DURATION data:"+data.toString());

                ByteBuffer wrapped = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put(data, 0, 4);
                wrapped.position(0);
                int stat = wrapped.getInt();
                // Zero or negative durations are dropped.
                if (stat > 0) {
                    listener.onLiveDuration(stat);
                }
                break;
            }

            case 10: // Mute
            {
                Timber.d( "TCLiveViewer::dataReceived(type:"+type+") MUTE data:"+data.toString());

                ByteBuffer wrapped = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put(data, 0, 4);
                wrapped.position(0);
                int muteInt = wrapped.getInt();
                listener.onMuteState(muteInt == 0 ? false : true);
                break;
            }

            case 1: // Sound
            case 3: // Sound (stereo)
            {
                // The first sound packet creates and configures the player; later ones just feed
                // it.
                SoundPlayer tmpPlayer = player;
                if (tmpPlayer == null) {
                    player = new SoundPlayer(audioSourceProvider);
                    // Check if we are in low latency mode
                    Boolean lowLatency = false;

                    if (liveType >= 4 || liveType == 2) {
                        lowLatency = true;
                    }

                    if (mode != LiveViewerMode.Solreza) {
                        // Outside Solreza mode, the listener must also implement
                        // SoundPlayer.Delegate, or this cast throws.
                        player.setDelegate((SoundPlayer.Delegate) listener);
                    }
                    // The channel layout is fixed by the type of the first sound packet: 3 means
                    // stereo, 1 means mono.
                    stereo = (type == 3 ? true : false);
                    player.setLowLatencyMode(lowLatency);

                    Timber.d( "---- SOUND KHZ %d" + soundKhzMode);
                    player.setupWithSoundKhzMode(soundKhzMode, stereo);
                    player.playSound(data, type);
                    player.startPlaying();
                } else {
                    player.playSound(data, type);
                }
                if (muted) {
                    muted = false;
                    listener.onMuteState(muted);
                }
                // Any sound packet marks the session live.
                isLive = true;
                break;
            }

            case 0: // Image
            {
                byte[] oData = null;
                ByteArrayOutputStream outputStream;
                // The payload is a 4-byte little-endian time value followed by image bytes;
                // shorter packets are dropped.
                if (data.length < 4) {
                    break;
                }
                ByteBuffer wrapped = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put(data, 0, 4);
                wrapped.position(0);
                int time = wrapped.getInt();
                outputStream = new ByteArrayOutputStream(data.length - 4);
                outputStream.write(data, 4, data.length - 4);
                oData = outputStream.toByteArray();
                // Low-latency live types skip the queue. Otherwise the frame's target time is the
                // next paced slot plus the audio-sync delay, so slot T with a 0.66 s delay gives
                // T+660 ms.
                if ((liveType >= 4) && mode != LiveViewerMode.Solreza) {
                    listener.onImageData(oData);
                } else {
                    TimedPacket packet = new TimedPacket();
                    Date now = new Date();
                    packet.timestamp = new Date(getNextFrameTime() + (long) (getBufferDelay() * 1000));
                    packet.data = oData;
                    frameQueue.add(packet);
                }
                // Any image shows the link works, so it clears the error state once and resets the
                // retry backoff.
                if (retryCount != 0) {
                    listener.onErrorState(false);
                    retryCount = 0;
                }
                // Echoes the same time value back as a type 3 packet.
                ByteBuffer wrapped2 = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(time);

                // Synch
                if (streamer != null) {
                    streamer.sendData(wrapped2.array(), 3);
                }
                break;
            }

            case 6: // Viewer count
            {
                int viewerNumber, adding;
                Timber.d( "TCLiveViewer::dataReceived(type:"+type+") VIEWER data:"+data.toString());

                ByteBuffer wrapped = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put(data, 0, 4);
                wrapped.position(0);
                viewerNumber = wrapped.getInt();
                adding = 0;
                // The second int, the added count, is optional and defaults to 0.
                if (data.length >= 8) {
                    wrapped = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put(data, 4, 4);
                    wrapped.position(0);
                    adding = wrapped.getInt();
                }
                listener.onViewerData(viewerNumber, adding);
                break;
            }

            // Types 17, 18 and any unlisted type are only logged.
            default:
                Timber.d( "Received %d", type);
        }
    }

    /**
     * Returns the next evenly paced display slot in epoch ms and adapts frameInterval to the
     * arrival rate. With base 1000 and interval 100, a call at 1130 is past 1120 but within 1 s,
     * so the interval grows to 110 and the slot is 1110. A call at 1050 is before 1080, so the
     * interval shrinks to 90 and the slot is 1090.
     */
    public long getNextFrameTime() {
        long curTime = new Date().getTime();
        if (baseTime == 0) {
            baseTime = curTime;
            Timber.d( "BASE TIME %d", baseTime);
            return baseTime;
        } else if (curTime > baseTime + frameInterval * 1.2) {
            // We are falling behind
            if (curTime > baseTime + 1000) {
                // More than 1 s behind, so the clock resyncs to now instead of catching up.
                baseTime = curTime;
                Timber.d( ">>>> IMG BASE %d", baseTime);
                return baseTime;
            } else {
                frameInterval *= 1.10;
            }
        } else if (curTime < baseTime + frameInterval * 0.8) {
            frameInterval *= 0.9;
            // A floor of 41 ms keeps pacing at roughly 24 frames per second or fewer.
            if (frameInterval < 41) {
                frameInterval = 41;
            }
        }
        baseTime = (long) (baseTime + (frameInterval));
        return baseTime;
    }

    //endregion
}
