/*
 * Sealed base type, so a when expression over responses can cover the error and event variants
 * exhaustively.
 */
package com.ralsavik.TCLive.screencast.model.api

sealed class ScreenCastResponse
