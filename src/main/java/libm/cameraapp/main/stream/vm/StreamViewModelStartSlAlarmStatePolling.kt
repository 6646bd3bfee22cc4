/*
 * Once a second, asks AlarmUseCase for the alarm status and writes whether it is Running into the
 * UI alarm state.
 */
package libm.cameraapp.main.stream.vm

import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import libm.cameraapp.main.stream.domain.AlarmUseCase
import libm.cameraapp.main.stream.state.StreamUiState
import libp.camera.player.AlarmState

private suspend fun StreamViewModel.startSlAlarmStatePolling(alarmUseCase: AlarmUseCase) {
        while (currentCoroutineContext().isActive) {
            delay(1000)
            val status = alarmUseCase.getAlarmStatus()
            val isAlarming = status == AlarmState.Running
            updateUiState {
                withAlarmState(isAlarming = isAlarming, state = it)
            }
            // Any non-Running status stops polling, after the false value is already stored.
            if (!isAlarming) {
                // 报警停止后取消轮询
                cancelSlAlarmPolling()
                return
            }
        }
        // The return above skips this; only an exit through the inactive-loop check reaches it.
        slAlarmPollingJob = null
}

private fun withAlarmState(isAlarming: Boolean, state: StreamUiState): StreamUiState {
    return state.copy(alarm = state.alarm.withAlarming(isAlarming = isAlarming))
}
