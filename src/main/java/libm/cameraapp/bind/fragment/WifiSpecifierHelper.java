/*
 * Returns a new WifiNetworkSpecifier.Builder from a static method, with nothing preset on it.
 */
package libm.cameraapp.bind.fragment;

import android.net.wifi.WifiNetworkSpecifier;

public abstract class WifiSpecifierHelper {
    public static WifiNetworkSpecifier.Builder createBuilder() {
        return new WifiNetworkSpecifier.Builder();
    }
}
