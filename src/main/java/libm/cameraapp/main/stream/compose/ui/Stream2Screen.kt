/*
 * Renders the video stream screen for one device, reading state from a Hilt-provided
 * Stream2ViewModel and sending user actions back as intents. State is collected in a
 * lifecycle-aware way. A change in orientation, or in the device identity string, each sends an
 * intent through LaunchedEffect. The identity intent is sent only when uid is positive. The
 * state's camera layout selects which sub-screen draws the video, with a status-bar protection
 * overlay drawn on top; when the state belongs to another device, the video and every dialog are
 * skipped.
 */
package libm.cameraapp.main.stream.compose.ui

import android.content.res.Configuration
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle

import libm.cameraapp.main.compose.permission.RationaleDialog
import libm.cameraapp.main.stream.compose.presentation.Stream2ViewModel
import libm.cameraapp.main.stream.compose.ui.dialog.AdsTipsDialog
import libm.cameraapp.main.stream.compose.ui.dialog.DeviceUnboundDialog

import libp.camera.data.data.UserDevice

/**
 * Compose 视频流主界面
 */
@Composable
fun Stream2Screen(
    uid: Long,
    accessId: Long,
    userDevice: UserDevice,
    sdPlayTimeByEvent: Long,
    onResult: (Boolean) -> Unit = {},
) {

    println("test userDevice=$userDevice")

    val viewModel: Stream2ViewModel = hiltViewModel()
    val uiState = viewModel.uiState.collectAsStateWithLifecycle()
    val state = uiState.value
    // Requested before the tid check, so it is obtained even when it is then replaced by null.
    val pagingLazyItemsValue = viewModel.pagingItems()
    // 仅当界面状态属于当前设备时才传递列表数据
    val pagingLazyItems = if (state.tid == userDevice.device.tid) {
        pagingLazyItemsValue
    } else {
        null
    }

    // Placed before the early return, so it is composed even while the video layout is hidden.
    Stream2EffectHandler(viewModel, onResult)

    // 获取并同步屏幕方向
    val configuration = LocalConfiguration.current
    val isPort = configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    // 标识符不变时忽略当前更新
    val currentDeviceIdentity = buildString {
        // For example uid 5, accessId 7, device id 3, tid T1, cameraNum 2 and sdPlayTimeByEvent 0
        // give "5_7_3_T1_2_0"; a change in any one field restarts the effect below.
        append(uid)
        append("_")
        append(accessId)
        append("_")
        append(userDevice.device.id)
        append("_")
        append(userDevice.device.tid)
        append("_")
        append(userDevice.cameraNum)
        append("_")
        append(sdPlayTimeByEvent)
    }

    // 屏幕方向变化时通知 ViewModel
    LaunchedEffect(isPort) {
        viewModel.onIntent(Stream2Intent.PortraitChanged(isPort))
    }

    // 设备标识变化时重新初始化
    LaunchedEffect(currentDeviceIdentity) {
        // When uid is zero or negative nothing is sent, and the effect will not run again until
        // the identity string changes.
        if (uid > 0) {
            viewModel.onIntent(
                Stream2Intent.Initialize(
                    uid = uid,
                    accessId = accessId,
                    userDevice = userDevice,
                    sdPlayTimeByEvent = sdPlayTimeByEvent
                )
            )
        }
    }

    val shouldProtectToolbarStatusBar = shouldProtectStatusBar(state = state)
    // An empty state tid still shows the layout, but with a null list, since the tid check above
    // fails; state tid A against device tid B hides it.
    val shouldHideVideoLayout = state.tid.isNotEmpty() && state.tid != userDevice.device.tid

    Box(
        modifier = Modifier.fillMaxSize(),
        contentAlignment = Alignment.TopStart
    ) {
        if (!shouldHideVideoLayout) {
            when (state.cameraLayout) {
                // Each sub-screen takes the same possibly-null list under its own parameter name.
                CameraLayout.SPLICING -> SplicingComposeScreen(
                    state = state,
                    pagingItems = pagingLazyItems,
                    onIntent = viewModel::onIntent
                )

                CameraLayout.TRINOCULAR -> TrinocularComposeScreen(
                    state = state,
                    pagingItems = pagingLazyItems,
                    onIntent = viewModel::onIntent
                )

                CameraLayout.BINOCULAR -> BinocularComposeScreen(
                    state = state,
                    extra = pagingLazyItems,
                    onIntent = viewModel::onIntent
                )

                CameraLayout.MONOCULAR -> MonocularComposeScreen(
                    state = state,
                    playbackScope = pagingLazyItems,
                    onIntent = viewModel::onIntent
                )

                // 未知布局按双目布局显示
                CameraLayout.UNKNOWN -> BinocularComposeScreen(
                    state = state,
                    extra = pagingLazyItems,
                    onIntent = viewModel::onIntent
                )
            }
        }

        // In landscape isDark is always true and no spacer is shown; the spacer appears only in
        // portrait while protection is needed.
        StreamToolbarStatusBarProtection(
            isDark = shouldProtectToolbarStatusBar || !isPort,
            showSpacer = shouldProtectToolbarStatusBar && isPort
        )
    }

    // Returns after the Box, so the overlay stays on screen but none of the three dialogs below is
    // composed.
    if (shouldHideVideoLayout) {
        return
    }

    AdsTipsDialog(
        state = state.adsTips,
        onIntent = viewModel::onIntent
    )

    // 显示设备无效提示弹框
    DeviceUnboundDialog(
        visible = state.isDeviceUnboundDialogVisible,
        onIntent = viewModel::onIntent
    )
    RationaleDialog(
        permissionRationale = state.permissionRationale,
        onDismiss = { viewModel.onIntent(Stream2Intent.DismissPermissionRationale) },
        onConfirm = { permission ->
            viewModel.onIntent(Stream2Intent.ConfirmPermissionRationale(permission))
        }
    )
}
