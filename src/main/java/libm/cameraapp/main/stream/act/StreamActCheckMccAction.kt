/*
 * Wraps StreamAct.checkMcc so it can be passed as a () -> Unit value.
 */
package libm.cameraapp.main.stream.act

/** checkMcc 的函数引用。 */
internal class CheckMccAction(private val receiver: StreamAct) : () -> Unit {
    override fun invoke() = receiver.checkMcc()
}
