/*
 * Wraps a TCLiveViewer in Solreza mode and passes on only three of its listener events to the
 * ViewerCallback. A connection state change becomes onViewerReady, non-null image data becomes
 * onData, and an error state of true becomes onStreamEnded; every other event is ignored. start
 * builds and starts a new viewer before storing it. Before start, or after clearViewer, pause,
 * resume and stop do nothing and isLive returns false.
 */
package com.ralsavik.TCLive.Model.solreza

import com.ralsavik.TCLive.BaseApplication
import com.ralsavik.TCLive.Model.TCLiveViewer
import com.ralsavik.Utility.AudioSourceProvider

/**
 *
 * JAM対戦視聴用の Viewer
 *
 */
class SolrezaViewerController(
        private val callback: ViewerCallback
) {

    interface ViewerCallback {
        /** Viewerの準備が完了る */
        fun onViewerReady()

        fun onData(data: ByteArray)

        /** 対戦配信終了を通知 */
        fun onStreamEnded()
    }

    private var viewer: TCLiveViewer? = null

    private val viewerListener = object : TCLiveViewer.ViewerListener {
        override fun onConnectionState(state: Boolean) {
            // Runs for both true and false, so onViewerReady fires on every connection state
            // change, not only on a successful connect.
            callback.onViewerReady()
        }

        override fun onHashtag(text: String?) {
        }

        override fun onMuteState(state: Boolean) {
        }

        override fun onItem(text: String?) {
        }

        override fun onUpdateComment() {
        }

        override fun onTimeUpSoon(time: Int) {
        }

        override fun onEnquete(text: String?) {
        }

        override fun onTelop(text: String?) {
        }

        override fun onImageData(data: ByteArray?) {
            // Null image packets are dropped, so ViewerCallback.onData always receives a non-null
            // array.
            data?.let { callback.onData(it) }
        }

        override fun onViewerData(count: Int, jam_count: Int) {
        }

        override fun onEditUser(json: String?) {
        }

        // True when the broadcaster has gone offline (or the viewer was refused); false as pictures arrive again.
        override fun onErrorState(state: Boolean) {
            if (state) callback.onStreamEnded()
        }

        override fun onLockState(state: Boolean) {
        }

        override fun onAuthRequired() {
        }

        override fun onLiveDuration(time: Int) {
        }

        override fun onAuthenticated() {
        }

        override fun onFullRoll(status: Boolean) {
        }

        override fun onContinue() {
        }

        override fun onNeedFollow() {
        }

        override fun onUpdateAppVersion() {
        }
    }

    /**
     * Only drops the reference and never calls disconnect, so stop is the call that ends the
     * connection.
     */
    fun clearViewer() {
        viewer = null
    }

    /**
     * Disconnects but keeps the reference, so isLive still asks this viewer.
     */
    fun stop() {
        viewer?.let {
            it.disconnect()
        }
    }

    /**
     * Viewerの作成を開始する
     * @see SolrezaViewerController.ViewerCallback.onViewerReady
     */
    fun start(baseApplication: BaseApplication, audioSourceProvider: AudioSourceProvider, targetUserId: String) {
        val ret = TCLiveViewer(baseApplication, audioSourceProvider)
        ret.setMode(TCLiveViewer.LiveViewerMode.Solreza)
        ret.start(targetUserId, viewerListener)
        viewer = ret
    }

    /**
     * Falls back to false when no viewer is held.
     */
    fun isLive(): Boolean = viewer?.isLive() ?: false

    /**
     * 一時的に安全に一時停止とする場合
     */
    fun pause() {
        // Calls the viewer's stop rather than disconnect, and keeps the same instance so resume
        // can reconnect it.
        viewer?.stop()
    }

    /**
     * ViewerThreadを再開する場合
     */
    fun resume() {
        // Reuses the viewer created by start through connectStream instead of building a new one.
        viewer?.connectStream()
    }

}
