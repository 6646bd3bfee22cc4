package libm.cameraapp.main.stream.compose.ui

import android.graphics.Bitmap
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import libm.cameraapp.main.compose.AppColors
import libm.cameraapp.main.stream.compose.presentation.mapper.StreamUiMapper
import libm.cameraapp.main.stream.compose.ui.component.allsetting.AllSettingBottomSheet
import libm.cameraapp.main.stream.compose.ui.component.common.LinkageFrameCaptureEffect
import libm.cameraapp.main.stream.compose.ui.component.common.PlaybackSourceBottomSheet
import libm.cameraapp.main.stream.compose.ui.dialog.showBuy4gCloudDialog
import libm.cameraapp.main.stream.compose.ui.dialog.showDeleteDeviceConfirmDialog
import libm.cameraapp.main.stream.compose.ui.dialog.DevRebootConfirmDialog
import libm.cameraapp.main.stream.compose.ui.dialog.LongWatchReminderDialog
import libm.cameraapp.main.stream.compose.ui.dialog.offlineHelpDialog
import libm.cameraapp.main.stream.compose.ui.dialog.PtzCalibrationBottomSheet
import libm.cameraapp.main.stream.compose.ui.dialog.RenameDeviceDialog
import libm.cameraapp.main.stream.compose.ui.dialog.SdFormatActionDialog
import libm.cameraapp.main.stream.compose.ui.dialog.SdFormatConfirmDialog
import libm.cameraapp.main.stream.compose.ui.dialog.SettingOperationLoadingDialog
import libm.cameraapp.main.stream.compose.ui.dialog.SimExpiredDialog
import libm.cameraapp.main.stream.compose.ui.dialog.SlAlarmConfirmDialog
import libm.cameraapp.main.stream.compose.ui.dialog.ZoomCalibrationConfirmDialog
import libm.cameraapp.main.stream.compose.ui.state.SettingDialog
import libm.cameraapp.main.stream.data.PlayerMode

