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

    fun onCommentReceived(comment: String, parentUserId: Int)

    /**
     * User ids are String here but Int in the other callbacks. Keep each type as declared.
     */
    fun onUserJoined(userId: String)

    fun onStatusChanged(userOverview: UserOverView)

    /**
     * The crop arrives as four separate edge values.
     */
    fun onCropChanged(left: Float, top: Float, right: Float, bottom: Float)

    fun onAudioReceived(data: ByteArray)

    fun onVideoReceived(userId: Int, data: ByteArray)

    fun onBinaryReceived(messageType: Int, data: ByteArray)

    fun onUsersListed(users: List<SolrezaMember>)

    fun onUserUpdated(user: SolrezaMember)

    fun onUserRemoved(userId: Int)

    fun onUsersRefreshed(users: List<SolrezaMember>)

    fun onStatusUpdated(status: SolrezaStatusType)

    fun onError(errorCode: SolrezaStatus)

    fun onDisconnected()

    fun onCountChanged2(count: Int)

    fun onSizeChanged2(w: Int, h: Int)
}
