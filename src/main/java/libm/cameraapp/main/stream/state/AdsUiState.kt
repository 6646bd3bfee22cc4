/*
 * Immutable UI flags and text; every field defaults to false or empty.
 */
package libm.cameraapp.main.stream.state

data class AdsUiState(
    val showCloudExpired: Boolean = false,
    val cloudExpiredText: String = "",
    val showCloseYbHint: Boolean = false,
)
