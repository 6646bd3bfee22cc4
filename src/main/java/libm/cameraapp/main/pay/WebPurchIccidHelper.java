/*
 * Looks up the ICCID of one device belonging to a user. It requests the user's device list with
 * the user id encrypted by UtilAes, then scans the returned UserDevice entries for the one whose
 * device id equals devId. Results come back through Callback from onNext, either as a trimmed
 * ICCID or as an empty string when the request, the parsing or the lookup fails. The observer is
 * added to the caller's disposables list before the request is sent.
 */
package libm.cameraapp.main.pay;

import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import libp.camera.data.data.Device;
import libp.camera.data.data.UserDevice;
import libp.camera.http.HttpBody;
import libp.camera.http.HttpObserver;
import libp.camera.http.UtilHttp;
import libp.camera.tool.UtilAes;
import libp.camera.tool.UtilGson;
import libp.camera.tool.UtilLog;

/**
 * 从已绑定设备列表中根据 devId 解析 device.iccid。
 */
public final class WebPurchIccidHelper {

    /**
     * Receives the lookup result; an empty string means either no ICCID was found or the request
     * failed, so callers cannot tell those cases apart.
     */
    public interface Callback {
        void onResult(String iccid);
    }

    public static void queryIccid(Context context,
                                  long userId,
                                  long devId,
                                  List disposables,
                                  Callback callback) {
        HttpObserver observer = new HttpObserver(context, false) {
            @Override
            public boolean shouldShowErrorToast() {
                return false;
            }

            @Override
            public void onNext(HttpBody httpBody) {
                super.onNext(httpBody);
                if (httpBody.code == -401) {
                    callback.onResult("");
                    return;
                }
                // A non-zero code or empty data ends the lookup with an empty result before any
                // parsing happens.
                if (httpBody.code != 0 || TextUtils.isEmpty((CharSequence) httpBody.data)) {
                    callback.onResult("");
                    return;
                }
                try {
                    List<UserDevice> userDevices = UtilGson.fromJsonList((String) httpBody.data, UserDevice.class);
                    if (userDevices == null) {
                        callback.onResult("");
                        return;
                    }
                    // The first entry whose device id matches wins. Entries with a null device are
                    // skipped, and a null ICCID becomes an empty string.
                    for (UserDevice userDevice : userDevices) {
                        Device device = userDevice.device;
                        if (device != null && device.getId() == devId) {
                            String iccid = userDevice.device.getIccid();
                            callback.onResult(iccid != null ? iccid.trim() : "");
                            return;
                        }
                    }
                } catch (Exception e) {
                    // A parse failure is only logged. Control then falls through to the empty
                    // result below, which is also what a list with no matching device reaches.
                    UtilLog.logError("WebPurchIccidHelper", "parse devices: " + e);
                }
                callback.onResult("");
            }
        };
        disposables.add(observer);
        String encryptId = UtilAes.encrypt(String.valueOf(userId));
        UtilHttp.getInstance().request(
                UtilHttp.getInstance().getApi().getDevices(encryptId),
                observer,
                1
        );
    }
}
