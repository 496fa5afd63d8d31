/*
 * Converts Serializable objects to and from Java serialization bytes written as letters 'a' to
 * 'p', two per byte, so the result can be stored as plain text.
 */
package com.ralsavik.Utility;

import timber.log.Timber;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class ObjectSerializer {
    // Each byte is stored as two letters 'a'..'p', high nibble first
    public static byte[] decodeBytes(String text) {
        // An odd-length string makes the last charAt(i + 1) throw; deserialize catches that and
        // returns null.
        byte[] bytes = new byte[text.length() / 2];
        for (int i = 0; i < text.length(); i += 2) {
            int index = i / 2;
            // For example "kf" gives ('k' - 'a') << 4 = 160, plus 5 = 165, which is stored as the
            // byte -91.
            bytes[index] = (byte) (text.charAt(i) - 'a' << 4);
            bytes[index] += text.charAt(i + 1) - 'a';
        }
        return bytes;
    }

    public static Object deserialize(String text) throws IOException {
        if ((text == null) || (text.length() == 0)) {
            return null;
        }
        try {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(decodeBytes(text));
            // Any decoding or class-loading failure is logged and returns null, the same as empty
            // input.
            return new ObjectInputStream(byteStream).readObject();
        } catch (Exception e) {
            Timber.e(e);
        }
        return null;
    }

    public static String encodeBytes(byte[] bytes) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < bytes.length; i++) {
            // Masking after the shift drops sign extension, so byte -91 (0xA5) becomes 'k' then
            // 'f'.
            buffer.append((char) ((bytes[i] >> 4 & 0xF) + 'a'));
            buffer.append((char) ((bytes[i] & 0xF) + 'a'));
        }
        return buffer.toString();
    }

    public static String serialize(Serializable serializable) throws IOException {
        if (serializable == null) return "";
        try {
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            ObjectOutputStream objectStream = new ObjectOutputStream(byteStream);
            objectStream.writeObject(serializable);
            objectStream.close();
            return encodeBytes(byteStream.toByteArray());
        } catch (Exception e) {
            Timber.e(e);
        }
        // null means the write failed, while "" stands for a null object and deserializes back to
        // null.
        return null;
    }
}
