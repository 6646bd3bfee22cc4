// Stand-in for the camera IoT SDK (not served): told of each property change a device reports.
package com.fenrevo.iotvideo.messagemgr;

public interface IModelListener {
    void onNotify(ModelMessage message);
}
