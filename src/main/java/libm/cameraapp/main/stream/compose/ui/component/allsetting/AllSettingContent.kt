package libm.cameraapp.main.stream.compose.ui.component.allsetting

import androidx.compose.runtime.Composable
import libm.cameraapp.main.stream.compose.ui.state.PropertyDataUiState
import libm.cameraapp.main.stream.compose.ui.state.SettingMenuId

/**
 * Chooses one settings section per menu and forwards only the flags that section uses.
 */
@Composable
fun AllSettingContent(
    menuId: SettingMenuId,
    deviceProperty: PropertyDataUiState,
    level: Int,
    pendingSettingValues: Map<String, Any?>,
    sdCardValue: Int,
    sdCardEnabled: Boolean,
    infoEditable: Boolean,
    deviceEnabled: Boolean,
    personTrackEnabled: Boolean,
    alarmFlag1: Boolean,
    alarmFlag2: Boolean,
    sdCardFlag: Boolean,
    pushFlag1: Boolean,
    pushFlag2: Boolean,
    pushFlag3: Boolean,
    pushFlag4: Boolean,
    systemFlag5: Boolean,
    systemFlag2: Boolean,
    systemFlag3: Boolean,
    systemFlag4: Boolean,
    systemFlag6: Boolean,
    systemFlag7: Boolean,
    pirFlag: Boolean,
    alarmFlag3: Boolean,
    alarmFlag4: Boolean,
    networkEnabled: Boolean,
    systemFlag1: Boolean,
    consumptionFlag: Boolean,
    systemValue1: Int,
    systemValue2: Int,
    deviceName: String,
    onIntent: (Any) -> Unit
) {
    when (menuId) {
        SettingMenuId.INFO -> {
            InfoSection(
                deviceName = deviceName,
                deviceProperty = deviceProperty,
                infoEditable = infoEditable,
                networkEnabled = networkEnabled,
                onIntent = onIntent
            )
        }

        SettingMenuId.CONSUMPTION -> {
            // This section's sdCardFlag comes from consumptionFlag, not from sdCardFlag.
            ConsumptionSection(
                deviceProperty = deviceProperty,
                pendingSettingValues = pendingSettingValues,
                level = level,
                deviceEnabled = deviceEnabled,
                personTrackEnabled = personTrackEnabled,
                sdCardFlag = consumptionFlag,
                onIntent = onIntent
            )
        }

        SettingMenuId.ALARM -> {
            alarmSection(
                deviceProperty = deviceProperty,
                pendingSettingValues = pendingSettingValues,
                level = level,
                alarmFlag1 = alarmFlag1,
                alarmFlag2 = alarmFlag2,
                alarmFlag3 = alarmFlag3,
                alarmFlag4 = alarmFlag4,
                onIntent = onIntent
            )
        }

        SettingMenuId.PUSH -> {
            pushSection(
                deviceProperty = deviceProperty,
                pushFlag1 = pushFlag1,
                pushFlag2 = pushFlag2,
                pushFlag3 = pushFlag3,
                pushFlag4 = pushFlag4,
                onIntent = onIntent
            )
        }

        SettingMenuId.PIR -> {
            // With person tracking on, the person-track section replaces the PIR section, and the
            // PIR-only flags go unused.
            if (personTrackEnabled) {
                personTrackSection(
                    deviceProperty = deviceProperty,
                    level = level,
                    pendingSettingValues = pendingSettingValues,
                    onIntent = onIntent
                )
            } else {
                // The PIR section's alarm flags come from pushFlag4 and pushFlag1, not from
                // alarmFlag1 and alarmFlag2.
                pirSection(
                    deviceProperty = deviceProperty,
                    level = level,
                    pendingSettingValues = pendingSettingValues,
                    alarmFlag1 = pushFlag4,
                    alarmFlag2 = pushFlag1,
                    pirFlag = pirFlag,
                    onIntent = onIntent
                )
            }
        }

        SettingMenuId.SD_CARD -> {
            sdCardSection(
                deviceProperty = deviceProperty,
                sdCardValue = sdCardValue,
                sdCardEnabled = sdCardEnabled,
                infoEditable =infoEditable,
                sdCardFlag = sdCardFlag,
                onIntent = onIntent
            )
        }
        SettingMenuId.SYSTEM -> {
            systemSection(
                deviceProperty = deviceProperty,
                pendingSettingValues = pendingSettingValues,
                level = level,
                deviceEnabled = deviceEnabled,
                networkEnabled = networkEnabled,
                systemFlag1 = systemFlag1,
                systemFlag2 = systemFlag2,
                systemFlag3 = systemFlag3,
                systemFlag4 = systemFlag4,
                systemFlag5 = systemFlag5,
                systemFlag6 = systemFlag6,
                systemFlag7 = systemFlag7,
                systemValue1 = systemValue1,
                systemValue2 = systemValue2,
                onIntent = onIntent
            )
        }
    }
}
