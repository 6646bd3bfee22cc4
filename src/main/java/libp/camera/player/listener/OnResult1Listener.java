/*
 * Generic three-stage request callback, typed by its success payload T.
 */
package libp.camera.player.listener;

/**
 * 请求结果回调：开始、成功（结果数据）、失败（错误码与描述）
 */
public interface OnResult1Listener<T> {

    void onStart();

    void onSuccess(T data);

    void onError(int code, String msg);
}
