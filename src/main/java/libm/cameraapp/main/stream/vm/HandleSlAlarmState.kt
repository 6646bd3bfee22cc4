/*
 * Only Running sets ringing to true. Every other state clears ringing before any event is emitted.
 */
package libm.cameraapp.main.stream.vm

import libm.cameraapp.main.stream.domain.AlarmUseCase
import libm.cameraapp.main.stream.vm.StreamViewModel.DeviceRequestEvent
import libp.camera.player.AlarmState

/**
 * 根据启动报警返回的 AlarmState 更新响铃状态，低电量或失败时发出对应事件。
 */
suspend fun StreamViewModel.handleSlAlarmState(alarmUseCase: AlarmUseCase) {
    val state = alarmUseCase.startSlAlarm()
    when (state) {
        AlarmState.LOW_POWER -> {
            onAlarmRingingChanged(alarmUseCase, false)
            deviceRequestEvents.emit(DeviceRequestEvent.SlAlarmLowPower)
        }

        AlarmState.Running -> {
            onAlarmRingingChanged(alarmUseCase, true)
        }

        else -> {
            // Every state not matched above, not just explicit errors, lands here and is reported
            // as a command failure.
            onAlarmRingingChanged(alarmUseCase, false)
            deviceRequestEvents.emit(DeviceRequestEvent.SlAlarmCommandFailed)
        }
    }
}
