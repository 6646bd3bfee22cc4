/*
 * Single-method callback that reports the app link state as one integer.
 */
package libp.camera.player.listener;

/**
 * 应用连接状态回调：1 已连接，0 未连接
 */
public interface OnAppLinkListener {

    void onAppLinkStateChanged(int state);
}
