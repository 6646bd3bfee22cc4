/*
 * Draws a status-bar backdrop for the stream toolbar and sets the status-bar icon appearance to
 * match a dark or light theme. The side effect pushes that appearance to the hosting activity's
 * window whether or not a spacer is shown. Only when a spacer is requested is a full-width strip
 * drawn, sized to the status-bar inset. shouldProtectStatusBar decides from the UI state whether
 * that protection applies.
 */
package libm.cameraapp.main.stream.compose.ui

import android.app.Activity
import androidx.activity.compose.LocalActivity
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.statusBars
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalDensity
import androidx.core.view.WindowCompat

@Composable
fun StreamToolbarStatusBarProtection(
    isDark: Boolean,
    showSpacer: Boolean,
    modifier: Modifier = Modifier
) {
    val activity = LocalActivity.current

    // SideEffect runs after each successful composition, so the window appearance keeps following
    // isDark even when no spacer is drawn.
    SideEffect {
        applyLightStatusBars(activity, isDark)
    }

    if (!showSpacer) return

    val density = LocalDensity.current
    // Converts the status-bar top inset from pixels to dp with the current density.
    val topInset = with(density) {
        WindowInsets.statusBars.getTop(this).toDp()
    }

    Spacer(
        modifier = modifier
            .fillMaxWidth()
            .height(topInset)
            .background(if (isDark) Color.Black else Color.White)
    )
}

private fun applyLightStatusBars(activity: Activity?, isDark: Boolean) {
    // With no activity in the composition there is no window to update.
    activity ?: return
    val window = activity.window
    // Light status bars are requested only when isDark is false, matching the white strip drawn
    // below.
    WindowCompat.getInsetsController(window, window.decorView).isAppearanceLightStatusBars = !isDark
}

fun shouldProtectStatusBar(state: StreamUiState): Boolean {
    return when (state.cameraLayout) {
        // Monocular layout protects only when isSingleLongShort is set, while every other layout,
        // UNKNOWN included, protects.
        CameraLayout.MONOCULAR -> state.isSingleLongShort
        CameraLayout.BINOCULAR -> true
        CameraLayout.TRINOCULAR -> true
        CameraLayout.SPLICING -> true
        CameraLayout.UNKNOWN -> true
    }
}
