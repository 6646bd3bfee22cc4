package libm.cameraapp.main.stream.compose.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.ui.component.allsetting.SettingLevelHint
import libm.cameraapp.main.stream.compose.ui.component.allsetting.SettingSectionTitle
import libm.cameraapp.main.stream.compose.ui.component.allsetting.SettingStepSlider
import libm.cameraapp.main.stream.compose.ui.component.ptz.PresetControlPanel
import libm.cameraapp.main.stream.compose.ui.component.ptz.PtzControlPanel

@Composable
fun ActionPanelPresetPanel(
    state: StreamUiState,
    imageLoader: ImageLoader? = null,
    onIntent: (Stream2Intent) -> Unit,
) {
    // Linkage counts as available only when it is enabled and at least one linkage entry exists; a
    // count of zero disables it even while enabled.
    PresetControlPanel(
        showTitle = true,
        presets = state.presetItems,
        presetSlots = state.presetSlots,
        isEditing = state.isPresetEditing,
        linkageEnabled = state.isLinkageEnabled,
        linkageAvailable = state.isLinkageEnabled && state.linkageCount > 0,
        linkageCount = state.linkageCount,
        linkageInterval = state.linkageInterval,
        linkageActive = state.isLinkageActive,
        linkageTarget = state.linkageTarget,
        linkageLocked = state.isLinkageLocked,
        imageLoader = imageLoader,
        onIntent = onIntent,
    )
}

@Composable
fun ActionPanelPtz(
    state: StreamUiState,
    isGuideMode: Boolean = false,
    onGuideTargetBounds: (StreamGuideTarget, Rect) -> Unit = { _, _ -> },
    onIntent: (Stream2Intent) -> Unit,
) {
    // In guide mode linkage counts as available and active even with no linkage entries, so the
    // guided tour can still point at those controls; the preset entry is hidden in guide mode.
    PtzControlPanel(
        showDirection = state.isPtzSupported,
        enabled = state.isPtzEnabled,
        zoomSupported = state.isZoomSupported,
        showPresetEntry = !isGuideMode && state.isPresetEntryVisible,
        speed = state.ptzSpeed,
        linkageEnabled = state.isLinkageEnabled,
        linkageAvailable = state.isLinkageEnabled && (isGuideMode || state.linkageCount > 0),
        // In guide mode the linkage values fall back to fixed ones
        linkageCount = if (!isGuideMode) state.linkageCount else 4,
        linkageInterval = if (isGuideMode && state.linkageInterval < 0) 30 else state.linkageInterval,
        linkageActive = state.isLinkageActive || isGuideMode,
        linkageTarget = state.linkageTarget,
        linkageLocked = state.isLinkageLocked,
        isCruising = state.isCruising,
        cruiseMode = state.cruiseMode,
        trackingEnabled = state.isTrackingEnabled,
        trackingSupported = state.isTrackingSupported,
        isGuideMode = isGuideMode,
        onGuideTargetBounds = onGuideTargetBounds,
        onIntent = onIntent,
    )
}

@Composable
fun ActionPanelSdCard(
    state: StreamUiState,
    isGuideMode: Boolean,
    onGuideTargetBounds: (StreamGuideTarget, Rect) -> Unit = { _, _ -> },
    onIntent: (Stream2Intent) -> Unit,
) {
    // The SD card panel is the playback panel pinned to the SD tab.
    ActionPanelPlayback(state, PlaybackTab.SD, isGuideMode, onGuideTargetBounds, onIntent)
}

@Composable
private fun ShortcutPirSliderRow(
    title: Int,
    level: Int,
    useDistanceLabels: Boolean,
    highlightColor: Int,
    onLevelChange: (Int) -> Unit,
) {
    // The slider has exactly four steps, with off always at index 0; the distance flag swaps only
    // the two outer wording pairs (near/far against low/high).
    val labels = listOf(
        R.string.off,
        if (useDistanceLabels) R.string.near else R.string.low,
        R.string.middle,
        if (useDistanceLabels) R.string.far else R.string.high,
    )
    // Clamp the stored level to the available labels
    val index = level.coerceIn(0, labels.lastIndex)
    Column(modifier = Modifier.fillMaxWidth()) {
        SettingSectionTitle(title = title, topPadding = 14.dp)
        // The slider range is derived from the labels, so adding a label widens the range without
        // touching this call.
        SettingStepSlider(
            index,
            0..labels.lastIndex,
            labels,
            true,
            highlightColor,
            0.dp,
            onLevelChange,
        )
        // The hint receives the clamped index rather than the raw level, so an out-of-range level
        // such as 7 shows the hint for step 3.
        SettingLevelHint(index)
    }
}

@Composable
fun ActionPanelShortcuts(
    state: StreamUiState,
    onIntent: (Stream2Intent) -> Unit,
) {
    // Background and padding come before verticalScroll, so the white fill and the edge insets
    // stay fixed while the items scroll inside them.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(Color.White)
            .padding(start = 10.dp, top = 10.dp, end = 10.dp)
            .verticalScroll(rememberScrollState()),
    ) {
        // Every row shares the same value labels and selected index from the shortcut context
        // rather than per-item values.
        for (item in state.shortcutPanel.items) {
            ShortcutItemRow(
                item,
                state.shortcutContext.valueLabels,
                state.shortcutContext.selectedIndex,
                onIntent,
            )
        }
    }
}
