package libm.cameraapp.main.stream.data

/**
 * Failure always has a code and may have a null msg.
 */
sealed interface NPlayerCommandResult {
    /**
     * 指令成功
     */
    data object Success: NPlayerCommandResult
    /**
     * 指令失败
     * @property code 失败错误码
     * @property msg  错误信息
     */
    data class Failure(val code: Int, val msg: String?): NPlayerCommandResult
}
