/*
 * Inspects H.264 Annex B buffers: isKeyFrame checks the type of the first NAL unit, and
 * splitNalUnits cuts a buffer at its 4-byte start codes and regroups the units by type, so units
 * such as SPS and PPS travel as one array.
 */
package com.ralsavik.streaming.codec

object H264 {

    // The NAL unit type sits in the byte right after the 4-byte start code
    private fun getNalType(nal: ByteArray): Int {
        return nal[4].toInt() and 0x1F
    }

    fun isKeyFrame(output: ByteArray): Boolean {
        // An empty buffer is never a key frame; otherwise only type 5, the IDR slice, counts.
        if (output.isEmpty()) return false
        val nalType = getNalType(output)
        return nalType == 5
    }

    fun splitNalUnits(output: ByteArray): List<ByteArray> {
        val indices = mutableListOf<Int>()
        var i = 0
        // Only the 4-byte form 00 00 00 01 is matched; 3-byte start codes are not found.
        while (i + 3 < output.size) {
            if (output[i] == 0x00.toByte() && output[i + 1] == 0x00.toByte() && output[i + 2] == 0x00.toByte() && output[i + 3] == 0x01.toByte()) {
                indices.add(i)
            }
            i++
        }
        // No start code gives an empty list, while a single start code, or all units of one type,
        // returns the input array itself, not a copy.
        if (indices.isEmpty()) return emptyList()
        if (indices.size == 1) return listOf(output)
        val nals = mutableListOf<ByteArray>()
        for (j in indices.indices) {
            val start = indices[j]
            val end = if (j == indices.size - 1) output.size else indices[j + 1]
            nals.add(output.copyOfRange(start, end))
        }

        val nalTypes = nals.map { getNalType(it) }
        if (nalTypes.all { it == nalTypes[0] }) {
            return listOf(output)
        }
        // Consecutive units of the same type, and an SPS (7) followed by a PPS (8), stay together
        var lastNalType: Int? = null
        var tempBuffer: ByteArray = byteArrayOf()
        val result = mutableListOf<ByteArray>()
        for (nal in nals) {
            val nalType = getNalType(nal)
            // For unit types 7, 8, 5, 1 the result is [7+8, 5, 1]; a 5, 5, 1 run gives [5+5, 1].
            if (lastNalType == null || (lastNalType == nalType || (lastNalType == 7 && nalType == 8))) {
                tempBuffer += nal
            } else {
                result.add(tempBuffer)
                tempBuffer = nal
            }
            lastNalType = nalType
        }
        result.add(tempBuffer)
        return result
    }
}
