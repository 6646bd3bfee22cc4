/*
 * Defines every input the playback reducer accepts as a sealed interface, so the reducer's when
 * over events stays exhaustive. Events that carry a player id let the reducer track buffering per
 * player, and object events only trigger phase transitions.
 */
package libm.cameraapp.main.stream.compose.presentation

internal sealed interface LivePlaybackMachineEvent {
    data object SessionStarted : LivePlaybackMachineEvent
    data object Preparing : LivePlaybackMachineEvent
    data object ConnectionReady : LivePlaybackMachineEvent
    data class RenderStarted(val player: Int) : LivePlaybackMachineEvent
    data class BufferingChanged(val player: Int, val isBuffering: Boolean) : LivePlaybackMachineEvent
    data object RetriableFailure : LivePlaybackMachineEvent
    data object TerminalFailure : LivePlaybackMachineEvent
    data object RetryRequested : LivePlaybackMachineEvent
    data object ExplicitStop : LivePlaybackMachineEvent
    /**
     * The reducer clamps loadingRangeMax to 1..100 and measures progress against it before
     * rescaling.
     */
    data class SlowProgress(val progress: Int, val loadingRangeMax: Int) : LivePlaybackMachineEvent
    data class CompletionProgress(val progress: Int) : LivePlaybackMachineEvent
    data object CompletionFinished : LivePlaybackMachineEvent
}
