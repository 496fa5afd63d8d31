/*
 * Runs one live broadcast over a DataStreamer connection. startLive asks the stream server over
 * HTTP for a "host:port:authKey" answer; onServerResponse then opens the socket and writes a
 * tab-separated auth line. A type-5 reply carrying the live id calls onAuthOk, which starts a 16
 * ms timer whose ticks pace frames against a target frameRate and the number of unacknowledged
 * frames. Frames return through onVideoFrame as JPEG or VP8, and type-3 acknowledgements measure
 * delay to raise or lower frameRate. The first acknowledgement also starts sound, whose buffers go
 * out through sendSound. All outgoing timestamps are hundredths of a second since startDate, and
 * each packet is tagged with a type number passed to sendData.
 */
package com.ralsavik.TCLive.Model;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.view.Surface;

import com.obvinor.TCCodec.Vp8Encoder;
import com.ralsavik.TCLive.BaseApplication;
import com.ralsavik.Utility.AudioSourceProvider;
import com.ralsavik.Utility.DataStreamer;
import com.ralsavik.Utility.HTTPConnect;
import com.ralsavik.Utility.SoundRecorder;
import com.ralsavik.Utility.Stdlib;

import app.camera.size.Size;
import app.di.settings.AppModule;
import app.settings.store.SettingsPreferences;
import app.settings.store.SettingsStore;

import timber.log.Timber;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.methods.HttpGet;

/**
 * Acts as the streamer's delegate: dataReceived, closeReceived and errorReceived are its inbound
 * path, and LiveStreamerDelegate is its outbound path to the owner.
 */
public class LiveStreamer implements DataStreamer.Delegate {

    private BaseApplication app;
    private SoundRecorder soundRecorder;
    /**
     * Target frames per second. Below 3 it moves through the steps 0.5, 0.75, 1, 1.5, 2, 2.5 and
     * 3; above that it moves in whole frames, capped by getMaxFrameRate().
     */
    private float frameRate;
    /**
     * Rate the ticks actually achieve. It moves toward the observed rate one step of 0.2 (or 0.5
     * below 7) per tick and is snapped to a multiple of that step.
     */
    private float measuredFrameRate;
    /**
     * Set while sending waits for acknowledgements; the next tick that gets past the wait lowers
     * frameRate once and clears it.
     */
    private Boolean needsRateReset;
    private Date lastFrameDate;
    private Bitmap movieBitmap;
    /**
     * True when a still image must go out on the next audio-only tick; set by startLive for
     * audio-only lives and by setMovieImage.
     */
    private Boolean imagePending;
    private Boolean audioOnly;
    /**
     * Fixed at startLive; setAudioOnly can change audioOnly later, but only this flag pins
     * frameRate at 1 and selects the reduced movie sizes.
     */
    private Boolean startedAudioOnly;
    /**
     * Set by sendAuth and announced to the server; the audio-only still image is cropped to this
     * size before sending.
     */
    private int movieWidth;
    private int movieHeight;

    private int soundKhzMode;

    /**
     * startLive replaces this value; a null roomId makes sendAuth use the auth line without the
     * room field.
     */
    private Long roomId = -1L;
    private Handler handler = new Handler();

    /**
     * Live id from the type-5 reply; zero until then and reset to zero by startLive.
     */
    private long movieId;
    /**
     * Set when onAuthOk creates the frame timer. Every timestamped send method returns early while
     * it is null, except sendFrame and sendRawData, which have no such check.
     */
    public Date startDate;
    private DataStreamer streamer;

    /**
     * Non-empty tag is sent in the auth line and, outside Solreza mode, halves the
     * bytes-per-second figure given to the sound recorder.
     */
    public String tag;
    private LiveStreamerDelegate delegate;


    private Timer frameTimer;
    private Timer pingTimer;
    /**
     * Time of the last keepalive sent while sending is paused; keepalives go out at most every 3
     * seconds.
     */
    private Date lastPingTime;
    /**
     * Time of the last keepalive sent while waiting for buffer; every tick that passes the wait
     * resets it to now.
     */
    private Date lastViewerPingTime;

    private Boolean highQuality;
    private Boolean liteMode;


    private String liveCode;
    /**
     * Zero means unset; getMaxFrameRate() then answers 10, but the auth line still carries the raw
     * value.
     */
    private float maxFrameRate;
    /**
     * Sound quality passed to the recorder; zero makes getSoundQuality() fall back to 8.
     */
    private int soundQuality;
    /**
     * Byte target for one JPEG frame and the base of the VP8 bitrate; zero selects the built-in
     * sizes.
     */
    private int videoBitrate;
    private int sourceFps;

    /**
     * Shared by both video paths: a JPEG frame is sent whole when 10 s have passed since this
     * time, and VP8 forces a key frame after 8 s. Zero forces the next one.
     */
    private long lastKeyFrameTime;
    /**
     * frameCount minus ackedFrames is the number of frames in flight, which the tick compares with
     * getBufferFrames().
     */
    private int ackedFrames;
    private int frameCount;
    /**
     * Null until the first acknowledgement; dataReceived uses the null to run the one-time
     * start-up steps, and compares each later delay with this one.
     */
    private Float lastDelay;
    private Boolean waitingForBuffer;
    /**
     * JPEG quality multiplier kept between 0.1 and 1, stepped by 0.1 per frame toward the byte
     * target.
     */
    private float jpegQuality;
    private long lastBodyHash;
    private long lastHeaderHash;
    /**
     * Last code from a type-9 packet; reported through onClosed or onError, and zero if none
     * arrived.
     */
    private int errorCode;
    private double delaySum;
    private long delaySampleCount;
    /**
     * Delay ceiling in seconds used by the frame-rate decision; starts at 0.3 per connection and
     * later becomes the averaged sample, capped at 1.5.
     */
    private float maxDelay;
    private boolean opusEnabled;
    private boolean vp8Enabled;
    private int opusBitrate;
    /**
     * Buffer size handed to the sound recorder; startLive resets it to 0.
     */
    private int soundBufferSize;

    private SettingsStore settingsStore;

    private String telopText;
    private String infoText;
    /**
     * Zero means adaptive; any other value makes both rate methods pin frameRate to it.
     */
    private float lockedFrameRate;

    /**
     * Sets defaults only; no connection or timer exists until startLive.
     */
    public LiveStreamer(BaseApplication app, LiveStreamerDelegate delegate) {
        super();

        this.app = app;
        this.delegate = delegate;

        frameTimer = null;
        pingTimer = null;

        soundRecorder = null;

        frameRate = 10f;
        measuredFrameRate = 0;
        lastFrameDate = null;

        highQuality = false;
        liteMode = false;
        audioOnly = false;
        startedAudioOnly = false;

        telopText = "";
        infoText = "";

        lockedFrameRate = 0;
        maxFrameRate = 0;

            // Chained assignment: all three become 0, meaning "use the built-in default".
            soundQuality =
            videoBitrate =
            sourceFps = 0;

        lastKeyFrameTime = 0;
        enqueteCount = 0;

        // vp8Encoder is static, so every instance shares it and each construction replaces it.
        vp8Encoder = new Vp8Encoder();

        AppModule module = new AppModule(app);

        // Preferences are read later for the stereo setting in sendAuth and startLive.
        settingsStore = new SettingsPreferences(app, module.provideSharedPreferences(app), app);

    }


    /**
     * Posted to the handler by stopLive, which calls it only when streamer is non-null.
     */
    private void releaseResources () {

        streamer.close();

        if (vp8Enabled)
            vp8Encoder.close();

        // Cleared so the encoder is closed at most once per live.
        vp8Enabled = false;
    }

