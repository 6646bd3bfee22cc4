/*
 * Turns raw device property values and capability flags into the ordered list of right-side
 * shortcut panel items. Items are appended in a fixed sequence: LED, flip, all-day record, person
 * tracking, human indicator, anti-flicker, push group, low-power push, volume, PIR slider. Each
 * flag only decides whether its slot is present. Toggle values come from comparing a property with
 * 1, and they stay null when the property is null. The profile changes which tracking property is
 * read, whether volume shows, and the PIR slider rule.
 */
package libm.cameraapp.main.stream.compose.presentation.mapper

import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.ui.state.PropertyDataUiState
import libm.cameraapp.main.stream.compose.ui.state.ShortcutItemUi
import libm.cameraapp.main.stream.compose.ui.state.ShortcutItemUi.AntiFlicker
import libm.cameraapp.main.stream.compose.ui.state.ShortcutItemUi.PirSlider
import libm.cameraapp.main.stream.compose.ui.state.ShortcutItemUi.PushOption
import libm.cameraapp.main.stream.compose.ui.state.ShortcutItemUi.PushToggle
import libm.cameraapp.main.stream.compose.ui.state.ShortcutItemUi.Toggle
import libm.cameraapp.main.stream.compose.ui.state.ShortcutItemUi.VolumeSlider
import libm.cameraapp.main.stream.domain.DevicePropertyPath
import libm.cameraapp.main.stream.domain.LegacyStreamProfile

/**
 * 快捷设置项构建器：负责收敛 LED、镜像、全天录像、人体追踪、推送和音量等排序规则。
 */
object ShortcutItemBuilder {
    /**
     * 根据设备能力和业务条件构建右侧快捷面板项。
     */
    fun buildShortcutItems(
        profile: LegacyStreamProfile,
        propertyData: PropertyDataUiState,
        isAovDevice: Boolean,
        isNotTalk: Boolean,
        isLPR: Boolean,
        isUpSideDown: Boolean,
        isFlipNotSupport: Boolean,
        isSettingLedNotSupport: Boolean,
        isConsumption: Boolean,
        isPersontrack: Boolean,
        isPir: Boolean,
        isCall: Boolean,
        isAiRectDoNotShow: Boolean
    ): List<ShortcutItemUi> {
        val items = mutableListOf<ShortcutItemUi>()
        if (!isSettingLedNotSupport) {
            // A null ledIndicator yields a null value; a property converting to 1 yields true, and
            // any other number yields false.
            items.add(
                Toggle(
                    path = DevicePropertyPath.LedIndicator,
                    labelRes = R.string.setting_led,
                    value = propertyData.ledIndicator?.toInt()?.equals(1)
                )
            )
        }
        if (!isFlipNotSupport) {
            // The same VideoFlip path is used either way; only the label switches to the
            // upside-down hanging text.
            items.add(
                Toggle(
                    path = DevicePropertyPath.VideoFlip,
                    labelRes = if (isUpSideDown) R.string.setting_hang_upsise_down else R.string.setting_video_flip,
                    value = propertyData.videoFlip?.toInt()?.equals(1)
                )
            )
        }
        // All-day recording is hidden on consumption devices.
        if (!isConsumption) {
            items.add(
                Toggle(
                    path = DevicePropertyPath.AllDayRecord,
                    labelRes = R.string.setting_all_time,
                    value = propertyData.allDayRecord?.toInt()?.equals(1)
                )
            )
        }
        if (isPersontrack) {
            // Normal AOV devices read humanTracking and all others read smdActive, yet both write
            // to the SmdActive path. Negative values become null through takeIf, so -1 gives null,
            // 0 gives false and 1 gives true.
            val humanTracking = if (
                profile == LegacyStreamProfile.Normal && isAovDevice
            ) {
                propertyData.humanTracking
            } else {
                propertyData.smdActive
            }
            items.add(
                Toggle(
                    path = DevicePropertyPath.SmdActive,
                    labelRes = R.string.setting_person_track,
                    value = humanTracking?.takeIf { it >= 0 }?.equals(1)
                )
            )
        }
        // The non-null check on humanIndicator allows toInt below without a safe call. The item
        // also needs tracking support and the AI rectangle not suppressed.
        if (isPersontrack && propertyData.humanIndicator != null && !isAiRectDoNotShow) {
            items.add(
                Toggle(
                    path = DevicePropertyPath.HumanIndicator,
                    labelRes = R.string.setting_human_indicator,
                    value = propertyData.humanIndicator.toInt().equals(1)
                )
            )
        }
        // Anti-flicker is always present, and its raw value is passed through unchanged.
        items.add(
            AntiFlicker(
                value = propertyData.antiFlicker
            )
        )
        // Each flag that opens this group also adds at least one option, so the group is never
        // added empty. PIR or tracking adds the PIR option and isCall adds the call option, in
        // that order.
        if (isPir || isPersontrack || isCall) {
            val options = mutableListOf<PushOption>()
            if (isPir || isPersontrack) {
                options.add(
                    PushOption(
                        path = DevicePropertyPath.PirPostCfg,
                        labelRes = R.string.setting_push_pir,
                        value = propertyData.pirPostCfg?.toInt()?.equals(1)
                    )
                )
            }
            if (isCall) {
                options.add(
                    PushOption(
                        path = DevicePropertyPath.KeyPostCfg,
                        labelRes = R.string.setting_push_call,
                        value = propertyData.keyPostCfg?.toInt()?.equals(1)
                    )
                )
            }
            items.add(
                PushToggle(
                    options = options.toList()
                )
            )
        }
        // Low-power push is hidden for LPR devices; the let comparison gives the same null, true
        // or false result as equals(1).
        if (!isLPR) {
            items.add(
                Toggle(
                    path = DevicePropertyPath.LowpowerPostCfg,
                    labelRes = R.string.setting_push_low_power,
                    value = propertyData.lowpowerPostCfg?.toInt()
                        ?.let { it == 1 }
                )
            )
        }
        // Splicing always shows the volume slider, while Normal shows it only when isNotTalk is
        // false.
        if (profile != LegacyStreamProfile.Normal || !isNotTalk) {
            items.add(
                VolumeSlider(
                    value = propertyData.talkVolume
                )
            )
        }
        // Normal needs PIR or tracking and a non-AOV device, while Splicing ignores AOV. For
        // example, an AOV device with PIR gets no slider under Normal but does get one under
        // Splicing.
        val shouldShowPirSlider = when (profile) {
            LegacyStreamProfile.Normal -> {
                if (isPir || isPersontrack) {
                    !isAovDevice
                } else {
                    false
                }
            }

            LegacyStreamProfile.Splicing -> {
                isPir || isPersontrack
            }
        }
        // With isPir the PIR label and distance labels are used; tracking alone gets the human
        // label without distance labels.
        if (shouldShowPirSlider) {
            items.add(
                PirSlider(
                    value = propertyData.pirSensit,
                    labelRes = if (isPir) R.string.setting_pir else R.string.setting_pir_human,
                    usesDistanceLabels = isPir
                )
            )
        }
        return items
    }
}
