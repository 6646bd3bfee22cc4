/*
 * Computes the next playback machine state from the current state and one event, building each
 * result with copy or a constructor. The hasEverPlayed flag splits most paths. Before the first
 * render, the phase moves through InitialLoading stages with progress, the first RenderStarted
 * switches to InitialCompleting, and CompletionFinished then settles on Playing or Reloading.
 * After that, buffering and reconnects only toggle between Reloading and Playing. The phase
 * reaches Playing only when awaitingRender is false and the buffering set is empty.
 */
package libm.cameraapp.main.stream.compose.presentation

import libm.cameraapp.main.stream.compose.ui.LiveLoadingStage
import libm.cameraapp.main.stream.compose.ui.LivePlaybackPhase
import libm.cameraapp.main.stream.compose.ui.LivePlaybackUiState

internal object LivePlaybackReducer {
    fun reduce(
        state: LivePlaybackMachineState,
        event: LivePlaybackMachineEvent
    ): LivePlaybackMachineState {
        // A failed session only reacts to retry, a new session, a stop or another terminal failure.
        if ((
            state.playback.phase == LivePlaybackPhase.Failed &&
                event != LivePlaybackMachineEvent.RetryRequested &&
                event != LivePlaybackMachineEvent.SessionStarted &&
                event != LivePlaybackMachineEvent.ExplicitStop &&
                event != LivePlaybackMachineEvent.TerminalFailure
            )
        ) return state

        // The when is exhaustive over the sealed event type, so any new event needs a branch here.
        return when (event) {
            LivePlaybackMachineEvent.SessionStarted -> {
                // Builds a fresh state, so earlier buffering players and hasEverPlayed are dropped
                // and a new session always takes the initial loading path again.
                LivePlaybackMachineState(
                    playback = LivePlaybackUiState(
                        phase = LivePlaybackPhase.InitialLoading(),
                        hasEverPlayed = false
                    ),
                    awaitingRender = true
                )
            }

            // Players are being prepared again, so the buffering set is cleared. Before the first
            // play, initialLoading keeps the progress already shown instead of starting over.
            LivePlaybackMachineEvent.Preparing -> {
                state.copy(
                    playback = if (state.playback.hasEverPlayed) {
                        state.playback.copy(phase = LivePlaybackPhase.Reloading)
                    } else {
                        state.playback.copy(
                            phase = state.initialLoading()
                        )
                    },
                    awaitingRender = true,
                    bufferingPlayers = emptySet()
                )
            }

            LivePlaybackMachineEvent.ConnectionReady -> {
                // Unlike Preparing, this branch leaves the buffering set untouched. Before the
                // first play, it sets connectionReady, which makes later SlowProgress events
                // report the LOADING stage.
                if (state.playback.hasEverPlayed) {
                    state.copy(
                        playback = state.playback.copy(phase = LivePlaybackPhase.Reloading),
                        awaitingRender = true
                    )
                } else {
                    state.copy(
                        playback = state.playback.copy(
                            phase = state.initialLoading().copy(
                                stage = LiveLoadingStage.LOADING,
                                connectionReady = true
                            )
                        ),
                        awaitingRender = true
                    )
                }
            }

            is LivePlaybackMachineEvent.RenderStarted -> {
                // A player that renders is treated as no longer buffering.
                val buffering = state.bufferingPlayers - event.player
                when (state.playback.phase) {
                    is LivePlaybackPhase.InitialCompleting -> {
                        state.copy(
                            awaitingRender = false,
                            bufferingPlayers = buffering
                        )
                    }

                    else -> if (state.playback.hasEverPlayed) {
                        // Playing needs every player out of buffering: with {1, 2} buffering,
                        // RenderStarted(1) leaves {2}, so the phase stays Reloading.
                        state.copy(
                            playback = state.playback.copy(
                                phase = if (buffering.isEmpty()) LivePlaybackPhase.Playing else LivePlaybackPhase.Reloading
                            ),
                            awaitingRender = false,
                            bufferingPlayers = buffering
                        )
                    } else {
                        // The first render carries the loading progress into InitialCompleting, so
                        // 40 in InitialLoading continues from 40, and sets hasEverPlayed. Other
                        // playback fields take their constructor defaults here because the state
                        // is built new rather than copied.
                        state.copy(
                            playback = LivePlaybackUiState(
                                phase = LivePlaybackPhase.InitialCompleting(
                                    progress = state.loadingProgress
                                ),
                                hasEverPlayed = true
                            ),
                            awaitingRender = false,
                            bufferingPlayers = buffering
                        )
                    }
                }
            }

            is LivePlaybackMachineEvent.BufferingChanged -> {
                // Set addition and removal are idempotent, so repeated callbacks for the same
                // player have no further effect.
                val buffering = if (event.isBuffering) {
                    state.bufferingPlayers + event.player
                } else {
                    state.bufferingPlayers - event.player
                }
                // Before the first play only the set is tracked; loading events drive the phase.
                if (!state.playback.hasEverPlayed) {
                    return state.copy(bufferingPlayers = buffering)
                }
                val phase = when {
                    // Buffering does not interrupt the completion phase; CompletionFinished reads
                    // the set when it ends.
                    state.playback.phase is LivePlaybackPhase.InitialCompleting -> {
                        state.playback.phase
                    }
                    event.isBuffering -> LivePlaybackPhase.Reloading
                    // A player leaving buffering still yields Reloading while a render is pending
                    // or another player is buffering.
                    state.awaitingRender || buffering.isNotEmpty() -> LivePlaybackPhase.Reloading
                    else -> LivePlaybackPhase.Playing
                }
                state.copy(
                    playback = state.playback.copy(phase = phase),
                    bufferingPlayers = buffering
                )
            }

            // Failure is handled like Preparing: back to loading or reloading with a render
            // awaited and no players buffering.
            LivePlaybackMachineEvent.RetriableFailure -> {
                state.copy(
                    playback = if (state.playback.hasEverPlayed) {
                        state.playback.copy(phase = LivePlaybackPhase.Reloading)
                    } else {
                        state.playback.copy(
                            phase = state.initialLoading()
                        )
                    },
                    awaitingRender = true,
                    bufferingPlayers = emptySet()
                )
            }

            // hasEverPlayed is kept, so a later retry picks Reloading or InitialLoading according
            // to whether playback ever started.
            LivePlaybackMachineEvent.TerminalFailure -> {
                state.copy(
                    playback = state.playback.copy(phase = LivePlaybackPhase.Failed),
                    awaitingRender = false,
                    bufferingPlayers = emptySet()
                )
            }

            // Unlike Preparing, a retry before the first play starts a fresh InitialLoading(),
            // discarding earlier progress and connectionReady.
            LivePlaybackMachineEvent.RetryRequested -> {
                state.copy(
                    playback = state.playback.copy(
                        phase = if (state.playback.hasEverPlayed) {
                            LivePlaybackPhase.Reloading
                        } else {
                            LivePlaybackPhase.InitialLoading()
                        }
                    ),
                    awaitingRender = true,
                    bufferingPlayers = emptySet()
                )
            }

            // hasEverPlayed is kept, so a later Preparing without SessionStarted goes to Reloading
            // rather than initial loading.
            LivePlaybackMachineEvent.ExplicitStop -> {
                state.copy(
                    playback = state.playback.copy(phase = LivePlaybackPhase.Idle),
                    awaitingRender = false,
                    bufferingPlayers = emptySet()
                )
            }

            is LivePlaybackMachineEvent.SlowProgress -> {
                val phase = state.playback.phase
                // Progress is applied only during initial loading before the first play; otherwise
                // the state is returned unchanged.
                if (phase !is LivePlaybackPhase.InitialLoading || state.playback.hasEverPlayed) {
                    state
                } else {
                // Clamping max to at least 1 keeps the division below from dividing by zero, and
                // progress is clamped into 0..max.
                val max = event.loadingRangeMax.coerceIn(1, 100)
                val progress = event.progress.coerceIn(0, max)
                // Maps progress within 0..max onto 0..75, rounding up.
                val displayProgress = if (progress == 0) 0 else (
                    (progress * 75 + max - 1) / max
                ).coerceIn(0, 75)
                // For example, progress 10 with max 40 gives (750 + 39) / 40 = 19, which
                // toLoadingStage maps to WAKING_DEVICE, or to LOADING once ConnectionReady has set
                // connectionReady.
                state.copy(
                    playback = state.playback.copy(
                        phase = phase.copy(
                            progress = displayProgress,
                            stage = toLoadingStage(
                                displayProgress,
                                connectionReady = phase.connectionReady
                            )
                        )
                    )
                )
                }
            }

            is LivePlaybackMachineEvent.CompletionProgress -> {
                val phase = state.playback.phase
                if (phase !is LivePlaybackPhase.InitialCompleting) {
                    state
                } else {
                    // coerceIn with the current progress as the minimum keeps progress from going
                    // backwards: 30 arriving while at 50 stays 50, and 120 is capped at 100. The
                    // current progress must be at most 100, because coerceIn rejects a minimum
                    // above its maximum.
                    state.copy(
                        playback = state.playback.copy(
                            phase = phase.copy(
                                progress = event.progress.coerceIn(phase.progress, 100)
                            )
                        )
                    )
                }
            }

            // Completion ends in Playing only if the render arrived and no player is buffering;
            // otherwise it ends in Reloading. Outside InitialCompleting the event is ignored.
            LivePlaybackMachineEvent.CompletionFinished -> {
                if (state.playback.phase !is LivePlaybackPhase.InitialCompleting) {
                    state
                } else {
                    state.copy(
                        playback = state.playback.copy(
                            phase = if (state.awaitingRender || state.bufferingPlayers.isNotEmpty()) {
                                LivePlaybackPhase.Reloading
                            } else {
                                LivePlaybackPhase.Playing
                            }
                        )
                    )
                }
            }
        }
    }

