// Stand-in for ijkplayer (not served, native): loading its native libraries and setting their log level,
// which have nothing to do here.
package tv.danmaku.ijk.media.player;

public class IjkMediaPlayer {

    public static final int IJK_LOG_WARN = 5;

    private static int logLevel;

    public static void loadLibrariesOnce(Object libLoader) {
    }

    public static void native_setLogLevel(int level) {
        logLevel = level;
    }
}
