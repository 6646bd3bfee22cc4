/*
 * Single callback carrying the reply code and the raw reply text.
 */
package libp.camera.player.listener;

/**
 * 设备对用户数据（JSON 指令）的应答：code 为 0 时 data 为应答内容
 */
public interface OnUserDataListener {

    void onUserData(int code, String data);
}
