/*
 * Captures microphone audio on a background thread and hands each chunk, compressed either as
 * framed Opus packets or as ADPCM, to the overridable onHandleInputBuffer callback along with a
 * peak level. Callers set Opus mode, the kHz mode, quality and bitrate, then call startRecording,
 * which runs run() on a new thread. run() picks the capture rate and buffer size, opens the
 * AudioRecord, and reads in a loop until the thread is interrupted or recording stops. If the
 * recorder cannot initialise, it may adjust force48KhzInput or the sampling rate and restart
 * itself through the Handler. Errors reach onErrorSoundUninitialized on the Handler's thread.
 */
package com.ralsavik.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.os.Build;
import android.os.Handler;

import com.obvinor.TCCodec.OpusEncoder;
import com.ralsavik.TCLive.BaseApplication;

import app.settings.store.SettingsPreferences;
import app.settings.store.SettingsStore;

import timber.log.Timber;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.Date;

public class SoundRecorder implements Runnable {

    private static final int BASE_SAMPLING_RATE = 48000;
    public  static final int DEFAULT_SOUND_QUALITY = 32;
    /**
     * Any mSoundQuality at or above this value selects the lower-rate path: half the base bitrate
     * for Opus, and 2 instead of 4 as the ADPCM encoder argument.
     */
    private static final int LOW_BIT_RATE_ADPCM = 256;

    private final BaseApplication baseApplication;
    private final AudioSourceProvider audioSourceProvider;
    private final SettingsStore liveSettingsDao;
    public int      mSoundLevel;

    Thread  soundthread;
    int     mSoundMode;
    int     mBufferSize;
    int     mSoundQuality;
    float   mLatency;
    int     sound_current_pcmval;
    int     sound_current_predelta;
    int     sound_sampling_rate;
    boolean isRecording;
    int     sound_khz_mode;
    /**
     * When true and Opus is off, capture runs at 48000 Hz and each read is resampled down to
     * sound_sampling_rate. Once set by a failed buffer query or a retry, it stays set until
     * force48KhzInput(false) is called.
     */
    boolean force48KhzInput = false;

    Handler handler;

    boolean isOpus;
    
    ByteBuffer opusBuffer;
    
    /**
     * -1 means no bitrate has been applied yet, so the first encoded buffer always calls
     * setTargetBitrate. After that it holds 1 for low mode and 0 for normal, so the bitrate is
     * only reset when the mode flips.
     */
    int opus_is_low_mode;
    boolean isPaused;
    int opus_base_bitrate;
    int opusBitrate;
    
    /**
     * Frames one encoded packet as a little-endian 16-bit length followed by its bytes. opusBuffer
     * must already be positioned after the header.
     */
    private void writeOpusPacket(byte[] data) {
        opusBuffer.putShort((short)data.length);
        opusBuffer.put(data);
    }
    
    public SoundRecorder(float latency, int bufferSize, BaseApplication baseApplication, AudioSourceProvider audioSourceProvider) {
        super();
        mBufferSize = bufferSize;
        mLatency = latency;
        this.baseApplication = baseApplication;
        this.audioSourceProvider = audioSourceProvider;
        mSoundMode = 1;
        mSoundLevel = 0;
        sound_current_pcmval = 0;
        sound_current_predelta = 127;
        isRecording = false;
        force48KhzInput = false;
        // Runs while isOpus is still false, so the initial rate is 11025. setOpus does not
        // recompute the rate, so setSoundKhzMode must be called again after setOpus(true) to get
        // the 12000/24000/48000 series.
        setSoundKhzMode(0);
        // new Handler() binds to the looper of the constructing thread, so error callbacks and
        // restarts posted from the recording thread run there.
        handler = new Handler();
        opus_is_low_mode = -1;
        isOpus = false;

        SharedPreferences preferences = baseApplication.getSharedPreferences("TCViewer", Context.MODE_PRIVATE);
        liveSettingsDao = new SettingsPreferences(baseApplication, preferences, baseApplication);
    }

    private void invokeErrorCallback() {
        onErrorSoundUninitialized();
    }

    /**
     * Polls up to six times, 500 ms apart, so it waits at most about 3 seconds for
     * STATE_INITIALIZED.
     */
    private boolean checkInitializedAudioRecord(AudioRecord audioRecord) {
        boolean result = false;

        for (int tryCount = 0; tryCount < 6; tryCount++) {
            if(audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                break;
            }

            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                Timber.e(e);
            }
        }

