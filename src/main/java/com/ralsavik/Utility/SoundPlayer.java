/*
 * Decodes ADPCM or multi-frame Opus packets into 16-bit mono PCM, holds it in one shared byte
 * buffer, and feeds an AudioTrack from a dedicated handler thread one chunk of the track's minimum
 * buffer size at a time. Writes are driven by the track's periodic notifications, with a timer
 * chain posting writes until the first notification arrives. When the buffer runs short, silence
 * is written and the delegate is told playback is queueing. When it runs far ahead, incoming
 * packets trigger truncation. Call setupWithSoundKhzMode or setLowLatencyMode before startPlaying,
 * since the byte thresholds stay zero until then.
 */
package com.ralsavik.Utility;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import com.obvinor.TCCodec.IDataListener;
import com.obvinor.TCCodec.OpusDecoder;

import timber.log.Timber;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Class for playing sound.
 *
 */
public class SoundPlayer {

    /**
     * Both are milliseconds of backlog. playSound subtracts cutduration from the measured delay
     * and cuts when the rest exceeds 120, so normally a backlog over 240 ms cuts. Right after a
     * cut, cutduration drops to 40, so the next packet cuts from over 160 ms.
     */
    public static final int DEFAULT_CUT_DURATION = 120;
    public static final int DEFAULT_CUT_DURATION_ADJUSTED = 40;

    /**
     * Modes 0 and 1 pick the low and middle rate of the chosen set, and any other value picks the
     * highest. The rate reaches the AudioTrack only at the next startPlaying, and an Opus decoder
     * that already exists keeps the rate it was built with.
     */
    public void setupWithSoundKhzMode(int modeKhz, boolean isOpus){
        Timber.d("INIT WITH KHZ " + modeKhz + " " + isOpus);

        if(isOpus){
            if(modeKhz == 0){
                sound_sampling_rate = 12000;
            }
            else if(modeKhz == 1){
                sound_sampling_rate = 24000;
            }
            else {
                sound_sampling_rate = 48000;
            }
            isOpusKhzMode = true;

            if(opusdecoder == null){
                setupOpusDecoder();
            }

        }else {
            if(modeKhz == 0){
                sound_sampling_rate = 11025;
            }
            else if(modeKhz == 1){
                sound_sampling_rate = 22050;
            }
            else {
                sound_sampling_rate = 44100;
            }

            isOpusKhzMode = false;
        }

        updateSoundParameters();
    }

    /**
     * changeSoundBufferStatus gets true when playback falls back to queueing and false when it
     * resumes or stops. onMemoryError is called when appending decoded audio throws.
     */
    public interface Delegate {
        void changeSoundBufferStatus(boolean is_queueing);
        void onMemoryError();
    }

    private final AudioSourceProvider audioSourceProvider;

    /**
     * Decoded PCM waiting for the track, shared by the playSound caller and the buffer thread.
     * After construction it is replaced rather than trimmed, always under SOUND_DATA_LOCK.
     */
    public ByteArrayOutputStream soundPlaybackData;
    Delegate sound_queue_delegate;
    boolean sound_low_latency;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so that thread must have
     * one. Status callbacks from the buffer thread are posted here.
     */
    Handler mHandler;
    Handler mSoundHandler;
    int sound_bytes_per_sample;

    /**
     * Seconds of assumed output latency added to elapsed time in getCurrentMustHaveWrittenBytes;
     * also the starting sound_write_interval.
     */
    public final float default_buffer_size = 0.04f;

    // LOW/HIGH LATENCY MODE
    final float PLAY_SOUND_MIN_BUFFER_SEC_LOW_LATENCY = 0.02f;
    /**
     * Seconds of audio, turned into bytes as rate times seconds, truncated, times two. At 11025 Hz
     * the low-latency set gives min 440, add 882 and max 6614 bytes.
     */
    final float PLAY_SOUND_ADD_BUFFER_SEC_LOW_LATENCY = 0.040f;
    final float PLAY_SOUND_MAX_BUFFER_SEC_LOW_LATENCY = 0.30f;

