/*
 * Queries the light status for each type in order, awaiting each request before sending the next,
 * and applies every successful on or off result to the view model.
 */
package libm.cameraapp.main.stream.compose.presentation

import libm.cameraapp.main.stream.data.LightControlResult
import libm.cameraapp.main.stream.data.LightControlType

internal suspend fun requestTrinocularLightStatuses(
    model: Stream2ViewModel,
    types: List<LightControlType>,
    sessionTid: String,
    sessionGeneration: Int,
) {
    for (type in types) {
        val result = model.repository.setLightMode(type)
        // Checked after the await, so a reply that lands after a switch is never applied.
        val currentTid = model.currentUserDevice()?.device?.tid
        // Drop the remaining requests once the device or session has changed.
        if (currentTid != sessionTid || model.currentGeneration() != sessionGeneration) {
            return
        }
        if (result is LightControlResult.Success) {
            model.applyLightStatus(type, result.isOn)
        }
    }
}
