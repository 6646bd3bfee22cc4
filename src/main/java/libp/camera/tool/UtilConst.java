/*
 * Holds directory paths under the app's internal files folder, plus global switches. The paths are
 * computed when the class is first loaded, so Utils.getApp() must already return the application
 * by then.
 */
package libp.camera.tool;

import com.blankj.utilcode.util.Utils;

import java.io.File;

public class UtilConst {

    public static final String appFilesDir = Utils.getApp().getFilesDir().getAbsolutePath();

    public static final String snapDir = String.format("%s%ssnap", appFilesDir, File.separator);

    public static final String avatarDir = String.format("%s%savatar", appFilesDir, File.separator);

    public static final String adsDir = String.format("%s%sads", appFilesDir, File.separator);

    public static final String h5Dir = String.format("%s%sh5", appFilesDir, File.separator);

    public static final String logsDir = String.format("%s%slogs", appFilesDir, File.separator);

    public static boolean enabled = false;

    // cloud storage ads on the live view are shown unless this is set
    public static boolean HIDE_CLOUD_ADS = false;
}
