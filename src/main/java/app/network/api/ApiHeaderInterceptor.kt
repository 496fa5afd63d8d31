/*
 * OkHttp interceptor that adds fixed JSON and API version headers to every outgoing request, along
 * with account headers read from AccountParamResolver, and then signs the query string. The
 * signature is computed from the original request's URL and written onto the same builder before
 * build(), so the request passed on carries it.
 */
package app.network.api

import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

internal class ApiHeaderInterceptor(
    private val paramCreator: AccountParamResolver
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain?): Response {
        val request = chain?.request()

        val newRequest = request?.newBuilder()
            ?.addHeader("Accept", "application/json")
            ?.addHeader("Content-Type", "application/json")
            ?.addHeader("Version", API_VERSION.toString())
            ?.addHeader("UserId", paramCreator.getUserId())
            ?.addHeader("SessionKey", paramCreator.getSessionKey())
            ?.addHeader("App-Version", paramCreator.getAppVersion())
            ?.addHeader("AppId", paramCreator.getAppId())

        // Must run before build(). header() replaces any earlier value, so only one X-AuthorizeKey
        // is sent.
        addSignatureHeader(request, newRequest)

        val loggedRequest = newRequest?.build()
        if (loggedRequest != null) {
            return chain!!.proceed(loggedRequest)
        }
        // Reached only when no request could be obtained from the chain.
        return chain!!.proceed(request)
    }

    // Signs the query parameters, sorted by name, together with the salt.
    private fun addSignatureHeader(request: Request?, builder: Request.Builder?) {
        // Example: for ?b=2&a=1 the digested text is a1b2 followed by the salt. A valueless
        // parameter such as ?flag adds flag followed by the text null, because StringBuilder
        // appends a null value that way.
        val url = request?.url() ?: return

        val pairs = (0 until url.querySize()).map { index ->
            Pair(url.queryParameterName(index), url.queryParameterValue(index))
        }

        val keyValues = StringBuilder()
            .apply {
                pairs.sortedWith(ParamPairComparator()).forEach {
                    append(it.first)
                    append(it.second)
                }
            }
            .append(AUTHORIZE_KEY)

        builder?.header("X-AuthorizeKey", CommonUtils.digestToHex(keyValues.toString()))
    }

    /**
     * Casts each element to Pair and orders by its String first item. Null names sort first, and
     * equal names keep their query order because sortedWith is stable.
     */
    class ParamPairComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return compareValues((o1 as Pair<*, *>).first as String?, (o2 as Pair<*, *>).first as String?)
        }
    }

    companion object {
        private const val API_VERSION = 3
        private const val AUTHORIZE_KEY = "AUTHORIZE_SALT_PLACEHOLDER"
    }
}
