/*
 * Declares a contract for reporting audio input and output sources, an audio session ID and SCO
 * state, with change callbacks.
 */
package com.ralsavik.Utility

interface AudioSourceProvider {
    interface Callback {
        fun onInputSourceChanged(inputSource: Int)
        fun onOutputSourceChanged(outputSource: Int)
    }

    var callback: Callback?

    val inputSource: Int

    val outputSource: Int

    /**
     * Returns reporting AudioSession ID
     */
    var audioSessionId: Int

    val isSco: Boolean

    fun enabled()

    fun disable()
}
