/*
 * Offers SD card playback, cloud playback or cancel in a bottom sheet. The sheet keeps no state of
 * its own: whether it shows depends only on visible, so the caller must clear that flag when it
 * handles the intents. A swipe down or a tap outside sends the same dismiss intent as the Cancel
 * row. Each row is a full-width centred text that sends one intent.
 */
package libm.cameraapp.main.stream.compose.ui.component.common

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import libm.cameraapp.main.R
import libm.cameraapp.main.compose.AppColors
import libm.cameraapp.main.stream.compose.ui.PlaybackTab
import libm.cameraapp.main.stream.compose.ui.Stream2Intent

/**
 * Lets the user pick SD card or cloud playback; a pick sends PlaybackSourceSelected, closing the
 * sheet DismissPlaybackSourceDialog.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlaybackSourceBottomSheet(
    visible: Boolean,
    onIntent: (Stream2Intent) -> Unit,
) {
    // When hidden, nothing is composed, so the sheet state is created anew each time the sheet
    // opens.
    if (!visible) return
    ModalBottomSheet(
        onDismissRequest = { onIntent(Stream2Intent.DismissPlaybackSourceDialog) },
        sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true),
        containerColor = AppColors.background,
    ) {
        // navigationBarsPadding keeps the Cancel row above the system navigation bar.
        Column(modifier = Modifier.fillMaxWidth().navigationBarsPadding().padding(bottom = 12.dp)) {
            PlaybackSourceRow(stringResource(R.string.card_playback)) {
                onIntent(Stream2Intent.PlaybackSourceSelected(PlaybackTab.SD))
            }
            PlaybackSourceRow(stringResource(R.string.cloud_playback)) {
                onIntent(Stream2Intent.PlaybackSourceSelected(PlaybackTab.CLOUD))
            }
            // Cancel sends the same intent as dismissing the sheet.
            PlaybackSourceRow(stringResource(R.string.cancel)) {
                onIntent(Stream2Intent.DismissPlaybackSourceDialog)
            }
        }
    }
}

/**
 * The row fills the width, so the whole line is a tap target.
 */
@Composable
private fun PlaybackSourceRow(text: String, onClick: () -> Unit) {
    Text(
        text = text,
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(vertical = 16.dp),
        color = AppColors.darkSurface,
        fontSize = 16.sp,
        textAlign = TextAlign.Center,
    )
}