        // The final test accepts any state other than UNINITIALIZED, so a record that never
        // reached INITIALIZED in the loop can still pass.
        if (audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED) {
            result = true;
        }

        return result;
    }

    /**
     * Returns null if the constructor rejects the rate or buffer size. run() treats null as a
     * fatal error.
     */
    private AudioRecord createAudioRecord(int audioBufferSize) {
        AudioRecord audioRecord = null;

        try {
            int audioSource = audioSourceProvider.getInputSource();
            Timber.d("AudioRecord new with " + sound_sampling_rate + " audioSource:" + audioSource);

            // Stereo is used only when stereo live is on and Solreza mode is off.
            // getAudioBufferSize and createOpusEncoder test the same condition, so the three must
            // stay in step.
            if(liveSettingsDao.isStereoLive() && !baseApplication.isSolrezaMode()) {
                audioRecord = new AudioRecord(audioSource, sound_sampling_rate, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT, audioBufferSize);
            } else {
                audioRecord = new AudioRecord(audioSource, sound_sampling_rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, audioBufferSize);
            }
        } catch (IllegalArgumentException e) {
            Timber.d(">>> UGGGG NOT GOOD WITH " + sound_sampling_rate);
            Timber.e(e);
        }

        if(audioRecord != null ) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Publishes the session id so other audio code can attach to this capture.
                // disposeAudioRecord resets it to -1.
                audioSourceProvider.setAudioSessionId(audioRecord.getAudioSessionId());
            }
        }

        return audioRecord;
    }

    private OpusEncoder createOpusEncoder(int audioBufferSize) {
        OpusEncoder opusEncoder = null;

        if (isUseOpus()) {
            Timber.d(">>> OPUS DATA INIT %d" + sound_sampling_rate);
            opusEncoder = new OpusEncoder();
            // The bitrate doubles per kHz mode. Mode 1 gives 12000 << 1 = 24000, passed to init_ex
            // together with 24000/50 = 480.
            int bitrate = (12000 << sound_khz_mode);

            if(liveSettingsDao.isStereoLive() && !baseApplication.isSolrezaMode()) {
                opusEncoder.init_ex(sound_sampling_rate, 2, bitrate/50, bitrate, 5);
                // The buffer holds the 4-byte header plus length-prefixed packets. It is at least
                // 4096 bytes for stereo and 2048 for mono, or the capture buffer size if that is
                // larger.
                opusBuffer = ByteBuffer.allocate(Math.max(audioBufferSize, 4096));
            } else {
                opusEncoder.init_ex(sound_sampling_rate, 1, bitrate/50, bitrate, 5);
                opusBuffer = ByteBuffer.allocate(Math.max(audioBufferSize, 2048));
            }

            opusBuffer.order(ByteOrder.LITTLE_ENDIAN);
        }

        return opusEncoder;
    }

    private void disposeAudioRecord(AudioRecord audioRecord) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            audioSourceProvider.setAudioSessionId(-1);
        }

        if(audioRecord != null) {
            try {
                Timber.d("state:" + audioRecord.getState());
                if (audioRecord.getState() != AudioRecord.STATE_UNINITIALIZED)
                {
                    audioRecord.stop();
                    audioRecord.release();
                } else {
                    audioRecord.release();
                }
            } catch (Exception e) {
                audioRecord.release();
                Timber.e(e);
            }
        }
    }

    private void disposeOpusEncoder(OpusEncoder opusEncoder) {
        if (opusEncoder != null) {
            Timber.d("disposeOpusEncoder");
            opusEncoder.close();
        }
    }


    /**
     * Returns the platform minimum for the current rate and channel layout, raised to cover
     * mLatency.
     */
    private int getAudioBufferSize() {
        int audioMinBufSize;

        if(liveSettingsDao.isStereoLive() && !baseApplication.isSolrezaMode()) {
            audioMinBufSize = AudioRecord.getMinBufferSize(sound_sampling_rate, AudioFormat.CHANNEL_IN_STEREO, AudioFormat.ENCODING_PCM_16BIT);
        } else {
            audioMinBufSize = AudioRecord.getMinBufferSize(sound_sampling_rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        }

        // A negative minimum means the rate is unsupported. The first time this happens, the
        // method switches to 48000 Hz and re-queries with the mono layout. After that,
        // force48KhzInput stays set and a negative value falls through.
        if(audioMinBufSize < 0) {
            if(!force48KhzInput) {
                Timber.d(">>> UMMMMMM NEED TO FORCE CHANGE FREQ");
                force48KhzInput = true;
                sound_sampling_rate = BASE_SAMPLING_RATE;
                audioMinBufSize = AudioRecord.getMinBufferSize(sound_sampling_rate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            }
        }

        // Two bytes per 16-bit mono sample. For example, mLatency 0.1 at 22050 Hz gives (int)2205
        // * 2 = 4410 bytes, which replaces a smaller platform minimum.
        int minLatencyBufSize = ((int)(mLatency * sound_sampling_rate)) * 2;
        if(minLatencyBufSize > audioMinBufSize) {
            audioMinBufSize = minLatencyBufSize;
        }

        // In resampling mode (48 kHz input without Opus), the buffer is never smaller than 26880
        // bytes.
        if(force48KhzInput) {
            if(!isOpus && audioMinBufSize < 26880) {
                audioMinBufSize = 26880;
            }
        }

        return audioMinBufSize;
    }

    private Boolean isOpusSupportedSamplingRate(int samplingRate) {
        return (samplingRate == 24000 || samplingRate == 48000 || samplingRate == 12000);
    }

    /**
     * audioRecordの初期化に失敗した際に、リトライの条件を満たしているかを判定する
     * 暫定版のやり方では、サンプルレートを変えることしか考えてない
     * @return リトライ条件を満たしたか
     */
    private boolean isRetryAvailable() {
        Timber.d("*** SOUND UNINITIALIZED *** " + sound_sampling_rate);

        boolean result = false;

        // The first failure only turns on 48 kHz input. The restarted run then captures at 48000
        // and resamples.
        if(!force48KhzInput) {
            Timber.d(">>> OK, normal sampling rate failed, try with 48000");
            force48KhzInput = true;
            result = true;
        }

        // In Opus mode with an Opus rate, the target moves to the 11025 series. For example, mode
        // 1 goes from 24000 to 22050. On the next run, run() no longer forces 48000 because 22050
        // fails isOpusSupportedSamplingRate.
        if (isOpus && isOpusSupportedSamplingRate(sound_sampling_rate)) {
            Timber.d(">>> OK, 48khz sampling rate failed, try with flash rate　" + sound_sampling_rate);
            sound_sampling_rate = (11025 << sound_khz_mode);
            result = true;
        }

        return result;
    }

    private void postError() {
        handler.post(new Runnable() {
            public void run() {
                invokeErrorCallback();
            }
        });
    }

    /**
     * Releases the record and then closes the encoder. Both calls accept null.
     */
    private void postProcessRecord(AudioRecord audioRecord, OpusEncoder opusEncoder) {
        Timber.d("postProcessRecord");
        disposeAudioRecord(audioRecord);
        disposeOpusEncoder(opusEncoder);
    }

    private void preProcessRecord() {
        Timber.d("preProcessRecord");
        // Raises only the calling thread's priority, so this must run on the recording thread at
        // the start of run().
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
    }

    /**
     * The pcmval argument is always overwritten: it becomes the peak of the raw PCM for Opus, or
     * SoundAdpcm.getLevelMax() for ADPCM. The callback fires only when the encoded result is
     * non-empty.
     */
    public void HandleInputBuffer(byte[] compressed, int pcmval, OpusEncoder opusEncoder) {
        byte    opus_result[] = null;
        if(isUseOpus()) {
            boolean is_low_mode = (mSoundQuality >= LOW_BIT_RATE_ADPCM);
            if(opusEncoder != null) {

                // Low mode uses half of opus_base_bitrate. For example, a base of 32000 becomes
                // 16000 once mSoundQuality reaches 256.
                if (is_low_mode) {
                    if (opus_is_low_mode != 1) {
                        opusEncoder.setTargetBitrate(opus_base_bitrate / 2);
                        Timber.d(">>> BITRATE %d " + opus_base_bitrate / 2);
                        opus_is_low_mode = 1;
                    }
                } else {
                    if (opus_is_low_mode != 0) {
                        opusEncoder.setTargetBitrate(opus_base_bitrate);
                        Timber.d(">>> BITRATE %d " + opus_base_bitrate);
                        opus_is_low_mode = 0;
                    }
                }
            }
            
            if (opusBuffer == null || opusEncoder == null) {
                return;
            }

            try {
                // The shared buffer is rewound for each chunk, so every callback gets a fresh
                // "OPUS" header followed by only this chunk's packets.
                opusBuffer.position(0);
                byte[] magic = {(byte)'O', (byte)'P', (byte)'U', (byte)'S'};
                opusBuffer.put(magic);
                opusEncoder.encode(compressed, data -> writeOpusPacket(data));
                int npos = opusBuffer.position();
                // If the encoder emitted no packet, position equals the header length and
                // opus_result stays null. The callback is then skipped for this chunk.
                if (npos > magic.length) {
                    opus_result = new byte[npos];
                    opusBuffer.position(0);
                    opusBuffer.get(opus_result, 0, opus_result.length);
                }
            } catch (Exception e) {
            }
            // The level is measured on the uncompressed PCM before compressed is replaced by the
            // Opus bytes.
            pcmval = SoundAdpcm.getPCMMaxValue(compressed);
            compressed = opus_result;
        } else {
            // The second argument is 2 for low quality and 4 otherwise. sound_khz_mode is passed
            // through unchanged.
            if(mSoundQuality >= LOW_BIT_RATE_ADPCM) {
                compressed = SoundAdpcm.encodePCMtoADPCM_Yamaha_multibit(compressed, 2, sound_khz_mode);
            } else {
                compressed = SoundAdpcm.encodePCMtoADPCM_Yamaha_multibit(compressed, 4, sound_khz_mode);
            }
            pcmval = SoundAdpcm.getLevelMax();
        }

        if (compressed != null && compressed.length > 0) {
            onHandleInputBuffer(compressed, pcmval);
        }
    }

    public void force48KhzInput(boolean force) {
        force48KhzInput = force;
    }

    public Boolean isUseOpus() {
        return isOpus;
    }

    /**
     * Runs on soundthread. Each exit path releases the AudioRecord and encoder through
     * postProcessRecord. Failures post onErrorSoundUninitialized to the Handler's thread.
     */
    public void run() {
        Timber.d("start running");
        preProcessRecord();

        int samplingRate = sound_sampling_rate;

        // Without Opus, forcing captures at 48000, and the wanted rate is restored from
        // samplingRate right after the record is created. With Opus, any supported rate other than
        // 48000 (12000 or 24000) is also captured at 48000, but that rate is kept and
        // force48KhzInput is left set.
        if(force48KhzInput && !isOpus) {
            sound_sampling_rate = BASE_SAMPLING_RATE;
        } else if(isOpus && samplingRate != BASE_SAMPLING_RATE && isOpusSupportedSamplingRate(samplingRate)) {
            sound_sampling_rate = BASE_SAMPLING_RATE;
            force48KhzInput = true;
        }

        int audioBufferSize = getAudioBufferSize();
        AudioRecord audioRecord = createAudioRecord(audioBufferSize);
        // Restores the target rate so that rateBuffer sizing and resampling below convert 48000 to
        // sound_sampling_rate.
        if(force48KhzInput && !isOpus) {
            sound_sampling_rate = samplingRate;
        }
        if(audioRecord == null) {
            postError();
            postProcessRecord(null, null);
            return;
        }

        byte[] audioBuffer = new byte[audioBufferSize];

        SoundAdpcm.resetPCMValues();

        // The retry runs startRecording on the Handler's thread. That call's stopRecording
        // interrupts and joins this ending thread before starting a new one with the updated rate
        // settings.
        if (!checkInitializedAudioRecord(audioRecord)) {
            if (isRetryAvailable()) {
                postProcessRecord(audioRecord, null);

                handler.post(new Runnable() {
                    public void run() {
                        startRecording();
                    }
                });

                return;

            } else {
                postError();
                postProcessRecord(audioRecord, null);
                return;
            }
        }

        // Created only after the record is confirmed initialised. It is null when Opus is off.
        OpusEncoder opusEncoder = createOpusEncoder(audioBufferSize);

        try {
            Timber.d("AudioRecord startRecording:" + audioRecord.getState());
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            postError();
            postProcessRecord(audioRecord, opusEncoder);
            return;
        }

        int total_recorded = 0;

        Date startTime = new Date();

        byte[] rateBuffer = null;
        if(force48KhzInput && !isOpus) {
            // The resampled output is sized in proportion to the rate ratio, plus 4 bytes of
            // slack. For example, 26880 bytes at 22050 Hz gives 26880 * 22050 / 48000 + 4 = 12352.
            rateBuffer = new byte[audioBufferSize * sound_sampling_rate / BASE_SAMPLING_RATE + 4];
        }

        while(true) {
            // Thread.interrupted() clears the flag. stopRecording's interrupt is what normally
            // ends this loop.
            if(Thread.interrupted()) {
                Timber.d("interrupted");
                break;
            }

            int n;
            try {
                n = audioRecord.read(audioBuffer, 0, audioBufferSize);
            } catch (IllegalStateException e) {
                postError();
                break;
            }

            if (n == AudioRecord.ERROR_INVALID_OPERATION) {
                postError();
                break;
            }

            // ERROR_BAD_VALUE is skipped without a callback. It ends the loop only if the record
            // has stopped.
            if (n == AudioRecord.ERROR_BAD_VALUE) {
                if (audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) break;
            } else {

                if(force48KhzInput && !isOpus) { 
                    // resample the 48kHz input to sound_sampling_rate
                    int audio_reclen  = (int)((float)n * ((float)sound_sampling_rate / (float)BASE_SAMPLING_RATE) / 2) * 2;
                    // Output length is rounded down to whole 16-bit samples. For example, n = 9600
                    // at 11025 Hz gives 9600 * 0.2296875 = 2205, then (int)(2205 / 2) * 2 = 2204
                    // bytes.
                    SoundAdpcm.extendSamplingRate(audioBuffer, rateBuffer, audio_reclen,  n, BASE_SAMPLING_RATE, sound_sampling_rate);
                    HandleInputBuffer(Arrays.copyOf(rateBuffer, Math.max(audio_reclen, 0)), audio_reclen, opusEncoder);
                    
                    total_recorded += n;
                    Timber.d("READ (" + audioBufferSize + " : " + audio_reclen + " ) "+ n + " bytes at " + Stdlib.timeIntervalSinceNow(startTime)*-1 + " = " + ((total_recorded/2.0f)/(Stdlib.timeIntervalSinceNow(startTime)*-1)) + " hz ");
                } else {
                    // A full read passes audioBuffer itself, which the next read overwrites. A
                    // short read passes a copy trimmed to n bytes.
                    HandleInputBuffer(n == audioBufferSize ? audioBuffer : Arrays.copyOf(audioBuffer, Math.max(n, 0)), n, opusEncoder);
                }

                if(audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_STOPPED) break;
            }

        }

        // Reached after an interrupt, a read error or a stopped record, so the session id reset
        // and the releases happen on every path that leaves the loop.
        postProcessRecord(audioRecord, opusEncoder);
        Timber.d("stop running");
    }
    
    public void setOpusBitrate(int bitrate) {
        opusBitrate = bitrate;
        Timber.d(">>> TARGET BITRATE SET TO %d " + bitrate);
        // The value takes effect at the next encoded buffer only if the low/normal mode changes,
        // because opus_is_low_mode gates setTargetBitrate.
        opus_base_bitrate = bitrate;
    } 
    
    public void setOpus(Boolean flag) {
        isOpus = flag;
    }

    /**
     * Mode 0, 1 or anything else maps to 12000/24000/48000 when Opus is on, and to
     * 11025/22050/44100 otherwise. A rate set here is read by the next run().
     */
    public void setSoundKhzMode(int khzmode) {
        sound_khz_mode = khzmode;
        if(isUseOpus()) {
            if(khzmode == 0) {
                sound_sampling_rate = 12000;
            } else
            if(khzmode == 1) {
                sound_sampling_rate = 24000;
            } else {
                sound_sampling_rate = 48000;
            }
        } else {
            if(khzmode == 0) {
                sound_sampling_rate = 11025;
            } else
            if(khzmode == 1) {
                sound_sampling_rate = 22050;
            } else {
                sound_sampling_rate = 44100;
            }
        }
    }

    public void setSoundQuaity(int quality) {
        mSoundQuality = quality;
    }

    /**
     * Restarting stops any existing thread first, so at most one recording thread is tracked.
     */
    public void startRecording() {
        Timber.d("startRecording");
        if(soundthread != null) {
            stopRecording();
        }

        soundthread = new Thread(this);
        soundthread.start();
    }

    public void stopRecording() {
        Timber.d("stopRecording");
        if(soundthread != null) {
            soundthread.interrupt();
            // Skips the join when called from the recording thread itself, which would otherwise
            // wait on itself. Elsewhere it waits at most 500 ms, then drops the reference even if
            // the thread is still running.
            if(Thread.currentThread().equals(soundthread) != true) {
                try {
                    soundthread.join(500);
                } catch (InterruptedException e) {
                    Timber.d("stopRecording join Interrupted");
                }
            }

            soundthread = null;
        }
    }

    // call by child class
    public void onErrorSoundUninitialized() {};
    /**
     * encoded is the encoded chunk. level receives the pcmval computed in HandleInputBuffer, which
     * is a peak level.
     */
    public void onHandleInputBuffer(byte[] encoded, int level) {};

}
