/*
 * Identifies each settings menu entry; every AllSettingMenuUi carries one as its id.
 */
package libm.cameraapp.main.stream.compose.ui.state

enum class SettingMenuId {
    INFO,
    SYSTEM,
    SD_CARD,
    PUSH,
    CONSUMPTION,
    PIR,
    ALARM
}
