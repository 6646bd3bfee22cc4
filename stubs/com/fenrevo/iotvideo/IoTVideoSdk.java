// Stand-in for the camera IoT SDK (not served): its entry. Keeps the log settings and the account that
// registered, and hands out the message channel to the stand-in cameras.
package com.fenrevo.iotvideo;

import android.app.Application;

import com.fenrevo.iotvideo.messagemgr.MessageMgr;

public class IoTVideoSdk {

    private static final MessageMgr MESSAGE_MGR = new MessageMgr();
    private static Application application;
    private static String logPath;
    private static int debugMode;
    private static long accessId;
    private static String accessToken;

    public static void init(Application app, Object options) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }

    public static void setLogPath(String path) {
        logPath = path;
    }

    public static String getLogPath() {
        return logPath;
    }

    public static void setDebugMode(int mode) {
        debugMode = mode;
    }

    /** Registers the account; the link listeners are told the app is linked. */
    public static void register(long id, String token) {
        accessId = id;
        accessToken = token;
        MESSAGE_MGR.setAppLinkState(token == null || token.isEmpty() ? 0 : 1);
    }

    public static long getAccessId() {
        return accessId;
    }

    public static MessageMgr getMessageMgr() {
        return MESSAGE_MGR;
    }
}
