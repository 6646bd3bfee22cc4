/*
 * Immutable tip state, hidden by default; update it through copy().
 */
package libm.cameraapp.main.stream.compose.ui

data class AdsTipsUiState(
    val isVisible: Boolean = false,
    val tid: String = "",
    val imagePath: String = ""
)
