// Stand-in for the camera IoT SDK (not served): a data connection to a camera without video. Reports
// 2 (connecting), then 3 (connected) when the stand-in camera is reachable, else an error code; 7 once stopped.
package com.fenrevo.iotvideo.iotvideoplayer.player;

import android.os.Handler;
import android.os.Looper;

import com.fenrevo.iotvideo.StandInCamera;
import com.fenrevo.iotvideo.utils.Utils;

/**
 * play reports 2 at once and the outcome a main-loop turn later. An error sets status back to 0
 * without a status report, and stop reports 7 only from a non-zero status.
 */
public class TransmissionConnection {

    public interface IStatusListener {
        void onStatus(int status);
    }

    public interface IErrorListener {
        void onError(int errorCode);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private String tid;
    private IStatusListener statusListener;
    private IErrorListener errorListener;
    private int status = 0;

    public void setDataResource(String tid) {
        this.tid = tid;
    }

    public void setStatusListener(IStatusListener listener) {
        statusListener = listener;
    }

    public void setErrorListener(IErrorListener listener) {
        errorListener = listener;
    }

    public int getStatus() {
        return status;
    }

    public void play() {
        report(2);
        main.post(() -> {
            StandInCamera camera = StandInCamera.get(tid);
            int code = camera == null ? Utils.StandInCodes.NO_DEVICE : camera.online ? 0 : Utils.StandInCodes.OFFLINE;
            if (code != 0) {
                status = 0;
                if (errorListener != null) errorListener.onError(code);
            } else {
                report(3);
            }
        });
    }

    public void stop() {
        if (status != 0) report(7);
        status = 0;
    }

    public void release() {
        stop();
        statusListener = null;
        errorListener = null;
    }

    private void report(int newStatus) {
        status = newStatus;
        if (statusListener != null) statusListener.onStatus(newStatus);
    }
}
