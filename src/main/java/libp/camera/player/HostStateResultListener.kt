/*
 * Turns a callback-style host-state query into a suspended coroutine result. It parses the reply
 * into an Int and resumes the CancellableContinuation with that value, or with null if parsing or
 * the request fails.
 */
package libp.camera.player

import kotlinx.coroutines.CancellableContinuation
import libp.camera.player.data.SendResponseData
import libp.camera.player.listener.OnResult1Listener
import libp.camera.tool.UtilLog
import org.json.JSONException
import org.json.JSONObject
import kotlin.coroutines.resume

/**
 * 查询主机状态监听 co
 */
class HostStateResultListener(
    private val continuation: CancellableContinuation<Int?>
) : OnResult1Listener<SendResponseData> {

    override fun onStart() {}

    override fun onSuccess(dataMessage: SendResponseData) {
        val state: Int? = try {
            // A null payload becomes an empty string, which JSONObject rejects with a
            // JSONException. That case also ends as a null state.
            val obj = JSONObject(dataMessage.data ?: "")
            // Expects a reply shaped like {"data":{"get_host_state":1}}. A missing "data" object
            // or "get_host_state" key throws JSONException and yields null.
            obj.getJSONObject("data").getInt("get_host_state")
        } catch (e: JSONException) {
            UtilLog.logError("NIot", "queryHostStateBySendData JSONException=${e.message}")
            e.printStackTrace()
            null
        }
        UtilLog.logDebug("NIot", "queryHostStateBySendData onSuccess state=$state")
        // Resuming a continuation twice throws IllegalStateException. The isActive check skips the
        // resume once the caller has been cancelled or already resumed.
        if (continuation.isActive) continuation.resume(state)
    }

    override fun onError(code: Int, msg: String) {
        UtilLog.logError("NIot", "queryHostStateBySendData onError code=$code msg=$msg")
        if (continuation.isActive) continuation.resume(null)
    }
}
