/*
 * Blocks the screen with a spinner for as long as the caller keeps visible true; only the caller
 * can take it away.
 */
package libm.cameraapp.main.stream.compose.ui.dialog

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import libm.cameraapp.main.compose.AppColors

/**
 * A spinner over the screen while a rename, reboot or delete runs; it cannot be dismissed.
 */
@Composable
fun SettingOperationLoadingDialog(visible: Boolean) {
    // Returning early leaves the Dialog out of composition, which is what closes it when visible
    // turns false.
    if (!visible) return
    // The empty onDismissRequest, together with back press and outside taps turned off, keeps the
    // user from closing it.
    Dialog(
        onDismissRequest = {},
        properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false),
    ) {
        // A translucent black card (alpha 0xCC of 0xFF) with 10 dp corners sits behind the 36 dp
        // indicator.
        Box(
            modifier = Modifier
                .background(Color(0xCC000000), RoundedCornerShape(10.dp))
                .padding(20.dp),
            contentAlignment = Alignment.Center,
        ) {
            CircularProgressIndicator(modifier = Modifier.size(36.dp), color = AppColors.blueAccent)
        }
    }
}
