package libm.cameraapp.main.stream.compose.ui.component.common

import android.graphics.Rect

/** 标尺尺寸模型，抽离 Canvas 中的绘制细节。 */
/**
 * Pixel measurements for drawing the zoom ruler: tick spacing, three tick lengths and text sizes.
 */
internal data class ZoomRulerGeometry(
    val minPositionPx: Float,
    val tickStepPx: Float,
    val numberTextSizePx: Float,
    val suffixTextSizePx: Float,
    val suffixTextRect: Rect,
    val longLineLengthPx: Float,
    val middleLineLengthPx: Float,
    val shortLineLengthPx: Float
)
