package com.belnolix.devicelib.utils;

import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Conversions between bytes, hex text, big-endian numbers and ASCII.
 */
public class HexUtil {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Two upper-case hex digits per byte, no separators; null gives "".
     */
    public static String encodeHexStr(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte b : data) {
            builder.append(HEX_DIGITS[(b >> 4) & 0x0F]).append(HEX_DIGITS[b & 0x0F]);
        }
        return builder.toString();
    }

    /**
     * The inverse of encodeHexStr, for either case; a trailing odd digit is ignored.
     */
    public static byte[] hexStringToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(i * 2, i * 2 + 2), 16);
        }
        return bytes;
    }

    /**
     * The unsigned value of one byte, 0 to 255.
     */
    public static int byteArrayToInt(byte b) {
        return b & 0xFF;
    }

    /**
     * Four bytes, most significant first, as an unsigned 32-bit value.
     */
    public static long byteArrayToLong(byte b0, byte b1, byte b2, byte b3) {
        return byteIntArrayToLong(new int[]{b0, b1, b2, b3});
    }

    /**
     * Combines byte values (each taken & 0xFF), most significant first: {0x01, 0x02} gives 258.
     */
    public static int byteIntArrayToInt(int... values) {
        return (int) byteIntArrayToLong(values);
    }

    /**
     * Same as byteIntArrayToInt, for values that need more than 31 bits.
     */
    public static long byteIntArrayToLong(int[] values) {
        long result = 0;
        for (int value : values) {
            result = (result << 8) | (value & 0xFF);
        }
        return result;
    }

    /**
     * Copies buf[start] to buf[start + len - 1] into a byte array.
     */
    public static byte[] byteIntArrayToByteArray(int start, int len, int[] buf) {
        byte[] bytes = new byte[len];
        for (int i = 0; i < len; i++) {
            bytes[i] = (byte) buf[start + i];
        }
        return bytes;
    }

    public static String getASCIIString(byte[] bytes) {
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    /**
     * Null for a null string, so callers can test the result instead of catching.
     */
    public static byte[] getASCIIBytes(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.US_ASCII);
    }

    public static byte[] byteListToByteArray(List<Byte> list) {
        byte[] bytes = new byte[list.size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = list.get(i);
        }
        return bytes;
    }

    /**
     * Four bytes, most significant first.
     */
    public static byte[] intToByteArray(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }
}
