package com.hyphenate.helpdesk.easeui.util;

// Stand-in for the help-desk chat UI's helpers (easeui, not served).

import android.os.Environment;

public class CommonUtils {

    /** Whether external storage is mounted. */
    public static boolean isExitsSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
