/*
 * Two-outcome callback: success carries a code, and failure adds a message.
 */
package libp.camera.player.listener;

/**
 * 云存条目删除回调
 */
public interface OnCmNaItemsDeleteListener {

    void onSuccess(int code);

    void onError(int code, String msg);
}
