/*
 * Suspending action that calls the controller's sendTfFormatSet and returns its Int and String
 * pair as is.
 */
package libm.cameraapp.main.stream.act

import libm.cameraapp.main.stream.domain.LivePlayerController

private class SdFormatAction(
    private val controller: LivePlayerController
) : suspend () -> Pair<Int, String> {
    override suspend fun invoke(): Pair<Int, String> = controller.sendTfFormatSet()
}
