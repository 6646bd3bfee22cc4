/*
 * Fetches the SD card status for the given player and device through the view model, then passes
 * the result to the UI consumer once the suspend call returns.
 */
package libm.cameraapp.main.stream.vm

import java.util.function.Consumer
import libp.camera.data.data.UserDevice
import libp.camera.player.NPlayer
import libp.camera.player.data.SdCardData

/**
 * 获取 SD 卡状态并回调 UI 的命令动作。
 */
internal class GetSdCardStatusForUiAction(
    private val consumer: Consumer<SdCardData>,
    private val viewModel: StreamViewModel,
    private val nPlayer: NPlayer,
    private val userDevice: UserDevice
) {
    suspend fun run() {
        val status = viewModel.fetchSdCardStatus(nPlayer, userDevice)
        consumer.accept(status)
    }
}
