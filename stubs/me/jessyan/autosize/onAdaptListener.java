// Stand-in for AutoSize's adaptation callback (me.jessyan.autosize; not served by the registry).
package me.jessyan.autosize;

import android.app.Activity;

public interface onAdaptListener {
    void onAdaptBefore(Object target, Activity activity);

    void onAdaptAfter(Object target, Activity activity);
}
