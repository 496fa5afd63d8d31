/*
 * Wraps a Retrofit service built on the caller's OkHttp client. The RxJava2 adapter makes calls
 * return Single, and the Gson converter parses the JSON body into SolrezaChanStreamServerResponse.
 * getStreamServer passes its arguments to the service unchanged.
 */
package com.ralsavik.streaming.solreza.api

import com.ralsavik.streaming.solreza.api.response.SolrezaChanStreamServerResponse
import io.reactivex.Single
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

class SolrezaChanClient(okHttpClient: OkHttpClient) {

    private val service: SolrezaChanService

    init {
        service = Retrofit.Builder()
            .client(okHttpClient)
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .baseUrl("https://streaming.example/streamserver.php/")
            .build()
            .create(SolrezaChanService::class.java)
    }

    fun getStreamServer(
        userId: String,
        hl: String,
        appId: String,
        livecode: String?,
        target: String?
    ): Single<SolrezaChanStreamServerResponse> {
        return service.getStreamServer(
            userId,
            hl,
            appId,
            livecode,
            target
        )
    }
}
