/*
 * Plays Opus audio: feedOpus hands each packet to the decoder, whose listener either passes the
 * PCM to the resampler or, when the stream rate already equals the output rate, appends it to
 * pcmBuffer directly. Both listener paths then queue whole multiples of the buffer capacity to the
 * OpenSL player, so leftover samples wait for later PCM. The two listeners share frameCount and
 * pcmBuffer, and release closes decoder, resampler and player in that order.
 */
package com.ralsavik.streaming.recoder.audio

import com.obvinor.TCCodec.opensl.IPcmListener
import com.obvinor.TCCodec.opensl.LibOpusDecoder
import com.obvinor.TCCodec.opensl.SLAudioPlayer
import com.obvinor.TCCodec.opensl.SpeexdspResampler
import com.ralsavik.domainmodule.infra.live.AudioManifest
import e.b.c.b.math.clamp

class AudioPlaybackPipeline(
    private val audioManifest: AudioManifest,
    private val sampleRate: Int,
    audioOutputSource: AudioOutputSource,
    pcmBufferCapacity: Int
) {
    /**
     * Monotonic clock in milliseconds; starting the count at construction means every packet in
     * the first second is decoded.
     */
    private var lastDecodeMillis = System.nanoTime() / 1000 / 1000
    private var frameCount = 0
    private val pcmBuffer = PcmBuffer(pcmBufferCapacity)
    private val player = SLAudioPlayer(
        sampleRate,
        audioManifest.channelCount,
        2 * 5,
        2,
        audioOutputSource.value
    )
    private val decoder =
        LibOpusDecoder(audioManifest.sampleRate, audioManifest.channelCount).apply {
            // The lambda reads resampler, which is initialized after decoder; this works because
            // that property is read only when PCM arrives, not while the constructor runs.
            setListener(
                IPcmListener { pcm, _, _ ->
                    if (audioManifest.sampleRate != sampleRate) {
                        // This is the resampled sample count over all channels, e.g. 1920 shorts
                        // from 24000 Hz to 48000 Hz gives 3840. The resampler listener keeps only
                        // that many samples.
                        frameCount = (1f * pcm.size * sampleRate / audioManifest.sampleRate).toInt()
                        resampler.resample(pcm)
                    } else {
                        pcmBuffer.appendPcm(pcm)
                        pcmBuffer.drainFullFrame()
                            ?.also { player.queueBuffer(it, it.size) }
                        true
                    }
                })
        }
    private val resampler = SpeexdspResampler(
        audioManifest.sampleRate,
        sampleRate,
        audioManifest.channelCount,
        2
    ).apply {
        setListener(IPcmListener { pcm, _, _ ->
            pcmBuffer.append(pcm.take(frameCount))
            pcmBuffer.drainFullFrame()
                ?.also { player.queueBuffer(it, it.size) }
            true
        })
    }

    fun release() {
        decoder.close()
        resampler.close()
        player.close()
    }

    fun feedOpus(opus: ByteArray) {
        val nowMillis = System.nanoTime() / 1000 / 1000
        // After more than 1000 ms since the last recorded decode, a packet is decoded only if
        // fewer than 12 buffers are queued and is otherwise dropped; a decode here restarts the
        // window. E.g. 1500 ms in, with 14 queued the packet is skipped, and with 8 queued it is
        // decoded and the next 1000 ms decode freely.
        if (nowMillis - lastDecodeMillis > 1000) {
            if (player.queueNum < 12) {
                decoder.decode(opus)
                lastDecodeMillis = nowMillis
            }
        } else {
            decoder.decode(opus)
        }
    }

    fun updateVolume(current: Int, max: Int) {
        // Ratio scaled to per mille before clamping, e.g. current 5 of max 15 gives 333.
        val volume = (1f * current / max * 1000).toInt()
        player.setVolumeRate(clamp(volume, 0, 1000))
    }

    private class PcmBuffer(private val capacity: Int) {
        private val samples = ArrayList<Short>()

        fun append(pcm: List<Short>) {
            this.samples.addAll(pcm)
        }

        fun appendPcm(pcm: ShortArray) {
            append(pcm.toList())
        }

        fun drainFullFrame(): ShortArray? {
            // Only whole multiples of capacity leave the buffer: capacity 960 with 2500 samples
            // drains 1920 and keeps 580, and fewer than 960 returns null.
            val drainFrameNum = samples.size / capacity
            if (drainFrameNum <= 0) {
                return null
            } else {
                val drainCapacity = capacity * drainFrameNum
                return samples.slice(0 until drainCapacity)
                    .toShortArray()
                    .also { samples.subList(0, drainCapacity).clear() }
            }
        }
    }
}
