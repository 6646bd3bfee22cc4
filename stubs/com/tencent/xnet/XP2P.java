// Stand-in for the Tencent XP2P library (not served, native): peer-to-peer services to 2.0 cameras,
// keyed "productId/tid". A service reaches the stand-in camera (com.fenrevo.iotvideo.StandInCamera)
// of that tid: event 1004 when connected, 1003 when the camera can't be reached; no video is relayed.
package com.tencent.xnet;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fenrevo.iotvideo.StandInCamera;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class XP2P {

    public static final int EVENT_DISCONNECTED = 1003;
    public static final int EVENT_CONNECTED = 1004;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Set<String> CONNECTED = ConcurrentHashMap.newKeySet();
    private static volatile XP2PCallback callback;
    private static boolean logEnabled;

    /**
     * Only stores a flag that nothing reads; the library turns its console and file logs on or
     * off.
     */
    public static void setLogEnable(boolean console, boolean file) {
        logEnabled = console || file;
    }

    public static void setCallback(XP2PCallback cb) {
        callback = cb;
    }

    /**
     * Context and config are ignored here; the library uses them to set up its native link.
     */
    public static void startService(Context context, String productId, String tid, String xp2pInfo, XP2PAppConfig config) {
        String id = productId + "/" + tid;
        MAIN.post(() -> {
            StandInCamera camera = StandInCamera.get(tid);
            boolean reached = camera != null && camera.online && xp2pInfo != null && !xp2pInfo.isEmpty();
            if (reached) CONNECTED.add(id);
            XP2PCallback cb = callback;
            if (cb != null) cb.xp2pEventNotify(id, reached ? "connected" : "disconnected", reached ? EVENT_CONNECTED : EVENT_DISCONNECTED);
        });
    }

    public static void stopService(String id) {
        CONNECTED.remove(id);
    }

    /** The local address of the service's live stream: none, since the stand-in relays no video. */
    public static String delegateHttpFlv(String id) {
        return null;
    }

    public static boolean isConnected(String id) {
        return CONNECTED.contains(id);
    }
}
