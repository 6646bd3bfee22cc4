/*
 * Wraps SplicingAct.countDown as a no-argument function value that forwards each call.
 */
package libm.cameraapp.main.stream.act

/**
 * 倒计时动作
 */
private class CountDownAction(private val host: SplicingAct) : () -> Unit {
    override fun invoke() = host.countDown()
}
