/*
 * Builds the ordered left-side menu list for the all-settings screen from a stream profile and
 * device capability flags. The INFO, SYSTEM, SD card and PUSH entries are always added. A
 * consumption entry is slotted in before PUSH, and PIR and alarm entries go at the end when their
 * flags allow. The profile only affects the alarm rule, and each call returns a newly built list
 * with no shared state.
 */
package libm.cameraapp.main.stream.compose.presentation.mapper

import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.ui.state.AllSettingMenuUi
import libm.cameraapp.main.stream.compose.ui.state.SettingMenuId
import libm.cameraapp.main.stream.domain.LegacyStreamProfile

/**
 * All-Setting 菜单构建器：负责收敛分屏与普通设备的菜单可见性规则。
 */
object AllSettingMenuBuilder {
    /**
     * 根据设备能力和业务条件构建 All-Setting 左侧菜单。
     */
    fun buildMenuItems(
        profile: LegacyStreamProfile,
        isAovDevice: Boolean,
        isSlalarm: Boolean,
        isInfrared: Boolean,
        isConsumption: Boolean,
        isPir: Boolean,
        isPersontrack: Boolean
    ): List<AllSettingMenuUi> {
        // Insertion order here is the order of the returned list, so the four base entries must be
        // added first for the fixed index used below to land correctly.
        val items = mutableListOf<AllSettingMenuUi>()
        items.add(
            AllSettingMenuUi(
                id = SettingMenuId.INFO,
                titleRes = R.string.equipment_info,
                iconRes = R.mipmap.mip_all_settings_info,
                selectedIconRes = R.mipmap.mip_all_settings_info_selected
            )
        )
        items.add(
            AllSettingMenuUi(
                id = SettingMenuId.SYSTEM,
                titleRes = R.string.setting_system,
                iconRes = R.mipmap.mip_all_settings_system,
                selectedIconRes = R.mipmap.mip_all_settings_system_selected
            )
        )
        items.add(
            AllSettingMenuUi(
                id = SettingMenuId.SD_CARD,
                titleRes = R.string.equipment_info_sdcard,
                iconRes = R.mipmap.mip_all_settings_sd,
                selectedIconRes = R.mipmap.mip_all_settings_sd_selected
            )
        )
        items.add(
            AllSettingMenuUi(
                id = SettingMenuId.PUSH,
                titleRes = R.string.setting_push_all,
                iconRes = R.mipmap.mip_all_settings_push,
                selectedIconRes = R.mipmap.mip_all_settings_push_selected
            )
        )
        if (isConsumption) {
            // Index 3 places CONSUMPTION directly before PUSH, after INFO, SYSTEM and SD_CARD,
            // giving INFO, SYSTEM, SD_CARD, CONSUMPTION, PUSH; adding or removing an entry above
            // changes where this lands.
            items.add(
                3,
                AllSettingMenuUi(
                    id = SettingMenuId.CONSUMPTION,
                    titleRes = R.string.setting_consumption,
                    iconRes = R.mipmap.mip_all_settings_consumption,
                    selectedIconRes = R.mipmap.mip_all_settings_consumption_selected
                )
            )
        }
        // Either PIR or person tracking enables the entry; the tag is "AOV" for AOV devices and an
        // empty string otherwise.
        if (isPir || isPersontrack) {
            items.add(
                AllSettingMenuUi(
                    id = SettingMenuId.PIR,
                    titleRes = R.string.setting_pir_all,
                    iconRes = R.mipmap.mip_all_settings_pir,
                    selectedIconRes = R.mipmap.mip_all_settings_pir_selected,
                    tag = if (isAovDevice) "AOV" else ""
                )
            )
        }
        // Splicing ignores the infrared flag: with isSlalarm false and isInfrared true, Normal
        // shows the alarm entry but Splicing does not.
        val shouldShowAlarm = when (profile) {
            LegacyStreamProfile.Normal -> isSlalarm || isInfrared
            LegacyStreamProfile.Splicing -> isSlalarm
        }
        // The acousto-optic title wins whenever isSlalarm is set, so the IR title is used only
        // when infrared alone enabled the entry, which happens only under Normal.
        if (shouldShowAlarm) {
            items.add(
                AllSettingMenuUi(
                    id = SettingMenuId.ALARM,
                    titleRes = if (isSlalarm) R.string.setting_acousto_optic else R.string.setting_sl_ir,
                    iconRes = R.mipmap.mip_all_settings_alarm,
                    selectedIconRes = R.mipmap.mip_all_settings_alarm_selected
                )
            )
        }
        return items
    }
}
