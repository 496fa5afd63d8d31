/*
 * Declares the one Retrofit GET, which goes to the base URL with a fixed mode query plus the given
 * parameters; Retrofit leaves livecode or target out when it is null.
 */
package com.ralsavik.streaming.solreza.api

import com.ralsavik.streaming.solreza.api.response.SolrezaChanStreamServerResponse
import io.reactivex.Single
import retrofit2.http.GET
import retrofit2.http.Query

internal interface SolrezaChanService {

    @GET("?mode=collabochan")
    fun getStreamServer(
        @Query("u") userId: String,
        @Query("hl") hl: String,
        @Query("appid") appId: String,
        @Query("livecode") livecode: String?,
        @Query("target") target: String?
    ): Single<SolrezaChanStreamServerResponse>
}
