/*
 * Load status of a preset's image, from idle to success or failure.
 */
package libm.cameraapp.main.stream.compose.ui

enum class PresetImageLoadState { IDLE, LOADING, SUCCESS, FAILED }
