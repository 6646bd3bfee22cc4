/*
 * Models shortcut entries as a sealed set, so a when over ShortcutItemUi can cover every variant
 * without an else branch; every variant except PushToggle carries a nullable value that renderers
 * must handle.
 */
package libm.cameraapp.main.stream.compose.ui.state

import androidx.annotation.StringRes
import libm.cameraapp.main.stream.domain.DevicePropertyPath

sealed interface ShortcutItemUi {
    /**
     * Not a ShortcutItemUi itself; it serves only as an element of PushToggle's options.
     */
    data class PushOption(
        val path: DevicePropertyPath,
        @param:StringRes val labelRes: Int,
        val value: Boolean?,
    )

    data class Toggle(
        val path: DevicePropertyPath,
        @param:StringRes val labelRes: Int,
        val value: Boolean?,
    ) : ShortcutItemUi

    data class PushToggle(
        val options: List<PushOption>,
    ) : ShortcutItemUi

    data class VolumeSlider(
        val value: Int?,
    ) : ShortcutItemUi

    data class PirSlider(
        val value: Int?,
        @param:StringRes val labelRes: Int,
        val usesDistanceLabels: Boolean,
    ) : ShortcutItemUi

    data class AntiFlicker(
        val value: Int?,
    ) : ShortcutItemUi
}
