/*
 * Supplies an API key string to holders of an implementation.
 */
package app.network.api

internal interface ApiKeyProvider {

    fun getApiKey(): String
}