@Composable
fun StreamComposeContent(
    modifier: Modifier = Modifier,
    state: StreamUiState = StreamUiState(),
    frameSource: Any? = null,
    layout: CameraLayout? = null,
    onIntent: (Stream2Intent) -> Unit = {},
    onIntValue: (Int) -> Unit = {},
    onAction: () -> Unit = {},
    onIndex: (Int) -> Unit = {},
    selectedIndex: Int? = null,
    onIntSelect: (Int) -> Unit = {},
    keepState: Boolean = false
) {
    // 渲染规则：
    // 1. 布局优先级：参数显式传入 > state 中已识别的 cameraLayout > 由 capability/状态兜底推导。
    // 2. 兜底推导的命中顺序为 SPLICING > TRINOCULAR > BINOCULAR，均未命中时同样使用 BINOCULAR。
    val onBackClick: () -> Unit = { onBackClick2(onIntent) }
    // The definition icon depends on the region and channel flags of the incoming state. It is
    // taken before the layout override, so it reads the original isSplicing, not the resolved one.
    val resolvedDefinitionType = StreamUiMapper.mapDefinitionIconType(
        definitionType = state.definition,
        isCn = state.isCn,
        isMoreChannel = state.isMoreChannel,
        isSplicing = state.isSplicing
    )
    // Screen size comes from the configuration in dp and is rounded to whole pixels. For example,
    // 360 dp at density 3 gives 1080 px. These pixel values, together with the fixed 100 dp
    // toolbar and 112.5 dp definition heights, are passed to the linkage drag, fling and drag-end
    // handlers, which receive the same bounds.
    val configuration = LocalConfiguration.current
    val density = LocalDensity.current
    val screenWidthPx = with(density) { configuration.screenWidthDp.dp.roundToPx() }
    val screenHeightPx = with(density) { configuration.screenHeightDp.dp.roundToPx() }
    val toolbarHeight100Px = with(density) { 100.dp.roundToPx() }
    val definitionHeight112Px = with(density) { 112.5f.dp.roundToPx() }
    // The layout comes from the explicit parameter first, then from the state's recognised layout.
    // UNKNOWN counts as not recognised. Only then is it derived from the state flags in the order
    // splicing, trinocular, binocular. If no flag is set, it falls back to BINOCULAR, so this
    // value is never UNKNOWN unless the caller passes UNKNOWN as the layout.
    val resolvedLayout = layout
        ?: state.cameraLayout.takeUnless { it == CameraLayout.UNKNOWN }
        ?: when {
            state.isSplicing -> CameraLayout.SPLICING
            state.isTrinocular -> CameraLayout.TRINOCULAR
            state.isBinocular -> CameraLayout.BINOCULAR
            else -> CameraLayout.BINOCULAR
        }
    // 按最终布局覆盖多目标志与画面宽高比
    val resolvedState = when (resolvedLayout) {
        CameraLayout.SPLICING -> state.copy(
            isBinocular = false,
            isSplicing = true,
            isTrinocular = false,
            surfaceAspectRatio = 3.2f
        )
        // Trinocular also forces isLandscapeWithBackground to true. 0.5925926 is 16/27.
        CameraLayout.TRINOCULAR -> state.copy(
            isBinocular = false,
            isSplicing = false,
            isTrinocular = true,
            isLandscapeWithBackground = true,
            surfaceAspectRatio = 0.5925926f
        )
        // 0.8888889 is 16/18.
        CameraLayout.BINOCULAR -> state.copy(
            isBinocular = true,
            isSplicing = false,
            isTrinocular = false,
            surfaceAspectRatio = 0.8888889f
        )
        // 1.7777778 is 16/9. SPLICING uses a fixed 3.2.
        CameraLayout.MONOCULAR -> state.copy(
            isBinocular = false,
            isSplicing = false,
            isTrinocular = false,
            surfaceAspectRatio = 1.7777778f
        )
        // UNKNOWN passes the state through unchanged, including its own flags and aspect ratio.
        CameraLayout.UNKNOWN -> state
    }
    // This scroll state exists only for portrait trinocular. Because remember is called
    // conditionally, the scroll position is dropped whenever either condition turns false and
    // starts at zero when it turns true again.
    val streamPortraitScrollState = if (resolvedState.isPortrait && resolvedState.isTrinocular) {
        rememberScrollState()
    } else {
        null
    }
    val streamLandscapeScrollState = rememberScrollState()
    // The portrait list width starts at 0 and survives recomposition. Until it is written during
    // layout, anything using it sees zero.
    val streamPortraitListWidthPx = remember { mutableStateOf(0) }
    // Linkage frames are captured only during live play with the linkage view shown, and never for
    // splicing layouts.
    val shouldCaptureLinkageFrame = !resolvedState.isSplicing &&
        resolvedState.playerMode == PlayerMode.LIVE &&
        resolvedState.isLinkageVisible
    // Trinocular samples more often (200 ms) and larger (720) than the other layouts (1000 ms,
    // 320). Each capture is forwarded as an intent through onLinkageFrameUpdated.
    val linkageCaptureIntervalMs = if (resolvedState.isTrinocular) 200L else 1000L
    val linkageCaptureTargetSize = if (resolvedState.isTrinocular) 720 else 320
    val onLinkageFrameCaptured: (Bitmap) -> Unit = { bitmap ->
        onLinkageFrameUpdated(onIntent, bitmap)
    }

    LinkageFrameCaptureEffect(
        frameSource = frameSource,
        enabled = shouldCaptureLinkageFrame,
        intervalMs = linkageCaptureIntervalMs,
        targetSize = linkageCaptureTargetSize,
        onFrameUpdated = onLinkageFrameCaptured
    )

    BackHandler(enabled = false) {
        runAction(onBackClick)
    }
    // Seek callbacks wrap the raw int, no-arg and index callbacks, so each seek step reaches both
    // the intent channel and the matching plain callback.
    val playbackSeekChange: (Int) -> Unit = { progress -> onPlaybackSeekChange(onIntent, onIntValue, progress) }
    val playbackSeekStart: () -> Unit = { onPlaybackSeekStart(onIntent, onAction) }
    val playbackSeekStop: (Int) -> Unit = { progress -> onPlaybackSeekStop(onIntent, onIndex, progress) }
    val linkageDragMove: (Float, Float, Float, Float) -> Unit = { x, y, dx, dy ->
        onLinkageDragMove(
            onIntent,
            toolbarHeight100Px,
            definitionHeight112Px,
            screenWidthPx,
            screenHeightPx,
            x,
            y,
            dx,
            dy
        )
    }
    val linkageFling: (Float, Float) -> Unit = { velocityX, velocityY ->
        onLinkageFling(
            onIntent,
            toolbarHeight100Px,
            definitionHeight112Px,
            screenWidthPx,
            screenHeightPx,
            velocityX,
            velocityY
        )
    }
    val linkageDragEnd: (Float, Float) -> Unit = { x, y ->
        onLinkageDragEnd(
            onIntent,
            toolbarHeight100Px,
            definitionHeight112Px,
            screenWidthPx,
            screenHeightPx,
            x,
            y
        )
    }
    // The scope is passed down as boxWithConstraintsScope so the layout can read the measured
    // constraints.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .background(AppColors.greenSuccess)
    ) {
        streamContentLayout(
            resolvedLayout = resolvedLayout,
            resolvedState = resolvedState,
            selectedIndex = selectedIndex,
            density = density,
            keepState = keepState,
            frameSource = frameSource,
            onIntent = onIntent,
            toolbarHeight100Px = toolbarHeight100Px,
            definitionHeight112Px = definitionHeight112Px,
            onIntSelect = onIntSelect,
            streamPortraitScrollState = streamPortraitScrollState,
            streamLandscapeScrollState = streamLandscapeScrollState,
            resolvedDefinitionType = resolvedDefinitionType,
            screenWidthPx = screenWidthPx,
            screenHeightPx = screenHeightPx,
            onPlaybackSeekChange = playbackSeekChange,
            onPlaybackSeekStart = playbackSeekStart,
            onPlaybackSeekStop = playbackSeekStop,
            onLinkageDragMove = linkageDragMove,
            onLinkageFling = linkageFling,
            onLinkageDragEnd = linkageDragEnd,
            streamPortraitListWidthPx = streamPortraitListWidthPx,
            boxWithConstraintsScope = this
        )
    }

    // Each dialog below is always composed and shows or hides only through its visible flag, so
    // the order of the calls does not depend on state.
    SimExpiredDialog(
        visible = resolvedState.isSimExpiredDialogVisible,
        isDeviceHost = resolvedState.isDeviceHost,
        onIntent = onIntent
    )

    offlineHelpDialog(
        visible = resolvedState.isOfflineHelpDialogVisible,
        offlineHelpSettings = resolvedState.offlineHelpLowPower,
        isExtendedWarranty = resolvedState.isExtendedWarranty,
        onIntent = onIntent
    )

    SlAlarmConfirmDialog(
        visible = resolvedState.isSlAlarmConfirmDialogVisible,
        onIntent = onIntent
    )

    PtzCalibrationBottomSheet(
        visible = resolvedState.isPtzCalibrationBottomSheetVisible,
        onIntent = onIntent
    )

    // One sdFormatDialog value drives two dialogs. ACTION shows the action dialog. MANUAL_CONFIRM
    // and NEED_FORMAT_CONFIRM both show the confirm dialog, and NEED_FORMAT_CONFIRM also sets
    // isNeedFormatConfirm. Any other value shows neither.
    SdFormatActionDialog(
        visible = resolvedState.sdFormatDialog == SdFormatDialog.ACTION,
        onIntent = onIntent
    )

    SdFormatConfirmDialog(
        visible = resolvedState.sdFormatDialog == SdFormatDialog.MANUAL_CONFIRM || resolvedState.sdFormatDialog == SdFormatDialog.NEED_FORMAT_CONFIRM,
        isNeedFormatConfirm = resolvedState.sdFormatDialog == SdFormatDialog.NEED_FORMAT_CONFIRM,
        onIntent = onIntent
    )

    showBuy4gCloudDialog(
        visible = resolvedState.isBuy4gCloudDialogVisible,
        isBatteryEntryVisible = resolvedState.isBatteryEntryVisible,
        onIntent = onIntent
    )

    LongWatchReminderDialog(
        visible = resolvedState.isLongWatchReminderDialogVisible,
        is4G = resolvedState.is4G,
        onIntent = onIntent
    )

    PlaybackSourceBottomSheet(
        visible = resolvedState.isPlaybackSourceDialogVisible,
        onIntent = onIntent
    )

    // The full settings sheet is visible only while visibleDialog is ALL. Closing it sends the
    // dismiss intent instead of changing local state.
    AllSettingBottomSheet(
        visible = resolvedState.allSetting.visibleDialog == SettingDialog.ALL,
        isActionPanelOpen = resolvedState.isActionPanelOpen,
        allSettingState = resolvedState.allSetting,
        deviceProperty = resolvedState.deviceProperty,
        effectiveSdState = resolvedState.effectiveSdState,
        showSdUsedPercent = resolvedState.showSdUsedPercent,
        isDeviceHost = resolvedState.isDeviceHost,
        canModifySettings = resolvedState.canModifySettings,
        isAovDevice = resolvedState.isAovDevice,
        isSlalarm = resolvedState.isSlalarm,
        isInfrared = resolvedState.isInfrared,
        isConsumption = resolvedState.isConsumption,
        isPir = resolvedState.isPir,
        isCall = resolvedState.isCall,
        isLPR = resolvedState.isLPR,
        isPersonTrack = resolvedState.isPersonTrack,
        isSystemTalkUnsupported = resolvedState.isSystemTalkUnsupported,
        isUpSideDown = resolvedState.isUpSideDown,
        isFlipNotSupport = resolvedState.isFlipNotSupport,
        isSettingLedNotSupport = resolvedState.isSettingLedNotSupport,
        isZoom = resolvedState.isZoom,
        isDigitalZoom = resolvedState.isDigitalZoom,
        isAiRectDoNotShow = resolvedState.isAiRectDoNotShow,
        isAlarmControlSupported = resolvedState.isAlarmControlSupported,
        isEnergySaving = resolvedState.isEnergySaving,
        is4G = resolvedState.is4G,
        canBuyCloud = resolvedState.canBuyCloud,
        isAllTimePowerModeHidden = resolvedState.isAllTimePowerModeHidden,
        deviceVersionCode = resolvedState.deviceTVersion,
        title = resolvedState.title,
        onVisibleChange = { dispatchDismissAllSetting(onIntent) },
        onIntent = onIntent
    )

    // The rename, reboot, delete, zoom-calibration and loading dialogs all read from allSetting,
    // so they can appear while the settings sheet is open.
    RenameDeviceDialog(
        visible = resolvedState.allSetting.renameDialogVisible,
        value = resolvedState.allSetting.renameValue,
        onIntent = onIntent
    )

    DevRebootConfirmDialog(
        visible = resolvedState.allSetting.devRebootDialogVisible,
        onIntent = onIntent
    )

    showDeleteDeviceConfirmDialog(
        visible = resolvedState.allSetting.deleteDeviceDialogVisible,
        onIntent = onIntent
    )

    ZoomCalibrationConfirmDialog(
        visible = resolvedState.allSetting.zoomCalibrationDialogVisible,
        countdownSeconds = resolvedState.allSetting.zoomCalibrationTimeoutSeconds,
        onIntent = onIntent
    )

    SettingOperationLoadingDialog(
        visible = resolvedState.allSetting.operationLoading
    )
}
