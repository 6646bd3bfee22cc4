/*
 * Lets the stream effect handler reach SplicingAct: it exposes the current device and routes each
 * callback to the activity or to navigation helpers.
 */
package libm.cameraapp.main.stream.act

import libm.cameraapp.main.stream.handler.StreamEffectHandler
import libm.cameraapp.main.stream.navigation.StreamNavigationHelper
import libp.camera.data.data.UserDevice

private class SplicingEffectHost(private val act: SplicingAct) : StreamEffectHandler.StreamEffectHost {
    override val device: UserDevice get() = act.currentDevice()
    override fun onSdFormatConfirmed() = act.onSdFormatConfirmed()
    /**
     * The primary action is always run with true here.
     */
    override fun onPrimaryAction() = act.performPrimaryAction(true)
    override fun onOfflineHelpConnect() = act.onOfflineHelpConnect()
    override fun onOfflineHelpTechnicalGuide() = StreamNavigationHelper.openQaPage(act)
    override fun onOfflineHelpCustomerService() = StreamNavigationHelper.openCustomerService(act, device)
}
