/*
 * Decides whether the device supports the sound-light alarm, and sends it start, stop and status
 * commands. Support is read from bit 28 of funcList. When the live property has no value, a cached
 * per-tid value from shared preferences is used. Commands go through NIotPropertyWriter when
 * tVersion is 1, and otherwise as JSON user data over the player. The public suspend wrappers turn
 * failures into null or false, while toggleSlAlarm runs in the given scope and reports back
 * through callbacks.
 */
package libm.cameraapp.main.stream.domain

import android.util.Log
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import libm.cameraapp.main.stream.host.StreamHostActivity
import libm.cameraapp.main.stream.util.sendUserData
import libm.cameraapp.main.stream.vm.StreamViewModel
import libp.camera.player.AlarmState
import libp.camera.player.NIotPropertyWriter
import libp.camera.tool.UtilSharedPre

/**
 * 告警 UseCase：封装告警的判定逻辑与指令发送。
 */
class AlarmUseCase(
    private val host: StreamHostActivity,
    private val viewModel: StreamViewModel,
    private val scope: CoroutineScope
) {
    // 判定 funcList 中的告警能力位（第 28 位）
    fun hasAlarmFunction(): Boolean {
        val propList = host.property.funcList ?: 0L
        // A null or non-positive property value falls back to the cached list, which defaults to
        // 0, so support is false when neither source is set.
        val funcList = if (propList <= 0L) {
            UtilSharedPre.getLong(host.device.device.tid + "_SHARE_FUNC_LIST", 0L)
        } else {
            propList
        }
        // Example: funcList 0x10000000 has bit 28 set, so this returns true.
        return (funcList and (1L shl 28)) != 0L
    }

    private suspend fun sendSlAlarm(value: String): AlarmState? {
        val tid = host.device.device.tid
        if (host.device.device.tVersion == 1) {
            val deviceEventHelper = NIotPropertyWriter()
            return deviceEventHelper.sendSlAlarm(tid!!, value)
        } else {
            val cmd = "{\"data\":{\"do_s_l_alarm\":\"${value}\"}}"
            val (code, json) = host.player.sendUserData(cmd)
            // Any nonzero code throws, which callers turn into onError, null or false.
            if (code == 0) {
                return NIotPropertyWriter.parseAlarmState(2, value, json)
            } else {
                throw Exception("unknown alarm response")
            }
        }
    }

    /**
     * The result is dropped; only a thrown exception reaches the caller, through onError.
     */
    private fun sendSlAlarmCommand(value: String, onError: () -> Unit) {
        scope.launch {
            try { sendSlAlarm(value) } catch (e: Exception) { onError() }
        }
    }

    suspend fun startSlAlarm(): AlarmState? = try { sendSlAlarm("start_sl") } catch (e: Exception) { null }
    /**
     * True only means no exception was thrown; the returned state is ignored.
     */
    suspend fun stopSlAlarm(): Boolean = try { sendSlAlarm("stop"); true } catch (e: Exception) { false }
    suspend fun getAlarmStatus(): AlarmState? = try { sendSlAlarm("get_status") } catch (e: Exception) { null }

    /**
     * 切换告警：能力位为0时确认后直接下发 start_sl；
     * 否则先查询状态，再决定停止或确认后启动。
     */
    fun toggleSlAlarm(
        onConfirmStart: (() -> Unit) -> Unit,
        onError: () -> Unit,
        onLowPower: () -> Unit
    ) {
        scope.launch {
            if (!hasAlarmFunction()) {
                // 能力位为0：确认后直接下发 start_sl（内部异步）
                onConfirmStart { sendSlAlarmCommand("start_sl", onError) }
                return@launch
            }

            // 能力位=1：先 get_status（失败→onError）
            val status = try { sendSlAlarm("get_status") } catch (e: Exception) { onError(); return@launch }

            Log.i("NIotPropertyWriter", "toggleSlAlarm GET_STATUS status=$status")
            // LOW_POWER takes priority, so neither stop nor start is sent.
            if (status == AlarmState.LOW_POWER) { onLowPower(); return@launch }

            // Any other status, including null, goes to the confirm-then-start path.
            if (status == AlarmState.Running) {
                sendSlAlarmCommand("stop", onError)
            } else {
                onConfirmStart { sendSlAlarmCommand("start_sl", onError) }
            }
        }
    }
}
