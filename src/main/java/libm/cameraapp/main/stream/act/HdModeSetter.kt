/*
 * Adapts the controller's HD/SD set call into a suspend function value that returns its code and
 * message.
 */
package libm.cameraapp.main.stream.act

import libm.cameraapp.main.stream.domain.LivePlayerController

private class HdModeSetter(private val controller: LivePlayerController) : suspend (Boolean) -> Pair<Int, String> {
    override suspend fun invoke(enabled: Boolean): Pair<Int, String> = controller.sendHdSdSet(enabled)
}
