/*
 * Turns an SL alarm request into either a stop command or an event on presetEvents, depending on
 * whether the device has the alarm function and which status it reports.
 */
package libm.cameraapp.main.stream.vm

import libm.cameraapp.main.stream.domain.AlarmUseCase
import libm.cameraapp.main.stream.vm.StreamViewModel.DeviceRequestEvent
import libp.camera.player.AlarmState

private suspend fun StreamViewModel.toggleSlAlarm(alarmUseCase: AlarmUseCase) {
    // Without the alarm function no status is queried, and the start-confirm event is sent
    // instead.
    if (!alarmUseCase.hasAlarmFunction()) {
        presetEvents.emit(DeviceRequestEvent.SlAlarmStartConfirmRequired)
        return
    }

    when (alarmUseCase.getAlarmStatus()) {
        AlarmState.Running -> {
            setIsAlarmOn(alarmUseCase, true)
            if (alarmUseCase.stopSlAlarm()) {
                // State is re-read only after a successful stop; a null status is reported as a
                // failed command.
                refreshSlAlarmState(alarmUseCase)
            } else {
                presetEvents.emit(DeviceRequestEvent.SlAlarmCommandFailed)
            }
        }
        AlarmState.LOW_POWER -> {
            setIsAlarmOn(alarmUseCase, false)
            presetEvents.emit(DeviceRequestEvent.SlAlarmLowPower)
        }
        null -> {
            setIsAlarmOn(alarmUseCase, false)
            presetEvents.emit(DeviceRequestEvent.SlAlarmCommandFailed)
        }
        else -> {
            setIsAlarmOn(alarmUseCase, false)
            presetEvents.emit(DeviceRequestEvent.SlAlarmStartConfirmRequired)
        }
    }
}
