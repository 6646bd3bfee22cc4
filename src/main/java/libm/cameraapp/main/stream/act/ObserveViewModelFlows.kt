/*
 * Starts one coroutine per view-model stream in the receiver scope and routes each emitted event
 * to a StreamAct handler; the collectors run side by side and are cancelled together with the
 * scope.
 */
package libm.cameraapp.main.stream.act

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import libm.cameraapp.main.stream.handler.StreamUiAsyncHelper
import libm.cameraapp.main.stream.vm.StreamViewModel

/**
 * Each collector gets its own launch, so one collector suspending does not hold up the others.
 */
private fun CoroutineScope.observeViewModelFlows(act: StreamAct) {
    launch { observeFlow1(act) }
    launch { observeFlow2(act) }
    launch { observeFlow3(act) }
    launch { observeFlow4(act) }
    // Preset requests go to a DeviceRequestCollector that is bound to the same activity.
    launch { act.viewModel.presetRequests.collect(DeviceRequestCollector(act)) }
    launch {
        act.viewModel.cloudRequestFlow.collect { event ->
            when (event) {
                is StreamViewModel.SnapshotEvent.PreviewPrepared -> act.onSnapshotPreviewPrepared(event)
            }
        }
    }
    launch {
        act.viewModel.sdRequestFlow.collect { event ->
            when (event) {
                is StreamViewModel.TfPlaybackEvent.DeferredFinish -> {
                    // Only finish when the event belongs to the current clip
                    if (event.clipGeneration != act.streamState) return@collect
                    act.finishDeferredTfPlayback()
                }

                is StreamViewModel.TfPlaybackEvent.SeekTimeout -> act.onTfSeekTimeout(event.seq)
            }
        }
    }
    launch {
        act.viewModel.sdPlaybackFlow.collect { event ->
            when (event) {
                is StreamViewModel.AdsTipsEvent.Show -> {
                    // The device tid is read when each Show event arrives, not when observation
                    // starts.
                    val tid = act.streamParams().device.tid
                    act.adsTipsDialog = StreamUiAsyncHelper.showAdsTips(
                        context = act,
                        tid = tid,
                        event = event,
                        adsDialog = act.adsDialog
                    ) { dialog ->
                        act.runFgAction()
                        act.adsTipsDialog = dialog
                        act.adsDialog?.dismiss()
                    }
                }
            }
        }
    }
}
