/*
 * Shows a full-height modal bottom sheet with a single tappable row that asks for automatic PTZ
 * calibration, and draws nothing while hidden. Every user action leaves through onIntent:
 * dismissing sends DismissPtzCalibrationBottomSheet, and tapping the row sends
 * PtzCalibrationAutoClick. The sheet never hides itself, so the caller must set visible to false.
 */
package libm.cameraapp.main.stream.compose.ui.dialog

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.ui.Stream2Intent

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PtzCalibrationBottomSheet(
    visible: Boolean,
    onIntent: (Stream2Intent) -> Unit
) {
    // Returning before rememberModalBottomSheetState drops the sheet state while hidden, so each
    // new showing starts with fresh state.
    if (!visible) return

    // Skipping the partial state makes the sheet open straight to full height, with no half-open
    // stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)

    // Swiping down or tapping the scrim only sends this intent, and the sheet stays on screen
    // until visible turns false.
    ModalBottomSheet(
        onDismissRequest = { onIntent(Stream2Intent.DismissPtzCalibrationBottomSheet) },
        sheetState = sheetState,
        containerColor = Color.White
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .padding(bottom = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(
                text = stringResource(R.string.ptz_calibration_auto),
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onIntent(Stream2Intent.PtzCalibrationAutoClick) }
                    .padding(horizontal = 24.dp, vertical = 20.dp),
                color = Color.Black,
                fontSize = 18.sp,
                fontWeight = FontWeight.Bold
            )
        }
    }
}
