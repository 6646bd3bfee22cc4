/*
 * Adapts StreamAct.quickSettingsChange into a plain function that takes PropertyData, for use as a
 * callback.
 */
package libm.cameraapp.main.stream.act

import libp.camera.player.data.PropertyData

internal class QuickSettingsChangeHandler(private val act: StreamAct) : (PropertyData) -> Unit {
    override fun invoke(data: PropertyData) = act.quickSettingsChange(data)
}
