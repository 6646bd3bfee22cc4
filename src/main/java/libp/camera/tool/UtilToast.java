/*
 * Every public variant goes through the private show and differs only in duration; the error,
 * success and warn variants all show the same short toast.
 */
package libp.camera.tool;

import android.text.TextUtils;
import android.widget.Toast;

import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.Utils;

/**
 * Short messages for the user. Callers run on any thread, so the toast is always shown from the
 * main thread; an empty message shows nothing.
 */
public class UtilToast {

    public static void show(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    public static void showError(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showSuccess(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showWarnToast(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    private static void show(String msg, int duration) {
        if (TextUtils.isEmpty(msg)) return;
        // runOnUiThread runs the code at once when already on the main thread and posts it
        // otherwise; the application context keeps the toast from holding an Activity.
        ThreadUtils.runOnUiThread(() -> Toast.makeText(Utils.getApp(), msg, duration).show());
    }
}
