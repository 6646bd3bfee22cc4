// Stand-in for the camera IoT SDK (not served): a device's property node (JSON text) at a path.
package com.fenrevo.iotvideo.messagemgr;

public class ModelMessage {
    public final String device;
    public final String path;
    public final String data;

    public ModelMessage(String device, String path, String data) {
        this.device = device;
        this.path = path;
        this.data = data;
    }

    public String getDevice() {
        return device;
    }

    public String getPath() {
        return path;
    }

    public String getData() {
        return data;
    }

    @Override
    public String toString() {
        return "ModelMessage{device=" + device + ", path=" + path + ", data=" + data + "}";
    }
}
