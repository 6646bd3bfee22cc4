/*
 * Routes each Sd request event from the view model's snapshotFlow to the activity: loaded dates
 * and lists go to result handlers, and an unavailable list passes its sdState on.
 */
package libm.cameraapp.main.stream.act

import libm.cameraapp.main.stream.vm.StreamViewModel

class SdEventObserver(private val act: StreamAct) {

    suspend fun observeSdEvents() {
        act.viewModel.snapshotFlow.collect { event ->
            when (event) {
                is StreamViewModel.SdRequestEvent.DateLoaded -> act.onSdResult(event.result)
                is StreamViewModel.SdRequestEvent.ListLoaded -> act.onSdPlaybackResult(event.result)
                is StreamViewModel.SdRequestEvent.ListUnavailable -> act.onPlaybackTimeChanged(event.sdState)
            }
        }
    }
}
