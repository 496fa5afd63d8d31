/*
 * Callback contract the Solreza socket layer calls for member events, join requests, received
 * media, echoes, pongs, bit-rate reports, status changes and errors. It extends both Html5
 * interfaces, so one implementer receives the HTML5 callbacks and these.
 */
package com.ralsavik.streaming.solreza.websocket

import com.ralsavik.streaming.solreza.domain.SolrezaMember
import com.ralsavik.streaming.solreza.exception.SolrezaStatus
import com.ralsavik.streaming.solreza.exception.SolrezaStatusType
import com.ralsavik.streaming.html5.websocket.Html5EventListener
import com.ralsavik.streaming.html5.websocket.Html5Listener
import app.ids.user.UserOverView

/**
 * Adds solreza-specific callbacks to the Html5 event and listener interfaces.
 */
interface SolrezaEventListener : Html5EventListener, Html5Listener {

    fun onMemberVideoStart(userId: String, srcId: Int)

    /**
     * User ids are String here. Keep each type as declared.
     */
    fun onMemberDisconnected(userId: String)

    fun onJoinRequest(userOverview: UserOverView)

    /**
     * The bit rates arrive as four separate values.
     */
    fun onIOBitRate(inAudio: Float, inVideo: Float, outVideo: Float, outAudio: Float)

    fun onImageReceived(data: ByteArray)

    /**
     * Presentation time is an Int in milliseconds, so it overflows after 2^31 ms, which is about
     * 24.8 days.
     */
    fun onOpusReceived(presentationTimeMillis: Int, data: ByteArray)

    fun onVp8Received(presentationTimeMillis: Int, data: ByteArray)

    fun onMembersResumed(members: List<SolrezaMember>)

    fun onMemberJoined(member: SolrezaMember)

    fun onAudioEchoback(presentationTimeMillis: Int)

    fun onMembersStarted(members: List<SolrezaMember>)

    fun onStatusUpdated(status: SolrezaStatusType)

    /**
     * Errors arrive as SolrezaStatus, while status updates use SolrezaStatusType.
     */
    fun onError(errorCode: SolrezaStatus)

    fun onRequestDeclined()

    fun onPong(presentationTimeMillis: Int)

    fun onVideoEchoback(frameCount: Int, presentationTimeMillis: Int)
}
