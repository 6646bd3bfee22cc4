package libm.cameraapp.main.stream.util

/**
 * Generic result wrapper for Callback -> Suspend conversion
 */
sealed class CloudResult<out T> {
    /**
     * Success carries the callback's data unchanged, which may be an empty list.
     */
    data class Success<T>(val data: T) : CloudResult<T>()
    /**
     * Keeps the SDK's error code and message so callers can branch on the code.
     */
    data class Failure<T>(val code: Int, val msg: String) : CloudResult<T>()
}
