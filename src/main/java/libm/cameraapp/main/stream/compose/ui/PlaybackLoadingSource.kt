/*
 * Names where playback loads from: live, SD card, or cloud.
 */
package libm.cameraapp.main.stream.compose.ui

enum class PlaybackLoadingSource { LIVE, SD, CLOUD }
