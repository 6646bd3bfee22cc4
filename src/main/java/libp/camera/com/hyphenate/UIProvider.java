package libp.camera.com.hyphenate;

import android.content.Context;

/**
 * The app's glue between the help-desk chat client and its screens. It is set up by ComApp once
 * the chat client is up, and keeps the application context for them.
 */
public class UIProvider {

    private static UIProvider instance;

    private Context appContext;

    public static synchronized UIProvider getInstance() {
        if (instance == null) instance = new UIProvider();
        return instance;
    }

    public void init(Context context) {
        appContext = context.getApplicationContext();
    }
}
