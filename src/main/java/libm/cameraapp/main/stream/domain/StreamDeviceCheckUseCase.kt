/*
 * Runs pre-playback checks on a device and turns each remote answer into a small sealed result.
 * Each check calls one of the two injected repositories. Exceptions are caught and returned as a
 * network-error result instead of being thrown. The checks share no state, so they can run in any
 * order.
 */
package libm.cameraapp.main.stream.domain

import java.util.Locale
import java.util.concurrent.TimeUnit

import libm.cameraapp.main.stream.data.StreamIotRepository
import libm.cameraapp.main.stream.data.StreamNetworkRepository
import libm.cameraapp.main.stream.util.IotResponse

import libp.camera.data.data.UserDevice
import libp.camera.http.model.MccRegionData
import libp.camera.http.model.PackageQueueLastTimeData

import org.json.JSONException
import org.json.JSONObject

/**
 * 播放页设备相关前置校验用例。
 */
class StreamDeviceCheckUseCase(
    private val streamNetworkRepository: StreamNetworkRepository,
    private val streamIotRepository: StreamIotRepository
) {

    /**
     * Shared by two checks: NeedDialog comes only from checkSimPackage and NeedFinish only from
     * checkEquipmentUp.
     */
    sealed class State {
        data object NotRequired : State()
        data object NeedDialog : State()
        data object NeedFinish : State()
        data object NetworkError : State()
    }

    sealed class MccState {
        data object NotRequired : MccState()
        data class NeedToast(val message: String) : MccState()
        data object NetworkError : MccState()
    }

    sealed class OfflineHelpState {
        data object RequestLimit : OfflineHelpState()
        data object NetworkError : OfflineHelpState()
        data class NeedDialog(val lowPower: Boolean) : OfflineHelpState()
    }

    /** 4G 套餐状态校验。 */
    suspend fun checkSimPackage(userDevice: UserDevice): State {
        val device = userDevice.device
        // Only 4G devices with ownership 0 are queried; any other device returns NotRequired
        // without a network call.
        if (!device.is4G() || device.ownership != 0) {
            return State.NotRequired
        }
        return try {
            val result = streamNetworkRepository.fetchPackageQueueLastTime(device.iccid)
            // A non-zero code or missing data both count as NetworkError. A lastTime of exactly 0
            // gives NeedDialog, and any other value passes.
            if (result.code != 0) {
                State.NetworkError
            } else {
                val data = result.data as PackageQueueLastTimeData?
                when {
                    data == null -> State.NetworkError
                    data.lastTime == 0L -> State.NeedDialog
                    else -> State.NotRequired
                }
            }
        } catch (_: Exception) {
            State.NetworkError
        }
    }

    /** 设备工作状态校验。 */
    suspend fun checkEquipmentUp(userDevice: UserDevice): State {
        val device = userDevice.device
        // Only devices whose tVersion is 1 are asked for their host state; for example, tVersion 2
        // returns NotRequired without messaging the device.
        if (device.tVersion != 1) {
            return State.NotRequired
        }
        return try {
            when (val response = streamIotRepository.sendDataToDeviceWithResponse(device.tid, "hostState")) {
                is IotResponse.Success -> {
                    // A null or blank payload returns NetworkError at once. Otherwise the payload
                    // must be JSON with a nested "data" object holding an integer get_host_state.
                    val payload = response.data.data?.takeIf { it.isNotBlank() } ?: return State.NetworkError
                    try {
                        val dataObj = JSONObject(payload).getJSONObject("data")
                        // Values 30 and 100 give NeedFinish, and any other integer, such as 0,
                        // passes. A missing key or a non-numeric value throws JSONException, which
                        // is mapped to NetworkError.
                        when (dataObj.getInt("get_host_state")) {
                            30, 100 -> State.NeedFinish
                            else -> State.NotRequired
                        }
                    } catch (_: JSONException) {
                        State.NetworkError
                    }
                }
                is IotResponse.Failure, null -> State.NetworkError
            }
        } catch (_: Exception) {
            State.NetworkError
        }
    }

    /** MCC 校验。 */
    suspend fun checkMcc(userDevice: UserDevice): MccState {
        return try {
            val result = streamNetworkRepository.fetchMccRegion(userDevice.device.iccid)
            if (result.code != 0 || result.data == null) {
                MccState.NetworkError
            } else {
                val mcc = result.data as MccRegionData
                // The regions count as consistent only when the device region has no "NF-" prefix
                // and equals the package region, and the SIM region is either blank or equal to
                // the device region. For example, device "A", package "A" and SIM "" passes, but
                // SIM "B" fails.
                val same =
                    !mcc.deviceMccRegion.startsWith("NF-") &&
                        mcc.deviceMccRegion == mcc.packageMccRegion &&
                        (mcc.simMccRegion.isBlank() || mcc.deviceMccRegion == mcc.simMccRegion)
                if (same) {
                    MccState.NotRequired
                } else {
                    // The message lists the regions in device, SIM, package order, for example
                    // "MCC异常(A,B,A)".
                    MccState.NeedToast(
                        String.format(
                            Locale.ENGLISH,
                            "%s(%s,%s,%s)",
                            "MCC异常",
                            mcc.deviceMccRegion,
                            mcc.simMccRegion,
                            mcc.packageMccRegion
                        )
                    )
                }
            }
        } catch (_: Exception) {
            MccState.NetworkError
        }
    }

    /** 离线保存求助校验（3 天内回放记录）。 */
    suspend fun checkOfflineHelp(userDevice: UserDevice, uid: Long): OfflineHelpState {
        // The query window is the last three days in epoch seconds, starting 259200 seconds before
        // now.
        val now = System.currentTimeMillis() / 1000
        val threeDays = TimeUnit.DAYS.toSeconds(3)
        val result = try {
            streamNetworkRepository.fetchOfflineHelp(
                uid = uid,
                deviceId = userDevice.device.id,
                startTime = now - threeDays,
                endTime = now
            )
        } catch (_: Exception) {
            // A thrown fetch returns NetworkError straight from the function, so the code mapping
            // below is never reached.
            return OfflineHelpState.NetworkError
        }
        // Code -429 maps to RequestLimit, 0 maps to a dialog, and any other code maps to
        // NetworkError.
        return when (result.code) {
            -429 -> OfflineHelpState.RequestLimit
            0 -> {
                // The data is read as raw JSON text, not parsed. For example, " [] " trims to "[]"
                // and gives lowPower false.
                val list = result.data as String
                // 有记录（非空且不是 "[]"）时为 true
                OfflineHelpState.NeedDialog(lowPower = !(list.isBlank() || list.trim() == "[]"))
            }
            else -> OfflineHelpState.NetworkError
        }
    }
}
