// Stand-in for the camera IoT SDK (not served): progress of a recording downloaded from a device's SD card.
package com.fenrevo.iotvideo;

import com.fenrevo.iotvideo.messagemgr.DownloadFileHead;

public interface IPlaybackDownloadListener {
    void onPrepared(DownloadFileHead head);

    void onSuccess();

    void onFailure(int code, String msg);

    void onReceiveFileData(byte[] data);

    void onPause();
}
