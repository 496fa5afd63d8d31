package com.ralsavik.streaming.recoder.audio

import android.media.MediaRecorder

/**
 * Each value is a MediaRecorder.AudioSource constant, passed unchanged to AudioRecord as its input
 * source.
 */
enum class AudioInputSource(val value: Int) {
    /**
     * Default audio source
     */
    Default(MediaRecorder.AudioSource.DEFAULT),

    /**
     * Microphone audio source
     */
    Mic(MediaRecorder.AudioSource.MIC),
    /**
     * Voice call uplink (Tx) audio source.
     * Recording a voice call requires Manifest.permission#CAPTURE_AUDIO_OUTPUT
     * (which is not available to third-party applications).
     */
    VoiceUplink(MediaRecorder.AudioSource.VOICE_UPLINK),
    /**
     * Voice call downlink (Rx) audio source.
     * Recording a voice call requires Manifest.permission#CAPTURE_AUDIO_OUTPUT
     * (which is not available to third-party applications).
     */
    VoiceDownlink(MediaRecorder.AudioSource.VOICE_DOWNLINK),
    /**
     * Voice call uplink + downlink audio source.
     * Recording a voice call requires Manifest.permission#CAPTURE_AUDIO_OUTPUT
     * (which is not available to third-party applications).
     */
    VoiceCall(MediaRecorder.AudioSource.VOICE_CALL),
    /**
     * Microphone audio source tuned for video recording, with the same orientation
     * as the camera if available.
     */
    Camcorder(MediaRecorder.AudioSource.CAMCORDER),
    /**
     * Microphone audio source tuned for voice recognition.
     */
    VoiceRecognition(MediaRecorder.AudioSource.VOICE_RECOGNITION),
    /**
     * Microphone audio source tuned for voice communications such as VoIP. It
     * will for instance take advantage of echo cancellation or automatic gain control
     * if available.
     */
    VoiceCommunication(MediaRecorder.AudioSource.VOICE_COMMUNICATION),
    RemoteSubmix(MediaRecorder.AudioSource.REMOTE_SUBMIX),
    /**
     * Microphone audio source tuned for unprocessed (raw) sound if available, behaves like
     * #DEFAULT otherwise.
     */
    Unprocessed(MediaRecorder.AudioSource.UNPROCESSED);

    /**
     * from maps a raw platform constant back to its entry. An unknown constant yields null instead
     * of throwing, so callers must handle the missing case.
     */
    companion object {
        @JvmStatic
        fun from(value: Int): AudioInputSource? {
            // This linear scan is cheap because there are only ten entries.
            for (v in values()) {
                if (v.value == value) return v
            }
            return null
        }
    }
}
