package libm.cameraapp.main.stream.state

/**
 * One-shot side effects of the stream screen: toasts, dialogs, navigation,
 * timer ticks, etc.
 */
sealed interface StreamEffect {

    /** Show a toast built from a string resource and its format arguments. */
    data class ShowToastResL(val resId: Int, val args: List<Any> = emptyList()) : StreamEffect

    /** Show a toast with the given text. */
    data class ShowToastL(val text: String) : StreamEffect

    /** Vibrate (haptic feedback) for the supplied duration in ms. */
    data class Vibrate(val durationMs: Long) : StreamEffect

    /** Toggle the main loading animation. */
    data class ToggleLoading(val show: Boolean) : StreamEffect

    /** Show the dialog for the supplied key, with an optional payload. */
    data class ShowDialog(val key: DialogKey, val payload: Any?) : StreamEffect

    /** Dismiss a specific dialog. */
    data class DismissDialog(val key: DialogKey) : StreamEffect

    /** Open a web page with the given URL and title. */
    data class OpenWeb(val url: String, val title: String) : StreamEffect

    /** Send the user to the cloud purchase flow. */
    data class JumpToBuyCloud(val is4G: Boolean) : StreamEffect

    /** Force the screen to portrait or landscape. */
    data class LockOrientation(val portrait: Boolean) : StreamEffect

    /** Trigger the cloud-progress poll step. */
    data object CloudProgressTick : StreamEffect

    /** Trigger the linkage frame polling step. */
    data object LinkageFrameTick : StreamEffect

    /** Trigger a zoom hold-tick with the given step. */
    data class ZoomHoldTick(val step: Int) : StreamEffect

    /** Trigger rocker hold-tick (per-axis distance). */
    data class RockerHoldTick(val distanceX: Float, val distanceY: Float) : StreamEffect

    /** Trigger a zoom calibration tick. */
    data class ZoomCalibrationTick(val second: Long) : StreamEffect

    /** Signal that the live connection timed out. */
    data object LiveConnectTimeout : StreamEffect

    /** Close the screen. */
    data object Finish : StreamEffect
}
