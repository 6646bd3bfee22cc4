package libm.cameraapp.main.stream.domain

import libm.cameraapp.main.stream.util.PropertyResult

/**
 * Reads the device property with retry via [DevicePropertyUseCase] and passes the result to [onResult].
 */
class DevicePropertyLoadAsync(
    private val onResult: (PropertyResult) -> Unit,
    private val useCase: DevicePropertyUseCase,
    private val maxAttempts: Int,
    private val retryDelayMillis: Long
) {

    suspend fun execute() {
        // onResult runs on the calling coroutine's context and gets exactly one result, the last
        // attempt's if none succeeded.
        useCase.readWithRetry(maxAttempts, retryDelayMillis)
            .let(onResult)
    }

}
