package libp.camera.com

import androidx.lifecycle.ViewModel

/**
 * 项目 ViewModel 的基类。
 */
open class BaseViewModel : ViewModel()
