/*
 * Every callback carries the player index, so one listener can serve both views and tell their
 * events apart.
 */
package libp.camera.player.listener;

/**
 * 回放状态回调，player 为播放器序号（1 主画面，2 第二画面）
 */
public interface OnPlayBackStatusListener {

    void onPlaybackStatus(int status, int player);

    /**
     * @param time 回放位置（秒）
     */
    void onPlaybackTime(long time, int player);

    void onPlaybackFinished(long time, int player);

    void onError(int error, int player);
}
