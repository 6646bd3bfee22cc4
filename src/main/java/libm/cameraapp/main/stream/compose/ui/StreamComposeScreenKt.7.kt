package libm.cameraapp.main.stream.compose.ui

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.snapshots.SnapshotStateMap
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.unit.dp
import coil.ImageLoader
import libm.cameraapp.main.compose.AppColors
import libm.cameraapp.main.stream.compose.ui.component.common.BottomActionBar
import libm.cameraapp.main.stream.compose.ui.component.ptz.PresetControlPanel

@Composable
private fun BitmapImage(
    bitmap: Bitmap,
) {
    // Crop fills the whole box and keeps the aspect ratio, so edges of a bitmap with a different
    // ratio are cut off.
    Image(
        bitmap = bitmap.asImageBitmap(),
        contentDescription = null,
        modifier = Modifier.fillMaxSize(),
        contentScale = ContentScale.Crop,
    )
}

@Composable
private fun PresetPanelContent(
    state: StreamUiState,
    item: PresetUiItem,
    imageLoader: ImageLoader,
) {
    PresetControlPanel(item, state.presetPanelState, Modifier.fillMaxSize(), imageLoader)
}

private fun ignoreIntValue(
    value: Int,
) {
}

/**
 * This reads the current value. When it is called during composition, the caller subscribes to
 * changes of the state.
 */
private fun getBooleanState(
    state: androidx.compose.runtime.MutableState<Boolean>,
): Boolean = state.value

private fun setBooleanState(
    state: androidx.compose.runtime.MutableState<Boolean>,
    value: Boolean,
) {
    state.value = value
}

private fun getIntState(
    state: androidx.compose.runtime.MutableState<Int>,
): Int = state.value

private fun setIntState(
    state: androidx.compose.runtime.MutableState<Int>,
    value: Int,
) {
    state.value = value
}

// Reports the bottom edge of the node in root coordinates.
private fun reportLinkageX(
    listener: (Float) -> Unit,
    coordinates: LayoutCoordinates,
) {
    listener(coordinates.positionInRoot().y + coordinates.size.height)
}

private fun onLinkageFrameUpdated(
    onIntent: (Stream2Intent) -> Unit,
    bitmap: Bitmap,
) {
    onIntent(Stream2Intent.LinkageFrameUpdated(bitmap))
}

private fun clearFlagIfInactive(
    state: StreamUiState,
    flag: androidx.compose.runtime.MutableState<Boolean>,
    value: androidx.compose.ui.unit.Dp,
) {
    // This only ever clears the flag. An open panel leaves it unchanged, and nothing here sets it
    // to true.
    if (!state.isActionPanelOpen) {
        flag.value = false
    }
}

private fun onBackClick2(
    onIntent: (Stream2Intent) -> Unit,
) {
    onIntent(Stream2Intent.BackClick)
}

private fun getDpValue(
    state: androidx.compose.runtime.State<androidx.compose.ui.unit.Dp>,
): Float = state.value.value

private fun onPresetNameChanged(
    onIntent: (Stream2Intent) -> Unit,
    value: String,
) {
    onIntent(Stream2Intent.PresetNameChanged(value))
}

private fun recordGuideTargetBounds(
    boundsMap: SnapshotStateMap<StreamGuideTarget, Rect>,
    target: StreamGuideTarget,
    bounds: Rect,
) {
    // A later report for the same target replaces the earlier bounds. Writing to the snapshot map
    // recomposes its readers.
    boundsMap[target] = bounds
}

private fun runAction(
    action: () -> Unit,
) {
    action()
}

private fun runCallback(
    callback: () -> Unit,
) {
    callback()
}

private fun onTrinocularLaserLightClick(
    onIntent: (Stream2Intent) -> Unit,
) {
    onIntent(Stream2Intent.TrinocularLaserLightClick)
}

private fun onPlaybackSeekStart(
    onIntent: (Stream2Intent) -> Unit,
    onSeekStart: () -> Unit,
) {
    // The intent goes out before the local seek callback, so the state holder sees the seek start
    // first. The change and stop helpers keep the same order.
    onIntent(Stream2Intent.PlaybackSeekStart)
    onSeekStart()
}

private fun onPlaybackSeekChange(
    onIntent: (Stream2Intent) -> Unit,
    onSeekChange: (Int) -> Unit,
    position: Int,
) {
    // Each position is forwarded unchanged, both to the intent and to the local listener.
    onIntent(Stream2Intent.PlaybackSeekChange(position))
    onSeekChange(position)
}

private fun onPlaybackSeekStop(
    onIntent: (Stream2Intent) -> Unit,
    onSeekStop: (Int) -> Unit,
    position: Int,
) {
    onIntent(Stream2Intent.PlaybackSeekStop(position))
    onSeekStop(position)
}

private fun forwardIntValue(
    listener: (Int) -> Unit,
    value: Int,
) {
    listener(value)
}

private fun forwardIntChange(
    listener: (Int) -> Unit,
    value: Int,
) {
    listener(value)
}

