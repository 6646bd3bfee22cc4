/*
 * Lets Java or callback code run resetAll from a lifecycle owner.
 */
package libm.cameraapp.main.stream.compose.data

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch

/**
 * 在 owner 的生命周期作用域内清除全部导览完成记录，完成后回调 onComplete。
 */
object StreamGuideResetBridge {
    @JvmStatic
    fun reset(owner: LifecycleOwner, repository: StreamGuidePreferencesRepository, onComplete: Runnable) {
        owner.lifecycleScope.launch {
            repository.resetAll()
            // If the owner is destroyed first, the scope is cancelled and this is skipped.
            onComplete.run()
        }
    }
}
