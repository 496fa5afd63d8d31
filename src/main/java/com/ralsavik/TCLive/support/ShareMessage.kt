package com.ralsavik.TCLive.support

import com.ralsavik.TCLive.Model.AccountManager
import com.ralsavik.Utility.Stdlib
import java.util.Locale
import java.util.regex.Pattern

/**
 * accountType decides the text: 1 is the message alone, 0 adds the URL and may get the mention dot, and
 * any other value adds the URL only.
 */
class ShareMessage(inputMessage: String, userId: String, private val accountType: Int, private val userHashtags: String?, private val hashTag: String?, private val movieId: String) {

    companion object ShareMessageFactory {
        fun create(userData: AccountManager, inputMessage: String, hashTag: String?, movieId: String): ShareMessage {
            return ShareMessage(inputMessage, userData.userId, userData.accountType, userData.hashtags, hashTag, movieId)
        }
    }

    val message: String

    init {
        message = inputMessage
    }

    // builds the short URL from the movie id written in hexadecimal
    private fun toShortUrl(): String {
        val table = arrayOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "a", "b", "c", "d", "e", "f")
        // Throws NumberFormatException when movieId is not a decimal number. "0" or a negative
        // value skips the loop and gives an empty path.
        var longValue = java.lang.Long.parseLong(movieId)
        var value = ""
        while (longValue > 0) {
            val digit = longValue % 16
            longValue /= 16
            // Digits are prepended, so 255 gives "ff" and 4096 gives "1000".
            value = String.format(Locale.US, "%s%s", table[digit.toInt()], value)
        }
        return String.format(Locale.US, "http://%s/%s", Stdlib.SHORTURL_SERVER(), value)
    }

    fun buildText(): String {
        // accountType 1 never gets the URL, userHashtags or hashTag.
        if (accountType == Stdlib.ACCOUNT_TYPE_FACEBOOK) {
            return message
        }

        val shortenWithShortUrl: String
        if (userHashtags.isNullOrEmpty()) {
            if (hashTag.isNullOrEmpty()) {
                shortenWithShortUrl = String.format("%s %s", message, toShortUrl())
            } else {
                shortenWithShortUrl = String.format("%s / %s %s", message, hashTag, toShortUrl())
            }
        } else {
            if (hashTag.isNullOrEmpty()) {
                shortenWithShortUrl = String.format("%s %s %s", message, toShortUrl(), userHashtags)
            } else {
                shortenWithShortUrl = String.format("%s / %s %s %s", message, userHashtags, hashTag, toShortUrl())
            }
        }
        // The dot below adds at most one character, so 138 characters become at most 139.
        if (accountType != Stdlib.ACCOUNT_TYPE_TWITTER || shortenWithShortUrl.length > 138) {
            return shortenWithShortUrl
        }

        // puts a dot after a leading "@" so the text does not start with a mention
        return shortenWithShortUrl.replaceFirst("^@(f\\:[0-9]+)".toRegex(), "@.$1").replaceFirst("^@(c\\:[a-z0-9_]+)".toRegex(), "@.$1")
    }

    /**
     * Only a shortened mode-0 share is measured as the built text. Every other case is measured on
     * the raw message.
     */
    fun fitsLimit(postToSocial: Boolean): Boolean {
        return (if (postToSocial && accountType == Stdlib.ACCOUNT_TYPE_TWITTER) buildText().length else message.length) <= 140
    }

    fun remainingLength(postToSocial: Boolean): Int {
        return 140 - if (postToSocial && accountType == Stdlib.ACCOUNT_TYPE_TWITTER) buildText().length else message.length
    }
}
