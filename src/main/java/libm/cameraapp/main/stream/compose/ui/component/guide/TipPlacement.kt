/*
 * Pairs one TipVertical with one TipHorizontal, and equality compares both fields.
 */
package libm.cameraapp.main.stream.compose.ui.component.guide

data class TipPlacement(val vertical: TipVertical, val horizontal: TipHorizontal)
