package com.ralsavik.streaming.solreza.domain

/**
 * A member's place in a group live: the one who opened it, or one who joined it.
 */
enum class SolrezaRole {
    Parent,
    Child
}