    final float PLAY_SOUND_MIN_BUFFER_SEC = 0.80f;
    final float PLAY_SOUND_ADD_BUFFER_SEC = 1.00f;
    final float PLAY_SOUND_MAX_BUFFER_SEC = 2.4f;

    /**
     * Byte thresholds for queueing and trimming, recomputed by updateSoundParameters and zero
     * until it first runs.
     */
    private int sound_max_buffer_size;
    private int sound_min_buffer_size;
    private int sound_add_buffer_size;

    int sound_sampling_rate = 11025;

    /**
     * sound_queue_steps is how many add steps above the minimum the queue target asks for. It is
     * raised on every underrun and lowered after a long run of full chunks.
     */
    boolean sound_is_queueing;
    int sound_queue_steps;

    /**
     * Milliseconds at track start, zero before the first start. write_bytes counts chunk bytes
     * passed to the track since then.
     */
    long playback_start_time;
    long write_bytes;
    AudioTrack mAudioTrack;

    /**
     * Static, so one lock covers the buffers of every SoundPlayer instance.
     */
    private static final Object SOUND_DATA_LOCK = new Object();

    int delaycounter;
    int cutduration = DEFAULT_CUT_DURATION;
    int on_sound_times;

    OpusDecoder opusdecoder;

    boolean isOpusKhzMode = false;

    /**
     * Creates the player and starts its buffer thread.
     */
    public SoundPlayer(AudioSourceProvider audioSourceProvider) {
        this.audioSourceProvider = audioSourceProvider;
        soundPlaybackData = new ByteArrayOutputStream();

        sound_queue_delegate = null;
        sound_low_latency = false;

        this.mHandler = new Handler();

        sound_bytes_per_sample = 2;

        delaycounter = 0;

        cutduration = DEFAULT_CUT_DURATION;

        on_sound_times = 0;

        opusdecoder = null;

        // Done last so mSoundHandler exists before startPlaying posts to it.
        startSoundBufferThread();
    }

    private AudioTrack createAudioTrack() {
        Timber.d("createAudioTrack");

        // buffersize set here is also the chunk size every later write uses.
        buffersize = DeriveBufferSize();

        // Seconds one track buffer lasts; sound_write_interval only grows, keeping the largest
        // value seen.
        float new_sound_write_interval = ((float) buffersize) / (sound_sampling_rate * sound_bytes_per_sample);

        if (new_sound_write_interval > sound_write_interval) {
            sound_write_interval = new_sound_write_interval;
        }

        int outputSource = audioSourceProvider.getOutputSource();
        int audioSessionId = audioSourceProvider.getAudioSessionId();

        AudioTrack audioTrack;

        // A non-negative session id from the provider joins that session; otherwise the platform
        // assigns one.
        if (audioSessionId >= 0) {
            audioTrack = new AudioTrack(outputSource, sound_sampling_rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, buffersize, AudioTrack.MODE_STREAM, audioSessionId);
        } else {
            audioTrack = new AudioTrack(outputSource, sound_sampling_rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT, buffersize, AudioTrack.MODE_STREAM);
        }

        // setPositionNotificationPeriod takes frames; this passes buffersize / 8 * 2, so a
        // 4000-byte buffer gives a period of 1000.
        int periodInFrames = buffersize / 8;
        int bytesPerFrame = 2;
        int periodInBytes = periodInFrames * bytesPerFrame;
        audioTrack.setPositionNotificationPeriod(periodInBytes);

        audioTrack.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {
            @Override
            public void onPeriodicNotification(AudioTrack track) {
                // Setting the flag ends the fallback timer chain; each notification writes one
                // chunk.
                didPeriodicNotificationCalled = true;
                handleOutputBuffer();
            }

            @Override
            public void onMarkerReached(AudioTrack track) {
            }
        });

