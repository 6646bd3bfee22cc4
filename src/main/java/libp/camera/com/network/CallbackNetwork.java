/*
 * Logs, at debug level, each network the system reports as available or lost, using the Network's
 * string form. It holds no state and takes no other action.
 */
package libp.camera.com.network;

import android.net.ConnectivityManager;
import android.net.Network;

import androidx.annotation.NonNull;

import libp.camera.tool.UtilLog;

/**
 * Hears the phone's networks come and go (ComApp registers it for any network) and logs each
 * change.
 */
public class CallbackNetwork extends ConnectivityManager.NetworkCallback {

    private static final String TAG = CallbackNetwork.class.getSimpleName();

    @Override
    public void onAvailable(@NonNull Network network) {
        UtilLog.logDebug(TAG, "network available: " + network);
    }

    @Override
    public void onLost(@NonNull Network network) {
        UtilLog.logDebug(TAG, "network lost: " + network);
    }
}
