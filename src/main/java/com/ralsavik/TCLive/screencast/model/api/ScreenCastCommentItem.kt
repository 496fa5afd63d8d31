/*
 * Builds a comment record from an XML fragment by regex-matching the inner text of each tag, then
 * formats it for display. isValid checks only that a comment id was matched and is non-empty.
 * parse converts that id with toLong, so a non-numeric id throws NumberFormatException. The two
 * display methods choose between name and screen name based on what those strings contain.
 */
package com.ralsavik.TCLive.screencast.model.api

import com.ralsavik.TCLive.support.HtmlHelper
import com.ralsavik.Utility.Stdlib

data class ScreenCastCommentItem(
    val commentId: Long,
    val name: String,
    val screenName: String,
    val message: String,
    val thumbnailUrl: String
) {

    companion object Factory {

        fun parse(xml: String): ScreenCastCommentItem {
            // The non-greedy (.*?) captures the text between the first opening tag and the nearest
            // closing tag.
            val commentId = Stdlib.stringByMatching(xml, "<commentid>(.*?)</commentid>").toLong()
            // The text is escaped before HtmlHelper.parseHtml, and the result becomes the stored
            // message through toString when the item is built.
            val text = HtmlHelper.parseHtml(Stdlib.escapeJavaString(Stdlib.stringByMatching(xml, "<text>(.*?)</text>")))
            val name = Stdlib.escapeJavaString(Stdlib.stringByMatching(xml, "<name>(.*?)</name>"))
            val screenName = Stdlib.escapeJavaString(Stdlib.stringByMatching(xml, "<screen_name>(.*?)</screen_name>"))
            val thumbnailUrl = Stdlib.escapeJavaString(Stdlib.stringByMatching(xml, "<profile_image_url>(.*?)</profile_image_url>"))
            return ScreenCastCommentItem(
                commentId,
                name,
                screenName,
                text.toString(),
                thumbnailUrl
            )
        }

        // Valid when the XML carries a non-empty comment id.
        fun isValid(xml: String): Boolean {
            val id: CharSequence = Stdlib.stringByMatching(xml, "<id>(.*?)</id>") ?: ""
            // The ?: "" fallback turns a failed match into an empty id, so isValid returns false
            // instead of failing.
            val commentId: CharSequence = Stdlib.stringByMatching(xml, "<commentid>(.*?)</commentid>") ?: ""
            return commentId.isNotEmpty()
        }
    }

    /**
     * A name containing a colon is replaced by the screen name. For example, name "a:b" with
     * screen name "bob" yields "bob", while name "Ann" yields "Ann".
     */
    fun getDisplayName(): String =
        if (name.contains(":")) {
            screenName
        } else {
            name
        }

    fun toDisplayString(): String {
        // Screen names starting with "f:" are shown in place of the name.
        if (screenName.startsWith("f:")) {
            // For example, screen name "f:42" with message "hi" gives "f:42: hi".
            return "$screenName: $message"
        } else {
            // For example, name "Ann", screen name "ann1" and message "hi" give "Ann: hi [@ann1]".
            return "$name: $message [@$screenName]"
        }
    }
}
