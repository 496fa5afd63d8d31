/*
 * Defines the operations every streaming type offers: lifecycle, session control, metadata and
 * encoder settings, and feeding camera frames and audio data. DelegatingLiveStreamer forwards to
 * one implementation chosen by LiveStreamerFactory. Seven members have defaults: isRecording
 * returns false, getVideoManifest returns null, and pause, resumeLive, startRecording,
 * setPortraitMode and setMonitoring do nothing. An implementation that does not override them
 * keeps that behaviour.
 */
package com.ralsavik.TCLive.streamer

import android.graphics.Bitmap
import com.ralsavik.TCLive.Model.PreviewView
import com.ralsavik.Utility.AudioSourceProvider
import com.ralsavik.domainmodule.infra.live.VideoManifest
import java.util.Date

interface LiveStreamer {
    val startDate: Date
    val streamBytes: Int
    val movieId: Long
    val sentFrameCount: Int
    val telop: String?
    fun isRecording(): Boolean = false
    fun isLiveStreamed(): Boolean
    fun release()
    fun startStreaming()
    fun stopStreaming()
    fun resetState()
    fun pause() {}
    fun resumeLive() {}
    fun startRecording() {}
    fun setCommentText(text: String?)
    fun kickOutMember(userId: String)
    fun sendEnquete(json: String)
    fun setZoom(zoom: Float)
    fun setVolume(volume: Int)
    fun answerJoinRequest(accepted: Boolean, userId: String)
    fun setAudioMuted(muted: Boolean)
    fun declineRequestOnTimeout(userId: String)
    fun setAudioOnly(audioOnly: Boolean)
    fun setMirrored(mirrored: Boolean)
    fun startLive(groupId: Long?)

    fun setLiveId(id:String?)

    fun setThumbnail(thumbnail: Bitmap)

    fun setStatusText(text:String?)

    fun setTitle(title:String?)

    fun setDescription(description:String?)

    fun setAudioSource(source: AudioSourceProvider)

    /**
     * LiveStreamerAdapter does not override this, so for LiveType.Old the portrait mode and ratio
     * are dropped. That type also has supportPortraitLive set to false.
     */
    fun setPortraitMode(portraitMode: Boolean, ratio: Float) {}

    fun configureEncoder(
        frameRate: Float,
        width: Int,
        height: Int,
        sampleRate: Int,
        encoderName: String
    )
    fun didStartAudioOnly(): Boolean

    fun onCameraFrame(preview: PreviewView, data: ByteArray)

    fun sendAudioData(data: ByteArray)

    fun setMonitoring(monitoring: Boolean) {}

    fun getVideoManifest(): VideoManifest? {
        return null
    }

}
