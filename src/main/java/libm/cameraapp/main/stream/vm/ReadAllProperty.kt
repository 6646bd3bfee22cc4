package libm.cameraapp.main.stream.vm

import libm.cameraapp.main.stream.domain.DevicePropertyUseCase

/**
 * Reads the full device property list (with retry) and emits a UI event.
 */
internal suspend fun StreamViewModel.readAllProperty(
    devicePropertyUseCase: DevicePropertyUseCase,
    maxAttempts: Int,
    retryDelayMillis: Long
) {
    // Retrying is left to the use case; this call waits until it finishes before emitting.
    val result = devicePropertyUseCase.readWithRetry(maxAttempts, retryDelayMillis)
    presetEvents.emit(StreamViewModel.DeviceRequestEvent.PropertyLoaded(result))
}
