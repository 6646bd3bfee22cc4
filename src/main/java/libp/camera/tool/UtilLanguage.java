/*
 * Two sources: getLanguage reads the JVM default locale, and getLanguageByResource reads the first
 * locale of the app's resource configuration.
 */
package libp.camera.tool;

import com.blankj.utilcode.util.Utils;

import java.util.Locale;

/**
 * The language sent to the server in the "app-lang" header, e.g. "en" or "zh".
 */
public class UtilLanguage {

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * The language the app's resources are shown in, which may differ from the system default.
     */
    public static String getLanguageByResource() {
        // getLocales needs API level 24 or later.
        return Utils.getApp().getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
