// Stand-in for the camera IoT SDK (not served): network setup. Keeps the devices the account has
// subscribed to after binding, with their tokens.
package com.fenrevo.iotvideo.netconfig;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NetConfig {

    private static final NetConfig INSTANCE = new NetConfig();
    private final Map<String, String> subscribed = new ConcurrentHashMap<>();

    public static NetConfig getInstance() {
        return INSTANCE;
    }

    public void subscribeDevice(String token, String tid) {
        if (tid != null) subscribed.put(tid, token == null ? "" : token);
    }

    public boolean isSubscribed(String tid) {
        return tid != null && subscribed.containsKey(tid);
    }
}
