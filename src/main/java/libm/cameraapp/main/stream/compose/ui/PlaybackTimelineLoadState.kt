/*
 * Playback timeline load status: idle, loading, or failed.
 */
package libm.cameraapp.main.stream.compose.ui

enum class PlaybackTimelineLoadState { IDLE, LOADING, ERROR }
