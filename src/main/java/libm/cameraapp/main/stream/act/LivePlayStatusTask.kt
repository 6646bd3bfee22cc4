/*
 * Suspending follow-up that calls setZoom200 on the live player and reacts to the status it
 * returns.
 */
package libm.cameraapp.main.stream.act

import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/** 直播状态回调中的 suspend 后续动作：查询控制器结果，非 0 时在 act 生命周期作用域内继续处理。 */
internal class LivePlayStatusTask(private val act: StreamAct) {
    suspend fun run() {
        val r = StreamAct.getLivePlayer(act).setZoom200()
        val status = r.first
        // The screen may have closed while suspended, so stop once the binding is gone.
        if (StreamAct.bindingOf(act) == null) return
        // Only a nonzero status leads to onStatusFollowUp, which is launched in the activity's
        // lifecycle scope.
        if (status != 0) act.lifecycleScope.launch { onStatusFollowUp(act) }
    }
}
