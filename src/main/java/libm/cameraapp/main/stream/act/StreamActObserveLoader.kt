/*
 * Collects the view model's UI state flow and applies each emitted state to the stream screen: ad
 * banner, alarm icon, bottom and full-screen control visibility, snap preview, network speed text,
 * signal and battery. The timer part of the state drives most visibility and is also pushed back
 * into the activity through setFullControlsVisibleOf, setLoadingState and dispatchProgress. run
 * suspends until the flow completes or the collecting coroutine is cancelled, so it belongs in a
 * lifecycle-bound coroutine.
 */
package libm.cameraapp.main.stream.act

import android.view.View

import java.util.Locale

import kotlinx.coroutines.flow.collectLatest

import libm.cameraapp.main.databinding.MasterActStreamBinding

internal class StreamActObserveLoader(private val act: StreamAct) {
    suspend fun run() {
        act.getViewModel().getUiState().collectLatest { it ->
            val b = act.bindingOf() as? MasterActStreamBinding ?: return@collectLatest
            // A state is skipped when the binding is missing or not a MasterActStreamBinding, and
            // the ad text and image share one visibility flag.
            val ads = it.getAds()
            b.tvAds.visibility = if (ads.isVisible()) View.VISIBLE else View.GONE
            b.ivAds.visibility = if (ads.isVisible()) View.VISIBLE else View.GONE
            b.tvAds.setText(ads.getText())
            val alarm = it.getAlarm()
            b.ivAlarm.setImageResource(
                if (alarm.isAlarming()) libm.cameraapp.main.R.mipmap.mip_stream_live_slalarm_stop
                else libm.cameraapp.main.R.mipmap.mip_stream_live_slalarm
            )
            val timer = it.getTimer()
            b.layoutControlBottom.visibility = if (timer.isControlBottomVisible()) View.VISIBLE else View.GONE
            b.layoutSnapPreview.visibility = if (timer.isSnapPreviewVisible()) View.VISIBLE else View.GONE
            // One flag drives the whole full-screen overlay, while the extra layout stays hidden
            // regardless.
            val vis = if (timer.isFullScreenControlsVisible()) View.VISIBLE else View.GONE
            b.layoutFullTop.visibility = vis
            b.ivFullSpeak.visibility = vis
            // 4G devices never show the full-screen speed label.
            b.tvFullNetSpeed.visibility = if (act.getDevice().device.is4G) View.GONE else vis
            b.layoutFullLeft.visibility = vis
            b.layoutFullExtra.visibility = View.GONE
            b.layoutFullRight.visibility = vis
            act.setFullControlsVisibleOf(timer.isFullScreenControlsVisible())
            act.setLoadingState(timer.isFullScreenControlsVisible())
            // With controls hidden in full screen, the preview tip is shown only when every
            // condition holds, for example stream mode 0, a ready preview and at least one
            // playback; it is never hidden here.
            if (act.isFullScreen() && !timer.isFullScreenControlsVisible()) {
                if (act.isVideoEnabled()) act.onFullControlsHidden()
                if (act.isVideoEnabled() && act.getStreamMode() == 0 &&
                    b.previewView.isPreviewReady() == true && (act.canDisplayPreview() || act.isSdCardPlaying()) &&
                    act.getPlaybackCount() > 0 && !act.isLinkageShown() &&
                    act.isPreviewActive()
                ) {
                    b.layoutPreviewTip.visibility = View.VISIBLE
                }
            }
            // The popup is dismissed whenever controls are hidden, whether or not the screen is
            // full.
            if (!timer.isFullScreenControlsVisible()) {
                act.getPopupWindow()?.dismiss()
            }
            act.dispatchProgress(timer.getLiveLoadingProgress(), timer.isLiveLoadingDeviceOnline())
            // A rate of 0 leaves the old text in place. Locale.ENGLISH keeps a dot separator, so
            // 2048 bytes per second shows as 2.00 KB/s.
            if (timer.getBytesPerSec() > 0L) {
                val per = String.format(Locale.ENGLISH, "%.2f KB/s", timer.getBytesPerSec() * 1.0f / 1024)
                b.tvNetSpeed.text = per
                b.tvFullNetSpeed.text = per
            }
            act.updateSignalStrengthOf(it.getLive().getSignalStrength())
            act.dispatchBattery(it.getLive().getBatteryLevel(), it.getLive().getChargeState())
        }
    }
}
