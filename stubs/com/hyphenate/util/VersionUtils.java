package com.hyphenate.util;

// Stand-in for the help-desk chat SDK's version helper (not served).

import android.content.Context;
import android.os.Build;

public class VersionUtils {

    /** Whether the app targets and runs on Android 10 (Q) or later (scoped storage). */
    public static boolean isTargetQ(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.Q;
    }
}
