/*
 * Four dialog states, one held at a time; no transitions are defined here.
 */
package libm.cameraapp.main.stream.compose.ui

enum class SdFormatDialog {
    NONE,
    ACTION,
    MANUAL_CONFIRM,
    NEED_FORMAT_CONFIRM,
}
