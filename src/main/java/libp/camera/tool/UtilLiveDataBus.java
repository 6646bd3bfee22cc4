/*
 * A single, eagerly created instance owns the map from name to channel; get and getInstance both
 * return it, and getChannel is another name for with.
 */
package libp.camera.tool;

import androidx.lifecycle.MutableLiveData;

import java.util.HashMap;
import java.util.Map;

/**
 * Named channels for app-wide events (share pushes, attention pushes, SD card reset): a channel is
 * made on first use and the same one is handed to every later caller of that name.
 */
public class UtilLiveDataBus {

    private static final UtilLiveDataBus instance = new UtilLiveDataBus();

    private final Map<String, MutableLiveData<Object>> channels = new HashMap<>();

    public static UtilLiveDataBus getInstance() {
        return instance;
    }

    public static UtilLiveDataBus get() {
        return instance;
    }

    /**
     * synchronized makes the check and the creation one step, so two threads asking for a new name
     * get the same channel; HashMap also accepts a null key.
     */
    public synchronized MutableLiveData<Object> with(String key) {
        MutableLiveData<Object> channel = channels.get(key);
        if (channel == null) {
            channel = new MutableLiveData<>();
            channels.put(key, channel);
        }
        return channel;
    }

    public MutableLiveData<Object> getChannel(String key) {
        return with(key);
    }
}
