// Stand-in for the camera IoT SDK (not served): the head of a recording downloaded from a device's SD card.
package com.fenrevo.iotvideo.messagemgr;

public class DownloadFileHead {
    private final long fileTotalSize;

    public DownloadFileHead(long fileTotalSize) {
        this.fileTotalSize = fileTotalSize;
    }

    public long getFileTotalSize() {
        return fileTotalSize;
    }

    @Override
    public String toString() {
        return "DownloadFileHead{fileTotalSize=" + fileTotalSize + "}";
    }
}
