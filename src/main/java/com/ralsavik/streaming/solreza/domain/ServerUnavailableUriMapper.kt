/*
 * Used with flatMap in the livecode lookup: a response with a server emits its parsed URI, and one
 * without fails the Single. It differs from LiveNotSupportedUriMapper only in the exception type
 * it raises.
 */
package com.ralsavik.streaming.solreza.domain

import android.net.Uri
import com.ralsavik.streaming.solreza.api.response.SolrezaChanStreamServerResponse
import com.ralsavik.streaming.solreza.exception.SolrezaChanServerUnavailableException
import io.reactivex.Single
import io.reactivex.functions.Function

/**
 * Turns a missing URI, meaning no server in the response, into
 * SolrezaChanServerUnavailableException.
 */
internal object ServerUnavailableUriMapper : Function<SolrezaChanStreamServerResponse, Single<Uri>> {

    override fun apply(streamServerResponse: SolrezaChanStreamServerResponse): Single<Uri> = streamServerResponse.getUri()?.let {
        Single.just(it)
    } ?: Single.error(SolrezaChanServerUnavailableException())
}
