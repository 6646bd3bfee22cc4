// Stand-in for the camera IoT SDK (not served): the message channel to the cameras. Reads and writes
// device properties and sends data to a device, answered by the stand-in cameras (StandInCamera) on
// the main thread; tells model listeners of each property written (and of the SD card's state while it
// formats) and link listeners of the app's link.
package com.fenrevo.iotvideo.messagemgr;

import android.os.Handler;
import android.os.Looper;

import com.fenrevo.iotvideo.StandInCamera;
import com.fenrevo.iotvideo.utils.Utils;
import com.fenrevo.iotvideo.utils.rxjava.IResultListener;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each request calls onStart synchronously and answers a main-loop turn later, with an error when
 * the tid has no camera or the camera is offline. A successful write reads the property back for
 * its answer and calls model listeners directly, after the success callback; writing
 * Action.tfFormat also starts the card's format sequence. Model listeners are added at most once,
 * while each app-link change posts one callback per link listener. Data sent to a device comes
 * back as {"data":answer}.
 */
public class MessageMgr {

    /** Told of the app's link state to the SDK's service: 1 linked, 0 not. */
    public interface IAppLinkListener {
        void onAppLinkStateChanged(int state);
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<IModelListener> modelListeners = new CopyOnWriteArrayList<>();
    private final List<IAppLinkListener> appLinkListeners = new CopyOnWriteArrayList<>();
    private int appLinkState = 0;

    public void addModelListener(IModelListener listener) {
        if (listener != null && !modelListeners.contains(listener)) modelListeners.add(listener);
    }

    public void removeModelListener(IModelListener listener) {
        modelListeners.remove(listener);
    }

    public void addAppLinkListener(IAppLinkListener listener) {
        appLinkListeners.add(listener);
    }

    public void removeAppLinkListeners() {
        appLinkListeners.clear();
    }

    public void setAppLinkState(int state) {
        appLinkState = state;
        for (IAppLinkListener listener : appLinkListeners) {
            main.post(() -> listener.onAppLinkStateChanged(state));
        }
    }

    public int getAppLinkState() {
        return appLinkState;
    }

    public void readProperty(String tid, String path, IResultListener<ModelMessage> listener) {
        listener.onStart();
        main.post(() -> {
            StandInCamera camera = reachable(tid, listener);
            if (camera == null) return;
            String node = camera.read(path);
            if (node == null) {
                listener.onError(Utils.StandInCodes.BAD_REQUEST, "no property " + path);
            } else {
                listener.onSuccess(new ModelMessage(tid, path, node));
            }
        });
    }

    public void writeProperty(String tid, String path, String value, IResultListener<ModelMessage> listener) {
        listener.onStart();
        main.post(() -> {
            StandInCamera camera = reachable(tid, listener);
            if (camera == null) return;
            try {
                camera.write(path, value);
            } catch (JSONException | RuntimeException e) {
                listener.onError(Utils.StandInCodes.BAD_REQUEST, e.toString());
                return;
            }
            ModelMessage message = new ModelMessage(tid, path, camera.read(path));
            listener.onSuccess(message);
            notifyModel(message);
            if (path.equals("Action.tfFormat")) formatSd(camera);
        });
    }

    private void notifyModel(ModelMessage message) {
        for (IModelListener modelListener : modelListeners) {
            modelListener.onNotify(message);
        }
    }

    // the camera formats its SD card: it reports the card formatting (state 4), then empty (state 1)
    private void formatSd(StandInCamera camera) {
        camera.setSdState(4, false);
        notifyModel(new ModelMessage(camera.tid, "ProReadonly.storage", camera.read("ProReadonly.storage")));
        main.postDelayed(() -> {
            camera.setSdState(1, true);
            notifyModel(new ModelMessage(camera.tid, "ProReadonly.storage", camera.read("ProReadonly.storage")));
        }, 1000);
    }

    public void sendDataToDeviceWithResponse(String tid, byte[] data, IResultListener<DataMessage> listener) {
        listener.onStart();
        main.post(() -> {
            StandInCamera camera = reachable(tid, listener);
            if (camera == null) return;
            JSONObject answer = camera.answer(new String(data, StandardCharsets.UTF_8));
            if (answer == null) {
                listener.onError(Utils.StandInCodes.BAD_REQUEST, Utils.getErrorDescription(Utils.StandInCodes.BAD_REQUEST));
                return;
            }
            String reply;
            try {
                reply = new JSONObject().put("data", answer).toString();
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
            listener.onSuccess(new DataMessage(reply.getBytes(StandardCharsets.UTF_8)));
        });
    }

    private static StandInCamera reachable(String tid, IResultListener<?> listener) {
        StandInCamera camera = StandInCamera.get(tid);
        int code = camera == null ? Utils.StandInCodes.NO_DEVICE : camera.online ? 0 : Utils.StandInCodes.OFFLINE;
        if (code != 0) {
            listener.onError(code, Utils.getErrorDescription(code));
            return null;
        }
        return camera;
    }
}
