/*
 * Adapts StreamAct.allSettingChange into a plain function that takes PropertyData.
 */
package libm.cameraapp.main.stream.act

import libp.camera.player.data.PropertyData

internal class AllSettingChangeHandler(private val act: StreamAct) : (PropertyData) -> Unit {
    override fun invoke(data: PropertyData) = act.allSettingChange(data)
}
