/*
 * Sealed set of effect values: data objects for effects carrying no data, data classes for those
 * with a payload. Because the interface is sealed, a when over it can be exhaustive without an
 * else branch.
 */
package libm.cameraapp.main.stream.compose.ui

import libm.cameraapp.main.compose.permission.ComposePermission

sealed interface Stream2Effect {
    /**
     * Data objects are singletons with equality and a readable toString.
     */
    data object Finish : Stream2Effect

    data object EnterFullscreen : Stream2Effect

    data object ExitFullscreen : Stream2Effect

    data class UpdateNavigationBarStyle(val isLightBackground: Boolean) : Stream2Effect

    data class DeviceRenamed(val name: String) : Stream2Effect

    data object DeviceDeleted : Stream2Effect

    data class CopyDeviceNid(val nid: String) : Stream2Effect

    data object OpenCustomerService : Stream2Effect

    data object OpenDetectionGuide : Stream2Effect

    data object OpenTechnicalGuide : Stream2Effect

    data object OpenWarranty : Stream2Effect

    data class OpenBuyCloud(val is4G: Boolean) : Stream2Effect

    data class ShowToastL(val text: String) : Stream2Effect

    /**
     * args default to an empty list, so a message without arguments needs only resId.
     */
    data class ShowToastResL(
        val resId: Int,
        val args: List<Any> = emptyList(),
    ) : Stream2Effect

    data class LaunchPermission(val permission: ComposePermission) : Stream2Effect

    data class ResolvePermission(val permission: ComposePermission) : Stream2Effect

    data class Vibrate(val durationMillis: Long) : Stream2Effect
}
