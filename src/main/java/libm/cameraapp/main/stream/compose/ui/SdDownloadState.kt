/*
 * Three download states; nothing here enforces their order of transitions.
 */
package libm.cameraapp.main.stream.compose.ui

enum class SdDownloadState {
    AVAILABLE,
    DOWNLOADING,
    DOWNLOADED,
}
