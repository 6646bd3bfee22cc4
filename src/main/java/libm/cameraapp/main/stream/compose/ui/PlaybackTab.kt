/*
 * Selected playback tab; NONE means neither cloud nor SD is shown.
 */
package libm.cameraapp.main.stream.compose.ui

enum class PlaybackTab { NONE, CLOUD, SD }
