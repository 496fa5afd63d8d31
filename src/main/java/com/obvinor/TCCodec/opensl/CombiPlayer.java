package com.obvinor.TCCodec.opensl;

// opus decode + resample + OpenSL playback
public class CombiPlayer {
    private int playRate;
    private int maxQueue;
    private int minQueue;
    private int sampleRate;
    private LibOpusDecoder decoder;
    private SpeexdspResampler resampler;
    private SLAudioPlayer player;
    private int sampleNum;

    public CombiPlayer(int sampleRate, int channelNum) {
        // Defaults are maxQueue 10, minQueue 2, streamType 0 and, through the next
        // constructor, resampler quality 2.
        this(sampleRate, channelNum, 10, 2, 0);
    }

    public void close() {
        decoder.close();
        resampler.close();
        player.close();
    }

    public long getPosition() {
        return player.getPosition();
    }

    public int getQueueNum() {
        return player.getQueueNum();
    }

    public void queueBuffer(byte[] data) {
        decoder.decode(data);// content resample
        // The rate is only ever reset to 1000 here. This happens when the queue is above maxQueue
        // while slowed, or below minQueue while sped up.
        if (maxQueue < getQueueNum() && playRate <1000) {
            setPlayRate(1000);
        } else if (minQueue > getQueueNum() && playRate >1000) {
            setPlayRate(1000);
        }
    }

    // playRate 1000 is normal speed; adjusts the resampler output rate accordingly
    public void setPlayRate(int playRate) {
        this.playRate = playRate;
        // The resampler output rate scales inversely with playRate. For example, with sampleRate
        // 48000, playRate 1000 gives 48000 and 1250 gives 38400. playRate 0 yields Infinity, which
        // intValue() turns into Integer.MAX_VALUE.
        Double rate = (1.0 * sampleRate / playRate) * 1000;
        resampler.changeOutputRate(rate.intValue());
    }

    public void setVolumeRate(int volume) {
        player.setVolumeRate (volume);
    }

    public CombiPlayer(int sampleRate, int channelNum, int maxQueue,
                           int minQueue, int streamType) {
        this(sampleRate, channelNum, maxQueue, minQueue, streamType, 2);
    }

    public CombiPlayer(int sampleRate, int channelNum, int maxQueue, int minQueue, int streamType, int quality) {
        // init
        OpenSLESHelper.init();
        playRate = 1000;
        this.maxQueue = maxQueue;
        this.minQueue = minQueue;
        this.sampleRate = sampleRate;
        // Opus is always decoded at 48000 Hz, which is why the resampler input rate is fixed at
        // 48000.
        decoder = new LibOpusDecoder(48000, channelNum);
        decoder.setListener(new IPcmListener() {
            @Override
            public boolean result(short[] buffer, int sampleRate, int channelNum) {
                // sampleNum is the per-channel count of the decoded frame before resampling. It is
                // what gets passed to the player along with the resampled buffer.
                sampleNum = buffer.length / channelNum;
                return resampler.resample(buffer);
            }
        });
        resampler = new SpeexdspResampler(48000, sampleRate, channelNum, quality);
        resampler.setListener(new IPcmListener() {
            @Override
            public boolean result(short[] buffer, int sampleRate, int channelNum) {
                player.queueBuffer(buffer, sampleNum);
                return true;
            }
        });
        player = new SLAudioPlayer(sampleRate, channelNum, maxQueue, minQueue, streamType);
    }
}
