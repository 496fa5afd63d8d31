package com.ralsavik.streaming.codec

import kotlin.jvm.internal.Ref

class CodecStateHolder {
    internal var gateway: SolrezaGatewayImpl? = null
    /**
     * BooleanRef is a mutable boolean box, so the flag can be shared and changed in place.
     */
    internal var muteFlag: Ref.BooleanRef? = null
}
