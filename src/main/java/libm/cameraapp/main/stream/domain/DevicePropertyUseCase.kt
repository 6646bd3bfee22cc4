/*
 * Reads device data for the stream screen: a battery-protect percentage, property polling with
 * retry through the host's player, and two HTTP queries keyed by the encrypted iccid. The battery
 * read parses an IoT JSON body when tVersion is 1, and otherwise suspends on NIot.readProperty2
 * until PropertyLowBatteryProtectListener resumes it. host.device and host.player are read again
 * on every call.
 */
package libm.cameraapp.main.stream.domain

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.suspendCancellableCoroutine

import libm.cameraapp.main.stream.host.StreamHostActivity
import libm.cameraapp.main.stream.util.IotResponse
import libm.cameraapp.main.stream.util.PropertyResult
import libm.cameraapp.main.stream.util.awaitHttpBody
import libm.cameraapp.main.stream.util.readProperty
import libm.cameraapp.main.stream.util.sendIotRequest
import libm.cameraapp.main.stream.vm.StreamViewModel

import libp.camera.http.HttpBody
import libp.camera.http.UtilHttp
import libp.camera.player.NIot
import libp.camera.player.data.PropertyData
import libp.camera.tool.UtilAes

import org.json.JSONException
import org.json.JSONObject

/**
 * Dispatches property reads based on device tVersion (V1 IoT vs P2P).
 * Wraps property sync (retry) and battery protect read.
 */
class DevicePropertyUseCase(
    private val host: StreamHostActivity,
    private val viewModel: StreamViewModel,
    private val scope: CoroutineScope
) {

    /**
     * An error resumes with null instead of throwing. Callbacks that arrive after cancellation are
     * dropped because the listener checks isActive.
     */
    private suspend fun readPropertyLowBatteryProtect(tid: String): PropertyData? =
        suspendCancellableCoroutine { cont ->
            NIot.readProperty2(
                tid,
                "lowBatteryProtectval",
                PropertyLowBatteryProtectListener(cont),
                2
            )
        }

    /**
     * V1: IoT -> data.getBatteryProtectPercent. P2P: NIot.readProperty2 -> lowBatteryProtectval.
     */
    suspend fun fetchBatteryProtectPercent(): Int? {
        val dev = host.device
        return if (dev.device.tVersion == 1) {
            val body = sendIotRequest(dev.device.tid, "lowBatteryProtectval")
            when (body) {
                is IotResponse.Success -> {
                    try {
                        // A null data body yields null.
                        body.response.data?.let {
                            // A missing "data" object or key throws JSONException, which is caught
                            // below, so the caller gets null just as for a Failure.
                            JSONObject(it)
                                .getJSONObject("data")
                                .getInt("getBatteryProtectPercent")
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                        null
                    }
                }
                is IotResponse.Failure -> null
            }
        } else {
            // A listener error resumes with null, so the safe call returns null instead of reading
            // a field.
            readPropertyLowBatteryProtect(dev.device.tid)?.lowBatteryProtectval
        }
    }

    suspend fun getMccRegion2(): HttpBody<String> {
        val iccid = UtilAes.encrypt(host.device.device.iccid)
        return awaitHttpBody(UtilHttp.getInstance().api.getMccRegion(iccid), 1)
    }

    suspend fun getPackageQueueLastTime2(): HttpBody<String> {
        val iccid = UtilAes.encrypt(host.device.device.iccid)
        return awaitHttpBody(UtilHttp.getInstance().api.getPackageQueueLastTime(iccid), 1)
    }

    /**
     * Stops at the first Success or at a Failure with code -4032. With maxAttempts 3 and delay
     * 500, reads start near 0, 500 and 1000 ms, with no wait after the last. With maxAttempts 0
     * the loop never runs and Failure(-1, "not started") is returned.
     */
    suspend fun readWithRetry(maxAttempts: Int, retryDelayMillis: Long): PropertyResult {
        var lastResult: PropertyResult = PropertyResult.Failure(-1, "not started")
        for (i in 0 until maxAttempts) {
            val result = readProperty(host.player)
            lastResult = result
            if (result is PropertyResult.Success) return result
            if (result is PropertyResult.Failure && result.code == -4032) return result
            if (i < maxAttempts - 1) delay(retryDelayMillis)
        }
        return lastResult
    }

}
