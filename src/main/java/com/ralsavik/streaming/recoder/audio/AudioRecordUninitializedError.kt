package com.ralsavik.streaming.recoder.audio

/**
 * Thrown when AudioRecord is left uninitialized after construction (the microphone is unavailable).
 */
class AudioRecordUninitializedError : Exception("AudioRecord is not initialized")
