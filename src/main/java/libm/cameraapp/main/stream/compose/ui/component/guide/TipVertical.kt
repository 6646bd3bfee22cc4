/*
 * Two vertical placement choices, ABOVE or BELOW, used by TipPlacement.
 */
package libm.cameraapp.main.stream.compose.ui.component.guide

enum class TipVertical { ABOVE, BELOW }
