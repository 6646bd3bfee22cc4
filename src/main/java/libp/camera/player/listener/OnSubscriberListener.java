/*
 * Request callback that hands back the raw Gson JsonObject, or the thrown failure.
 */
package libp.camera.player.listener;

import com.google.gson.JsonObject;

/**
 * 查询回调：开始、成功（应答 JSON）、失败
 */
public interface OnSubscriberListener {

    void onStart();

    void onSuccess(JsonObject response);

    void onFail(Throwable e);
}
