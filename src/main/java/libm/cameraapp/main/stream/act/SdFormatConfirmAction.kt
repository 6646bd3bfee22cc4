/*
 * Suspending action with the same body as SdFormatAction: it calls sendTfFormatSet and returns
 * that pair.
 */
package libm.cameraapp.main.stream.act

import libm.cameraapp.main.stream.domain.LivePlayerController

private class SdFormatConfirmAction(
    private val controller: LivePlayerController
) : suspend () -> Pair<Int, String> {
    override suspend fun invoke(): Pair<Int, String> = controller.sendTfFormatSet()
}
