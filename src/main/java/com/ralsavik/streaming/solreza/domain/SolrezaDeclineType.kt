package com.ralsavik.streaming.solreza.domain

/**
 * Why a join request was declined: it timed out, or the parent turned it down.
 */
enum class SolrezaDeclineType {
    Timeout,
    Voluntarily
}
