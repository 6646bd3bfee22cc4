/*
 * Enumerates the four tabs an action panel can switch between.
 */
package libm.cameraapp.main.stream.compose.ui

enum class ActionPanelTab {
    PTZ,
    CLOUD_PLAYBACK,
    SD_CARD,
    SHORTCUTS,
}
