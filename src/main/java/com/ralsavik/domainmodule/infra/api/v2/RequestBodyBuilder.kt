/*
 * Serialises jsonParam with the provider's Gson, then signs it together with the command name
 * under the account's user id and device salt.
 */
package com.ralsavik.domainmodule.infra.api.v2

import com.ralsavik.domainmodule.model.Account

class RequestBodyBuilder(
  private val provider: GsonProvider,
  private val account: Account,
  private val command: ApiCommand,
  private val jsonParam: Map<*, *>
) : () -> String {
  override fun invoke(): String {
    val uid = account.userid
    val cmd = command.command
    val devsalt = account.devsalt
    val cmdParam = provider.gson.toJson(jsonParam)
    return RequestSigner.sign(uid, cmd, devsalt, cmdParam)
  }
}
