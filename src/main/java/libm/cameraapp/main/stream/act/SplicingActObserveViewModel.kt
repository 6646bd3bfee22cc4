/*
 * Connects the activity to the view model's event flows. observeMotor runs first, then one child
 * coroutine per flow collects events and passes each one to a SplicingAct handler, which turns it
 * into toasts, dialogs or UI updates. Each collect runs in its own launch, so a handler that
 * suspends delays only later events of its own flow. All collectors stop when the receiver scope
 * is cancelled.
 */
package libm.cameraapp.main.stream.act

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.handler.StreamUiAsyncHelper
import libm.cameraapp.main.stream.vm.StreamViewModel.AdsTipsEvent
import libm.cameraapp.main.stream.vm.StreamViewModel.DeviceRequestEvent
import libm.cameraapp.main.stream.vm.StreamViewModel.SdPlaybackEvent
import libm.cameraapp.main.stream.vm.StreamViewModel.SnapshotEvent
import libp.camera.tool.UtilToast

internal fun CoroutineScope.observeViewModel(act: SplicingAct) {
    observeMotor()

    // 订阅设备请求事件并把 UI 动作上抛
    launch {
        act.viewModelOf().presetRequests.collect { event ->
            act.handleDeviceRequestEvent(event)
        }
    }

    // cloudRequestFlow is the source of the SnapshotEvent values handled here, and tfPlaybackFlow
    // below is the source of the SdPlaybackEvent values.
    launch {
        act.viewModelOf().cloudRequestFlow.collect { event ->
            act.handleSnapshotEvent(event)
        }
    }

    launch {
        act.viewModelOf().tfPlaybackFlow.collect { event ->
            act.handleSdPlaybackEvent(event)
        }
    }

    launch {
        act.viewModelOf().sdPlaybackFlow.collect { event ->
            act.handleAdsTipsEvent(event)
        }
    }
}

/**
 * Write and preset results lead to no UI action here. The other cases show toasts or dialogs, or
 * forward commands.
 */
private suspend fun SplicingAct.handleDeviceRequestEvent(event: DeviceRequestEvent) {
    when (event) {
        is DeviceRequestEvent.PropertyLoaded -> applyPropertyLoadedUi(this, event.result)
        is DeviceRequestEvent.PropertyWriteSucceeded -> Unit
        is DeviceRequestEvent.PropertyWriteFailed -> Unit
        is DeviceRequestEvent.PresetOperationSucceeded -> Unit
        is DeviceRequestEvent.PresetOperationFailed -> Unit
        is DeviceRequestEvent.MccChecked -> {
            applyMccCheckedUi(this, event.message)
        }
        is DeviceRequestEvent.FireAndForgetCommand -> {
            fireAndForgetSenderOf().send(event.command)
        }
        DeviceRequestEvent.SlAlarmLowPower -> {
            UtilToast.show(getString(R.string.ver_up_lowpower))
        }
        DeviceRequestEvent.SlAlarmStartConfirmRequired -> {
            // confirmStartSlAlarm runs only inside the callback given to requestConfirm, so
            // nothing is started until that confirmation fires.
            alarmControllerOf().requestConfirm { viewModelOf().confirmStartSlAlarm(alarmUseCaseOf()) }
        }
        DeviceRequestEvent.SlAlarmCommandFailed -> {
            UtilToast.show(getString(R.string.equipment_other_err))
        }
        is DeviceRequestEvent.HdSdSwitchFailed -> {
            // The data carried by HdSdSwitchFailed is ignored, and the branch shows the same
            // generic error toast as SlAlarmCommandFailed.
            UtilToast.show(getString(R.string.equipment_other_err))
        }
        DeviceRequestEvent.SdFormatFailed -> {
            showSdFormatFailedUi(this)
        }
    }
}

private suspend fun SplicingAct.handleSnapshotEvent(event: SnapshotEvent) {
    when (event) {
        is SnapshotEvent.PreviewPrepared -> {
            showPreviewPreparedUi(this, event)
        }
    }
}

private suspend fun SplicingAct.handleSdPlaybackEvent(event: SdPlaybackEvent) {
    when (event) {
        SdPlaybackEvent.SeekProgressReady -> {
            // Seeking is enabled once progress is ready, and nothing in this file sets it back to
            // false.
            setIsCanSeekUi(this, true)
        }
    }
}

private suspend fun SplicingAct.handleAdsTipsEvent(event: AdsTipsEvent) {
    when (event) {
        is AdsTipsEvent.Show -> {
            val tid = currentStreamInfo().device.tid
            // The helper receives the current dialog, and its return value replaces currentDialog.
            // On dismissal, the result UI runs first, then the dialog passed to the callback is
            // stored and dismissed.
            currentDialog = StreamUiAsyncHelper.showAdsTips(
                act = this,
                tid = tid,
                event = event,
                currentDialog = currentDialog,
                onDismiss = { tips ->
                    handleAdsTipsResultUi(this)
                    currentDialog = tips
                    currentDialog?.dismiss()
                },
            )
        }
    }
}
