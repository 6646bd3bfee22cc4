/*
 * Collects the view model's stream effects and applies them to the activity's views and player.
 * Progress ticks push the video position into the view model, time text, progress bar and time
 * ruler. Linkage ticks grab a frame on a background dispatcher and show it on the main thread. A
 * connect timeout forces the error path, and any other effect goes to the activity's effect
 * handler.
 */
package libm.cameraapp.main.stream.act

import androidx.lifecycle.lifecycleScope
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import libm.cameraapp.main.stream.state.StreamEffect
import libp.camera.tool.UtilTime

class EffectObserver(private val act: StreamAct) {

    suspend fun observeEffects() {
        act.viewModel.effects.collect { effect ->
            when (effect) {
                is StreamEffect.CloudProgressTick -> {
                    act.binding?.videoView?.apply {
                        val position = currentPosition
                        act.viewModel.updatePlaybackPosition(position.toLong())
                        act.binding?.timeText?.text = UtilTime.formatMediaTime(position.toLong(), true)
                        act.binding?.progressBar?.progress = position
                        if (act.cloudPlayIndex != -1) {
                            // Position is divided by 1000 and rounded half up: 61500 gives 62,
                            // which is added to dcValue as the ruler index.
                            act.binding?.timeRuler?.setTimeIndex(act.dcValue + (position * 1.0f / 1000).roundToInt())
                        }
                    }
                }

                StreamEffect.LinkageFrameTick -> {
                    val renderViews = act.binding?.player?.getRenderViewList().orEmpty()
                    // orEmpty turns a missing binding or null list into an empty one, so no
                    // capture is launched then.
                    if (renderViews.isNotEmpty()) {
                        // grab a frame off the main thread, then show it on the main thread
                        act.lifecycleScope.launch(Dispatchers.Default) {
                            val list = act.forwardListSuspend(renderViews)
                            withContext(Dispatchers.Main) {
                                list?.let { act.binding?.snapshotView?.setImageBitmap(it) }
                            }
                        }
                    }
                }

                is StreamEffect.ZoomCalibrationTick -> {
                    act.seekSeconds(effect.second)
                }

                StreamEffect.LiveConnectTimeout -> {
                    act.logEffectEvent("liveConnectTimeout", "StreamEffect.LiveConnectTimeout")
                    // retryCount is set before handleError(null) runs, so handleError sees the
                    // raised count.
                    act.retryCount = 100
                    act.handleError(null)
                }

                else -> act.effectHandler.handle(effect)
            }
        }
    }
}
