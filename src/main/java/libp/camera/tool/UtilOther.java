/*
 * Stateless static helpers. The two that start screens add FLAG_ACTIVITY_NEW_TASK when given a
 * non-Activity context, which Android requires when an activity is started from outside one. The
 * rotate and binary helpers only read a value or build a string.
 */
package libp.camera.tool;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.util.Locale;

/**
 * Small helpers: the system Wi-Fi settings, the auto-rotate switch, the event flag bits and the help page.
 */
public class UtilOther {

    public static void openWifiSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isAutoRotateEnabled(Context context) {
        // A missing setting reads as 0, which counts as disabled.
        return Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1;
    }

    public static boolean isRotationEnabled(Context context) {
        return isAutoRotateEnabled(context);
    }

    /**
     * An event's messType keeps its kind in the low byte (messType & 0xff) and its detection flags
     * in the byte above; the flags come back as 8 characters '0'/'1', highest bit first, e.g.
     * 0x164 gives "00000001".
     */
    public static String toBinaryString(int messType) {
        // Shifting by 8 and masking with 0xff keeps only the second byte and drops any higher
        // bits, e.g. 0x20164 still gives 00000001.
        String bits = Integer.toBinaryString((messType >> 8) & 0xff);
        // %8s left-pads with spaces, which become zeros, so "101" becomes "00000101".
        return String.format(Locale.ENGLISH, "%8s", bits).replace(' ', '0');
    }

    public static String intToBinaryString(int messType) {
        return toBinaryString(messType);
    }

    /** The help page (the Q&A page the my tab opens) in the app's web page. */
    public static void openHelp(Context context) {
        Intent intent = new Intent(context, libp.camera.com.ComWebAct.class);
        if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("EXTRA_ATC_WEB_TITLE", "Q&A");
        intent.putExtra("EXTRA_ATC_WEB_URL", "https://app.example:8463/help/QA.html");
        context.startActivity(intent);
    }
}
