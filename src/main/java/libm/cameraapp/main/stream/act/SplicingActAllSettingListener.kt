/*
 * Adapts a SplicingAct into a PropertyData callback: each invocation forwards the data to
 * allSettingChange unchanged.
 */
package libm.cameraapp.main.stream.act

import libp.camera.player.data.PropertyData

internal class SplicingActAllSettingListener(
    private val act: SplicingAct,
) : (PropertyData) -> Unit {
    override fun invoke(propertyData: PropertyData) {
        act.allSettingChange(propertyData)
    }
}
