package com.ralsavik.streaming.solreza.exception

/**
 * The stream server lookup reported that no server is available now.
 */
class SolrezaChanServerUnavailableException : Exception()
