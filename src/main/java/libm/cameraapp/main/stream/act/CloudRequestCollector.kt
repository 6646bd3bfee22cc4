/*
 * Forwards each cloud request event from the view model's collectFlow to the matching SplicingAct
 * callback: DateLoaded goes to onCloudResult, and ListLoaded goes to onCloudListResult along with
 * its load type.
 */
package libm.cameraapp.main.stream.act

import kotlinx.coroutines.flow.FlowCollector

import libm.cameraapp.main.stream.vm.StreamViewModel

private class CloudRequestCollector(
    private val act: SplicingAct,
) : FlowCollector<StreamViewModel.CloudRequestEvent> {
    override suspend fun emit(value: StreamViewModel.CloudRequestEvent) {
        when (value) {
            is StreamViewModel.CloudRequestEvent.DateLoaded -> act.onCloudResult(value.result)
            is StreamViewModel.CloudRequestEvent.ListLoaded -> act.onCloudListResult(value.loadType, value.result)
        }
    }
}

/**
 * Suspends while the flow is collected, and each event is handled in order on the calling
 * coroutine.
 */
internal suspend fun observeCloudRequestEvents(act: SplicingAct) {
    act.streamViewModel.collectFlow.collect(CloudRequestCollector(act))
}
