/*
 * Routes each cloud request event from the view model to the matching activity handler.
 */
package libm.cameraapp.main.stream.act

import libm.cameraapp.main.stream.vm.StreamViewModel

class CloudEventObserver(private val act: StreamAct) {

    suspend fun observeCloudEvents() {
        // Suspends while the flow stays open; the caller's coroutine decides when collection
        // stops.
        act.viewModel.deviceRequests.collect { event ->
            when (event) {
                is StreamViewModel.CloudRequestEvent.DateLoaded -> act.handleCloudResultOf(event.result)
                is StreamViewModel.CloudRequestEvent.ListLoaded -> act.handleCloudResult(event.loadType, event.result)
            }
        }
    }
}
