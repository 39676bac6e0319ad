package com.belnolix.devicelib.base.protocol.entity;

import com.belnolix.devicelib.utils.HexUtil;

import java.util.Arrays;

/**
 * One encoded application packet. The constructor copies the first dataLength bytes, because
 * BleEncodeData reuses its buffer for the next packet.
 */
public class EncodeDataType {

    private final byte[] bytes;

    public EncodeDataType(int dataLength, byte[] buf) {
        this.bytes = Arrays.copyOf(buf, dataLength);
    }

    public byte[] getBytes() {
        return bytes;
    }

    public int getDataLegth() {
        return bytes.length;
    }

    @Override
    public String toString() {
        return "EncodeDataType{" + HexUtil.encodeHexStr(bytes) + '}';
    }
}
