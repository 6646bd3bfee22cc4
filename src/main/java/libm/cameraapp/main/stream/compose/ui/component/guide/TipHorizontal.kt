/*
 * Three horizontal alignment choices for a guide tip: START, CENTER or END.
 */
package libm.cameraapp.main.stream.compose.ui.component.guide

enum class TipHorizontal { START, CENTER, END }
