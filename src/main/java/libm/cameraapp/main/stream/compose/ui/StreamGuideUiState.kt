package libm.cameraapp.main.stream.compose.ui

/**
 * Guide progress: which flows are active, the ordered steps and the position within them.
 */
data class StreamGuideUiState(
    val flows: Set<StreamGuideFlow> = emptySet(),
    val steps: List<StreamGuideTarget> = emptyList(),
    val currentIndex: Int = 0,
    val isPaused: Boolean = false,
) {

    /**
     * Null when the index is outside the steps, including when the list is empty.
     */
    val currentStep get() = steps.getOrNull(currentIndex)

    /**
     * Completed once the index has moved past the last step, so no step is current any more.
     */
    fun isCompleted(): Boolean {
        return hasFlowsAndSteps() && (currentIndex > steps.lastIndex && currentStep == null)
    }

    /**
     * True only when there is at least one flow and at least one step.
     */
    fun hasFlowsAndSteps(): Boolean {
        return flows.isNotEmpty() && steps.isNotEmpty()
    }
}
