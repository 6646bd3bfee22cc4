package com.hyphenate.helpdesk.easeui.widget;

// Stand-in for the help-desk chat UI's toast helper (easeui, not served).

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

    public static void show(Context context, int resId) {
        Toast.makeText(context.getApplicationContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
