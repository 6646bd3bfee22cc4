// Stand-in for the camera IoT SDK (not served): downloads a recording from a camera's SD card. The
// stand-in camera's recordings hold placeholder bytes (no video); state 0 idle, 2 downloading.
package com.fenrevo.iotvideo.iotvideoplayer.player;

import android.os.Handler;
import android.os.Looper;

import com.fenrevo.iotvideo.IPlaybackDownloadListener;
import com.fenrevo.iotvideo.StandInCamera;
import com.fenrevo.iotvideo.messagemgr.DownloadFileHead;
import com.fenrevo.iotvideo.messagemgr.PlaybackMessage;
import com.fenrevo.iotvideo.utils.Utils;

/**
 * Answers downloadPlaybackFile a main-loop turn later. It takes the online camera's recording
 * whose start times 1000 equals startTime exactly, the last such one if several match. It then
 * calls onPrepared, one onReceiveFileData with all the bytes, and onSuccess.
 */
public class PlaybackFileDownloader {

    private final Handler main = new Handler(Looper.getMainLooper());
    private String deviceId;
    private IPlaybackDownloadListener listener;
    private long downloadFileStartTime;
    private DownloadFileHead fileHeadInfo;
    private int downloadState = 0;

    public void initDownloader(String tid, byte channel) {
        deviceId = tid;
    }

    public void setDownloadListener(IPlaybackDownloadListener listener) {
        this.listener = listener;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getDownloadFileStartTime() {
        return downloadFileStartTime;
    }

    public DownloadFileHead getFileHeadInfo() {
        return fileHeadInfo;
    }

    public int getDownloadState() {
        return downloadState;
    }

    /** startTime: the recording's start in milliseconds, as the app's PlayBackData holds it. */
    public void downloadPlaybackFile(long startTime, int offset) {
        downloadFileStartTime = startTime;
        downloadState = 2;
        main.post(() -> {
            StandInCamera camera = StandInCamera.get(deviceId);
            PlaybackMessage.PlaybackNode record = null;
            if (camera != null && camera.online) {
                for (PlaybackMessage.PlaybackNode node : camera.records) {
                    if (node.startTime * 1000 == startTime) record = node;
                }
            }
            if (record == null) {
                downloadState = 0;
                int code = camera == null ? Utils.StandInCodes.NO_DEVICE : camera.online ? Utils.StandInCodes.BAD_REQUEST : Utils.StandInCodes.OFFLINE;
                if (listener != null) listener.onFailure(code, Utils.getErrorDescription(code));
                return;
            }
            byte[] bytes = StandInCamera.recordBytes(record);
            fileHeadInfo = new DownloadFileHead(bytes.length);
            if (listener != null) {
                listener.onPrepared(fileHeadInfo);
                listener.onReceiveFileData(bytes);
            }
            downloadState = 0;
            if (listener != null) listener.onSuccess();
        });
    }
}