        return audioTrack;
    }

    private void disposeAudioTrack(AudioTrack audioTrack) {
        Timber.d("disposeAudioTrack");

        if (audioTrack == null) {
            return;
        }

        try
        {
            // Detaching first stops further notification-driven writes from this track. A failure
            // in any step is logged and skips the steps after it.
            audioTrack.setPlaybackPositionUpdateListener(null);
            audioTrack.stop();
            audioTrack.flush();
            audioTrack.release();

        } catch (Exception e) {
            Timber.e(e, "stop exception:" + e);
        }
    }

    int DeriveBufferSize() {
        return AudioTrack.getMinBufferSize(sound_sampling_rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
    }

    /**
     * Bytes handed to the track plus bytes still buffered, minus what playback should have
     * consumed by now, clamped to zero.
     */
    public long currentBufferBytes() {
        long res = write_bytes + soundPlaybackData.size(); // has written
        long cmhwb = getCurrentMustHaveWrittenBytes(); // must have written by now

        if (res >= cmhwb) {
            return res - cmhwb;
        }

        return 0;
    }

    /**
     * At 11025 Hz, 960 ms after start gives (0.96 + 0.04) s times 11025 = 11025 samples, or 22050
     * bytes. Returns zero before the first start.
     */
    private long getCurrentMustHaveWrittenBytes() {
        if (playback_start_time == 0) {
            return 0;
        }

        long current_time = System.nanoTime()/1000000;

        current_time = current_time - playback_start_time;
        final float latency = default_buffer_size;


        int a_must_have_written = (int) (sound_sampling_rate * ((current_time / 1000.0f) + latency));
        int a_must_have_written_bytes = a_must_have_written * sound_bytes_per_sample;

        return a_must_have_written_bytes;
    }

    int buffersize = 0;

    private boolean didPeriodicNotificationCalled = false;

    /**
     * Runs on the buffer thread and quits its looper, so anything posted to mSoundHandler
     * afterwards never runs until startSoundBufferThread makes a new thread.
     */
    private Runnable handleStopPlayingRunnable = new Runnable() {
        @Override
        public void run() {
            Timber.d("handleStopPlayingRunnable");

            if (mAudioTrack != null) {
                disposeAudioTrack(mAudioTrack);
                mAudioTrack = null;
            }
            stopSoundBufferThread();
        }
    };

    @Override
    protected void finalize() throws Throwable {
        try {
            Timber.d("AudioTrack finalize");

            stopSoundBufferThread();
        } finally {
            super.finalize();
        }
    }

    private Runnable handleOutputBufferRunnable = new Runnable() {
        @Override
        public void run() {
            handleOutputBuffer();
        }
    };

    /**
     * Writes one chunk per call on the buffer thread: silence while queueing or after an underrun,
     * otherwise the oldest buffersize bytes. It also enters queueing when less than one chunk is
     * buffered, leaves it once the target is met, and eases sound_queue_steps down after a steady
     * run.
     */
    private void handleOutputBuffer() {
        if (mAudioTrack == null) {
            return;
        }else if (Thread.interrupted()) {
            Timber.d("interrupted");

            disposeAudioTrack(mAudioTrack);
            mAudioTrack = null;
            return;
        }
        Boolean sound_is_silence = false;

        int MIN_BUFFERSIZE = buffersize;

        // While queueing, silence is written until the buffer reaches the target, which is the
        // smaller of the minimum and the track size plus one add step per sound_queue_steps, capped
        // at the maximum.
        if(sound_is_queueing){
            // buffering data until queue up to the minimum
            // if the queue still below the minimum
            // show the silence
            int min_size = Math.min(sound_min_buffer_size, MIN_BUFFERSIZE);
            float max_ready = min_size + (sound_queue_steps * sound_add_buffer_size);

            if (max_ready > sound_max_buffer_size) {
                max_ready = sound_max_buffer_size;
                // This pulls sound_queue_steps back to the largest step count that fits under the
                // maximum. At 11025 Hz high latency, min 17640, add 22050 and max 52920 give
                // (52920-17640)/22050 = 1.
                sound_queue_steps = (sound_max_buffer_size - sound_min_buffer_size) / sound_add_buffer_size;
            }
            // Target met: leave queueing and write real data in this same call.
            if (soundPlaybackData.size() >= max_ready) {
                sound_is_queueing = false;

                // With sound_queue_steps at zero the delegate hears nothing.
                if (sound_queue_steps > 0 && sound_queue_delegate != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            sound_queue_delegate.changeSoundBufferStatus(sound_is_queueing);
                        }
                    });
                }
            }else{
                sound_is_silence = true;
            }
        }else if (soundPlaybackData.size() < MIN_BUFFERSIZE) {
            sound_is_queueing = true;

            on_sound_times = 0;

            sound_is_silence = true;

            sound_queue_steps += 1;
            if (sound_queue_steps > 0 && sound_queue_delegate != null) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        sound_queue_delegate.changeSoundBufferStatus(sound_is_queueing);
                    }
                });
            }
        }else{
            // After more than 250 consecutive full chunks one step is given back, never below
            // zero.
            on_sound_times++;

            if(on_sound_times > 250){
                sound_queue_steps -= 1;

                if(sound_queue_steps < 0){
                    sound_queue_steps = 0;
                }
                on_sound_times = 0;

                Timber.d("SOUND ***** on sound time " + 100 + " - reset with " + sound_queue_steps);
            }
        }

        // Checked again so an interrupt arriving during the state update still prevents this
        // write.
        if (Thread.interrupted()) {
            Timber.d("interrupted 2");

            disposeAudioTrack(mAudioTrack);
            mAudioTrack = null;
            return;
        }


        if(sound_is_silence){
            byte[] new_zeroed_sound = new byte[buffersize];
            mAudioTrack.write(new_zeroed_sound, 0, new_zeroed_sound.length);
        }else{
            int BUFFERSIZE = buffersize;
            if (BUFFERSIZE > 0) {

                byte[] small_sound_buffer;

                // shifting...
                synchronized (SOUND_DATA_LOCK) {
                    // The head chunk is split off by copying everything and rebuilding the stream
                    // from the tail. With 5000 bytes buffered and a 1500-byte chunk, the first
                    // 1500 go to the track and the other 3500 become the new buffer.
                    byte[] wholedata = soundPlaybackData.toByteArray();
                    try {
                        soundPlaybackData.close();
                    } catch (IOException e) {
                        Timber.e(e);
                    }

                    small_sound_buffer = wholedata;

                    int remaindata = wholedata.length - BUFFERSIZE;

                    if (remaindata > 0) {
                        soundPlaybackData = new ByteArrayOutputStream(remaindata);
                        soundPlaybackData.write(wholedata, BUFFERSIZE, remaindata);
                    } else {
                        soundPlaybackData = new ByteArrayOutputStream();
                    }

                    write_bytes += BUFFERSIZE;
                }

                // writing!
                mAudioTrack.write(small_sound_buffer, 0, BUFFERSIZE);
            }
        }
    }

    /**
     * Peak PCM values, one slot per second in which values arrived, oldest first. Slot 4 is the
     * second named by sound_pcm_truncate_ts, in whole seconds of System.nanoTime.
     */
    int[] sound_pcm_truncate_max = new int[]{0,0,0,0,0};
    long sound_pcm_truncate_ts;

    /**
     * Within one second it only raises slot 4. On a new second prev is the largest of the four
     * older slots, c_val the larger of slot 4 and pcm_max; the history shifts left and pcm_max
     * fills slot 4. With slots {800, 400, 0, 0, 50} and pcm_max 60, prev is 800 and c_val 60,
     * under 800/8, so it returns 100. It returns zero unless c_val is under prev/8 or at most 96.
     */
    int truncate_set_max(int pcm_max) {
        long current_time = System.nanoTime()/1000000000;

        if (current_time != sound_pcm_truncate_ts) {
            int prev = 0;
            int c_val = pcm_max;
            sound_pcm_truncate_ts = current_time;

            for (int i = 0; i < 5; i++) {
                if (i < 4) {
                    if (sound_pcm_truncate_max[i] > prev) {
                        prev = sound_pcm_truncate_max[i];
                    }
                    sound_pcm_truncate_max[i] = sound_pcm_truncate_max[i + 1];
                }else{
                    if (sound_pcm_truncate_max[i] > c_val) {
                        c_val = sound_pcm_truncate_max[i];
                    }
                }
            }

            sound_pcm_truncate_max[4] = pcm_max;
            Timber.d(">>>> SOUND MAX VALUEs: %d %d", prev, c_val);
            if(c_val < prev/8 || c_val <= 96){
                Timber.d(">>*** CUT WITH VALUE %d", Math.max(c_val, prev/8));
                return Math.max(c_val, prev/8);
            }
        }else{
            if(pcm_max > sound_pcm_truncate_max[4]){
                sound_pcm_truncate_max[4] = pcm_max;
            }
        }

        return 0;
    }

    private Runnable handleStartPlayingRunnable = new Runnable() {
        @Override
        public void run() {
            Timber.d("handleStartPlayingRunnable");

            if(mAudioTrack != null) {
                disposeAudioTrack(mAudioTrack);
            }

            mAudioTrack = createAudioTrack();

            try {
                // A failed play is only logged; the track stays assigned and writes continue
                // against it.
                mAudioTrack.play();
            } catch (Exception ex) {
                Timber.e(ex, "play exception:" + ex);
            }

            sound_pcm_truncate_ts = 0;
            sound_pcm_truncate_max = new int[]{0,0,0,0,0};

            playback_start_time = System.nanoTime()/1000000;
            write_bytes = 0;

            // Normal mode waits for the queue target. In low latency, a buffer holding less than
            // one chunk still sends the first write into the underrun path, raising
            // sound_queue_steps from 2 to 3.
            sound_is_queueing = !sound_low_latency;

            sound_queue_steps = 2;

            didPeriodicNotificationCalled = false;

            mSoundHandler.post(handleOutputBufferRunnable);
            // Attempt 0 waits twice one buffer's duration before the first fallback write.
            startSoundCallbackEventMonitorTimer(0);
        }
    };

    /**
     * Synchronized on this, which stopPlaying also takes before closing the decoder, so the
     * decoder is not closed while a packet decodes. Soundtype values other than 1 and 3 add no
     * audio but still run the trimming check.
     */
    public synchronized void playSound(byte[] input_sound, int soundtype) {
        byte[] pcmdata = new byte[0];

        if (soundtype == 1) // ADPCM
        {
            // ADPCM packets of five bytes or fewer yield no PCM.
            if(input_sound.length <= 5){
                Timber.d("5 byte data");
            }
            else{
                if(isOpusKhzMode){
                    Timber.d("SOUND IS IN MISMATCHED MODE");
                }

                pcmdata = SoundAdpcm.decodeADPCMtoPCM_Yamaha_multibit(input_sound);
            }

        } else if(soundtype == 3) { // OPUS
            int packetlength = input_sound.length;
            // Packets of seven bytes or fewer are ignored.
            if(packetlength > 7) {
                if(opusdecoder == null){
                    setupOpusDecoder();
                }

                /*
                 * OPUS Multiframe Packet
                 * Magic Number = OPUS
                 * followed by 2 byte frame size
                 * followed frame size byte of data. repeat
                */

                ByteBuffer opusbytebuffer = ByteBuffer.wrap(input_sound);
                opusbytebuffer.order(ByteOrder.LITTLE_ENDIAN);

                byte m1 = opusbytebuffer.get();
                byte m2 = opusbytebuffer.get();
                byte m3 = opusbytebuffer.get();
                byte m4 = opusbytebuffer.get();

                // The four bytes are ASCII for the magic the comment names; any other header drops
                // the packet.
                if (m1 == 0x4f && m2 == 0x50 && m3 == 0x55 && m4 == 0x53) {

                    synchronized(SOUND_DATA_LOCK){
                        // Frames decode in order until two or fewer bytes remain. A length of 0x03
                        // 0x00 reads as 3 and takes the next three bytes. A negative length, or
                        // one longer than what remains, ends the packet and drops its remaining
                        // frames.
                        while(opusbytebuffer.remaining() > 2){
                            short framesize = opusbytebuffer.getShort();
                            if (framesize < 0 || framesize > opusbytebuffer.remaining()) {
                                Timber.d("OPUS frame size out of range " + framesize);
                                break;
                            }
                            byte[] readingbytes = new byte[framesize];

                            opusbytebuffer.get(readingbytes, 0 , framesize);

                            opusdecoder.decode(readingbytes, new IDataListener() {
                                @Override
                                public void result(byte[] decoded) {
                                    if (decoded != null) {
                                        try {
                                            soundPlaybackData.write(decoded, 0, decoded.length);
                                        } catch (Exception e) {
                                            if (sound_queue_delegate != null) {
                                                sound_queue_delegate.onMemoryError();
                                            }
                                        }
                                    }
                                }
                            });
                        }
                    }
                }

            }

        }
        try {
            // Opus output was appended by the decoder callback, so pcmdata stays empty for Opus.
            if (soundtype == 1) {
                synchronized (SOUND_DATA_LOCK) {
                    soundPlaybackData.write(pcmdata, 0, pcmdata.length);
                }
            }

            if(!sound_is_queueing) {
                // At 11025 Hz normal latency with two steps the target is 17640 + 2 * 22050 =
                // 61740 bytes. With 70000 bytes of Opus audio buffered that gives 4130 samples,
                // 374 ms, and a delay_value of 254, which cuts through truncatePCMDataEnhanced.
                // The packet just added is excluded from the backlog.
                int sound_queue_threshold = sound_min_buffer_size + (sound_add_buffer_size * sound_queue_steps);
                int delay = (soundPlaybackData.size() - pcmdata.length - sound_queue_threshold) / 2; // shorts/samples
                delay = (delay * 1000) / sound_sampling_rate;

                int delay_value = delay - cutduration;

                if (delay_value > DEFAULT_CUT_DURATION) {
                    synchronized (SOUND_DATA_LOCK) {
                        cutduration = DEFAULT_CUT_DURATION_ADJUSTED;

                        byte[] alldata = soundPlaybackData.toByteArray();

                        byte[] newdata = null;

                        if (delay_value > 400) {
                            newdata = SoundAdpcm.truncatePCMData(alldata, sound_sampling_rate, 10000);
                        } else if (delay_value > 40) {
                            newdata = SoundAdpcm.truncatePCMDataEnhanced(alldata, 300);
                        }

                        // A null result leaves the buffer as it was.
                        if (newdata != null) {
                            soundPlaybackData = new ByteArrayOutputStream(newdata.length);
                            soundPlaybackData.write(newdata, 0, newdata.length);
                        }
                    }

                }else{
                    cutduration = DEFAULT_CUT_DURATION;
                }
            }
        } catch (Exception e) {
            Timber.e(e);
            if (sound_queue_delegate != null) {
                sound_queue_delegate.onMemoryError();
            }
        }
        catch (OutOfMemoryError oom) {
            // Out of memory drops all buffered audio and requests a collection; the delegate is
            // not told.
            synchronized (SOUND_DATA_LOCK) {
                soundPlaybackData = new ByteArrayOutputStream();
            }
            System.gc();
        }
    }

    private void setupOpusDecoder() {

        if (opusdecoder == null) {
            opusdecoder = new OpusDecoder();

            int sound_rate_supported = sound_sampling_rate;

            // Outside Opus mode the second rate is a fixed Opus rate: below 12000 gives 12000,
            // below 24000 gives 24000, else 48000, so 11025 maps to 12000 and 44100 to 48000.
            if(isOpusKhzMode == false){
                if (sound_sampling_rate < 12000) {
                    sound_rate_supported = 12000;
                } else if (sound_sampling_rate < 24000) {
                    sound_rate_supported = 24000;
                } else {
                    sound_rate_supported = 48000;
                }
            }

            Timber.d("OPUS IS SET TO " + sound_sampling_rate + " " + sound_rate_supported);

            opusdecoder.init_ex(sound_sampling_rate, 1, sound_rate_supported, 5); // 1 channel
        }
    }

    public void setDelegate(Delegate delegate) {
        sound_queue_delegate = delegate;
    }

    /**
     * Only thresholds change; the queueing choice and the current track keep their state until the
     * next startPlaying.
     */
    public void setLowLatencyMode(Boolean flag) {
        sound_low_latency = flag;

        updateSoundParameters();
    }

    private void updateSoundParameters(){
        sound_min_buffer_size = sound_get_play_sound_min_buffer_size();
        sound_add_buffer_size = sound_get_play_sound_add_buffer_size();
        sound_max_buffer_size = sound_get_play_sound_max_buffer_size();
    }

    int sound_get_play_sound_add_buffer_size() {
        // Truncation happens before doubling, so every threshold is an even byte count.
        return (int) (sound_sampling_rate * (sound_low_latency ? PLAY_SOUND_ADD_BUFFER_SEC_LOW_LATENCY : PLAY_SOUND_ADD_BUFFER_SEC)) * 2;
    }

    int sound_get_play_sound_max_buffer_size() {
        return (int) (sound_sampling_rate * (sound_low_latency ? PLAY_SOUND_MAX_BUFFER_SEC_LOW_LATENCY : PLAY_SOUND_MAX_BUFFER_SEC)) * 2;
    }

    int sound_get_play_sound_min_buffer_size() {
        return (int) (sound_sampling_rate * (sound_low_latency ? PLAY_SOUND_MIN_BUFFER_SEC_LOW_LATENCY : PLAY_SOUND_MIN_BUFFER_SEC)) * 2;
    }

    float sound_write_interval = default_buffer_size;

    public void startPlaying() {
        // Start runs later on the buffer thread, while the clear below happens right away on the
        // caller's thread.
        mSoundHandler.post(handleStartPlayingRunnable);

        Timber.d("ready to Play!!");

        synchronized (SOUND_DATA_LOCK) {
            soundPlaybackData = new ByteArrayOutputStream();
        }
    }

    HandlerThread mSoundHandlerThread = null;

    /**
     * Needed again after stopPlaying and before the next startPlaying, since stopping quits the
     * thread.
     */
    public void startSoundBufferThread() {
        if (mSoundHandlerThread != null) {
            stopSoundBufferThread();
        }

        Timber.d("startSoundBufferThread");

        mSoundHandlerThread = new HandlerThread("bufferThread");
        mSoundHandlerThread.setPriority(Thread.MAX_PRIORITY);
        mSoundHandlerThread.start();

        mSoundHandler = new Handler(mSoundHandlerThread.getLooper());
    }

    public void startSoundCallbackEventMonitorTimer(final int attempt) {
        final Timer timer = new Timer();

        // One buffer's duration in ms: a 4000-byte buffer at 11025 Hz gives 1000 * 4000 / 22050 =
        // 181 ms, or 362 ms on attempt 0.
        long fallbackDuration =  TimeUnit.SECONDS.toMillis(1) * buffersize / (sound_sampling_rate * sound_bytes_per_sample);
        if (attempt == 0) {
            fallbackDuration *= 2;
        }
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Each Timer runs one task and is cancelled from it, ending its thread.
                timer.cancel();
                if (didPeriodicNotificationCalled == false && mAudioTrack != null) {
                    mSoundHandler.post(handleOutputBufferRunnable);

                    // Each attempt creates a new Timer and reschedules until a periodic
                    // notification has been seen or the track is gone.
                    startSoundCallbackEventMonitorTimer(attempt + 1);
                }
            }
        };
        timer.schedule(timerTask, fallbackDuration);
    }

    public void stopPlaying() {
        Timber.d("AudioTrack stopPlaying");

        // The interrupt makes the next interrupt check in handleOutputBuffer dispose the track;
        // the posted runnable then disposes whatever remains and quits the thread.
        mSoundHandlerThread.interrupt();
        mSoundHandler.post(handleStopPlayingRunnable);

        if (sound_queue_delegate != null) {
            sound_queue_delegate.changeSoundBufferStatus(false);
        }

        // Waits for any playSound in progress before closing the decoder.
        synchronized (this) {
            if(opusdecoder != null){
                opusdecoder.close();
                opusdecoder = null;
            }
        }
    }

    public void stopSoundBufferThread() {
        if (mSoundHandlerThread == null) {
            return;
        }

        Timber.d("stopSoundBufferThread");

        // quitSafely still runs messages already due, while plain quit drops all pending ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            mSoundHandlerThread.quitSafely();
        } else {
            mSoundHandlerThread.quit();
        }
        mSoundHandlerThread = null;
    }
}
