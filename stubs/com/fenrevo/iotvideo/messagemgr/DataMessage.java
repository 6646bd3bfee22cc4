// Stand-in for the camera IoT SDK (not served): a device's answer to data sent to it.
package com.fenrevo.iotvideo.messagemgr;

public class DataMessage {
    public final byte[] data;

    public DataMessage(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
