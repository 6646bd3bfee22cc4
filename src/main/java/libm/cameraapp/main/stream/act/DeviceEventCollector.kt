/*
 * Serves as the flow collector for device request events, turning each event into an activity
 * call, a toast or a confirm dialog. Events arrive through emit, which hands them to one dispatch
 * method. A confirmed alarm start loops back into the view model through retryAfterConfirm.
 */
package libm.cameraapp.main.stream.act

import kotlinx.coroutines.flow.FlowCollector
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.vm.StreamViewModel.DeviceRequestEvent
import libp.camera.tool.UtilToast

class DeviceEventCollector(
    private val act: StreamAct
) : FlowCollector<DeviceRequestEvent> {

    override suspend fun emit(value: DeviceRequestEvent) {
        handleDeviceEvent(value)
    }

    /**
     * Runs only from the confirm dialog's callback, asking the view model again to start the alarm
     * with the activity's alarm use case.
     */
    private fun retryAfterConfirm() {
        act.viewModel.confirmStartSlAlarm(act.alarmUseCase)
    }

    private suspend fun handleDeviceEvent(event: DeviceRequestEvent) {
        when (event) {
            is DeviceRequestEvent.PropertyLoaded -> act.handlePropertyResult(event.result)
            is DeviceRequestEvent.MccChecked -> act.dispatchTextCommand(event.message)
            is DeviceRequestEvent.PropertyWriteSucceeded ->
                act.onPropertyWriteSucceeded(event)
            is DeviceRequestEvent.PropertyWriteFailed -> act.handlePropertyWriteFailed(event)
            DeviceRequestEvent.SlAlarmLowPower ->
                UtilToast.show(act.getString(R.string.ver_up_lowpower))

            // The lambda defers the retry, so nothing is sent here until the dialog invokes the
            // callback.
            DeviceRequestEvent.SlAlarmStartConfirmRequired ->
                act.dialogHost.showConfirmDialog { retryAfterConfirm() }

            DeviceRequestEvent.SlAlarmCommandFailed ->
                UtilToast.show(act.getString(R.string.equipment_other_err))

            is DeviceRequestEvent.HdSdSwitchFailed ->
                UtilToast.show(act.getString(R.string.equipment_other_err))

            // A failed format refreshes the player state instead of showing a toast.
            DeviceRequestEvent.SdFormatFailed -> act.refreshPlayerState()
            is DeviceRequestEvent.FireAndForgetCommand -> act.livePlayer.sendCommand(event.command)
            is DeviceRequestEvent.PresetOperationSucceeded ->
                act.onPresetOperationSucceeded(event)
            is DeviceRequestEvent.PresetOperationFailed ->
                act.onPresetOperationFailed(event)
        }
    }
}
