package com.ralsavik.streaming.recoder.audio

/**
 * Thrown when AudioRecord does not enter the recording state after startRecording.
 */
class AudioRecordRecordingStateError : Exception("AudioRecord is not recording")
