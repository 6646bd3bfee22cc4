/*
 * Zoom ruler state where version alone makes otherwise equal instances unequal, since data class
 * equality compares every field.
 */
package libm.cameraapp.main.stream.compose.ui.state

import androidx.compose.runtime.Immutable

@Immutable
data class TrinocularPortraitZoomUiState(
    val version: Int,
    val rulerPos: Int,
    val indicatorVisible: Boolean,
    val displayValues: List<Int>?,
    val isFake: Boolean,
)
