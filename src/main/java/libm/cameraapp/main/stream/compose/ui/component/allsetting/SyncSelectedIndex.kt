/*
 * Copies the device's pirSensit value into the Compose int state, using 0 when the value is null.
 * For example, 7 becomes 4 and -2 becomes 0.
 */
package libm.cameraapp.main.stream.compose.ui.component.allsetting

import androidx.compose.runtime.MutableIntState
import libm.cameraapp.main.stream.compose.ui.state.PropertyDataUiState

suspend fun syncSelectedIndex(
    deviceProperty: PropertyDataUiState,
    selectedIndex: MutableIntState,
) {
    // Clamp to the selectable index range 0..4
    selectedIndex.intValue = (deviceProperty.pirSensit ?: 0).coerceIn(0, 4)
}
