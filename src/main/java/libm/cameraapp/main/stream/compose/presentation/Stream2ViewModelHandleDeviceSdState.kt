/*
 * Turns an SD card state into a long toast effect. Format success, format failure and playback by
 * another user each emit their own message, and every other state is ignored.
 */
package libm.cameraapp.main.stream.compose.presentation

import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.ui.Stream2Effect
import libp.camera.player.type.SdState

internal suspend fun handleDeviceSdState(
    model: Stream2ViewModel,
    incoming: SdState
) {
    when (incoming) {
        SdState.FORMAT_SUCCESS -> {
            model.effects.emit(Stream2Effect.ShowToastResL(R.string.sd_format_success))
        }
        SdState.FORMAT_FAILED -> {
            model.effects.emit(Stream2Effect.ShowToastResL(R.string.sd_format_err))
        }
        SdState.OTHER_USER_PLAYBACK -> {
            // 设备已被其他用户回放，提示
            model.effects.emit(Stream2Effect.ShowToastResL(R.string.sd_format_err_6))
        }
        else -> {}
    }
}
