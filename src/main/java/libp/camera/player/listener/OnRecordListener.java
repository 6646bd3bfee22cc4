/*
 * Recording callbacks: start, progress in milliseconds, and a final result code.
 */
package libp.camera.player.listener;

/**
 * 录像回调
 */
public interface OnRecordListener {

    void onStartRecord();

    /**
     * @param duration 已录时长（毫秒）
     */
    void onPositionUpdated(long duration);

    /**
     * @param code 0 为录像成功
     */
    void onResult(int code);
}
