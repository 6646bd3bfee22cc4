/*
 * Both methods look only at the active network's capabilities. Wi-Fi wins over cellular when both
 * transports are present, and any other transport counts as other. getNetType relies on VALIDATED,
 * the system's confirmation that the network actually reached the internet.
 */
package libp.camera.tool.def;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

/**
 * The phone's network. getNetState tells the link: 0 none, 1 mobile, 2 other (e.g. ethernet),
 * 3 Wi-Fi. getNetType tells whether it reaches the internet: 0 none, 1 a link without internet
 * (such as a camera's own hotspot), 2 mobile internet, 3 Wi-Fi internet.
 */
public class DefNetState {

    public static final int NET_NONE = 0;
    public static final int NET_MOBILE = 1;
    public static final int NET_OTHER = 2;
    public static final int NET_WIFI = 3;

    public static int getNetState(Context context) {
        NetworkCapabilities caps = getCapabilities(context);
        // No active network and no capabilities for it both count as none.
        if (caps == null) return NET_NONE;
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return NET_WIFI;
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return NET_MOBILE;
        return NET_OTHER;
    }

    public static int getNetType(Context context) {
        NetworkCapabilities caps = getCapabilities(context);
        if (caps == null) return 0;
        // An unvalidated network, e.g. a captive portal or a camera hotspot, returns 1 whatever
        // its transport.
        if (!caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) return 1;
        return caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ? 3 : 2;
    }

    private static NetworkCapabilities getCapabilities(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return null;
        // getActiveNetwork needs API level 23 and the ACCESS_NETWORK_STATE permission.
        Network network = cm.getActiveNetwork();
        return network == null ? null : cm.getNetworkCapabilities(network);
    }
}
