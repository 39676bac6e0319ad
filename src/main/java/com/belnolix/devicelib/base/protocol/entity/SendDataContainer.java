package com.belnolix.devicelib.base.protocol.entity;

/**
 * One whole application packet on its way between the application layer and the transport
 * layer, with how the transport layer must carry it.
 */
public class SendDataContainer {

    private byte[] data;

    private boolean needAck;

    private boolean nrtDat;

    /**
     * An empty container for the transport layer to fill with a received packet.
     */
    public SendDataContainer() {
    }

    /**
     * @param needAck whether the device must acknowledge the packet
     * @param nrtDat  whether it asks for bulk (history or file) data
     */
    public SendDataContainer(byte[] data, boolean needAck, boolean nrtDat) {
        this.data = data;
        this.needAck = needAck;
        this.nrtDat = nrtDat;
    }

    public byte[] getData() {
        return data;
    }

    public void setData(byte[] data) {
        this.data = data;
    }

    public boolean isNeedAck() {
        return needAck;
    }

    public boolean isNrtDat() {
        return nrtDat;
    }
}
