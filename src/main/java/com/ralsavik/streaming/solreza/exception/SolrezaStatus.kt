/*
 * Maps numeric status codes to a closed set of status values, each of which may carry a string
 * resource for a user-facing message. findByCode does a linear search over the array built by
 * getAll, and errorMessage turns the chosen status into a localized string with its code appended.
 * Every subtype except WebSocketFailure is a singleton object.
 */
package com.ralsavik.streaming.solreza.exception

import android.content.Context
import app.solreza.R

// titleIdRes is accepted but not kept; only messageIdRes is used for the error message.
sealed class SolrezaStatus(val code: Int, titleIdRes: Int?, private val messageIdRes: Int?) {
    /**
     * Status3000 is also what findByCode returns for any code it does not find.
     */
    object Status3000 : SolrezaStatus(3000, R.string.solreza_error_3000, R.string.solreza_error_3000)
    /**
     * Shares the 3000 message string, so only the appended code tells the two apart.
     */
    object Status3001 : SolrezaStatus(3001, R.string.solreza_error_3000, R.string.solreza_error_3000)
    /**
     * Code 3002 is fixed here; the optional throwable only rides along and has no effect on the
     * code or the message.
     */
    data class WebSocketFailure(val throwable: Throwable? = null) : SolrezaStatus(3002, R.string.solreza_error_3000, R.string.solreza_error_3000)
    /**
     * A null message resource makes errorMessage return null for this status and the two below.
     */
    object Status2017 : SolrezaStatus(2017, null, null)
    object Status2018 : SolrezaStatus(2018, null, null)
    object Status2019 : SolrezaStatus(2019, null, null)
    /**
     * A title is given but the message is null, so errorMessage returns null. The same holds for
     * every entry declared with null as its last argument.
     */
    object Status1403 : SolrezaStatus(1403, R.string.solreza_error_1403, null)
    object Status2004 : SolrezaStatus(2004, R.string.solreza_error_2004, null)
    object Status504 : SolrezaStatus(504, R.string.solreza_error_504, null)
    object Status2008 : SolrezaStatus(2008, R.string.solreza_error_2008, null)
    object Status2009 : SolrezaStatus(2009, R.string.solreza_error_2009, null)
    object Status2010 : SolrezaStatus(2010, R.string.solreza_error_2010, null)
    object Status2011 : SolrezaStatus(2011, R.string.solreza_error_2011, null)
    object Status2012 : SolrezaStatus(2012, R.string.solreza_error_2012, null)
    object Status2014 : SolrezaStatus(2014, R.string.solreza_error_2014, null)
    object Status2015 : SolrezaStatus(2015, R.string.solreza_error_2015, null)
    object Status2016 : SolrezaStatus(2016, R.string.solreza_error_2016, null)
    object Status1420 : SolrezaStatus(1420, R.string.solreza_error_1420, null)
    object Status506 : SolrezaStatus(506, R.string.solreza_error_506_title, R.string.solreza_error_506_message)
    object Status2013 : SolrezaStatus(2013, R.string.solreza_error_2013, R.string.solreza_error_2013)
    object Status1414 : SolrezaStatus(1414, R.string.solreza_error_1414_title, R.string.solreza_error_1414_message)
    object Status503 : SolrezaStatus(503, R.string.solreza_error_503, R.string.solreza_error_503)
    object Status2005 : SolrezaStatus(2005, R.string.solreza_error_2005, R.string.solreza_error_2005)
    object Status2003 : SolrezaStatus(2003, R.string.solreza_error_2003, R.string.solreza_error_2003)
    object Status1502 : SolrezaStatus(1502, R.string.solreza_error_1502, null)
    object Status1402 : SolrezaStatus(1402, R.string.solreza_error_1402, R.string.solreza_error_1402)
    object Status505 : SolrezaStatus(505, R.string.solreza_error_505, R.string.solreza_error_505)
    object Status412 : SolrezaStatus(412, R.string.solreza_error_412, R.string.solreza_error_412)
    object Status411 : SolrezaStatus(411, R.string.solreza_error_411, R.string.solreza_error_411)
    object Status410 : SolrezaStatus(410, R.string.solreza_error_410, R.string.solreza_error_410)
    object Status409 : SolrezaStatus(409, R.string.solreza_error_409, R.string.solreza_error_409)
    object Status408 : SolrezaStatus(408, R.string.solreza_error_408, R.string.solreza_error_408)
    object Status407 : SolrezaStatus(407, R.string.solreza_error_407, R.string.solreza_error_407)
    object Status406 : SolrezaStatus(406, R.string.solreza_error_406, R.string.solreza_error_406)
    object Status405 : SolrezaStatus(405, R.string.solreza_error_405, R.string.solreza_error_405)
    object Status403 : SolrezaStatus(403, R.string.solreza_error_403, R.string.solreza_error_403)
    object Status401 : SolrezaStatus(401, R.string.solreza_error_401_title, R.string.solreza_error_401_message)
    object Status400 : SolrezaStatus(400, R.string.solreza_error_400, R.string.solreza_error_400)
    object Status300 : SolrezaStatus(300, R.string.solreza_error_300, R.string.solreza_error_300)

    /**
     * Lookup only sees what getAll lists. A new subtype must be added there too, or findByCode
     * maps its code to Status3000.
     */
    companion object {
        // Unknown codes fall back to Status3000.
        fun findByCode(code: Int): SolrezaStatus {
            // Each code appears once in getAll, so the first match is the only match. For example,
            // 401 yields Status401, and 9999 yields Status3000.
            return getAll().firstOrNull { it.code == code } ?: Status3000
        }

        fun getAll(): Array<SolrezaStatus> {
            // A new array is built on every call. Looking up 3002 therefore returns a fresh
            // WebSocketFailure whose throwable is null.
            return arrayOf(
                Status3000, Status3001, WebSocketFailure(),
                Status300, Status400, Status401, Status403, Status405, Status406, Status407,
                Status408, Status409, Status410, Status411, Status412, Status503, Status504,
                Status505, Status506, Status1402, Status1403, Status1414, Status1420, Status1502,
                Status2003, Status2004, Status2005, Status2008, Status2009, Status2010, Status2011,
                Status2012, Status2013, Status2014, Status2015, Status2016, Status2017, Status2018,
                Status2019
            )
        }
    }

    /**
     * For Status401, this returns the text of the 401 message resource followed by " (401)". It
     * returns null when messageIdRes is null.
     */
    fun errorMessage(context: Context): String? {
        return messageIdRes?.let {
            "${context.getString(it)} (${code})"
        }
    }
}
