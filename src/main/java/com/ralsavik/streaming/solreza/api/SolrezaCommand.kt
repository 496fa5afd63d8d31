/*
 * Lists two API commands with their command strings and SSL and login flags; toUrl passes each
 * constant to ApiCommand.CommandUrl.build to get its URL.
 */
package com.ralsavik.streaming.solreza.api

import com.ralsavik.domainmodule.infra.api.v2.ApiCommand

private enum class SolrezaCommand(
    override val command: String, override val needSsl: Boolean, val needLogin: Boolean
) : ApiCommand {
    SolrezaStatus("user.info.solreza", needSsl = false, needLogin = false),
    SolrezaLiveMode("app.list.collabolivemode.csv", needSsl = false, needLogin = false);

    fun toUrl() = ApiCommand.CommandUrl.build(this)
}
