package libm.cameraapp.main.stream.data

/**
 * 灯光控制结果
 */
sealed interface LightControlResult {
    /**
     * 指令成功
     * @property isOn 灯光当前的状态
     */
    data class Success(val isOn: Boolean) : LightControlResult

    /**
     * 指令失败
     * @property code 失败错误码
     */
    data class Failure(val code: Int? = null) : LightControlResult
}
