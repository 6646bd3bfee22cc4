/*
 * Adapts StreamAct to the effect host interface, so the effect handler can read the current device
 * and trigger act operations. These cover SD formatting, showing controls, resetting playback, and
 * opening the QA or customer-service pages.
 */
package libm.cameraapp.main.stream.act

import libp.camera.data.data.UserDevice
import libm.cameraapp.main.stream.handler.StreamEffectHandler
import libm.cameraapp.main.stream.navigation.StreamNavigationHelper

/**
 * `StreamAct` 作为 [StreamEffectHandler.StreamEffectHost] 的具体实现，把 handler 触发的副作用回调
 * 转发到 act。
 */
internal class StreamActEffectHost(private val act: StreamAct) : StreamEffectHandler.StreamEffectHost {
    /**
     * The getter reads act.device on each access, so it reflects the device at call time.
     */
    override val device: UserDevice get() = act.device
    override fun onSdFormatConfirmed() = StreamAct.startSdFormat(act)
    override fun onPrimaryAction() = StreamAct.applyControlsVisible(act, true)
    override fun onOfflineHelpConnect() = StreamAct.resetPlayback(act)
    override fun onOfflineHelpTechnicalGuide() = StreamNavigationHelper.openQaPage(act)
    override fun onOfflineHelpCustomerService() = StreamNavigationHelper.openCustomerService(act, act.device)
}
