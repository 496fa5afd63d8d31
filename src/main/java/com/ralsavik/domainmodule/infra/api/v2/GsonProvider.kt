/*
 * Exposes a shared Gson instance for turning request parameters into JSON.
 */
package com.ralsavik.domainmodule.infra.api.v2

import com.google.gson.Gson

interface GsonProvider {
  val gson: Gson
}
