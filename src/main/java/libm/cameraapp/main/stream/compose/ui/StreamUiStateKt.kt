/*
 * Builds default three-entry lens lists and derives lens zoom state from StreamUiState, clamping
 * the selected lens to 0..2 before indexing.
 */
package libm.cameraapp.main.stream.compose.ui

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * One default entry per lens, indexed 0..2 like selectedTrinocularLens.
 */
fun createLensTransforms(): List<TrinocularLensTransform> {
    return List(3) { TrinocularLensTransform() }
}

fun createZoomSensorStates(): List<TrinocularZoomSensorState> {
    return List(3) { TrinocularZoomSensorState() }
}

fun getSidebarWidth(): Dp = sidebarWidth

/**
 * 只有当前镜头的 mask 位有效且传感器状态可用时才启用 zoom。
 */
fun StreamUiState.isLensZoomEnabled(): Boolean {
    val lensIndex = selectedTrinocularLens.coerceIn(0, 2)
    // Example: lens 1 with mask 2 gives (1 shl 1) and 2 = 2, so the lens is enabled, while a
    // negative mask disables every lens.
    val maskEnabled = trinocularZoomSensorMask >= 0 && ((1 shl lensIndex) and trinocularZoomSensorMask) != 0
    val sensorState = currentZoomSensorState()
    // A version of 0, as in the default state, counts as unavailable.
    return maskEnabled && sensorState.version > 0
}

fun StreamUiState.currentZoomSensorState(): TrinocularZoomSensorState {
    val lensIndex = selectedTrinocularLens.coerceIn(0, 2)
    // A list shorter than the lens index falls back to a default state instead of throwing.
    return trinocularZoomSensorStates.getOrNull(lensIndex) ?: TrinocularZoomSensorState()
}

private val sidebarWidth = 370.dp
