package libm.cameraapp.main.stream.vm

import libm.cameraapp.main.stream.domain.AlarmUseCase
import libp.camera.player.AlarmState

/**
 * Reads the current alarm status when the device supports the alarm function, updates
 * the alarm-ringing state and stops the alarm polling when the alarm is not running.
 */
internal suspend fun StreamViewModel.refreshSlAlarmState(
    alarmUseCase: AlarmUseCase
) {
    // Without alarm support the ringing state is forced off and polling stopped, so the status is
    // never queried.
    if (!alarmUseCase.hasAlarmFunction()) {
        onAlarmRingingChanged(alarmUseCase, playingAlarm = false)
        cancelSlAlarmPollingFor()
        return
    }
    // Any status other than Running counts as not ringing.
    val isRunning = alarmUseCase.getAlarmStatus() == AlarmState.Running
    onAlarmRingingChanged(alarmUseCase, playingAlarm = isRunning)
    // Polling continues only while the alarm is running.
    if (!isRunning) {
        cancelSlAlarmPollingFor()
    }
}
