/*
 * Source of the user id and session key sent as request headers.
 */
package app.network.api

internal interface UserParamData {

    fun getUserId(): String

    fun getSessionKey(): String
}
