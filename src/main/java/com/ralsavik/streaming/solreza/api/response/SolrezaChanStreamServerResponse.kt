/*
 * Builds a wss URI from the response's server host and optional numeric id.
 */
package com.ralsavik.streaming.solreza.api.response

import android.net.Uri
import com.google.gson.annotations.SerializedName

data class SolrezaChanStreamServerResponse(
    @SerializedName("server") private var domain: String?,
    @SerializedName("id") private var solrezaId: Int?
) {

    fun getUri(): Uri? = buildUri()

    private fun buildUri(): Uri? {
        // With no server the URI is null. With id 7 the path gains a trailing '/7'; with no id it
        // ends at solreza.
        val domain = domain ?: return null
        var urlString = "wss://$domain/ws.app/v1/solreza"

        solrezaId?.let {
            urlString += "/$it"
        }
        return Uri.parse(urlString)
    }
}