    /**
     * Keeps an existing InitialLoading unchanged. It turns InitialCompleting back into loading
     * capped at 75, with the stage recomputed and connectionReady false, so 90 becomes 75 with
     * RETRYING. Any other phase gets a default InitialLoading().
     */
    private fun LivePlaybackMachineState.initialLoading(): LivePlaybackPhase.InitialLoading {
        return when (val phase = playback.phase) {
            is LivePlaybackPhase.InitialLoading -> phase
            is LivePlaybackPhase.InitialCompleting -> LivePlaybackPhase.InitialLoading(
                progress = phase.progress.coerceAtMost(75),
                stage = toLoadingStage(phase.progress.coerceAtMost(75), connectionReady = false)
            )
            else -> LivePlaybackPhase.InitialLoading()
        }
    }

    /**
     * The progress carried into InitialCompleting on the first render; phases without progress
     * give 0.
     */
    private val LivePlaybackMachineState.loadingProgress: Int
        get() = when (val phase = playback.phase) {
            is LivePlaybackPhase.InitialLoading -> phase.progress
            is LivePlaybackPhase.InitialCompleting -> phase.progress
            else -> 0
        }

    /**
     * A ready connection always reports LOADING. Otherwise progress is clamped to 0..75 and
     * bucketed by tens: 0-9 CONNECTING_SERVER, 10-19 WAKING_DEVICE, 20-39 CONNECTING_MODULE, 40-69
     * WAITING_ONLINE, 70-75 RETRYING. Negative values count as 0.
     */
    fun toLoadingStage(progress: Int, connectionReady: Boolean): LiveLoadingStage {
        if (connectionReady) return LiveLoadingStage.LOADING
        return when (progress.coerceIn(0, 75) / 10) {
            0 -> LiveLoadingStage.CONNECTING_SERVER
            1 -> LiveLoadingStage.WAKING_DEVICE
            2, 3 -> LiveLoadingStage.CONNECTING_MODULE
            4, 5, 6 -> LiveLoadingStage.WAITING_ONLINE
            else -> LiveLoadingStage.RETRYING
        }
    }
}
