/*
 * Adapts a SplicingAct into a PropertyData callback: each invocation forwards the data to
 * quickSettingsChange unchanged.
 */
package libm.cameraapp.main.stream.act

import libp.camera.player.data.PropertyData

internal class SplicingActQuickSettingsListener(
    private val act: SplicingAct,
) : (PropertyData) -> Unit {
    override fun invoke(propertyData: PropertyData) {
        act.quickSettingsChange(propertyData)
    }
}
