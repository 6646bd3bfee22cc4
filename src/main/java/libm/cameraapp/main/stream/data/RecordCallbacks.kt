/*
 * Callbacks for one recording: its start, elapsed-duration updates, and final outcome.
 */
package libm.cameraapp.main.stream.data

data class RecordCallbacks(
    val onStart: () -> Unit,
    val onPositionUpdated: (durationMillis: Long) -> Unit,
    val onResult: (success: Boolean, path: String?) -> Unit
)
