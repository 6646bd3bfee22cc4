/*
 * Routes each SD request event to a SplicingAct handler. DateLoaded goes to onSdResult, ListLoaded
 * goes to onSdResult2, and ListUnavailable passes its sdState to onSdListUnavailable.
 */
package libm.cameraapp.main.stream.act

import kotlinx.coroutines.flow.FlowCollector

import libm.cameraapp.main.stream.vm.StreamViewModel

private class SdRequestCollector(
    private val act: SplicingAct,
) : FlowCollector<StreamViewModel.SdRequestEvent> {
    override suspend fun emit(value: StreamViewModel.SdRequestEvent) {
        when (value) {
            is StreamViewModel.SdRequestEvent.DateLoaded -> act.onSdResult(value.result)
            is StreamViewModel.SdRequestEvent.ListLoaded -> act.onSdResult2(value.result)
            is StreamViewModel.SdRequestEvent.ListUnavailable -> act.onSdListUnavailable(value.sdState)
        }
    }
}

/**
 * Suspends while sdRequestEvents is collected, and handles events one at a time.
 */
internal suspend fun observeSdRequestEvents(act: SplicingAct) {
    act.streamViewModel.sdRequestEvents.collect(SdRequestCollector(act))
}
