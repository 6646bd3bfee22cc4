/*
 * Each getter asks WifiManager for the current connection again; getWifiInfo turns a missing
 * service or a SecurityException into null, which each getter maps to its empty value.
 */
package libp.camera.tool;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Locale;

/**
 * The phone's current Wi-Fi connection. With no Wi-Fi (or no permission to see it) the name is ""
 * and the numbers are 0.
 */
public class UtilNetInfo {

    public static String getSsid(Context context) {
        WifiInfo info = getWifiInfo(context);
        String ssid = info == null ? null : info.getSSID();
        // The system reports UNKNOWN_SSID when the network name is hidden from the app.
        if (ssid == null || ssid.equals(WifiManager.UNKNOWN_SSID)) return "";
        // the system quotes names that are valid UTF-8
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) ssid = ssid.substring(1, ssid.length() - 1);
        return ssid;
    }

    public static String getWifiSsid(Context context) {
        return getSsid(context);
    }

    public static String getIp(Context context) {
        WifiInfo info = getWifiInfo(context);
        int ip = info == null ? 0 : info.getIpAddress();
        return String.format(Locale.ENGLISH, "%d.%d.%d.%d", ip & 0xff, (ip >> 8) & 0xff, (ip >> 16) & 0xff, (ip >> 24) & 0xff);
    }

    public static int getWifiFrequency(Context context) {
        WifiInfo info = getWifiInfo(context);
        // The frequency is in MHz, e.g. 2437 on a 2.4 GHz channel.
        return info == null ? 0 : info.getFrequency();
    }

    private static WifiInfo getWifiInfo(Context context) {
        // The application context is used, so the lookup does not depend on the caller's
        // component.
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        try {
            return wifiManager == null ? null : wifiManager.getConnectionInfo();
        } catch (SecurityException e) {
            return null;
        }
    }
}
