// Stand-in for the camera IoT SDK (not served): device information. Answers the newest firmware a
// stand-in camera offers, taken from its ProReadonly._otaVersion node.
package com.fenrevo.iotvideo.messagemgr;

import android.os.Handler;
import android.os.Looper;

import com.fenrevo.iotvideo.StandInCamera;
import com.fenrevo.iotvideo.utils.Utils;
import com.fenrevo.iotvideo.utils.rxjava.SubscriberListener;
import com.google.gson.JsonObject;

/**
 * One shared instance holds the service. The query calls onStart at once, then a main-loop turn
 * later onFail for an unknown tid, otherwise onSuccess, even for an offline camera.
 */
public class DeviceInfoMgr {

    private static final DeviceInfoMgr INSTANCE = new DeviceInfoMgr();
    private final DeviceInfoService deviceInfoService = new DeviceInfoService();

    public static DeviceInfoMgr getInstance() {
        return INSTANCE;
    }

    public DeviceInfoService getDeviceInfoService() {
        return deviceInfoService;
    }

    public static class DeviceInfoService {
        private final Handler main = new Handler(Looper.getMainLooper());

        /** Answers {"data":{"version":newest}}, the current version when the camera offers none newer. */
        public void queryDeviceNewVersionInfo(String tid, String token, String language, String currentVersion, SubscriberListener listener) {
            listener.onStart();
            main.post(() -> {
                StandInCamera camera = StandInCamera.get(tid);
                if (camera == null) {
                    listener.onFail(new IllegalStateException(Utils.getErrorDescription(Utils.StandInCodes.NO_DEVICE)));
                    return;
                }
                String node = camera.read("ProReadonly._otaVersion.stVal");
                JsonObject data = new JsonObject();
                data.addProperty("version", node == null || node.isEmpty() ? currentVersion : node);
                JsonObject response = new JsonObject();
                response.add("data", data);
                listener.onSuccess(response);
            });
        }
    }
}
