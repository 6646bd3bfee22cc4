/*
 * Bridges a firmware version query into a suspended coroutine. The JSON reply is reduced to the
 * version string, and the continuation is resumed with that string, or with null on failure or on
 * an unexpected reply shape.
 */
package libp.camera.player

import com.google.gson.JsonObject
import kotlinx.coroutines.CancellableContinuation
import libp.camera.player.listener.OnSubscriberListener
import libp.camera.tool.UtilLog
import kotlin.coroutines.resume

class VersionInfoSubscriber(
    private val continuation: CancellableContinuation<String?>
) : OnSubscriberListener {
    override fun onFail(e: Throwable) {
        UtilLog.logError("NIot", "queryDeviceNewVersionInfo onFail: ${e.message}")
        // A failed request resumes with null, so the caller cannot tell a failure from a reply
        // without a version.
        if (continuation.isActive) continuation.resume(null)
    }

    override fun onStart() {}

    override fun onSuccess(response: JsonObject) {
        val updateVersion: String? = try {
            // Expects {"data":{"version":"..."}}. Any missing or wrongly typed field throws, and
            // the catch below turns that into null.
            response.getAsJsonObject("data").get("version").asString
        } catch (e: Exception) {
            UtilLog.logError("NIot", "queryDeviceNewVersionInfo exception=${e.message}")
            e.printStackTrace()
            null
        }
        UtilLog.logDebug("NIot", "queryDeviceNewVersionInfo onSuccess updateVersion=$updateVersion")
        if (continuation.isActive) continuation.resume(updateVersion)
    }
}
