package libm.cameraapp.main.ui.highlight.parameter

/**
 * Margins in px of a step's tip from the edges its constraints join.
 */
data class MarginOffset(val start: Int = 0, val top: Int = 0, val end: Int = 0, val bottom: Int = 0)
