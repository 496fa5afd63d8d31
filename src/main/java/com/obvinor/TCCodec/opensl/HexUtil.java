/*
 * Converts between hexadecimal text and bytes. makeBuffer parses digit pairs into a heap buffer
 * ready for reading. Every toHex overload renders bytes as uppercase digit pairs and ends in the
 * array loop.
 */
package com.obvinor.TCCodec.opensl;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class HexUtil {
    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8',
            '9', 'A', 'B', 'C', 'D', 'E', 'F'};
    private static final char SEPARATOR = ' ';

    public static ByteBuffer makeBuffer(String msg) {
        // Each two characters give one byte, so the text must have even length; a single leftover
        // character makes substring throw.
        ByteBuffer result = ByteBuffer.allocate(msg.length() / 2);
        while (msg.length() > 0) {
            String byteStr = msg.substring(0, 2);
            msg = msg.substring(2);
            int val = Integer.parseInt(byteStr, 16);
            result.put((byte) val);
        }
        ((Buffer) result).flip();
        return result;
    }

    public static String toHex(byte[] bytes) {
        return toHex(bytes, false);
    }

    private static char[] toHexChars(int i) {
        // Masking drops sign extension: byte -1 becomes int -1, both nibbles mask to 15, and the
        // result is FF.
        return new char[] { HEX_DIGITS[(i >>> 4) & 0xF], HEX_DIGITS[i & 0xF] };
    }

    public static String toHex(byte[] bytes, boolean separate) {
        return toHex(bytes, 0, bytes.length, separate);
    }

    public static String toHex(byte[] bytes, int offset, int len, boolean separate) {
        // With separate set, each byte takes three chars, including a space after the last one:
        // bytes 0x0A and 0xFF give "0A FF ".
        char[] hexbytes = new char[((separate) ? 3 : 2) * len];
        int i = 0;
        for (int ctr = offset; ctr < offset + len; ctr++) {
            char[] ca = toHexChars(bytes[ctr]);
            hexbytes[i++] = ca[0];
            hexbytes[i++] = ca[1];
            if (separate)
                hexbytes[i++] = SEPARATOR;
        }
        return new String(hexbytes);
    }

    public static String toHex(byte b) {
        return String.valueOf(toHexChars(b));
    }

    public static String toHex(ByteBuffer b) {
        return toHex(b, false);
    }

    public static String toHex(ByteBuffer b, boolean separate) {
        return toHex(b, 0, b.remaining(), separate);
    }

    public static String toHex(ByteBuffer b, int offset, int len, boolean separate) {
        int pos = b.position();
        // Copies from the current position and then restores it, so offset counts from that
        // position and the caller's buffer is left unread.
        byte[] bytes = new byte[b.remaining()];
        b.get(bytes);
        ((Buffer) b).position(pos);
        return toHex(bytes, offset, len, separate);
    }
}
