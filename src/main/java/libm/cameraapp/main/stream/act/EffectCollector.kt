/*
 * Turns the view model's effect stream into view updates on SplicingAct. Periodic ticks drive the
 * playback seek bar, the time label and the cloud ruler, mirror live frames into the linkage view,
 * and nudge the zoom ruler or the gesture binder. A live connect timeout is shown as an error. Any
 * other effect goes to the activity's effectHandler.
 */
package libm.cameraapp.main.stream.act

import kotlinx.coroutines.flow.FlowCollector

import libm.cameraapp.main.stream.state.StreamEffect
import libp.camera.tool.UtilTime

import kotlin.math.roundToInt

private class EffectCollector(
    private val act: SplicingAct,
) : FlowCollector<StreamEffect> {
    override suspend fun emit(value: StreamEffect) {
        when (value) {
            is StreamEffect.CloudProgressTick -> {
                // Returns early with no update when the binding or the player is absent.
                val position = act.binding?.ijkPlayer?.currentPosition ?: return
                act.streamViewModel.updatePlaybackPosition(position.toLong())
                act.binding?.playControlPosition?.text = UtilTime.formatMediaTime(position.toLong(), true)
                act.binding?.playControlSeek?.progress = position
                // The ruler moves only when cloudProgressIndex is not -1. For example, an offset
                // of 3600 with a position of 12500 ms gives 12.5, which rounds to 13, so the index
                // is 3613.
                if (act.cloudProgressIndex != -1) {
                    // Ruler index is the clip's start offset plus the elapsed playback seconds.
                    act.binding?.cloudRuler?.setTimeIndex(act.cloudTimeOffset + (position * 1f / 1000).roundToInt())
                }
            }

            StreamEffect.LinkageFrameTick -> {
                // Copies the live texture's current frame into the linkage image on each tick. A
                // null bitmap clears the image.
                val bitmap = act.liveTextureView?.bitmap; act.binding?.livePlayLinkage?.setImageBitmap(bitmap)
            }

            is StreamEffect.ZoomHoldTick -> {
                if (act.binding != null) {
                    // The step is added to the current ruler position, so repeated ticks keep
                    // scrolling. A missing ruler counts as position 0.
                    val pos = act.binding?.zoomRulerTwo?.curPos ?: 0
                    act.binding?.zoomRulerTwo?.scrollToPos(pos + value.step, true)
                }
            }

            is StreamEffect.RockerHoldTick -> {
                if (act.binding != null && act.gestureBinder != null) {
                    act.gestureBinder!!.moveBy(value.distanceX, value.distanceY, false)
                }
            }

            StreamEffect.LiveConnectTimeout -> {
                act.selectedIndex = 100
                act.showLiveError(null)
            }

            else -> act.effectHandler.handle(value)
        }
    }
}

internal suspend fun collectStreamEffects(act: SplicingAct) {
    act.streamViewModel.effects.collect(EffectCollector(act))
}
