/*
 * Immutable layout state; all fields have defaults, so LayoutUiState() yields a complete starting
 * value.
 */
package libm.cameraapp.main.stream.state

data class LayoutUiState(
    val isPortrait: Boolean = true,
    val isDetailedOpen: Boolean = true,
    val curPlayer: CurrentPlayer = CurrentPlayer.LIVE,
    val controlBottomVisible: Boolean = false,
    val isCn: Boolean = false,
    val isFirstShowHorizontal: Int = 0
)