private fun onLinkageDragMove(
    onIntent: (Stream2Intent) -> Unit,
    viewportWidth: Int,
    viewportHeight: Int,
    displayWidth: Int,
    displayHeight: Int,
    left: Float,
    top: Float,
    right: Float,
    bottom: Float,
) {
    // The left and top edges are sent as x and y, and the right and bottom values are sent as
    // deltaX and deltaY, alongside the viewport and display sizes.
    onIntent(
        Stream2Intent.LinkageDragMove(
            x = left,
            y = top,
            deltaX = right,
            deltaY = bottom,
            viewportWidth = viewportWidth,
            viewportHeight = viewportHeight,
            displayWidth = displayWidth,
            displayHeight = displayHeight,
        ),
    )
}

private fun onLinkageFling(
    onIntent: (Stream2Intent) -> Unit,
    viewportWidth: Int,
    viewportHeight: Int,
    displayWidth: Int,
    displayHeight: Int,
    velocityX: Float,
    velocityY: Float,
) {
    // Velocities are passed through without scaling, together with the viewport and display sizes
    // they were measured against.
    onIntent(
        Stream2Intent.LinkageFling(
            velocityX = velocityX,
            velocityY = velocityY,
            viewportWidth = viewportWidth,
            viewportHeight = viewportHeight,
            displayWidth = displayWidth,
            displayHeight = displayHeight,
        ),
    )
}

@Composable
internal fun ActionPanelCloudPlayback(
    state: StreamUiState,
    isLandscape: Boolean,
    onBottomBarSpacerBoundsChanged: (StreamGuideTarget, Rect) -> Unit = { _, _ -> },
    onIntent: (Stream2Intent) -> Unit,
) {
    // This always opens the playback tab on CLOUD and passes everything else through unchanged.
    ActionPanelCloudPlaybackTab(state, PlaybackTab.CLOUD, isLandscape, onBottomBarSpacerBoundsChanged, onIntent)
}

@Composable
internal fun ActionPanelHost(
    modifier: Modifier = Modifier,
    state: StreamUiState,
    showActionPanel: Boolean,
    isLandscape: Boolean,
    isLandscapeFullscreen: Boolean = false,
    onBottomBarSpacerBoundsChanged: (StreamGuideTarget, Rect) -> Unit = { _, _ -> },
    onIntent: (Stream2Intent) -> Unit,
) {
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(if (showActionPanel) AppColors.actionPanelBackground else Color.White)
            .clipToBounds(),
    ) {
        // A null remaining time means no auto calibration is running. Zero still counts as
        // running, so the blur and overlay stay up until the value becomes null.
        val hasAutoCalibration = state.ptzAutoCalibrationRemainingSeconds != null
        if (showActionPanel) {
            // The panel is blurred while the auto calibration overlay covers it.
            ActionPanel(
                Modifier.fillMaxSize().then(if (hasAutoCalibration) Modifier.blur(25.dp) else Modifier),
                state,
                true,
                isLandscape,
                isLandscapeFullscreen,
                onBottomBarSpacerBoundsChanged,
                onIntent,
            )
        }
        if (hasAutoCalibration) {
            // This is placed after the ActionPanel in the Box so it draws on top of the blurred
            // panel. It also shows when the panel itself is hidden.
            ptzAutoCalibrationPanel(Modifier.fillMaxSize(), state.ptzAutoCalibrationRemainingSeconds)
        }
        val isActionPanelOpen = state.isActionPanelOpen
        // An open panel on the shortcuts tab (or an expanded panel) hides the bottom action bar,
        // except in landscape fullscreen.
        val hideBottomBar = !isLandscapeFullscreen && isActionPanelOpen &&
            (state.actionPanelTab == ActionPanelTab.SHORTCUTS || state.isActionPanelExpanded)
        // When isBottomBarVisible is false, neither bar is composed, whatever the panel state.
        if (state.isBottomBarVisible) {
            Box(
                modifier = Modifier
                    .align(Alignment.BottomCenter)
                    .navigationBarsPadding(),
                contentAlignment = Alignment.Center,
            ) {
                // In playback, the collapsed bar shows only while the panel is closed, and
                // hideBottomBar does not apply to it. With the panel open in playback, no bottom
                // bar is drawn at all.
                if (state.playerMode.isPlayback && !isActionPanelOpen) {
                    CollapsedPlaybackBottomBar(
                        state = state,
                        onBottomBarSpacerBoundsChanged = onBottomBarSpacerBoundsChanged,
                        onIntent = onIntent,
                    )
                } else if (!state.playerMode.isPlayback && !hideBottomBar) {
                    // The live action bar never appears in playback mode. It is also suppressed
                    // whenever hideBottomBar holds.
                    BottomActionBar(
                        showSnapshot = state.isSnapshotVisible,
                        showSpeak = state.isSpeakVisible,
                        showRecord = state.isRecordVisible,
                        isActionPanelOpen = isActionPanelOpen,
                        isSpeaking = state.isSpeaking,
                        isRecording = state.isRecording,
                        onBottomBarSpacerBoundsChanged = onBottomBarSpacerBoundsChanged,
                        onIntent = onIntent,
                    )
                }
            }
        }
    }
}
