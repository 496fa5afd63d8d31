/*
 * Supplies a default-configured Gson instance to meet the GsonProvider contract.
 */
package com.ralsavik.streaming.solreza.api

import e.b.d.f.appinfo.ApplicationInfo
import com.google.gson.Gson
import com.ralsavik.domainmodule.infra.api.v2.GsonProvider
import okhttp3.OkHttpClient

class SolrezaGsonProvider(okHttpClient: OkHttpClient, appInfo: ApplicationInfo) :
    GsonProvider {

    override val gson = Gson()
}
