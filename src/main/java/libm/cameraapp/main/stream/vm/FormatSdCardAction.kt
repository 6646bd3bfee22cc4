/*
 * Formats the SD card by one of two routes chosen by useFunLiveChannel. Only problems are reported
 * through viewModel.deviceRequestEvents; a successful format emits nothing.
 */
package libm.cameraapp.main.stream.vm

import kotlinx.coroutines.delay
import libp.camera.player.data.PropertyData

/**
 * 格式化 SD 卡的命令动作。
 */
internal class FormatSdCardAction(
    private val useFunLiveChannel: Boolean,
    private val sendFunLive: suspend () -> Pair<Int, String>,
    private val fallbackCommand: String?,
    private val fallbackDelayMs: Long,
    private val viewModel: StreamViewModel,
    private val currentPropertyData: PropertyData
) {
    suspend fun run() {
        if (useFunLiveChannel) {
            // Only the numeric code decides the outcome and the message is discarded. A code of 0,
            // or a null fallbackCommand, ends the action with no event.
            val (code, _) = sendFunLive()
            // 通道返回非 0 时，延迟后改发备用命令。
            if (code != 0 && fallbackCommand != null) {
                delay(fallbackDelayMs)
                viewModel.deviceRequestEvents.emit(
                    StreamViewModel.DeviceRequestEvent.FireAndForgetCommand(fallbackCommand)
                )
            }
        } else {
            // Writes 1 to tfFormat and waits for the result. Success stays silent, while Failure
            // emits SdFormatFailed.
            when (viewModel.writePropertyAwaitFor("tfFormat", 1, currentPropertyData)) {
                is StreamViewModel.WritePropertyResult.Success -> Unit
                is StreamViewModel.WritePropertyResult.Failure ->
                    viewModel.deviceRequestEvents.emit(StreamViewModel.DeviceRequestEvent.SdFormatFailed)
            }
        }
    }
}
