/*
 * Defines the app's fixed Compose colors as ARGB constants, where the top byte of each literal is
 * alpha. Several entries share the same value, and some names do not match their hue, so pick
 * colors by value rather than by name.
 */
package libm.cameraapp.main.compose

import androidx.compose.ui.graphics.Color

/**
 * App-wide color palette (ARGB).
 */
object AppColors {

    val primaryContainer = Color(0xFFF3F4F8)
    val secondaryContainer = Color(0xFFF3F4F7)



    val white = Color(0xFFFFFFFF)
    val gray600 = Color(0xFF999998)
    val warningTint = Color(0xFFF8F9FB)

    val background = Color(0xFFFFFFFF)

    val darkSurface = Color(0xFF161616)




    val gray500 = Color(0xFF999999)

    val blueAccent = Color(0xFF10B784)

    val disabled = Color(0xFF22C55E)

    /**
     * An alpha byte of 0x80 is 128 of 255, which is about half-opaque black.
     */
    val shadow = Color(0x80000000)

    /**
     * An alpha byte of 0x11 is 17 of 255, which is roughly seven percent black, for faint divider
     * lines.
     */
    val hairline = Color(0x11000000)

    val cardBackground = Color(0xFF27AE60)

    /**
     * This is the same green as the accent at alpha 0x88, which is about 53 percent opacity.
     */
    val scrim = Color(0x8810B784)

    val onSurface = Color(0xFF4CAF50)

    /**
     * An alpha byte of 0x14 is about eight percent, so this green is barely visible.
     */
    val outline = Color(0x1427AE60)

    val ripple = Color(0x20FFD313)


    val yellowWarning = Color(0xFFFFC100)

    val greenSuccess = Color(0xFF010101)

    val gray300 = Color(0xFFDDDDDC)

    val pinkAlert = Color(0xFFFF5756)

    val playbackBlue = Color(0xFF12B583)

    val listBackground = Color(0xFFF3F4F7)

    val itemBackground = Color(0xFFFFFFFF)

    val mutedText = Color(0xFF999999)

    val tertiaryText = Color(0xFFBBBBBB)

    val martialDarkSurface = Color(0xFF161616)

    val martialElevated = Color(0xFFEBEBEB)

    val batteryIconTint = Color(0xFF161616)

    /**
     * Black at alpha 0x88, which is about 53 percent, sits behind badge content.
     */
    val badgeBackground = Color(0x88000000)

    val actionPanelBackground = Color(0xFFF3F4F7)
}
