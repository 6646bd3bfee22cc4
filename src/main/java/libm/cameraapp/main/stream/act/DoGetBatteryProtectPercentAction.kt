/*
 * Wraps SplicingAct.doGetBatteryProtectPercent as a no-argument function value that forwards each
 * call.
 */
package libm.cameraapp.main.stream.act

private class DoGetBatteryProtectPercentAction(private val host: SplicingAct) : () -> Unit {
    override fun invoke() = host.doGetBatteryProtectPercent()
}
