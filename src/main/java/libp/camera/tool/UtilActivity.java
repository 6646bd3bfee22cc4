/*
 * Lazily created singleton that keeps Activity instances in a map keyed by caller-chosen strings.
 * Putting an existing key replaces the earlier Activity, and getting or removing an unknown key
 * returns null.
 */
package libp.camera.tool;

import android.app.Activity;

import java.util.HashMap;

public class UtilActivity {

    private static UtilActivity instance;

    public static UtilActivity getInstance() {
        if (instance == null) {
            synchronized (UtilActivity.class) {
                if (instance == null) {
                    instance = new UtilActivity();
                }
            }
        }
        return instance;
    }

    private final HashMap activities = new HashMap();

    public void putActivity(String str, Activity activity) {
        activities.put(str, activity);
    }

    public Activity getActivity(String str) {
        return (Activity) activities.get(str);
    }

    public Activity removeActivity(String str) {
        return (Activity) activities.remove(str);
    }

}
