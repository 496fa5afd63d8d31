/*
 * Holds the fields of an incoming connect message as Gson fills them from JSON. Only id can be
 * read from outside. The other six fields are private, so they show up only through equals,
 * hashCode and toString, which all cover the same seven fields.
 */
package com.ralsavik.streaming.html5.websocket.message.`in`

import com.google.gson.annotations.SerializedName

class Html5Connect {
    @SerializedName("id")
    var id = 0L
        private set

    /**
     * The private lateinit strings throw in equals, hashCode and toString if the JSON lacked their
     * keys.
     */
    @SerializedName("userId")
    private lateinit var userId: String

    @SerializedName("screenName")
    private lateinit var screenName: String

    @SerializedName("name")
    private lateinit var name: String

    @SerializedName("width")
    private var width = 0

    @SerializedName("height")
    private var height = 0

    @SerializedName("portrait")
    private var portrait = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Html5Connect) return false

        if (id != other.id) return false
        if (userId != other.userId) return false
        if (screenName != other.screenName) return false
        if (name != other.name) return false
        if (width != other.width) return false
        if (height != other.height) return false
        if (portrait != other.portrait) return false

        return true
    }

    override fun hashCode(): Int {
        // Folds the fields in the same order as equals, multiplying by 31 at each step, so objects
        // that equals treats as equal get the same hash.
        var result = id.hashCode()
        result = 31 * result + userId.hashCode()
        result = 31 * result + screenName.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + width
        result = 31 * result + height
        // portrait adds 1 when true and 0 when false.
        result = 31 * result + (if (portrait) 1 else 0)
        return result
    }


    override fun toString(): String {
        return "Html5Connect(id=$id, userId=$userId, screenName=$screenName, name=$name, width=$width, height=$height, portrait=$portrait)"
    }
}
