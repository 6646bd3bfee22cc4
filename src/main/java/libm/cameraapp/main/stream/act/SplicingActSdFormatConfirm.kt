/*
 * Wraps the controller's SD format request as a suspend callable that returns sendTfFormatSet's
 * pair unchanged.
 */
package libm.cameraapp.main.stream.act

import libm.cameraapp.main.stream.domain.LivePlayerController

internal class SplicingActSdFormatConfirm(
    private val controller: LivePlayerController,
) {
    suspend operator fun invoke(): Pair<Int, String> {
        return controller.sendTfFormatSet()
    }
}
