/*
 * Stateless rules that convert a timeout to minutes and decide whether live and zoom settings can
 * be edited.
 */
package libm.cameraapp.main.stream.compose.presentation.mapper

object SystemSettingPolicy {

    fun toTimeoutMinutes(timeoutSeconds: Int): Int {
        // Integer division truncates and the result is floored at 1, so 30 gives 1, 150 gives 2,
        // and 0 or any negative value gives 1.
        return (timeoutSeconds / 60).coerceAtLeast(1)
    }

    fun isLiveSettingEditable(
        isSplicing: Boolean,
        canModifySettings: Boolean,
        isLivePlaying: Boolean
    ): Boolean {
        return !isSplicing && canModifySettings && isLivePlaying
    }

    fun isZoomSettingEditable(
        isZoom: Boolean,
        isDigitalZoom: Boolean,
        canModifySettings: Boolean
    ): Boolean {
        return isZoom && !isDigitalZoom && canModifySettings
    }
}
