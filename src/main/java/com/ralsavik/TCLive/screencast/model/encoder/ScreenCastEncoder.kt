package com.ralsavik.TCLive.screencast.model.encoder

import android.annotation.TargetApi
import android.media.AudioFormat
import android.media.projection.MediaProjection
import android.os.Build
import android.util.DisplayMetrics
import com.ralsavik.TCLive.screencast.model.domain.VideoSettings
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject
import java.nio.ByteBuffer
import kotlin.math.max
import kotlin.math.min

/**
 * Encodes the projected screen (H.264) and the microphone (AAC) and gives each encoded frame as
 * one packet in PacketWriter's layout, timed from start.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
class ScreenCastEncoder(mediaProjection: MediaProjection, metrics: DisplayMetrics, videoSettings: VideoSettings) : Encoder {
    companion object {
        private val AUDIO_INFO = AudioEncoder.AudioInfo(
            channelMask = AudioFormat.CHANNEL_IN_MONO,
            bitRate = 64 * 1000,
            channelCount = 1,
            sampleRate = 44100
        )

        /**
         * The screen scaled so that its long side is at most maxVideoSize, sizes rounded down to
         * even numbers, e.g. 1080x2340 with 720 gives 332x720.
         */
        private fun videoInfo(metrics: DisplayMetrics, videoSettings: VideoSettings): VideoEncoder.VideoInfo {
            val longSide = max(metrics.widthPixels, metrics.heightPixels)
            val scale = min(1.0, videoSettings.maxVideoSize.toDouble() / longSide)
            val width = (metrics.widthPixels * scale).toInt() and 1.inv()
            val height = (metrics.heightPixels * scale).toInt() and 1.inv()
            return VideoEncoder.VideoInfo(width, height, metrics.densityDpi, videoSettings.bitRate, videoSettings.frameRate)
        }
    }

    /**
     * True while the mic is muted: audio packets are then dropped and only video goes out.
     */
    @Volatile
    var micMuted: Boolean = false

    private val subject = PublishSubject.create<ByteBuffer>()

    private val videoWriter = PacketWriter(FormatType.H264)

    private val audioWriter = PacketWriter(FormatType.AAC)

    @Volatile
    private var startTimeUs = 0L

    private val videoEncoder = VideoEncoder.create(MediaProjectionEncoder(mediaProjection), videoInfo(metrics, videoSettings)) {
        emit(videoWriter.encode(it, startTimeUs))
    }

    private val audioEncoder = AudioEncoder.create(AudioSource(AUDIO_INFO), AUDIO_INFO) {
        if (!micMuted) {
            emit(audioWriter.encode(it, startTimeUs))
        }
    }

    /**
     * Each packet's buffer is reused by the next packet of its kind, so subscribers must copy it
     * before returning.
     */
    fun output(): Observable<ByteBuffer> = subject

    // The video and audio codecs call back on their own threads; one packet is delivered at a time.
    private fun emit(packet: ByteBuffer) {
        synchronized(subject) {
            subject.onNext(packet)
        }
    }

    override fun start() {
        startTimeUs = System.nanoTime() / 1000
        videoEncoder.start()
        audioEncoder.start()
    }

    override fun stop() {
        videoEncoder.stop()
        audioEncoder.stop()
    }
}
