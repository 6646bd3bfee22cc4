/*
 * Its invoke suspends until controller.sendHdSdSet finishes and returns that call's result
 * unchanged.
 */
package libm.cameraapp.main.stream.act

import libm.cameraapp.main.stream.domain.LivePlayerController

/** HD/SD 直播画质切换，转发到控制器。 */
internal class HdSdSetRef(private val controller: LivePlayerController) {
    suspend fun invoke(isHd: Boolean) = controller.sendHdSdSet(isHd)
}
