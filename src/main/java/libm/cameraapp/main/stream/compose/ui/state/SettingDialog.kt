/*
 * Names which settings dialog is open; AllSettingUiState.visibleDialog defaults to NONE, meaning
 * none shows.
 */
package libm.cameraapp.main.stream.compose.ui.state

/** 设置中当前可见的弹窗。 */
enum class SettingDialog {
    NONE,
    ALL
}