    /**
     * Runs on the type-5 reply. Counters and ping times reset here, so acknowledgements and
     * keepalives count from authentication.
     */
    private void onAuthOk () {
        frameCount = 0;
        ackedFrames = 0;

        lastPingTime = new Date();
        lastViewerPingTime = new Date();

        Timber.d( "RESULT = AUTH OK");

        if (frameTimer == null) {
            // A daemon timer; 16 ms gives about 60 ticks per second, and onFrameTick decides which
            // ticks send.
            frameTimer = new Timer(true);
            frameTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    onFrameTick(frameTimer);
                }
            }, 16, 16);

            // startDate is set only together with a new timer, so a second auth reply during the
            // same live does not move the timestamp base.
            startDate = new Date();
        }

        delegate.onAuthSucceeded();
    }

    /**
     * Called on the timer thread; it either returns early, sends a keepalive, or asks for or sends
     * a frame.
     */
    private void onFrameTick (Timer timer) {

        if (streamer == null) return;

        Date now = new Date();
        // For any frameRate up to 30 this gives 60/30 - 1 = 1, allowing one tick of slack. At 10
        // fps the threshold is 0.1 - 0.016 = 0.084 s, so the 6th tick (0.096 s) sends instead of
        // the 7th (0.112 s).
        int skip = (int)(60 / Math.max(30, frameRate)) - 1;

        if (lastFrameDate != null) {
            // The helper's interval is negated to give elapsed seconds since the last frame; a
            // tick that is too early is ignored.
            if ((Stdlib.timeIntervalSinceDate(lastFrameDate, now) * -1) < (1 / frameRate) - skip * 0.016f)
                return;
        }

        int mFrameNum = 0;
        if (!audioOnly) {
            // While the owner pauses sending, no frame is produced, but a type-14 "PING" goes out
            // every 3 s to keep the connection alive.
            if (delegate.isSendingPaused()) {
                if ((Stdlib.timeIntervalSinceNow(lastPingTime) * -1) > 3) {
                    lastPingTime = new Date();
                    byte[] bytes = "PING".getBytes();
                    streamer.sendData(bytes, 14);
                    Timber.d( "******************************************** false FRAME PING");
                }
                return;
            }

            lastPingTime = now;

            // Frames in flight are frameCount minus ackedFrames; more than getBufferFrames() of
            // them, with no locked rate, stops new frames.
            if (frameCount > ackedFrames) {

                mFrameNum = frameCount - ackedFrames;
                if (mFrameNum > getBufferFrames() && lockedFrameRate == 0) {
                    waitingForBuffer = needsRateReset = true;
                    // After 5 s without a frame, one frame is counted as acknowledged so sending
                    // can resume, and JPEG quality drops to 0.4 for the next frames.
                    if ((Stdlib.timeIntervalSinceDate(lastFrameDate, now) * -1) > 5) {
                        if (frameCount > ackedFrames) {
                            ackedFrames ++;
                            jpegQuality = 0.4f;
                            Timber.d("Frame incremented...%u %u %" +
                                    frameCount +
                                    ackedFrames +
                                    getBufferFrames());
                        }
                    }

                    // While waiting, a type-14 keepalive also goes out every 3 s.
                    if ((Stdlib.timeIntervalSinceNow(lastViewerPingTime) * -1) > 3) {
                        lastViewerPingTime = now;
                        byte[] bytes = "PING".getBytes();
                        streamer.sendData(bytes, 14);
                    }

                    Timber.d( " *** Waiting for buffer...Frame %d %d ; %f, Real %f, diff %u, sent %u, received, %u, buffer %d, buf %d");
                    delegate.onBufferWaiting();
                    return;
                }
            }

            // Reached only when the tick passes the wait, so the 3 s viewer-keepalive timer
            // restarts from now.
            lastViewerPingTime = now;

        }

        // One step down after a buffer wait; the flag makes this happen once per wait rather than
        // on every waiting tick.
        if (needsRateReset) {
            decreaseFrameRate();
            needsRateReset = false;
        }

        // real is the instantaneous rate, 1 / elapsed seconds. For example, 0.104 s elapsed gives
        // about 9.6.
        if (lastFrameDate != null) {
            if (Stdlib.timeIntervalSinceDate(lastFrameDate, now) < 0) {
                float real = 1 / (Stdlib.timeIntervalSinceDate(lastFrameDate, now) * -1);

                float delta = 0.2f;
                if (measuredFrameRate < 7) delta = 0.5f;

                // First estimate is truncated to a multiple of 0.2: real 9.87 gives (int)49.35 =
                // 49, and 49 / 5 = 9.8.
                if (measuredFrameRate == 0) {
                    measuredFrameRate = (int)(real * 5) / 5.f;
                    delegate.onFrameRateEstimated(measuredFrameRate);
                } else if (measuredFrameRate - delta > real) {
                    measuredFrameRate -= delta;
                    measuredFrameRate = (float)Math.round(measuredFrameRate / delta) * delta;
                    delegate.onFrameRateEstimated(measuredFrameRate);
                } else if (measuredFrameRate + delta < real) {
                    measuredFrameRate += delta;
                    measuredFrameRate = (float)Math.round(measuredFrameRate / delta) * delta;
                    delegate.onFrameRateEstimated(measuredFrameRate);
                }
            }
        }

        // Updated after the checks above, so both the pacing and the estimate measure from the
        // last frame actually produced.
        lastFrameDate = now;

        // Audio-only lives send the still image once, then a type-14 lowercase "ping" on each
        // paced tick.
        if (audioOnly) {
            if (imagePending) {
                imagePending = false;
                // Zero makes sendFrame treat the still image as a full frame, since 10 s have
                // always passed since time zero.
                lastKeyFrameTime = 0;
                sendFrame(Stdlib.cropAndResizeBitmap(movieBitmap, movieWidth, movieHeight));
                Timber.d( "MOVIE IMAGE WAS SENT WITH " + movieBitmap.getWidth() + "x" + movieBitmap.getHeight() + " " + movieWidth + "x" + movieHeight);
            } else {
                byte[] bytes = "ping".getBytes();
                streamer.sendData(bytes, 14);
            }
        } else {
            // In video mode the owner is asked for a frame; the frame arrives later through
            // onVideoFrame or sendRawData.
            delegate.onFrameReady(true);
        }
    }

    private static Vp8Encoder vp8Encoder;

    /**
     * Compresses to JPEG, adapts jpegQuality toward a byte target, and sends the frame whole or
     * only its changed parts.
     */
    private void sendFrame (Bitmap image) {

        if (image == null) return;
        if (streamer == null) return;

        // Incremented before the header is built, so the header carries this frame's own number
        // and acknowledgements count up to it.
        frameCount ++;

        int mTimeStamp = (int)((Stdlib.timeIntervalSinceNow(startDate) * -1) * 100 );

        ByteArrayOutputStream timeStream = new ByteArrayOutputStream();
        // Final JPEG quality percent, clamped to 28..80. With factor 0.7 and jpegQuality 1 it is
        // 70; with 0.3 and 0.4 it is 12, raised to 28.
        int atQuality = (int)(getQualityFactor() * jpegQuality * 100);
        if (atQuality < 28) atQuality = 28;
        if (atQuality > 80) atQuality = 80;
        image.compress(Bitmap.CompressFormat.JPEG, atQuality, timeStream);

        if (!audioOnly) {

            // Default byte target is 9460 with a floor of 80% (7568). videoBitrate overrides it;
            // otherwise lite or high-quality modes choose smaller targets.
            int size = 9460;
            int minSize = (int)(size * 0.8);

            if (videoBitrate > 0) {

                size = videoBitrate;
                minSize = (int)(videoBitrate * 0.8);


            } else {
                if (highQuality) {
                    if (liteMode) {
                        size = 4520;
                        minSize = (int)(4520 * 0.8f);
                    } else {
                        size = 7240;
                        minSize = (int)(7240 * 0.8f);
                    }
                } else if (liteMode) {
                    size = 5410;
                    minSize  = (int)(5410 * 0.8f);
                }
            }


            // Feedback for the next frame: too large lowers jpegQuality by 0.1 (not below 0.1),
            // too small raises it by 0.1 (not above 1).
            if (timeStream.size() > size) {
                jpegQuality -= 0.1f;
                if (jpegQuality <= 0.1f) jpegQuality = 0.1f;
            } else if (timeStream.size() < minSize) {
                if (jpegQuality < 1) {
                    jpegQuality += 0.1f;
                    if (jpegQuality >= 1) jpegQuality = 1;
                }
            }
        }


        // Eight-byte header: timestamp in hundredths, then frame number, both little-endian ints.
        ByteArrayOutputStream mMonaByteStream = new ByteArrayOutputStream();
        try {
            mMonaByteStream.write(ByteBuffer.allocate(4)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(mTimeStamp)
                    .array());

            mMonaByteStream.write(ByteBuffer.allocate(4)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(frameCount)
                    .array());
        } catch (IOException e) {
            // Ignore.
        }



        byte[] data = timeStream.toByteArray();

        // Sampled byte sums of the JPEG head (0..158) and of the following block (158..623),
        // used to leave out parts that did not change since the last frame.
        long bodyKey = 0;
        long headerKey = 0;

        // Below 713 bytes both keys stay 0, and headerKey == 0 forces a full frame. The size floor also
        // keeps indexes up to 622 and the tail read from 623 inside the array.
        if (timeStream.size() > 712) {
            // Every 4th byte of the first 158 bytes, 40 samples in all.
            for (int i = 0; i < 158; i += 4) {
                headerKey += data[i] & 0xff;
            }

            // Every 12th byte from 158 to 622, 39 samples in all.
            for (int i = 158; i < 623; i += 12) {
                bodyKey += data[i] & 0xff;
            }
        }

        // A full frame (type 0) goes out when the sampled body changed, when there is no earlier
        // header, when this header key is 0, or when 10 s have passed since the last full frame.
        // The first frame of a live is always full, because startLive clears lastHeaderHash.
        if ((lastBodyHash != 0 && bodyKey != lastBodyHash) || lastHeaderHash == 0 || headerKey == 0 || System.currentTimeMillis() - lastKeyFrameTime >= 10000) {
            try {
                mMonaByteStream.write(data);
            } catch (IOException e) {
                // Ignore.
            }

            Timber.d( "************** SENT IMAGE with %d bytes ********** " + mMonaByteStream.size() + " " + atQuality);
            streamer.sendData(mMonaByteStream.toByteArray(), 0);
            lastKeyFrameTime = System.currentTimeMillis();
        } else if (lastHeaderHash == headerKey) {
            mMonaByteStream.write(data, 623, timeStream.size() - 623);
            streamer.sendData(mMonaByteStream.toByteArray(), 45);
        } else {
            // With a changed header but the same body, type 44 carries the first 158 bytes plus
            // the tail, leaving out bytes 158..622.
            mMonaByteStream.write(data, 0, 158);
            mMonaByteStream.write(data, 623, timeStream.size() - 623);

            streamer.sendData(mMonaByteStream.toByteArray(), 44);
        }

        // Stored after every path, so each frame is compared with the one sent just before it.
        lastHeaderHash = headerKey;
        lastBodyHash = bodyKey;
    }

    /**
     * Builds the tab-separated auth line and writes it straight to the socket; the live continues
     * only when the server answers with type 5.
     */
    private void sendAuth(String authKey) {

        String appVersion = Stdlib.getVersion();
        // Digest of the user id and app version with a fixed suffix, formatted with Locale.US so
        // the text does not depend on the device locale.
        String hash = Stdlib.MD5String(String.format(Locale.US,"%s %s !#$", app.getCurrentUserId(), appVersion));
        String pass = "";
        // A password-protected live adds "pass:" followed by the Base64 form of the password;
        // otherwise the field stays empty.
        if (app.userSession.isPasswordProtected())
            pass = String.format(Locale.US, "pass:%s",
                    Stdlib.stringEncodedWithBase64(app.userSession.getProtectPassword()));
        String audioOnly = this.audioOnly ? "1" : "0";

        // Defaults to the standard movie size; startLive must run first so that startedAudioOnly
        // reflects this live.
        movieWidth = Stdlib.MOVIE_WIDTH;
        movieHeight = Stdlib.MOVIE_HEIGHT;

        // startedAudioOnly is set only for audio-only lives, so these reduced sizes apply to audio-only
        // lives outside lite mode.
        if (startedAudioOnly && !liteMode) {
            // A source rate of 16 selects 96x54; any other rate selects 480x270.
            if (sourceFps == 16) {
                movieWidth = 96;
                movieHeight = 54;
            } else {
                movieWidth = 480;
                movieHeight = 270;
            }
        }


        // Without a configured source rate the server is told 1.
        String mTargetFps = "1";
        if (sourceFps > 0) {
            mTargetFps = sourceFps + "";
        }

        String mSocialTag = "";
        if (tag != null && tag.length() > 0) mSocialTag = tag;

        int enableVp8 = vp8Enabled ? 1 : 0;
        // ADPCM unless Opus is on; Opus is stereo only when the stereo preference is set outside
        // Solreza mode, and this matches the 1.2x bitrate chosen in startLive.
        ACodecType mExtStatusFlag = ACodecType.ADPCM;
        if (opusEnabled)
            mExtStatusFlag = settingsStore.isStereoLive() && !app.isSolrezaMode() ? ACodecType.OPUS_STEREO : ACodecType.OPUS_MONAURAL;

        String requestText;
        if (roomId != null) {
            requestText = buildAuthPacketWithRoom(authKey,
                    appVersion,
                    hash,
                    pass,
                    audioOnly,
                    mTargetFps,
                    mSocialTag,
                    enableVp8,
                    mExtStatusFlag,
                    "",
                    roomId);
        } else {
            requestText = buildAuthPacket(authKey, appVersion, hash, pass, audioOnly, mTargetFps, mSocialTag, enableVp8, mExtStatusFlag, "");
        }

        try {
            // A write failure is only logged; no retry happens, so the live then waits for a reply
            // that may not come.
            streamer.mOutputStream.write(requestText.getBytes());
            Timber.d("AUTH sent");
        } catch (Exception e) {
            Timber.d("mStreamer.mOutputStream.write" + e.toString());
        }
    }

    /**
     * Type-24 packet: 4-byte timestamp, then the info text bytes.
     */
    private void sendInfoText() {
        if (streamer == null) return;
        if (startDate == null) return;

        // The timestamp is set back by one frame interval at the maximum rate: at 10 fps that is
        // 100 / 10 = 10 hundredths.
        int mTimeStamp = (int)((Stdlib.timeIntervalSinceNow(startDate) * - 1) * 100 - (100 / getMaxFrameRate()));

        try {
            ByteBuffer mTimeBuffer = ByteBuffer.allocate(4)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(mTimeStamp);
            ByteArrayOutputStream mTimeStream = new ByteArrayOutputStream();
            mTimeStream.write(mTimeBuffer.array());
            mTimeStream.write(infoText.getBytes());
            streamer.sendData(mTimeStream.toByteArray(), 24);
        } catch (IOException e) {

        }
    }

    /**
     * Type-16 packet with the same layout as sendInfoText, carrying telopText.
     */
    private void sendTelop () {

        if (streamer == null) return;
        if (startDate == null) return;

        int mTimeStamp = (int)((Stdlib.timeIntervalSinceNow(startDate) * - 1) * 100 - (100 / getMaxFrameRate()));

        try {
            ByteBuffer mTimeBuffer = ByteBuffer.allocate(4)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(mTimeStamp);
            ByteArrayOutputStream mTimeStream = new ByteArrayOutputStream();
            mTimeStream.write(mTimeBuffer.array());
            mTimeStream.write(telopText.getBytes());
            streamer.sendData(mTimeStream.toByteArray(), 16);
        } catch (IOException e) {

        }
    }

    /**
     * Synchronized so sound packets are built and sent one at a time. Buffers are dropped silently
     * while muted, before authentication, or with no recorder.
     */
    private synchronized void sendSound(byte[] data) {

        if (delegate.isAudioMuted()) return;
        if (streamer == null) return;
        if (soundRecorder == null) return;
        if (startDate == null) return;

        int mTimeStamp = (int) ((Stdlib.timeIntervalSinceNow(startDate) * -1) * 100);

        Boolean sent = false;

        ByteBuffer mTimeBuffer = ByteBuffer.allocate(4)
                .order(ByteOrder.LITTLE_ENDIAN)
                .putInt(mTimeStamp);

        ByteArrayOutputStream mTimeStream = new ByteArrayOutputStream();
        try {
            mTimeStream.write(mTimeBuffer.array());
            mTimeStream.write(data);
        } catch (IOException e) {

        }

        try {
            // Type 3 marks Opus data and type 1 marks the other codec; the payload is a 4-byte
            // timestamp followed by the recorder's buffer.
            if (opusEnabled)
                sent = streamer.sendData(mTimeStream.toByteArray(), 3);
            else
                sent = streamer.sendData(mTimeStream.toByteArray(), 1);
        } catch (Exception ex) {
            Timber.e(ex);
            stopSoundRecording();
            return;
        }


        // A failed send stops recording, which also sends "Mute" and resets the level.
        if (!sent || soundRecorder == null) {
            Timber.d("Sound is terminating");
            stopSoundRecording();
        }

        try {
            // Quality is re-evaluated on every buffer, so it follows frameRate and the write
            // backlog as they change.
            if (soundRecorder != null) soundRecorder.setSoundQuaity(getSoundQuality());
        } catch (Exception e) {
            Timber.e(e);
            stopSoundRecording();
            return;
        }

        // A level of -1 tells the owner that sound is not going out.
        if (sent && soundRecorder != null)
            delegate.onSoundLevel(soundRecorder.mSoundLevel);
        else
            delegate.onSoundLevel(-1);
    }

    /**
     * Lowers frameRate one step. It is called on a buffer wait and when acknowledgements show
     * rising delay.
     */
    private void decreaseFrameRate() {

        // In audio-only mode the rate is held at 1 for lives started that way and left alone
        // otherwise.
        if (audioOnly) {
            if (startedAudioOnly) frameRate = 1;
            return;
        }

        if (lockedFrameRate != 0) {
            Timber.d("Frame Rate is Locked to %f" + lockedFrameRate);
            frameRate = lockedFrameRate;

            return;
        }

        // While waiting for buffer, a target already at least 3 below the measured rate is not
        // lowered further.
        if (waitingForBuffer) {
            if (measuredFrameRate - 3 >= frameRate) {
                return;
            }
        }

        // Step table keyed by hundredths: 3 goes to 2.5, 2.5 to 2, 2 to 1.5, 1.5 to 1, 1 to 0.75
        // and 0.75 to 0.5. Any other value, 0.5 included, lands on 0.5.
        if (frameRate <= 3) {
            switch ((int)(frameRate * 100)) {
                case 75:
                    frameRate = 0.5f;
                    break;
                case 100:
                    frameRate = 0.75f;
                    break;
                case 150:
                    frameRate = 1f;
                    break;
                case 200:
                    frameRate = 1.5f;
                    break;
                case 250:
                    frameRate = 2f;
                    break;
                case 300:
                    frameRate = 2.5f;
                    break;
                default:
                    frameRate = 0.5f;
                    break;
            }
        } else if (!waitingForBuffer && frameRate == getMaxFrameRate()) {
            Timber.d("TRYING TO SUB FRAME RATE BUT IT IS LOCKED TO %f" + frameRate);

        } else {
            // Above 3 the rate falls by one frame, so 4 becomes 3 and the next step uses the
            // table.
            frameRate -= 1;
        }

        Timber.d("<<<<<<< Frame rate was set to %f" + frameRate);
    }

    /**
     * Raises frameRate one step when the delay shrinks, unless bytes are still queued or too many
     * frames are in flight.
     */
    private void increaseFrameRate() {

        if (audioOnly) {
            if (startedAudioOnly) frameRate = 1;
            return;
        }

        if (lockedFrameRate != 0) {
            frameRate = lockedFrameRate;
            Timber.d("Frame Rate is Locked to %f" + lockedFrameRate);
            return;
        }

        if (streamer.getWriteBufferSize() > 0) return;
        // With at least 3 buffer frames, more than 80% of them in flight blocks the increase. For
        // example, with 7 allowed, 6 in flight exceeds 5.6.
        if (getBufferFrames() >= 3 && frameCount > ackedFrames && (frameCount - ackedFrames) > getBufferFrames() * 0.8) {

            Timber.d("Suppress add frame rate");
            return;
        }

        // Step table: 0.5 goes to 0.75, then 1, 1.5, 2, 2.5 and 3; unlisted values reset to 0.5.
        // At 3 and above the rate rises by one frame.
        if (frameRate < 3) {
            switch ((int)(frameRate * 100)) {
                case 50:
                    frameRate = 0.75f;
                    break;
                case 75:
                    frameRate = 1f;
                    break;
                case 100:
                    frameRate = 1.5f;
                    break;
                case 150:
                    frameRate = 2f;
                    break;
                case 200:
                    frameRate = 2.5f;
                    break;
                case 250:
                    frameRate = 3f;
                    break;
                default:
                    frameRate = 0.5f;
                    break;
            }
        } else {
            frameRate += 1;
        }

        // Reaching the maximum clamps the rate and ends the buffer wait, which re-enables the
        // decrease guard at the maximum.
        if (frameRate >= getMaxFrameRate())
        {
            frameRate = getMaxFrameRate();
            waitingForBuffer = false;
        }
    }


    /**
     * Parses the server answer "host[:port[:authKey]]", with port defaulting to 8092 and the key
     * to "POST"; an unparsable port keeps 8092.
     */
    private void onServerResponse(HTTPConnect conn) {

        String host = conn.result;
        if (!conn.isError && host.length() >= 1) {

            String authKey = "POST";
            int port = 8092;

            String[] mParameters =  host.split(":");
            if (mParameters.length >= 2) {
                host = mParameters[0];

                try {
                    port = Integer.parseInt(mParameters[1]);
                } catch (Exception e) {

                }

                if (mParameters.length >= 3) {
                    authKey = mParameters[2];
                }

            } else {
                Timber.d( "OK SERVER");
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The lax thread policy lets the socket be opened on the calling thread without a
                // policy violation.
                StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.LAX);
            }

            streamer = new DataStreamer();
            // A failed connection clears streamer so the send methods return early, then reports
            // the error.
            if (!streamer.initStreamBy(host, port, LiveStreamer.this)) {
                streamer = null;
                errorReceived();
                return;
            }

            sendAuth(authKey);

            // Delay statistics start fresh for each connection; maxDelay starts at 0.3 s until 30
            // samples exist.
            delaySampleCount = 0;
            delaySum = 0;
            maxDelay = 0.3f;

        } else {
            // An empty or failed answer reports the error 100 ms later through the handler.
            handler.postDelayed(()-> {

                onConnectFailed();
            }, 100);
        }
    }

    /**
     * Builds 22 tab-separated fields ending in a newline. maxFrameRate is written with %f under
     * Locale.US, so 10 becomes "10.000000" and an unset rate is "0.000000".
     */
    private String buildAuthPacket (
            String authKey,
            String appVersion,
            String hash,
            String pass,
            String audioOnly,
            String mTargetFps,
            String mSocialTag,
            int enableVp8,
            ACodecType mExtStatusFlag,
            String endRoom) {

        return String.format(Locale.US,"%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%d\t%d\t%d\t%s\t%s\t%s\t%s\t%f\t%s\t%s\t%d\t%d\n",
                authKey,
                app.getCurrentUserId(),
                appVersion,
                hash,
                android.os.Build.MODEL,
                Stdlib.getLanguage(),
                pass,
                audioOnly, /* audio only flag */
                mTargetFps,
                app.getSessionToken(),
                soundKhzMode,
                movieWidth,
                movieHeight,
                app.getSocialId(),
                "TCLiveAndroid",
                Stdlib.getDeviceUniqueIdentifier(), /* device unique ID */
                liveCode,
                maxFrameRate,
                mSocialTag,
                endRoom,
                enableVp8,
                mExtStatusFlag.getValue());
    }

    private String buildAuthPacketWithRoom (
            String authKey,
            String appVersion,
            String hash,
            String pass,
            String audioOnly,
            String mTargetFps,
            String mSocialTag,
            int enableVp8,
            ACodecType mExtStatusFlag,
            String endRoom,
            long roomId) {

        // The room form adds an empty 23rd field and the room id as the 24th.
        return String.format(Locale.US, "%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%s\t%d\t%d\t%d\t%s\t%s\t%s\t%s\t%f\t%s\t%s\t%d\t%d\t\t%d\n",
                authKey,
                app.getCurrentUserId(),
                appVersion,
                hash,
                android.os.Build.MODEL,
                Stdlib.getLanguage(),
                pass,
                audioOnly, /* audio only flag */
                mTargetFps,
                app.getSessionToken(),
                soundKhzMode,
                movieWidth,
                movieHeight,
                app.getSocialId(),
                "TCLiveAndroid",
                Stdlib.getDeviceUniqueIdentifier(), /* device unique ID */
                liveCode,
                maxFrameRate,
                mSocialTag,
                endRoom,
                enableVp8,
                mExtStatusFlag.getValue(),
                roomId);
    }

    /**
     * Drops to 256 when the rate is at its floor of 0.5 and over 10000 bytes wait to be written;
     * otherwise it uses the configured quality or 8.
     */
    private int getSoundQuality() {

        if (frameRate <= 0.5f && streamer.getWriteBufferSize() > 10000)
            return 256;

        if (soundQuality > 0)
            return soundQuality;
        else
            return 8;
    }

    private int getVp8Bitrate() {
        if (videoBitrate > 0) {
            // Equals videoBitrate × 800 / maxFrameRate / 1024. For 9460 at 10 fps: 7,568,000 / 10
            // / 1024 ≈ 739. The division uses getMaxFrameRate(), so an unset maximum counts as 10.
            return (int)((videoBitrate * 10 * 8 * 10) / getMaxFrameRate() / 1024.f);
        } else {
            // Without a configured video bitrate the encoder gets 320.
            return 320;
        }
    }

    /**
     * Zero means unset and counts as 10 for pacing, timestamps and bitrate.
     */
    private float getMaxFrameRate() {
        if (maxFrameRate == 0) return 10;
        return maxFrameRate;
    }

    /**
     * Frames allowed in flight, keyed by the whole part of measuredFrameRate. It is 5 before any
     * estimate, and lite mode allows more: 9.8 gives 7, or 9 in lite mode. Rates below 1 or above
     * 31 allow only 1.
     */
    private int getBufferFrames() {

        if (measuredFrameRate == 0) return 5;

        if (liteMode) {
            switch ((int)measuredFrameRate) {
                case 1:
                    return 2;
                case 2:
                    return 3;
                case 3:
                case 4:
                    return 5;
                case 5:
                case 6:
                case 7:
                case 8:
                    return 6;
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    return 9;
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                    return 10;
                case 21:
                case 22:
                case 23:
                case 24:
                    return 11;
                case 25:
                case 26:
                case 27:
                    return 13;
                case 28:
                case 29:
                case 30:
                case 31:
                    return 14;
                default:
                    return 1;
            }
        } else {

            switch ((int)measuredFrameRate) {
                case 1:
                    return 2;
                case 2:
                    return 3;
                case 3:
                case 4:
                    return 4;
                case 5:
                case 6:
                case 7:
                case 8:
                    return 5;
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                    return 7;
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                    return 8;
                case 21:
                case 22:
                case 23:
                case 24:
                    return 9;
                case 25:
                case 26:
                case 27:
                    return 10;
                case 28:
                case 29:
                case 30:
                case 31:
                    return 11;
                default:
                    return 1;
            }
        }
    }

    /**
     * Multiplier applied to jpegQuality in sendFrame. It depends on audio-only mode, the locked
     * rate and, otherwise, on the whole part of frameRate per mode.
     */
    private float getQualityFactor () {

        if (audioOnly) {
            if (highQuality) {
                if (streamer.getWriteBufferSize() > 10000) return 0.5f;
                else {
                    return 0.6f;
                }
            } else {
                return 0.7f;
            }
        }

        // A locked rate with a video bitrate above 7000 always uses 0.6.
        if (lockedFrameRate > 0 && videoBitrate > 7000)
            return 0.6f;

        if (measuredFrameRate == 0) return 0.6f;

        if (liteMode && highQuality) {

            switch ((int)frameRate) {
                case 0:
                    return 0.1f;
                case 1:
                case 2:
                    return 0.2f;
                case 3:
                case 4:
                    return 0.3f;
                case 5:
                case 6:
                case 7:
                    return 0.4f;
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                    return 0.5f;
                default:
                    return 0.3f;
            }

        } else if (liteMode && !highQuality) {

            switch ((int)frameRate) {
                case 0:
                    return 0.2f;
                case 1:
                    return 0.3f;
                case 2:
                case 3:
                case 4:
                    return 0.4f;
                case 5:
                case 6:
                case 7:
                    return 0.5f;
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                    return 0.6f;
                default:
                    return 0.3f;
            }

        } else {

            // In normal mode any queued bytes pull quality down to 0.3 regardless of rate.
            if (streamer.getWriteBufferSize() > 0) return 0.3f;

            switch ((int)frameRate) {
                case 0:
                    return 0.2f;
                case 1:
                    return 0.3f;
                case 2:
                case 3:
                    return 0.4f;
                case 4:
                case 5:
                    return 0.5f;
                case 6:
                case 7:
                    return 0.6f;
                case 8:
                case 9:
                case 10:
                case 11:
                case 12:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                case 20:
                case 21:
                case 22:
                case 23:
                case 24:
                case 25:
                case 26:
                case 27:
                case 28:
                case 29:
                case 30:
                    return 0.7f;
                default:
                    return 0.6f;
            }
        }
    }

    private void onConnectFailed() {
        errorReceived();
    }

    /**
     * A positive rate is applied at once; zero unlocks without changing the current rate.
     */
    public void setLockedFrameRate(float rate) {
        lockedFrameRate = rate;
        if (lockedFrameRate > 0) frameRate = rate;
    }

    /**
     * The VP8 path encodes through the shared encoder and forces a key frame when 8 s have passed;
     * otherwise the data becomes a bitmap for the JPEG path.
     */
    public void onVideoFrame(VideoFrameConverter f, byte[] data) {
        if (vp8Enabled) {
            boolean isKey = false;
            if (System.currentTimeMillis() - lastKeyFrameTime > 8000) {
                Timber.d( ">>> KEY FRAME");
                isKey = true;
                lastKeyFrameTime = System.currentTimeMillis();
            }
            f.encodeFrame(data, isKey, vp8Encoder);

        } else {
            sendFrame(f.toBitmap(data));
        }
    }

    /**
     * Same 8-byte header as sendFrame but sent whole as type 50; it increments frameCount, so
     * acknowledgements and buffer pacing apply to it as well.
     */
    public void sendRawData (byte[] data) {

        if (data == null) return;
        if (streamer == null) return;

        frameCount ++;

        int mTimeStamp = (int)((Stdlib.timeIntervalSinceNow(startDate) * -1) * 100 );

        ByteArrayOutputStream mMonaByteStream = new ByteArrayOutputStream();
        try {
            mMonaByteStream.write(ByteBuffer.allocate(4)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(mTimeStamp)
                    .array());

            mMonaByteStream.write(ByteBuffer.allocate(4)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(frameCount)
                    .array());
        } catch (IOException e) {
            // Ignore.
        }

        try {
            mMonaByteStream.write(data);
        } catch (IOException e) {
            // Ignore.
        }

        streamer.sendData(mMonaByteStream.toByteArray(), 50);
    }

    /**
     * Restores the upper bound; startLive calls it so each live starts at full quality.
     */
    public void resetJpegQuality () {
        jpegQuality = 1;
    }

    /**
     * Type-60 packet: timestamp, then the session user id, or nothing when that id is null.
     */
    public void sendUserInfo () {
        if (streamer == null) return;
        if (startDate == null) return;

        int mTimeStamp = (int)((Stdlib.timeIntervalSinceNow(startDate) * - 1) * 100 - (100 / getMaxFrameRate()));

        try {
            ByteBuffer mTimeBuffer = ByteBuffer.allocate(4)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(mTimeStamp);
            ByteArrayOutputStream mTimeStream = new ByteArrayOutputStream();
            mTimeStream.write(mTimeBuffer.array());
            String sessionUserId = app.userSession.userId;
            mTimeStream.write((app.userSession.userId == null ? "" : sessionUserId).getBytes());
            streamer.sendData(mTimeStream.toByteArray(), 60);
        } catch (IOException e) {
            Timber.e(e, "" + e.getMessage());
        }
    }

    /**
     * Counts sends since construction; startLive does not reset it.
     */
    private int enqueteCount;
    public void sendEnquete(String questionId) {
        if (streamer == null) return;
        if (startDate == null) return;

        int mTimeStamp = (int)((Stdlib.timeIntervalSinceNow(startDate) * - 1) * 100 - (100 / getMaxFrameRate()));

        try {
            ByteBuffer mTimeBuffer = ByteBuffer.allocate(4)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(mTimeStamp);
            ByteArrayOutputStream mTimeStream = new ByteArrayOutputStream();
            mTimeStream.write(mTimeBuffer.array());

            enqueteCount ++;

            // The payload is questionId, a tab, then user id, live id and counter separated by
            // spaces.
            mTimeStream.write((questionId + "\t" + app.getCurrentUserId() + " " + movieId + " " + enqueteCount).getBytes());
            streamer.sendData(mTimeStream.toByteArray(), 35);

            Timber.d( ">>>> SENDING ENQUETE");

        } catch (IOException e) {

        }
    }

    /**
     * Type-33 packet; a null string uses the owner's default comment, which is also how the first
     * acknowledgement sends one.
     */
    public void sendComment(String withString) {
        if (streamer == null) return;
        if (startDate == null) return;

        int mTimeStamp = (int)((Stdlib.timeIntervalSinceNow(startDate) * - 1) * 100 - (100 / getMaxFrameRate()));

        try {

            ByteBuffer mTimeBuffer = ByteBuffer.allocate(4)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .putInt(mTimeStamp);
            ByteArrayOutputStream mTimeStream = new ByteArrayOutputStream();
            mTimeStream.write(mTimeBuffer.array());

            String defaultComment = withString != null ? withString : delegate.getDefaultComment();

            mTimeStream.write(defaultComment.getBytes());
            streamer.sendData(mTimeStream.toByteArray(), 33);
        } catch (IOException e) {

        }
    }

    /**
     * Type 88 without a timestamp; it still requires authentication because it checks startDate.
     */
    public void sendRawText (String text) {
        if (streamer == null || startDate == null) return;

        try {

            ByteArrayOutputStream mTimeStream = new ByteArrayOutputStream();
            mTimeStream.write(text.getBytes());
            streamer.sendData(mTimeStream.toByteArray(), 88);
        } catch (IOException e) {

        }
    }

    public void sendShortAndText (int number, String text) {
        if (streamer == null || startDate == null) return;


        try {

            // Only the low 16 bits are kept: 70000 is sent as 4464.
            short mShortVal = (short) number;
            ByteBuffer mTimeBuffer = ByteBuffer.allocate(2)
                    .order(ByteOrder.LITTLE_ENDIAN)
                    .putShort(mShortVal);
            ByteArrayOutputStream mTimeStream = new ByteArrayOutputStream();
            mTimeStream.write(mTimeBuffer.array());
            mTimeStream.write(text.getBytes());
            streamer.sendData(mTimeStream.toByteArray(), 87);
        } catch (IOException e) {

        }
    }

    public void setHighQuality (Boolean value) {
        highQuality = value;
    }

    /**
     * Affects the tick and quality choices at once, but startedAudioOnly and movie sizes change
     * only at the next startLive.
     */
    public void setAudioOnly (Boolean value) {
        Timber.d( "*** AUDIO MODE WAS SET TO %d" + value);
        audioOnly = value;
    }

    private AudioSourceProvider audioSourceProvider;
    public void setAudioSourceProvider (AudioSourceProvider source) {
        audioSourceProvider = source;
    }

    /**
     * Only a changed text is sent. Before connection it is just stored, and the first
     * acknowledgement sends it if it is non-empty.
     */
    public void setInfoText(String text) {
        if (text == null) text = "";
        if (!infoText.equals(text)) {
            infoText = text;

            if (streamer != null)
                sendInfoText();
        }
    }

    /**
     * Must be called before startLive, whose VP8 bitrate, URL and auth line read these values.
     */
    public void setEncodingConfig (
        float frameRate,
        int sQuality,
        int vBitrate,
        int sFPS,
        String liveCode)
    {

        this.maxFrameRate = frameRate;
        this.soundQuality = sQuality;
        this.videoBitrate = vBitrate;
        this.sourceFps = sFPS;
        this.liveCode = liveCode;
    }

    public void setLiteMode(Boolean value) {
        this.liteMode = value;
    }

    public void setSoundKhzMode(int mode) {
        soundKhzMode = mode;
    }

    /**
     * Like setInfoText: sent only on change, otherwise stored until the first acknowledgement.
     */
    public void setTelopText(String text) {
        if (text == null) text = "";
        if (!telopText.equals(text)) {
            telopText = text;

            if (streamer != null)
                sendTelop();
        }
    }

    /**
     * Resets all per-live state, then requests the server address; everything after that follows
     * from onServerResponse.
     */
    public void startLive (Long roomId) {

        this.roomId = roomId;

        movieId = 0;
        errorCode = 0;

        // An earlier frame timer is cancelled so two timers never tick at once; onAuthOk creates a
        // new one only while the field is null.
        if (frameTimer != null) {
            frameTimer.cancel();
            frameTimer.purge();
        }

        frameTimer = null;
        pingTimer = null;

        soundRecorder = null;

        frameRate = 10f;
        if (app.getLiveState().isLandscapeMode())
            frameRate = 10f;

        // A locked rate overrides the starting 10, and audio-only then overrides both with 1 and a
        // pending still image.
        if (lockedFrameRate > 0)
            frameRate = lockedFrameRate;

        startedAudioOnly = false;
        if (audioOnly) {
            frameRate = 1f;
            startedAudioOnly = imagePending = true;
        }

        // The estimate starts at the target so pacing and buffer limits have a value before the
        // first measurement.
        measuredFrameRate = frameRate;
        lastFrameDate = null;

        ackedFrames = 0;
        frameCount = 0;
        lastDelay = null;

        soundBufferSize = 0;

        waitingForBuffer = false;
        needsRateReset = false;

        resetJpegQuality();

        // Zero hashes force the first JPEG frame to go out whole.
        lastHeaderHash = 0;
        lastBodyHash = 0;

        lastKeyFrameTime = 0;

        // VP8 is used only in landscape mode, with the standard movie size and a bitrate from
        // getVp8Bitrate().
        vp8Enabled = app.getLiveState().isLandscapeMode();
        if (vp8Enabled) {
            vp8Encoder.init(Stdlib.MOVIE_WIDTH, Stdlib.MOVIE_HEIGHT, 42, 4, getVp8Bitrate());
            Timber.d("VP8 ENCODER " + Stdlib.MOVIE_WIDTH + ", " + Stdlib.MOVIE_HEIGHT + ", 42, 4, " + getVp8Bitrate());
        }
        opusEnabled = app.getLiveState().isLowBitrate(highQuality);
        if (opusEnabled) {
            // Stereo raises the Opus bitrate by 20%: 64 becomes 76 after truncation.
            opusBitrate = app.getLiveState().getBitrate(highQuality);
            if (settingsStore.isStereoLive() && !app.isSolrezaMode())
                opusBitrate = (int)(opusBitrate * 1.2);
            Timber.d(">> OPUS BITRATE IS %d " + opusBitrate);
        }

        delegate.onSettingsChanged();

        // Query parameters are inserted without URL encoding.
        String packetString = String.format(Locale.US, "%s?v=%s&u=%s&hl=%s&appid=%s&mode=live&livecode=%s",
                Stdlib.STREAM_SERVER_URL(),
                Stdlib.getVersion(),
                app.getCurrentUserId(),
                Stdlib.getLanguage(),
                "TCLiveAndroid",
                liveCode);

        HttpGet request = new HttpGet(packetString);
        HTTPConnect connect = new HTTPConnect() {
            @Override
            protected void onPostExecute(Callback callback) {
                // The answer is handled when the request completes; onServerResponse reads the
                // connection's result and error flag.
                onServerResponse(this);
            }
        };
        connect.connect(request, null);
    }

    /**
     * Creates the recorder only once per live; the codec and quality settings are reapplied on
     * every call, and recording then starts.
     */
    public void startSoundRecording () {

        if (soundRecorder == null) {

            // The value is 0.08 outside Solreza mode with no tag, and 0.04 otherwise.
            float mBytesPerSeconds = 0.04f;
            if (!app.isSolrezaMode() && (tag == null || tag.length() <= 0))
                mBytesPerSeconds = 0.08f;

            soundRecorder = new SoundRecorder(mBytesPerSeconds, soundBufferSize, app, audioSourceProvider) {

                private void showStartSoundError() {

                    if (!app.isDebugEnabled()) return;

                    Stdlib.showToastMessageLong(app, app.getString(com.ralsavik.TCLive.R.string.error_start_sound));
                }

                @Override
                public void onErrorSoundUninitialized() {

                    // Posted to the handler; the toast appears only when debug mode is enabled.
                    handler.post( this::showStartSoundError);
                }

                @Override
                public void onHandleInputBuffer(byte[] buffer, int mLevel) {

                    sendSound(buffer);

                    // Scales the level to 0..8: 16384 gives 16384 * 8.1 / 32768 = 4.05, so 4. Any
                    // positive level shows at least 1.
                    int newLevel = (int)((mLevel * 8.1f) / 32768.0f);
                    if (mLevel > 0 && newLevel == 0)
                        newLevel = 1;
                    delegate.onSoundLevel(newLevel);
                }
            };
        }

        soundRecorder.setSoundQuaity(app.getLiveState().getBitrateLevel(highQuality));
        soundRecorder.setOpus(opusEnabled);
        if (opusEnabled)
            soundRecorder.setOpusBitrate(opusBitrate);
        soundRecorder.setSoundKhzMode(soundKhzMode);
        soundRecorder.force48KhzInput(app.userSession.getForce48kHz());

        soundRecorder.startRecording();
    }

    /**
     * Synchronized with sendSound. Timers stop first so no more ticks send, then sound stops while
     * the socket is still open so "Mute" can go out; closing is posted to the handler last.
     */
    synchronized public void stopLive () {

        Timber.d( "************ STOP LIVE *************");
        delegate.onLiveStopping();

        if (frameTimer != null) {
            frameTimer.cancel();
            frameTimer.purge();
            frameTimer = null;
        }

        if (pingTimer != null) {
            pingTimer.cancel();
            pingTimer.purge();
            pingTimer = null;
        }

        stopSoundRecording();

        if (streamer != null) {
            synchronized (streamer) {
                handler.post(this::releaseResources);
            }
        }
    }

    /**
     * Acts only when a recorder exists; it sends a type-10 "Mute" if connected and reports level
     * -1.
     */
    public void stopSoundRecording () {
        if (soundRecorder != null) {
            soundRecorder.stopRecording();
            soundRecorder = null;

            if (streamer != null) {
                streamer.sendData( "Mute".getBytes(), 10);
                Timber.d("SENDING MUTE");
            }
            delegate.onSoundLevel(-1);
        }
    }

    /**
     * Reports the code from the last type-9 packet, or 0 when the server sent none.
     */
    @Override
    public void closeReceived() {

        Timber.d("END WITH %d" + errorCode);
        delegate.onClosed(errorCode);
    }

    /**
     * Dispatches server packets by type; integers are little-endian and most text payloads are
     * read with the platform charset.
     */
    @Override
    public void dataReceived(byte[] data, int type) {
        String text = "";
        switch (type) {
            case 3: {
                // frame acknowledgement: acked frame number and the timestamp it was sent with
                if (data == null || data.length < 8) break;
                ByteBuffer ackBuffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put(data, 0, 4);
                ((Buffer) ackBuffer).position(0);
                int acked = ackBuffer.getInt();
                // Accepts an acknowledgement that advances, or any value when frameCount has
                // fallen below ackedFrames; it is then clamped so it never exceeds frames sent.
                if (acked > ackedFrames || frameCount < ackedFrames) {
                    ackedFrames = acked;
                    if (acked > frameCount) {
                        ackedFrames = frameCount;
                    }
                }

                ByteBuffer sentTimeBuffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put(data, 4, 4);
                ((Buffer) sentTimeBuffer).position(0);
                int sentTime = sentTimeBuffer.getInt();

                // Delay in seconds between sending and acknowledging: at 1234 hundredths now with
                // 1200 sent, it is 0.34, and negative results become 0.
                float delay = ((Stdlib.timeIntervalSinceNow(startDate) * -1) * 100 - sentTime) / 100;
                if (delay < 0) delay = 0;

                if (lastDelay != null) {
                    float previousDelay = lastDelay;

                    // Only the first 500 non-negative samples count. After 30 of them, maxDelay
                    // becomes their mean, capped at 1.5 s.
                    if (delaySampleCount < 500) {
                        float sample = previousDelay * 2 - delay - 1 / measuredFrameRate;
                        if (sample >= 0) {
                            delaySum += sample;
                            delaySampleCount ++;
                            if (delaySampleCount > 30) {
                                maxDelay = (float) delaySum / delaySampleCount;
                                if (maxDelay > 1.5f) maxDelay = 1.5f;
                            }
                        }
                    }

                    // Lite mode lowers the rate when delay grew by more than 0.7 frame intervals,
                    // exceeds maxDelay plus 3 intervals, or the target is more than 2 above
                    // measured. At 10 fps with maxDelay 0.3, a delay above 0.6 s triggers it; a
                    // shrinking delay raises the rate.
                    if (liteMode) {
                        if (0.7f / frameRate + previousDelay < delay
                                || delay > maxDelay + 3 / frameRate
                                || frameRate > measuredFrameRate + 2) {
                            decreaseFrameRate();
                        } else if (previousDelay > delay) {
                            increaseFrameRate();
                        }
                    } else {
                        // Same rules with a tolerance of 1.5 instead of 2 between the target and
                        // the measured rate.
                        if (0.7f / frameRate + previousDelay < delay
                                || delay > maxDelay + 3 / frameRate
                                || frameRate > measuredFrameRate + 1.5f) {
                            if (previousDelay + 0.7f / frameRate < delay)
                                Timber.d("_______________COST " + frameRate);
                            if (delay > maxDelay + 3 / frameRate)
                                Timber.d("__________________FRAME " + frameRate);
                            if (frameRate > measuredFrameRate + 1.5f)
                                Timber.d("_____________________REAL " + frameRate);
                            decreaseFrameRate();
                        } else if (previousDelay > delay) {
                            increaseFrameRate();
                        }
                    }
                } else {
                    // first acknowledgement of the live
                    if (!delegate.isAudioMuted()) {
                        Timber.d("AUTH START SOUND");
                        startSoundRecording();
                    } else {
                        Timber.d("AUTH MUTE SOUND");
                        streamer.sendData("Mute".getBytes(), 10);
                    }

                    if (telopText.length() > 0) sendTelop();
                    if (infoText.length() > 0) sendInfoText();

                    String sessionUserId = app.userSession.userId;
                    if (sessionUserId != null && sessionUserId.length() > 0) sendUserInfo();

                    sendComment(null);
                    delegate.onContinue();
                }

                // Stored after both branches, so the next acknowledgement compares against this
                // one and never repeats the start-up steps.
                lastDelay = delay;
                break;
            }
            case 5: {
                Timber.d("LiveStreamer::dataReceived(type:" + type + ") AUTH OK data:" + data);
                if (data == null || data.length < 4) break;
                ByteBuffer buffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put(data, 0, 4);
                ((Buffer) buffer).position(0);
                // The first 4 bytes are the live id; onAuthOk then starts the frame timer.
                movieId = buffer.getInt();
                onAuthOk();
                break;
            }
            case 6: {
                Timber.d("LiveStreamer::dataReceived(type:" + type + ") VIEWER data:" + data);
                if (data == null || data.length < 4) break;
                ByteBuffer buffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put(data, 0, 4);
                ((Buffer) buffer).position(0);
                // The first int is the viewer count; with 8 or more bytes a second int also comes
                // through onViewerJoined instead.
                int first = buffer.getInt();
                if (data.length > 7) {
                    ByteBuffer secondBuffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put(data, 4, 4);
                    ((Buffer) secondBuffer).position(0);
                    int second = secondBuffer.getInt();
                    delegate.onViewerJoined(first, second);
                    break;
                }
                delegate.onViewerCountChanged(first);
                break;
            }
            case 8:
                Timber.d("LiveStreamer::dataReceived(type:" + type + ") COMMENT");
                delegate.onCommentReceived();
                break;
            case 9: {
                Timber.d("LiveStreamer::dataReceived(type:" + type + ") ERROR data:" + data);
                if (data == null || data.length < 2) break;
                // Two little-endian bytes padded with zeros give a value of 0..65535: bytes 0x01,
                // 0x02 give 513.
                ByteBuffer buffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN);
                buffer.put(data, 0, 2);
                buffer.put(new byte[]{0, 0});
                ((Buffer) buffer).position(0);
                errorCode = buffer.getInt();
                Timber.d("Error Received: %d" + errorCode);
                break;
            }
            case 16:
                Timber.d("LiveStreamer::dataReceived(type:" + type + ") TELOP data:" + data.toString());
                // Skips the 4-byte timestamp and decodes the rest as UTF-8. Exactly 4 bytes clears
                // the telop; fewer bytes are ignored.
                if (data.length >= 4) {
                    ByteBuffer buffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put(data, 0, 4);
                    ((Buffer) buffer).position(0);
                    buffer.getInt();
                    if (data.length > 4) {
                        ByteArrayOutputStream stream = new ByteArrayOutputStream(data.length - 4);
                        stream.write(data, 4, data.length - 4);
                        try {
                            text = new String(stream.toByteArray(), "UTF-8");
                        } catch (Exception e) {

                        }
                        delegate.onTelopReceived(text);
                        break;
                    }
                    delegate.onTelopReceived("");
                }
                break;
            case 17:
            case 18:
                Timber.d("LiveStreamer::dataReceived(type:" + type + ") ANIMATION data:" + data.toString());
                break;
            case 21:
                Timber.d("LiveStreamer::dataReceived(type:" + type + ") EDIT USER data:" + data.toString());
                delegate.onUserEdited(new String(data));
                break;
            case 23:
                Timber.d("LiveStreamer::dataReceived(type:" + type + ") MESSAGE data:" + data.toString());
                delegate.onMessageReceived(new String(data));
                // a message is followed by a continue, like type 30
            case 30:
                Timber.d("LiveStreamer::dataReceived(type:" + type + ") CONTINUE");
                delegate.onContinue();
                break;
            case 31:
                Timber.d("LiveStreamer::dataReceived(type:" + type + ") ADD ITEM data:" + data.toString());
                delegate.onItemAdded(new String(data));
                break;
            case 32: {
                Timber.d("LiveStreamer::dataReceived(type:" + type + ") WILL END LIVE data:" + data);
                if (data == null || data.length < 4) break;
                ByteBuffer buffer = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).put(data, 0, 4);
                ((Buffer) buffer).position(0);
                // Any positive int means the live will end.
                if (buffer.getInt() > 0) {
                    delegate.onWillEndLive(true);
                    break;
                }
                delegate.onWillEndLive(false);
                break;
            }
            case 80: {
                Timber.d("LiveStreamer::dataReceived(type:" + type + ") SOLREZA CONNECTED data:" + data.toString());
                // Expects user id and encoded screen name separated by a tab; fewer fields are
                // ignored, and no path is passed.
                String[] parts = new String(data).split("\t");
                if (parts.length >= 2) {
                    String solrezaUserId = parts[0];
                    String screenName = Stdlib.getDecodedString(parts[1]);
                    Timber.d(String.format(Locale.US, "userid:%s, screenName:%s", solrezaUserId, screenName));
                    delegate.onSolrezaConnected(solrezaUserId, screenName, null);
                }
                break;
            }
            case 81: {
                Timber.d("LiveStreamer::dataReceived(type:" + type + ") SOLREZA DISCONNECTED data:" + data.toString());
                String solrezaUserId = new String(data);
                Timber.d("userId:" + solrezaUserId);
                delegate.onUserDisconnected(solrezaUserId);
                break;
            }
            case 82:
                Timber.d("LiveStreamer::dataReceived(type:" + type + ") SOLREZA WAITING");
                delegate.onSolrezaWaiting();
                break;
            case 83:
                Timber.d("LiveStreamer::dataReceived(type:" + type + ") SOLREZA DENY data:" + data.toString());
                // A leading short is skipped, a second short of 1 or more sets the flag, and the
                // UTF-8 text from byte 4 is decoded before delivery; 4 bytes or fewer are ignored.
                if (data.length > 4) {
                    boolean flag = false;
                    ByteBuffer firstBuffer = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).put(data, 0, 2);
                    ((Buffer) firstBuffer).position(0);
                    firstBuffer.getShort();
                    ByteBuffer flagBuffer = ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).put(data, 2, 2);
                    ((Buffer) flagBuffer).position(0);
                    if (flagBuffer.getShort() >= 1) {
                        flag = true;
                    }
                    ByteArrayOutputStream stream = new ByteArrayOutputStream(data.length - 4);
                    stream.write(data, 4, data.length - 4);
                    try {
                        text = new String(stream.toByteArray(), "UTF-8");
                    } catch (Exception e) {

                    }
                    String message = Stdlib.getDecodedString(text);
                    delegate.onDenyReceived(message, flag);
                }
                break;
            case 86: {
                Timber.d("LiveStreamer::dataReceived(type:" + type + ") SOLREZA REQUEST data:" + data.toString());
                String[] parts = new String(data).split("\t");
                // Needs five tab-separated fields; the second is logged but not passed to the
                // owner.
                if (parts.length >= 5) {
                    String requestUserId = parts[0];
                    String socialId = parts[1];
                    String screenName = Stdlib.getDecodedString(parts[2]);
                    String name = Stdlib.getDecodedString(parts[3]);
                    String url = parts[4];
                    Timber.d(String.format(Locale.US, "userid:%s, socialid:%s, screenName:%s, name:%s, url:%s",
                            requestUserId, socialId, screenName, name, url));
                    delegate.onSolrezaRequest(requestUserId, screenName, name, url);
                }
                break;
            }
            case 89:
                Timber.d("LiveStreamer::dataReceived(type:" + type + ") SOLREZA EXIT");
                delegate.onSolrezaExit();
                break;
            default:
                Timber.d("Unkonwn packet Received %d" + type);
                break;
        }
    }

    /**
     * Also called locally when the server lookup or socket setup fails, with errorCode still 0
     * from startLive.
     */
    @Override
    public void errorReceived() {
        Timber.d("ERROR END WITH %d" + errorCode);
        delegate.onError(errorCode);
    }

    /**
     * Owner callbacks. isSendingPaused, isAudioMuted and getDefaultComment are queried by the
     * streamer rather than notified.
     */
    public interface LiveStreamerDelegate {


        void onSoundLevel(int soundLevel);

        void onVideoLimit(int limit);

        void onReactionReceived(String name, boolean won);

        void onStatsUpdated(float kbps, float fps, float buffer, float delay);

        void onViewerJoined (int viewerCount, int totalCount);

        void onViewerCountChanged (int viewerCount);

        void onItemAdded (String itemLine);
        void onWillEndLive(boolean willEnd);
        void onTelopReceived(String text);
        void onMessageReceived(String text);
        void onCommentReceived();
        void onSolrezaConnected (String userId, String screenName, String pathUrl);
        void onUserDisconnected (String userId);
        void onDenyReceived (String message, boolean flag);
        void onSolrezaRequest (String userId, String screenName, String name, String pathUrl);
        void onSolrezaWaiting ();
        void onSolrezaExit ();
        void onContinue();
        void onError(int errorCode);
        void onClosed(int errorCode);

        void onAuthSucceeded();

        boolean isSendingPaused();
        boolean isAudioMuted();

        String getDefaultComment();

        void onFrameReady(boolean ready);

        void onFrameRateEstimated(float frameRate);

        void onEncoderFrameRate(float frameRate);
        void onSettingsChanged();
        void onUserEdited(String userId);

        void onSurfaceReady(Surface surface, Size size);

        void onEncodedFrame(byte[] bytes);

        void onRawPacket(int typeId, byte[] bytes);

        void onStreamStarted();

        void onBufferWaiting();

        void onLiveStopping();

        void onCustomPacket (int typeId, byte[] bytes);
    }

    /**
     * Muting stops the recorder, which sends "Mute" (type 10). Unmuting restarts it only once a
     * connection exists; before that, the first acknowledgement starts it unless the delegate
     * reports the audio as muted.
     */
    public void setAudioMuted(boolean muted) {
        if (muted) {
            stopSoundRecording();
        } else if (streamer != null) {
            startSoundRecording();
        }
    }

    /**
     * startedAudioOnly is set by startLive only for a live started in audio-only mode.
     */
    public boolean didStartWithAudioOnlyMode() { return startedAudioOnly; }

    /**
     * The id returned by the auth reply is the live's id; it is nonzero once the server accepted
     * the live.
     */
    public boolean isLiveStreamed() { return movieId > 0; }

    /**
     * In audio-only mode the next paced tick sends this image cropped to the movie size as a full
     * frame.
     */
    public void setMovieImage(Bitmap image) {
        imagePending = true;
        movieBitmap = image;
    }

    public Boolean isLowLatency() { return startedAudioOnly; }
    public int getFrameCount() { return frameCount;}
    public long getMovieId() { return movieId;}
    public String getTelopText() { return telopText;}

    /**
     * Requires an open connection, since it reads streamer directly.
     */
    public int getStreamBytes() {return streamer.getTotalBytes(); }
    /**
     * True once the server acknowledged at least one frame of this live.
     */
    public Boolean hasAcks() { return ackedFrames > 0;}

}
