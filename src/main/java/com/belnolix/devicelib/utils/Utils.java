package com.belnolix.devicelib.utils;

/**
 * Small checks and byte helpers shared by the managers and protocols.
 */
public class Utils {

    /**
     * True when the text is non-empty and made of decimal digits only.
     */
    public static boolean isNumeric(String text) {
        return text != null && text.matches("\\d+");
    }

    public static int getLowBit4(byte b) {
        return b & 0x0F;
    }

    /**
     * Checksum: the low byte of the sum of all bytes, each taken unsigned.
     */
    public static byte getSumFromByteArray(byte[] data) {
        int sum = 0;
        for (byte b : data) {
            sum += b & 0xFF;
        }
        return (byte) sum;
    }
}
