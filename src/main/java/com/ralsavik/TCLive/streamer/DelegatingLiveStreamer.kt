/*
 * Wraps a LiveStreamer that initStreamer creates and forwards every LiveStreamer call to it, doing
 * nothing or returning a default (0, false, null or a new Date) while none exists. Setters for
 * audio-only, thumbnail, audio source, live id, title, description, status text, encoder settings,
 * volume and portrait mode also keep their values, so settings made before initStreamer, or before
 * a later call that swaps in a new streamer, are replayed onto it. A stored live id also steers
 * the factory, so setLiveId should come before initStreamer when it matters.
 */
package com.ralsavik.TCLive.streamer

import android.graphics.Bitmap
import com.ralsavik.TCLive.BaseApplication
import com.ralsavik.TCLive.Model.LiveStreamer.LiveStreamerDelegate
import com.ralsavik.TCLive.Model.PreviewView
import com.ralsavik.Utility.AudioSourceProvider
import com.ralsavik.domainmodule.infra.live.VideoManifest
import java.util.Date

class DelegatingLiveStreamer(
    private val callback: LiveStreamerDelegate
) : LiveStreamer {
    private var streamer: LiveStreamer? = null
    private var audioOnly: Boolean = false
    private var thumbnail: Bitmap? = null
    private var audioSourceProvider: AudioSourceProvider? = null
    /**
     * Whether this is non-null when initStreamer runs decides hasLiveId, which makes the factory
     * pick LiveType.Old.
     */
    private var liveId: String? = null
    /**
     * These five fields hold the configureEncoder arguments in order (frame rate, width, height,
     * sample rate, encoder name). One configureEncoder call sets all of them, and initStreamer
     * replays them only when none is null.
     */
    private var ratio: Float? = null
    private var width: Int? = null
    private var height: Int? = null
    private var bitrate: Int? = null
    private var profileCode: String? = null
    /**
     * Stays null until setVolume is called, so initStreamer only replays a volume that was
     * actually set.
     */
    private var volume: Int? = null
    private var portrait: Boolean = false
    private var title: String = ""
    private var description: String = ""
    private var statusText: String = ""
    /**
     * Default 9/16 = 0.5625. It is replayed with portrait = false even if setPortraitMode was
     * never called.
     */
    private var aspectRatio: Float = 9f / 16f
    /**
     * Null until initStreamer, so usesMediaCodec, isHtml5 and isSolrezaApi all return false before
     * then.
     */
    var liveType: LiveType? = null
        private set

    override fun startStreaming() {
        streamer?.startStreaming()
    }

    override fun startRecording() {
        streamer?.startRecording()
    }

    override val telop: String?
        get() = streamer?.telop

    override fun stopStreaming() {
        streamer?.stopStreaming()
    }

    override fun answerJoinRequest(accepted: Boolean, userId: String) {
        streamer?.answerJoinRequest(accepted, userId)
    }

    override fun kickOutMember(userId: String) {
        streamer?.kickOutMember(userId)
    }

    override fun startLive(groupId: Long?) {
        streamer?.startLive(groupId)
    }

    override fun sendAudioData(data: ByteArray) {
        streamer?.sendAudioData(data)
    }

    override fun getVideoManifest(): VideoManifest? {
        return streamer?.getVideoManifest()
    }

    override val streamBytes: Int
        get() = streamer?.streamBytes ?: 0
    /**
     * With no streamer, each read builds a new Date, so two reads can differ.
     */
    override val startDate: Date
        get() = streamer?.startDate ?: Date()
    override val sentFrameCount: Int
        get() = streamer?.sentFrameCount ?: 0
    override val movieId: Long
        get() = streamer?.movieId ?: 0L

    /**
     * From the LiveType table, this is true only for Html5 and NewSolrezaApi21.
     */
    fun usesMediaCodec(): Boolean {
        return liveType?.useMediaCodec ?: false
    }

    override fun sendEnquete(json: String) {
        streamer?.sendEnquete(json)
    }

    override fun setZoom(zoom: Float) {
        streamer?.setZoom(zoom)
    }

    override fun setVolume(volume: Int) {
        this.volume = volume
        streamer?.setVolume(volume)
    }

    override fun setAudioMuted(muted: Boolean) {
        streamer?.setAudioMuted(muted)
    }

    override fun declineRequestOnTimeout(userId: String) {
        streamer?.declineRequestOnTimeout(userId)
    }

    override fun setMirrored(mirrored: Boolean) {
        streamer?.setMirrored(mirrored)
    }

    override fun resumeLive() {
        streamer?.resumeLive()
    }

    override fun isRecording(): Boolean {
        return streamer?.isRecording() ?: false
    }

    override fun pause() {
        streamer?.pause()
    }

    override fun release() {
        streamer?.release()
    }

    override fun resetState() {
        streamer?.resetState()
    }

    override fun setMonitoring(monitoring: Boolean) {
        streamer?.setMonitoring(monitoring)
    }
    fun isHtml5(): Boolean {
        return this.liveType == LiveType.Html5
    }

    /**
     * True for either solreza type, whichever API level the factory chose it for.
     */
    fun isSolrezaApi(): Boolean {
        return this.liveType == LiveType.NewSolrezaApi15 ||
                this.liveType == LiveType.NewSolrezaApi21
    }
    fun initStreamer(application: BaseApplication, isEnquete: Boolean) {
        // The factory returns the new streamer and its type together, so both can be recorded
        // below.
        val (newStreamer, type) = LiveStreamerFactory().createStreamer(
            application = application,
            hasLiveId = liveId != null,
            isEnquete = isEnquete,
            delegate = callback
        )
        // Replays the stored settings on the new streamer before it becomes active
        newStreamer.let {
            it.setAudioOnly(audioOnly)
            thumbnail?.let { bitmap ->
                it.setThumbnail(bitmap)
            }
            audioSourceProvider?.let { source ->
                it.setAudioSource(source)
            }
            it.setTitle(title)
            it.setDescription(description)
            it.setStatusText(statusText)
            liveId?.let { id ->
                it.setLiveId(id)
            }
            val encodeRatio = ratio
            val encodeWidth = width
            val encodeHeight = height
            val encodeBitrate = bitrate
            val encodeProfileCode = profileCode
            // Local copies are needed because Kotlin cannot smart-cast mutable properties to
            // non-null. For example, if ratio is set but profileCode is still null,
            // configureEncoder is skipped entirely.
            if (encodeRatio != null &&
                encodeWidth != null &&
                encodeHeight != null &&
                encodeBitrate != null &&
                encodeProfileCode != null
            ) {
                it.configureEncoder(
                    encodeRatio,
                    encodeWidth,
                    encodeHeight,
                    encodeBitrate,
                    encodeProfileCode
                )
            }
            volume?.let { vol ->
                it.setVolume(vol)
            }
            // Always replayed, even when unset, so the new streamer receives the stored defaults.
            it.setPortraitMode(portrait, aspectRatio)
        }
        // The field is assigned only after the replay, so no forwarding call reaches the new
        // streamer before it holds the stored settings. liveType follows it.
        streamer = newStreamer
        liveType = type
    }

    override fun didStartAudioOnly(): Boolean {
        return streamer?.didStartAudioOnly() ?: false
    }

    override fun isLiveStreamed(): Boolean {
        return streamer?.isLiveStreamed() ?: false
    }

    override fun setStatusText(text: String?) {
        // A null text is stored as "" but forwarded as null. A later initStreamer therefore
        // replays "", not null. setTitle and setDescription behave the same way.
        statusText = text ?: ""
        streamer?.setStatusText(text)
    }

    /**
     * Comment text, zoom, mute, timeout declines, mirroring and join answers are not stored, so
     * they must be set again after initStreamer.
     */
    override fun setCommentText(text: String?) {
        streamer?.setCommentText(text)
    }

    override fun setTitle(title: String?) {
        this.title = title ?: ""
        streamer?.setTitle(title)
    }

    override fun setDescription(description: String?) {
        this.description = description ?: ""
        streamer?.setDescription(description)
    }

    override fun setThumbnail(thumbnail: Bitmap) {
        this.thumbnail = thumbnail
        streamer?.setThumbnail(thumbnail)
    }

    override fun setAudioSource(source: AudioSourceProvider) {
        this.audioSourceProvider = source
        streamer?.setAudioSource(source)
    }

    override fun setLiveId(id: String?) {
        // Storing null clears the id, so the next initStreamer no longer forces LiveType.Old on
        // account of it.
        this.liveId = id
        streamer?.setLiveId(id)
    }

    override fun setAudioOnly(audioOnly: Boolean) {
        this.audioOnly = audioOnly
        streamer?.setAudioOnly(audioOnly)
    }

    override fun setPortraitMode(portraitMode: Boolean, ratio: Float) {
        portrait = portraitMode
        aspectRatio = ratio
        streamer?.setPortraitMode(portraitMode, ratio)
    }

    override fun configureEncoder(
        frameRate: Float,
        width: Int,
        height: Int,
        sampleRate: Int,
        encoderName: String
    ) {
        // The sample rate is stored in bitrate and the encoder name in profileCode. initStreamer
        // passes them back in the same argument positions.
        this.ratio = frameRate
        this.width = width
        this.height = height
        this.bitrate = sampleRate
        this.profileCode = encoderName
        streamer?.configureEncoder(frameRate, width, height, sampleRate, encoderName)
    }

    override fun onCameraFrame(preview: PreviewView, data: ByteArray) {
        streamer?.onCameraFrame(preview, data)
    }

}
