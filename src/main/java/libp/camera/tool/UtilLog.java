/*
 * Thin logging wrappers. Debug calls and their aliases print at INFO level only when enabled is
 * true, error calls always print, and long text can be split into logcat-sized pieces.
 */
package libp.camera.tool;

import android.util.Log;

import com.blankj.utilcode.util.LogUtils;

public class UtilLog {

    public static boolean enabled = false;

    public static void logDebug(String tag, String msg) {
        if (!enabled) return;

        LogUtils.log(Log.INFO, tag, msg);
    }

    public static void logChunked(String tag, String msg) {
        // logcat truncates long lines, so print in 4000-char pieces
        for (int i = 0; i < msg.length(); i += 4000) {
            // Example: a 9000-character message prints as pieces of 4000, 4000 and 1000
            // characters. An empty message prints nothing, and the enabled flag is not consulted.
            Log.i(tag, msg.substring(i, Math.min(msg.length(), i + 4000)));
        }
    }

    public static void logError(String tag, String msg) {
        LogUtils.log(Log.ERROR, tag, msg);
    }

    public static void debug(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void d(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void info(String tag, String msg) {
        logDebug(tag, msg);
    }

    public static void error(String tag, String msg) {
        logError(tag, msg);
    }

    public static void e(String tag, String msg) {
        logError(tag, msg);
    }

}
