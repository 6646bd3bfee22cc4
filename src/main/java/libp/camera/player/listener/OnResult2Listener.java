/*
 * Single result callback; MqttUtil.keepalive reports 0 or 8000 through it.
 */
package libp.camera.player.listener;

/**
 * 结果回调：code 为 0 时成功，msg 为结果内容或错误描述
 */
public interface OnResult2Listener {

    void onResult(int code, String msg);
}
