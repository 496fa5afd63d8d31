/*
 * Fits the Model LiveStreamer, used for LiveType.Old, to the LiveStreamer interface by mapping
 * each call onto a method or property of the wrapped object, often under a different name. Some
 * arguments are not passed on: setTitle ignores its title, and declineRequestOnTimeout and
 * resumeLive do nothing. setDescription writes telopText, which the telop property reads back.
 * Members left at the interface defaults (pause, startRecording, setPortraitMode, setMonitoring,
 * getVideoManifest) do nothing or return null here.
 */
package com.ralsavik.TCLive.streamer

import android.graphics.Bitmap
import com.ralsavik.TCLive.Model.PreviewView
import com.ralsavik.Utility.AudioSourceProvider
import java.util.Date

class LiveStreamerAdapter(
    private val streamer: com.ralsavik.TCLive.Model.LiveStreamer
) : LiveStreamer {

    override fun startStreaming() {
        streamer.resetJpegQuality()
    }

    override val telop: String?
        get() = streamer.telopText

    override fun stopStreaming() {
        streamer.stopSoundRecording()
    }

    /**
     * Accepted is sent as 0 and declined as 1, together with the user id.
     */
    override fun answerJoinRequest(accepted: Boolean, userId: String) {
        streamer.sendShortAndText(if (accepted) 0 else 1, userId)
    }

    override fun kickOutMember(userId: String) {
        streamer.sendRawText(userId)
    }

    override fun startLive(groupId: Long?) {
        streamer.startLive(groupId)
    }

    override fun sendAudioData(data: ByteArray) {
        streamer.sendRawData(data)
    }

    override val streamBytes: Int
        get() = streamer.streamBytes
    /**
     * A null start date from the wrapped streamer becomes a new Date on each read.
     */
    override val startDate: Date
        get() = streamer.startDate ?: Date()
    /**
     * Reports the wrapped streamer's frameCount.
     */
    override val sentFrameCount: Int
        get() = streamer.frameCount
    override val movieId: Long
        get() = streamer.movieId

    override fun sendEnquete(json: String) {
        streamer.sendEnquete(json)
    }

    override fun setZoom(zoom: Float) {
        streamer.setLockedFrameRate(zoom)
    }

    override fun setVolume(volume: Int) {
        streamer.setSoundKhzMode(volume)
    }

    override fun setAudioMuted(muted: Boolean) {
        streamer.setAudioMuted(muted)
    }

    /**
     * No-op for this streamer; the user id is not forwarded.
     */
    override fun declineRequestOnTimeout(userId: String) {
    }

    override fun setMirrored(mirrored: Boolean) {
        streamer.setLiteMode(mirrored)
    }

    override fun resumeLive() {
    }

    /**
     * Always false, the same as the interface default.
     */
    override fun isRecording(): Boolean {
        return false
    }

    override fun release() {
        streamer.startSoundRecording()
    }

    override fun resetState() {
        streamer.stopLive()
    }

    override fun setStatusText(text: String?) {
        streamer.setInfoText(text)
    }

    override fun setCommentText(text: String?) {
        streamer.sendComment(text)
    }

    override fun setTitle(title: String?) {
        // The title argument is not used. Only sendUserInfo is called.
        streamer.sendUserInfo()
    }

    override fun setDescription(description: String?) {
        // The description is stored as the telop text, so the telop property returns it
        // afterwards.
        streamer.telopText = description
    }

    override fun setThumbnail(thumbnail: Bitmap) {
        streamer.setMovieImage(thumbnail)
    }

    override fun setAudioSource(source: AudioSourceProvider) {
        streamer.setAudioSourceProvider(source)
    }

    override fun setLiveId(id: String?) {
        // The id, including null, is kept in the wrapped streamer's tag.
        streamer.tag = id
    }

    override fun setAudioOnly(audioOnly: Boolean) {
        streamer.setAudioOnly(audioOnly)
    }

    override fun configureEncoder(
        frameRate: Float,
        width: Int,
        height: Int,
        sampleRate: Int,
        encoderName: String
    ) {
        // The five values are passed through unchanged and in the same order.
        streamer.setEncodingConfig(
            frameRate,
            width,
            height,
            sampleRate,
            encoderName
        )
    }

    override fun didStartAudioOnly(): Boolean {
        return streamer.didStartWithAudioOnlyMode()
    }

    override fun isLiveStreamed(): Boolean {
        return streamer.isLiveStreamed
    }

    override fun onCameraFrame(preview: PreviewView, data: ByteArray) {
        streamer.onVideoFrame(preview, data)
    }
}
