/*
 * Lets a caller set and read an int protocol type code.
 */
package com.belnolix.devicelib.base.protocol.interfaces;

public interface ProtocolOperation {
    void setProtocolType(int protocolType);

    int getProtocolType();
}
