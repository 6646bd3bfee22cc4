/*
 * Wraps SplicingAct.checkMcc as a no-argument function value that forwards each call.
 */
package libm.cameraapp.main.stream.act

/**
 * MCC 区域校验
 */
private class SplicingActCheckMccAction(private val host: SplicingAct) : () -> Unit {
    override fun invoke() = host.checkMcc()
}
