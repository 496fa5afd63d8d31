/*
 * Builds an API command's URL: https on a fixed host when needSsl is set, otherwise http on a host
 * formed by joining AppInfo.countryPrefix and AppInfo.appKey.
 */
package com.ralsavik.domainmodule.infra.api.v2

import app.network.api.AppInfo
import org.apache.http.client.utils.URIUtils

interface ApiCommand {
  val command: String
  val needSsl: Boolean

  object CommandUrl {
    fun build(apiCommand: ApiCommand): String {
      val schemeAndHost = if (apiCommand.needSsl) "https" to "ssl.service.example" else "http" to AppInfo.countryPrefix + AppInfo.appKey
      // Port -1 leaves the port out, and the command travels as the c query parameter.
      return URIUtils.createURI(
          schemeAndHost.first, schemeAndHost.second, -1,
          "/apicommand.php", "c=" + apiCommand.command, null).toString()
    }
  }
}
