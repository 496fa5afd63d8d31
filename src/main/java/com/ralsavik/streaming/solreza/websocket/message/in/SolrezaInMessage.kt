package com.ralsavik.streaming.solreza.websocket.message.`in`

// receive
sealed class SolrezaInMessage
