/*
 * Runs a two-argument block only when both values are non-null.
 */
package app.network.api

inline fun <T : Any, R : Any> invokeIfNonNull(value1: T?, value2: R?, safeFun: (T, R) -> Unit) {
    if (value1 != null && value2 != null) {
        safeFun(value1, value2)
    }
}
