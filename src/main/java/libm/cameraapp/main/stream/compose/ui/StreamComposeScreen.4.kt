package libm.cameraapp.main.stream.compose.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import libm.cameraapp.main.R
import libm.cameraapp.main.compose.AppColors
import libm.cameraapp.main.stream.compose.ui.component.ptz.rememberPresetImageLoader
import libm.cameraapp.main.stream.compose.ui.component.statbar.ActionPanelTabBar
import libm.cameraapp.main.stream.compose.ui.dialog.PresetDeleteDialog
import libm.cameraapp.main.stream.compose.ui.dialog.PresetEditorDialog

@Composable
fun ActionPanel(
    modifier: Modifier = Modifier,
    state: StreamUiState,
    showLiveTab: Boolean = state.isActionPanelOpen,
    showPlaybackTab: Boolean,
    showPtzTab: Boolean = false,
    onGuideTargetPositioned: (StreamGuideTarget, Rect) -> Unit = { _, _ -> },
    onIntent: (Stream2Intent) -> Unit,
) {
    val density = LocalDensity.current
    val presetImageLoader = rememberPresetImageLoader()
    // The bottom inset is read in pixels and converted to dp with the current density, because
    // offset takes dp.
    val navBarHeight = with(density) { WindowInsets.navigationBars.getBottom(this).toDp() }
    Box(
        modifier = modifier
            .fillMaxWidth()
            .background(AppColors.primaryContainer)
            .clipToBounds(),
        contentAlignment = Alignment.TopStart
    ) {
        // The column has a fixed height and is pinned to the bottom, then shifted up by the
        // navigation bar inset so its content stays above the system bar while the background
        // still fills behind it; clipToBounds on the outer box hides any part pushed past the top.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .height(actionPanelHeight)
                .align(Alignment.BottomCenter)
                .offset(y = -navBarHeight)
        ) {
            // 1. Tab 导航栏
            ActionPanelTabBar(
                batteryPercent = state.batteryPercent,
                batteryStat = state.batteryStat,
                isBatteryCharging = state.isBatteryCharging,
                signalDbm = state.signalDbm,
                is4G = state.is4G,
                isLiveActive = showLiveTab,
                currentTab = state.actionPanelTab,
                isShortcutsVisible = state.isShortcutsVisible,
                isSdVisible = state.isSdVisible,
                isCloudVisible = state.isCloudVisible,
                isShakeVisible = state.isShakeVisible && !state.streamMode.isPlayback,
                isPtzSupported = showPtzTab || state.isPtzSupported || state.isPtzAvailable,
                isTrinocular = state.isTrinocular,
                onGuideTargetPositioned = onGuideTargetPositioned,
                onIntent = onIntent
            )

            // 2. 内容区
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .weight(1f),
                contentAlignment = Alignment.TopStart
            ) {
                // The when expression covers every ActionPanelTab value, so adding a tab requires
                // adding a branch here. PTZ gets showPtzTab, and the two playback tabs get
                // showPlaybackTab.
                when (state.actionPanelTab) {
                    ActionPanelTab.PTZ -> {
                        ActionPanelPtz(
                            state,
                            showPtzTab,
                            onGuideTargetPositioned,
                            onIntent
                        )
                    }

                    ActionPanelTab.CLOUD_PLAYBACK -> {
                        ActionPanelCloudPlayback(
                            state,
                            showPlaybackTab,
                            onGuideTargetPositioned,
                            onIntent
                        )
                    }

                    ActionPanelTab.SD_CARD -> ActionPanelSdCard(
                        state,
                        showPlaybackTab,
                        onGuideTargetPositioned,
                        onIntent
                    )

                    ActionPanelTab.SHORTCUTS -> ActionPanelShortcuts(
                        state,
                        onIntent
                    )
                }
                // 预置点控制面板，从底部滑入
                AnimatedVisibility(
                    visible = state.isPresetPanelVisible && state.isPresetEntryVisible,
                    enter = slideInVertically(
                        animationSpec = tween(300, 0, FastOutSlowInEasing),
                        initialOffsetY = { it },
                    ),
                    exit = slideOutVertically(
                        animationSpec = tween(300, 0, FastOutSlowInEasing),
                        targetOffsetY = { it },
                    ),
                    modifier = Modifier.fillMaxSize(),
                ) {
                    // If presetControlIndex is out of range (for example after a preset is
                    // deleted), the panel slides in empty instead of failing; getOrNull turns a
                    // bad index into null.
                    val item = state.presetItems.getOrNull(state.presetControlIndex) ?: return@AnimatedVisibility
                    presetControlContent(
                        item = item,
                        state = state,
                        loader = presetImageLoader,
                        onIntent = onIntent,
                        animatedVisibilityScope = this,
                    )
                }
            }
        }
        // Preset editor dialog 预置点编辑对话框
        val editorPreview = state.presetEditorPreviewBitmap
        // The dialogs sit outside the offset column, so their placement does not depend on the
        // panel height or the navigation bar inset.
        PresetEditorDialog(
            isVisible = state.isPresetEditorVisible,
            currentPos = state.presetEditorPos,
            presetName = state.presetEditorName,
            title = if (state.presetEditorMode == PresetEditMode.CREATE) {
                stringResource(R.string.ui_add_preset)
            } else {
                stringResource(R.string.ui_edit_preset)
            },
            onNameChange = { name -> onPresetNameChanged(onIntent, name) },
            editorContent = when {
                // Preview content is chosen in priority order: a captured preview bitmap comes
                // first, then create mode shows nothing, and edit mode falls back to the stored
                // preset's image unless that preset is a default one or the index is out of range.
                editorPreview != null -> {
                    { PresetPreviewImage(bitmap = editorPreview) }
                }

                state.presetEditorMode == PresetEditMode.CREATE -> null
                else -> state.presetItems.getOrNull(state.presetEditorIndex)
                    ?.takeUnless { it.isDefault }
                    ?.let { item -> { presetControlContent(item = item, state = state, loader = presetImageLoader) } }
            },
            isLoading = state.isPresetOperationLoading,
            onIntent = onIntent,
        )
        // An out-of-range presetDeleteIndex gives an empty name rather than an error.
        PresetDeleteDialog(
            isVisible = state.isPresetDeleteDialogVisible,
            presetName = state.presetItems.getOrNull(state.presetDeleteIndex)?.name.orEmpty(),
            isLoading = state.isPresetOperationLoading,
            onIntent = onIntent,
        )
    }

}
