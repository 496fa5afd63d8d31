package com.ralsavik.streaming.solreza.exception

/**
 * The stream server lookup gave no server: group live is not supported here.
 */
class LiveNotSupportedSolrezaChanException : Exception()
