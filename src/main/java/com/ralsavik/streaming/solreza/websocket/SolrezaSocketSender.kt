/*
 * Builds JSON control messages and sends them as text WebSocket frames. Each method builds a
 * config message object, wraps it with toEnvelope, serializes it with the shared gson and sends
 * the string. parseSolrezaText goes the other way for incoming text. sendCreateLive and
 * sendJoinLive build the same input, output and remote payloads but send them as RequestMessage
 * and ResumeMessage respectively.
 */
package com.ralsavik.streaming.solreza.websocket

import android.os.Build
import com.google.gson.Gson
import com.ralsavik.domainmodule.infra.live.AudioCodec
import com.ralsavik.domainmodule.infra.live.AudioManifest
import com.ralsavik.domainmodule.infra.live.VideoCodec
import com.ralsavik.domainmodule.infra.live.VideoManifest
import com.ralsavik.streaming.solreza.domain.SolrezaDeclineType
import com.ralsavik.streaming.solreza.websocket.protocol.SolrezaMessage
import com.ralsavik.streaming.solreza.websocket.config.AcceptMessage
import com.ralsavik.streaming.solreza.websocket.config.CameraModeMessage
import com.ralsavik.streaming.solreza.websocket.config.DeclineMessage
import com.ralsavik.streaming.solreza.websocket.entity.config.InputData
import com.ralsavik.streaming.solreza.websocket.config.KickOutMessage
import com.ralsavik.streaming.solreza.websocket.entity.config.OutputData
import com.ralsavik.streaming.solreza.websocket.entity.config.Remote
import com.ralsavik.streaming.solreza.websocket.config.RequestLatestMediaMessage
import com.ralsavik.streaming.solreza.websocket.config.RequestMessage
import com.ralsavik.streaming.solreza.websocket.config.ResumeMessage
import com.ralsavik.streaming.solreza.websocket.config.VideoReceiveMessage
import e.b.d.f.appinfo.ApplicationInfo
import okhttp3.WebSocket

interface SolrezaSocketSender {
    val webSocket: WebSocket
    val gson: Gson

    fun sendCreateLive(
        userId: String,
        parentUserId: String,
        password: String,
        groupId: Long?,
        inputVideoCodec: VideoCodec,
        inputVideoManifest: VideoManifest,
        outputVideoCodec: VideoCodec,
        audioCodec: AudioCodec,
        audioManifest: AudioManifest,
        liveCode: String,
        applicationInfo: ApplicationInfo,
        allowVideo: Boolean,
    ) {
        // When video is not allowed, the codec is sent as 0, while frame rate, width and height
        // still come from the manifest. For example, allowVideo = false with a 30 fps 1280x720
        // manifest gives codec 0, 30, 1280, 720.
        val videoCodecValue = if (allowVideo) inputVideoCodec.rawValue else 0

        val video = InputData.Video(
            videoCodecValue,
            inputVideoManifest.frameRate,
            inputVideoManifest.width,
            inputVideoManifest.height,
        )

        val audio = InputData.Audio(
            audioCodec.rawValue,
            audioManifest.sampleRate,
            audioManifest.channelCount,
        )

        val inputData = InputData(
            video = video,
            audio = audio,
        )

        // The output side carries only a codec and has no dimensions or frame rate.
        val outputData = OutputData(
            video = OutputData.Video(
                codec = outputVideoCodec.rawValue,
            )
        )

        // Build.MODEL is the Android device model string reported to the server.
        val remoteData = Remote(
            liveCode = liveCode,
            appId = applicationInfo.applicationId,
            version = applicationInfo.version,
            model = Build.MODEL,
        )

        // groupId may be null; whether it appears in the JSON depends on how the supplied gson
        // handles nulls.
        val message = RequestMessage(
            parentUserId = parentUserId,
            userId = userId,
            password = password,
            input = inputData,
            out = outputData,
            groupId = groupId,
            remote = remoteData,
        ).toEnvelope()

        val text = message.toJson(gson)
        webSocket.send(text)
    }

