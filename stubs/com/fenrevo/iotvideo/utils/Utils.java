// Stand-in for the camera IoT SDK (not served): error texts of the stand-in camera's codes.
package com.fenrevo.iotvideo.utils;

public class Utils {

    public static String getErrorDescription(int errorCode) {
        switch (errorCode) {
            case StandInCodes.NO_DEVICE:
                return "device not found";
            case StandInCodes.OFFLINE:
                return "device offline";
            case StandInCodes.NOT_CONNECTED:
                return "not connected";
            case StandInCodes.BAD_REQUEST:
                return "bad request";
            default:
                return "error " + errorCode;
        }
    }

    /** Error codes the stand-in camera answers with. */
    public static final class StandInCodes {
        public static final int NO_DEVICE = 8001;
        public static final int OFFLINE = 8000;
        public static final int NOT_CONNECTED = 8002;
        public static final int BAD_REQUEST = 8003;
    }
}
