/*
 * Empty payload for the collabodecline message; it carries no fields.
 */
package com.ralsavik.streaming.solreza.websocket.message.`in`

class SolrezaAcceptRequestDecline
