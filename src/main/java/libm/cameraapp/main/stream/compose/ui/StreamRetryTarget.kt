/*
 * Three values naming what a stream retry is aimed at.
 */
package libm.cameraapp.main.stream.compose.ui

enum class StreamRetryTarget {
    CURRENT_MODE,
    EVENT_LIVE_CONNECTION,
    EVENT_PLAYBACK_QUERY,
}
