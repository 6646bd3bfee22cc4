/*
 * Screen elements a guide step can point at; StreamGuideUiState keeps them as an ordered steps
 * list, and currentStep gives the one at currentIndex, or null past the end.
 */
package libm.cameraapp.main.stream.compose.ui

enum class StreamGuideTarget {
    TOOLBAR_PTZ_CALIBRATION,
    TOOLBAR_GUARD,
    TOOLBAR_WHITE_LIGHT,
    TOOLBAR_SL_ALARM,
    TOOLBAR_SETTINGS,
    LIVE_ROCKER,
    LIVE_PTZ_CALIBRATION,
    LIVE_LASER,
    LIVE_TRACK,
    LIVE_ZOOM_ENTRY,
    LIVE_ZOOM_IN,
    LIVE_ZOOM_OUT,
    LIVE_DEFINITION,
    LIVE_MUTE,
    LIVE_FULLSCREEN,
    BOTTOM_RECORD,
    BOTTOM_SNAPSHOT,
    BOTTOM_SPEAK,
    BOTTOM_REPLAY,
    BOTTOM_ACTION_PANEL_OPEN,
    ACTION_PANEL_CLOUD,
    ACTION_PANEL_SD,
    PLAYBACK_TIMELINE,
    PLAYBACK_DATE,
    CLOUD_EDIT,

    PLAYBACK_ITEM,

    SD_DOWNLOAD,
}
