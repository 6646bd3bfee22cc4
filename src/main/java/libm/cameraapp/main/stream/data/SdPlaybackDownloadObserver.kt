/*
 * Turns the SD-card video download stream into a single suspended result. onNext(true) resumes
 * with Success, and onNext(false) resumes with Failure(-1, "download failed"). onError resumes
 * with Failure(-1) and the exception's message, and each of these paths is logged through the
 * repository. onComplete does nothing, so the outcome always comes from an earlier onNext or
 * onError.
 */
package libm.cameraapp.main.stream.data

import java.io.File

import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume

import libp.camera.player.data.PlayBackData
import libp.camera.player.utils.SDVideoDownObserver

internal class SdPlaybackDownloadObserver(
    saveFile: File,
    tempFile: File,
    data: PlayBackData,
    private val continuation: CancellableContinuation<NPlayerCommandResult>,
    private val repository: NPlayerRepositoryImpl,
) : SDVideoDownObserver(saveFile, tempFile, data) {
    override fun onNext(downloaded: Boolean) {
        handleDownloaded(downloaded)
    }

    override fun onComplete() = Unit

    override fun onError(error: Throwable) {
        if (continuation.isActive) {
            repository.logResponse(
                "downloadSdPlayback",
                "exception=${error.javaClass.simpleName}, message=${error.message}",
            )
            continuation.resume(
                NPlayerCommandResult.Failure(
                    -1,
                    error.message,
                ),
            )
        }
    }

    fun handleDownloaded(downloaded: Boolean) {
        // Only the first signal while the continuation is active resumes it; later calls after a
        // resume or a cancellation are dropped, because resuming a continuation twice throws.
        if (!continuation.isActive) return
        repository.logResponse("downloadSdPlayback", "downloaded=$downloaded")
        continuation.resume(
            if (downloaded) {
                NPlayerCommandResult.Success
            } else {
                NPlayerCommandResult.Failure(-1, "download failed")
            },
        )
    }
}
