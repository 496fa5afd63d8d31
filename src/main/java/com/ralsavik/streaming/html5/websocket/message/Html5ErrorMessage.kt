/*
 * Target class that Gson fills by reflection from an error JSON made of type, code and text,
 * exposing the code as an Html5ErrorCode.
 */
package com.ralsavik.streaming.html5.websocket.message

import com.google.gson.annotations.SerializedName

/**
 * エラーコードメッセージを解析するためのもの
 */
class Html5ErrorMessage {
    @SerializedName("type")
    private lateinit var type: String

    @SerializedName("code")
    private var code: Int = 0

    @SerializedName("text")
    private lateinit var text: String

    /**
     * Null when the code is absent (left at 0) or unknown.
     */
    val errorCode: Html5ErrorCode?
        get() = Html5ErrorCode.of(code)

    override fun equals(other: Any?): Boolean {
        return if (this === other) {
            true
        } else {
            other is Html5ErrorMessage &&
                    this.type == other.type &&
                    this.code == other.code &&
                    this.text == other.text
        }
    }

    override fun hashCode(): Int {
        // If type or text never arrived in the JSON, reading them here, in equals or in toString
        // throws UninitializedPropertyAccessException.
        var result: Int = type.hashCode()
        result = result * 31 + code
        result = result * 31 + text.hashCode()
        return result
    }

    override fun toString(): String {
        return "Html5ErrorMessage(type=$type, code=$code, message=$text)"
    }
}
