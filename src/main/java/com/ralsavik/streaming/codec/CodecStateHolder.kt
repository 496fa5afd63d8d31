/*
 * Carries a gateway and a shared mutable boolean, each to be assigned before it is read.
 */
package com.ralsavik.streaming.codec

import kotlin.jvm.internal.Ref

class CodecStateHolder {
    internal lateinit var gateway: SolrezaGatewayImpl
    internal lateinit var muteFlag: Ref.BooleanRef
}
