/*
 * Decides when the first-use guide appears and moves it along, with uiState.streamGuide as the
 * only shared state. onGuideIntent handles the guide intents. A ready set of targets goes to
 * startGuide, which reads the stored completion once, picks the flow of the area on screen, and
 * keeps only that flow's targets. Next, skip and start-use either advance the step or end the
 * guide through finishGuide. finishGuide clears the UI state before it stores the completed flows,
 * so the guide disappears at once and the stored value is written later.
 */
package libm.cameraapp.main.stream.compose.presentation

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import libm.cameraapp.main.stream.compose.data.StreamGuideCompletion
import libm.cameraapp.main.stream.compose.ui.ActionPanelTab
import libm.cameraapp.main.stream.compose.ui.Stream2Intent
import libm.cameraapp.main.stream.compose.ui.StreamGuideFlow
import libm.cameraapp.main.stream.compose.ui.StreamGuideTarget
import libm.cameraapp.main.stream.compose.ui.StreamGuideUiState
import libm.cameraapp.main.stream.compose.ui.StreamUiState

/**
 * The first-use guide: once the device's capabilities are known, the first flow not yet completed
 * whose targets are on screen is shown step by step; finishing or skipping it marks it completed
 * (kept until the guide settings page resets the guides).
 */
internal fun Stream2ViewModel.onGuideIntent(intent: Stream2Intent): Boolean {
    // The function returns false for any intent that isn't about the guide, so the caller can
    // route that intent elsewhere.
    when (intent) {
        is Stream2Intent.GuideTargetsReady -> startGuide(intent.targets)
        Stream2Intent.GuideNext -> {
            val guide = uiState.value.streamGuide
            val next = guide.copy(currentIndex = guide.currentIndex + 1)
            // When the advanced index has no step, the guide ends instead of showing an empty
            // step; with three steps, going from index 2 to 3 finishes the guide.
            if (next.currentStep == null) finishGuide() else uiState.update { it.copy(streamGuide = next) }
        }
        Stream2Intent.GuideSkip, Stream2Intent.GuideStartUse -> finishGuide()
        else -> return false
    }
    return true
}

private fun Stream2ViewModel.startGuide(targets: Set<StreamGuideTarget>) {
    val state = uiState.value
    // The guide starts only when capabilities are known, no guide is already showing and some
    // targets are on screen.
    if (!state.isCapabilitySetReady || state.streamGuide.hasFlowsAndSteps() || targets.isEmpty()) return
    viewModelScope.launch {
        val completion = guidePreferencesRepository.completion.first()
        val current = uiState.value
        // This is checked again after the suspending read, because another ready event may have
        // started a guide in the meantime.
        if (current.streamGuide.hasFlowsAndSteps()) return@launch
        // A completed flow, and NONE (which counts as completed), ends here without a guide.
        val flow = guideFlowOf(current).takeUnless { completion.has(it) } ?: return@launch
        // Steps follow the enum's declaration order, not the order of the targets set.
        val steps = StreamGuideTarget.entries.filter { it in targets && flowOf(it, flow) }
        // If none of the flow's targets are on screen, nothing is shown and nothing is marked
        // completed, so a later ready event can try again.
        if (steps.isNotEmpty()) uiState.update { it.copy(streamGuide = StreamGuideUiState(setOf(flow), steps)) }
    }
}

private fun Stream2ViewModel.finishGuide() {
    // The flows are captured before the reset below, which empties them.
    val flows = uiState.value.streamGuide.flows
    uiState.update { it.copy(streamGuide = StreamGuideUiState()) }
    // The flows are stored off the caller's path; the UI has already hidden the guide.
    viewModelScope.launch { guidePreferencesRepository.markCompleted(flows) }
}

/** The flow of the area on screen: the live view, or the open action panel and its tab. */
private fun guideFlowOf(state: StreamUiState): StreamGuideFlow = when {
    !state.isActionPanelOpen -> StreamGuideFlow.LIVE
    state.actionPanelTab == ActionPanelTab.CLOUD_PLAYBACK -> StreamGuideFlow.CLOUD_PLAYBACK
    state.actionPanelTab == ActionPanelTab.SD_CARD -> StreamGuideFlow.SD_PLAYBACK
    else -> StreamGuideFlow.ACTION_PANEL
}

private fun flowOf(target: StreamGuideTarget, flow: StreamGuideFlow): Boolean = when (flow) {
    // LIVE owns every target declared up to BOTTOM_ACTION_PANEL_OPEN, so reordering or inserting
    // enum entries changes this flow's steps.
    StreamGuideFlow.LIVE -> target.ordinal <= StreamGuideTarget.BOTTOM_ACTION_PANEL_OPEN.ordinal
    StreamGuideFlow.ACTION_PANEL -> target == StreamGuideTarget.ACTION_PANEL_CLOUD || target == StreamGuideTarget.ACTION_PANEL_SD
    StreamGuideFlow.CLOUD_PLAYBACK -> target in setOf(
        StreamGuideTarget.PLAYBACK_TIMELINE, StreamGuideTarget.PLAYBACK_DATE, StreamGuideTarget.CLOUD_EDIT, StreamGuideTarget.PLAYBACK_ITEM,
    )
    StreamGuideFlow.SD_PLAYBACK -> target in setOf(
        StreamGuideTarget.PLAYBACK_TIMELINE, StreamGuideTarget.PLAYBACK_DATE, StreamGuideTarget.PLAYBACK_ITEM, StreamGuideTarget.SD_DOWNLOAD,
    )
    StreamGuideFlow.NONE -> false
}

private fun StreamGuideCompletion.has(flow: StreamGuideFlow): Boolean = when (flow) {
    StreamGuideFlow.LIVE -> live
    StreamGuideFlow.ACTION_PANEL -> actionPanel
    StreamGuideFlow.CLOUD_PLAYBACK -> cloudPlayback
    StreamGuideFlow.SD_PLAYBACK -> sdPlayback
    // NONE reports as completed, so startGuide never builds a guide for it.
    StreamGuideFlow.NONE -> true
}
