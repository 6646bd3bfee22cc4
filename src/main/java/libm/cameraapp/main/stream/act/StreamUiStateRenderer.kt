/*
 * Applies one StreamUiState snapshot to the activity's views. It sets the ads and alarm widgets,
 * then the timer-driven visibility of the bottom controls, the snap preview and the full-screen
 * group. Next it notifies the activity of the cloud and speak modes, loading progress, transfer
 * rate, signal and battery.
 */
package libm.cameraapp.main.stream.act

import android.view.View

import java.util.Locale

import libm.cameraapp.main.R
import libm.cameraapp.main.stream.state.StreamUiState

internal suspend fun renderStreamUiState(act: SplicingAct, uiState: StreamUiState) {
    act.binding.cloudExpiredText.visibility = if (uiState.ads.isVisible) View.VISIBLE else View.GONE
    act.binding.cloudExpired.visibility = if (uiState.ads.isVisible) View.VISIBLE else View.GONE
    act.binding.cloudExpiredText.text = uiState.ads.text
    act.binding.slAlarm.setImageResource(
        if (uiState.alarm.isAlarming) R.mipmap.mip_stream_live_slalarm_stop else R.drawable.selector_bg_slalarm
    )

    val timerState = uiState.timer
    act.binding.playControlBottom.visibility = if (timerState.isControlBottomVisible) View.VISIBLE else View.GONE
    act.binding.snapPreviewLayout.visibility = if (timerState.isSnapPreviewVisible) View.VISIBLE else View.GONE

    val fullGroupVisibility = if (timerState.isFullScreenControlsVisible) View.VISIBLE else View.GONE
    act.binding.fullGroup.visibility = fullGroupVisibility
    // 4G devices never show the full-screen rate label. Other devices follow the group's
    // visibility.
    act.binding.liveFullKb.visibility = if (!act.device.device.is4G()) fullGroupVisibility else View.GONE
    act.binding.liveFullHdsd.visibility = fullGroupVisibility
    // The ethernet indicator stays hidden whatever the state.
    act.binding.liveFullEthernet.visibility = View.GONE
    act.binding.liveFullShake.visibility = fullGroupVisibility
    act.onCloudMode(timerState.isFullScreenControlsVisible)
    act.applySpeakFlag(timerState.isFullScreenControlsVisible)

    // The SD state and the cloud list are refreshed only when syncSdOnResume is set and the
    // full-screen controls are hidden.
    if (act.syncSdOnResume && !timerState.isFullScreenControlsVisible) {
        act.onSdStateChangedBridge()
        act.onCloudRefresh()
    }
    if (!timerState.isFullScreenControlsVisible) {
        act.popupWindow?.dismiss()
    }

    act.onProgressChanged2(timerState.liveLoadingProgress, timerState.isLiveLoadingDeviceOnline)
    // A zero rate leaves the last text in place. For example, 2048 bytes per second shows "2.00
    // KB/s".
    if (timerState.bytesPerSec > 0) {
        val value = String.format(Locale.ENGLISH, "%.2f KB/s", timerState.bytesPerSec * 1f / 1024)
        act.binding.kbText.text = value
        act.binding.liveFullKb.text = value
    }
    act.onSignalChanged(uiState.live.signal)
    act.onBatteryStatus(uiState.live.battery, uiState.live.isCharging)
}