    fun sendJoinLive(
        userId: String,
        parentUserId: String,
        password: String,
        groupId: Long?,
        inputVideoCodec: VideoCodec,
        inputVideoManifest: VideoManifest,
        outputVideoCodec: VideoCodec,
        audioCodec: AudioCodec,
        audioManifest: AudioManifest,
        liveCode: String,
        applicationInfo: ApplicationInfo,
        allowVideo: Boolean,
    ) {
        // This uses the same zero-codec rule as sendCreateLive when video is not allowed.
        val videoCodecValue = if (allowVideo) inputVideoCodec.rawValue else 0

        val video = InputData.Video(
            videoCodecValue,
            inputVideoManifest.frameRate,
            inputVideoManifest.width,
            inputVideoManifest.height,
        )

        val audio = InputData.Audio(
            audioCodec.rawValue,
            audioManifest.sampleRate,
            audioManifest.channelCount,
        )

        val inputData = InputData(
            video = video,
            audio = audio,
        )

        val outputData = OutputData(
            video = OutputData.Video(
                codec = outputVideoCodec.rawValue,
            )
        )

        // Arguments are positional, so their order must match the Remote constructor.
        // sendCreateLive passes the same values by name.
        val remoteData = Remote(liveCode, applicationInfo.applicationId, applicationInfo.version, Build.MODEL)

        // These positional arguments are not in the order RequestMessage uses. Keep them aligned
        // with ResumeMessage's own parameter order, or the fields will be swapped in the JSON.
        val message = ResumeMessage(
            userId,
            inputData,
            outputData,
            groupId,
            parentUserId,
            password,
            remoteData
        ).toEnvelope()

        val text = message.toJson(gson)
        webSocket.send(text)
    }

    fun ping() {
        // The keep-alive is sent as a RequestLatestMediaMessage envelope.
        val message = RequestLatestMediaMessage().toEnvelope()

        val text = message.toJson(gson)
        webSocket.send(text)
    }

    fun sendKickOut(kickOutUserId: String) {
        val message = KickOutMessage(kickOutUserId).toEnvelope()
        val text = message.toJson(gson)
        webSocket.send(text)
    }

    /**
     * The type argument is erased at runtime, so Gson fills data with its generic tree values,
     * such as maps and doubles, and callers must convert it based on type. Gson does not enforce
     * Kotlin nullability, so a missing type field can still be null.
     */
    fun parseSolrezaText(text: String): SolrezaMessage<*>? = gson.fromJson(text, SolrezaMessage::class.java)

    /**
     * カメラの向きを通知する。
     */
    fun sendFacing(facing: String) {
        val message = CameraModeMessage(facing).toEnvelope()
        val text = message.toJson(gson)
        webSocket.send(text)
    }

    /**
     * 辞退を通知する。
     *
     * @param declineType 辞退の理由。ユーザーによる辞退・タイムアウトによる辞退がある
     */
    fun sendDecline(declineUserId: String, declineType: SolrezaDeclineType) {
        val message = DeclineMessage(
            mode = when (declineType) {
                SolrezaDeclineType.Timeout -> "timeout"
                SolrezaDeclineType.Voluntarily -> "decline"
            },
            declineUserId = declineUserId
        ).toEnvelope()

        val text = message.toJson(gson)
        webSocket.send(text)
    }

    /**
     * 承諾を通知する。
     */
    fun sendAccept(acceptUserId: String) {
        val message = AcceptMessage(acceptUserId).toEnvelope()
        val text = message.toJson(gson)
        webSocket.send(text)
    }

    /**
     * Both flags go in one VideoReceiveMessage, so every call sends both values together.
     */
    fun sendFlags(needVideo: Boolean, receiveStillImage: Boolean) {
        val message = VideoReceiveMessage(needVideo, receiveStillImage).toEnvelope()
        val text = message.toJson(gson)
        webSocket.send(text)
    }
}
