/*
 * Hands out the account and app identifiers on each call by delegating to UserParamData,
 * CommonUtils and AppInfo, without caching anything.
 */
package app.network.api

import android.content.Context

internal data class AccountParamResolver(
    private val context: Context,
    private val userParamData: UserParamData
) {

    fun getUserId(): String = userParamData.getUserId()

    fun getSessionKey(): String = userParamData.getSessionKey()

    fun getAppVersion(): String = CommonUtils.getAppVersionName(context)

    fun getAppId(): String = AppInfo.appName
}
