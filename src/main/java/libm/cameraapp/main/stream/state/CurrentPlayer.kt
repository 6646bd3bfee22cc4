/*
 * Enum of three player kinds: live, playback and cloud.
 */
package libm.cameraapp.main.stream.state

enum class CurrentPlayer {
    LIVE, PLAYBACK, CLOUD
}
