package libm.cameraapp.main.stream.compose.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.ranges.coerceAtLeast
import libm.cameraapp.main.R
import libm.cameraapp.main.compose.AppColors
import libm.cameraapp.main.stream.compose.ui.state.ShortcutItemUi

/**
 * Passes every argument straight through to `StreamComposeContent` in declaration order, so the
 * defaults here are what a caller without them gets.
 */
@Composable
fun StreamComposeScreen(
    modifier: Modifier = Modifier,
    uiState: StreamUiState = StreamUiState(),
    paletteState: Any? = null,
    cameraLayout: CameraLayout? = null,
    onStreamIntent: (Stream2Intent) -> Unit = { },
    onJumpToSettingsTab: (Int) -> Unit = {},
    onOpenGalleryRequested: () -> Unit = {},
    onRequestBrightnessSync: (Int) -> Unit = {},
) {
    StreamComposeContent(
        modifier,
        uiState,
        paletteState,
        cameraLayout,
        onStreamIntent,
        onJumpToSettingsTab,
        onOpenGalleryRequested,
        onRequestBrightnessSync,
    )
}

@Composable
private fun ShortcutPushRow(
    item: ShortcutItemUi.PushToggle,
    onPushOption: (ShortcutItemUi.PushOption) -> Unit,
) {
    val options = item.options
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 14.dp, bottom = 14.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
    ) {
        // The label and button area split the row 0.23 to 0.77 by weight. Padding after `weight`
        // insets the text inside its own share, so the split stays the same.
        Text(
            text = stringResource(R.string.setting_push),
            modifier = Modifier
                .weight(0.23f)
                .padding(end = 10.dp),
            fontSize = 13.sp,
            textAlign = TextAlign.End,
            color = AppColors.darkSurface,
        )
        Row(
            modifier = Modifier.weight(0.77f),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            options.forEach { option ->
                val isOn = option.value == true
                // `option.value == true` treats a null value as off, for both the selected state
                // and the icon.
                shortcutSegmentButton(
                    stringResource(option.labelRes),
                    isOn,
                    getSettingIcon(option.path, option.value == true),
                    Modifier.weight(1f),
                    { onPushOption(option) },
                )
            }
            // Fill the remaining slots so the row always holds three equal-width cells.
            repeat((3 - options.size).coerceAtLeast(0)) {
                // Each spacer takes weight 1f like a button, so with one option the button gets a
                // third of the 0.77 share, not all of it. With four or more options the count is
                // clamped to zero and the buttons just share the width more narrowly.
                Spacer(modifier = Modifier.weight(1f))
            }
        }
    }
}
