/*
 * Routes each LiveStatusEvent from the flow to the matching handler on Stream2ViewModel. Events
 * whose sessionTid differs from the current device's tid are logged and dropped before dispatch.
 * Events with a null sessionTid always pass through.
 */
package libm.cameraapp.main.stream.compose.presentation

import kotlinx.coroutines.flow.FlowCollector
import libm.cameraapp.main.stream.data.LiveStatusEvent
import libp.camera.tool.UtilLog

internal class LiveStatusCollector(
    private val model: Stream2ViewModel,
) : FlowCollector<LiveStatusEvent> {
    override suspend fun emit(value: LiveStatusEvent) {
        onLiveStatus(value)
    }

    private suspend fun onLiveStatus(event: LiveStatusEvent) {
        // Drop events that belong to a device other than the one currently shown.
        event.sessionTid?.let { sessionTid ->
            if (sessionTid != model.currentUserDevice()?.device?.tid) {
                UtilLog.logDebug("Stream2ViewModel", "Ignore stale player event for tid=$sessionTid")
                return
            }
        }
        // The when covers every event type handled here; OnViewerNumber is accepted but has no
        // effect.
        when (event) {
            is LiveStatusEvent.OnStatus -> model.handleLiveStatus(event.status, event.player)
            is LiveStatusEvent.OnError -> model.handleLiveError(event.error, event.player)
            is LiveStatusEvent.OnViewerNumber -> Unit
            is LiveStatusEvent.OnUserData -> model.handleUserData(event.data)
            is LiveStatusEvent.OnBuffering -> model.handleLiveBuffering(event.isBuffering, event.player)
            is LiveStatusEvent.PlaybackStatus -> model.handlePlaybackStatus(event.status, event.player)
            is LiveStatusEvent.PlaybackError -> model.handlePlaybackError(event.error, event.player)
            is LiveStatusEvent.PlaybackFinished -> model.handlePlaybackFinished(event.time, event.player)
            is LiveStatusEvent.PlaybackTime -> model.handlePlaybackTime(event.time, event.player)
        }
    }
}
