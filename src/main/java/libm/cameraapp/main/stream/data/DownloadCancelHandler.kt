/*
 * Any call, with or without a cause, disposes the wrapped SD download observer.
 */
package libm.cameraapp.main.stream.data

internal class DownloadCancelHandler(
    private val observer: SdPlaybackDownloadObserver,
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        observer.dispose()
    }
}
