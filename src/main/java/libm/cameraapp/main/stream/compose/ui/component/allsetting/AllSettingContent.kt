/*
 * Chooses the settings section for the selected menu id and hands it a subset of a flat list of
 * flags and values, together with the shared property state, pending edits and intent callback.
 * Several generic inputs take different meanings per section: level becomes work mode, seek bar
 * mode or maximum volume, and pendingSettingValues becomes overrides, originalValueMap or map.
 * Sections report user actions through onIntent, so this function keeps no state of its own.
 */
package libm.cameraapp.main.stream.compose.ui.component.allsetting

import androidx.compose.runtime.Composable
import libm.cameraapp.main.stream.compose.ui.state.PropertyDataUiState
import libm.cameraapp.main.stream.compose.ui.state.SettingMenuId
import libm.cameraapp.main.stream.compose.ui.Stream2Intent
import libm.cameraapp.main.stream.domain.DevicePropertyPath

/**
 * The caller must fill each generic flag with the meaning the target section expects, because one
 * flag can feed several sections; pushFlag1, for instance, is option 1 support under PUSH and
 * human display under PIR.
 */
@Composable
fun AllSettingContent(
    menuId: SettingMenuId,
    deviceProperty: PropertyDataUiState,
    level: Int,
    pendingSettingValues: Map<DevicePropertyPath, Int>,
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
    onIntent: (Stream2Intent) -> Unit
) {
    when (menuId) {
        SettingMenuId.INFO -> {
            InfoSection(
                deviceName = deviceName,
                deviceProperty = deviceProperty,
                editable = infoEditable,
                is4g = networkEnabled,
                onIntent = onIntent
            )
        }

        // deviceEnabled and personTrackEnabled arrive here as enabled and aovMode.
        SettingMenuId.CONSUMPTION -> {
            ConsumptionSection(
                deviceProperty = deviceProperty,
                overrides = pendingSettingValues,
                workMode = level,
                enabled = deviceEnabled,
                aovMode = personTrackEnabled,
                workModeEnabled = consumptionFlag,
                onIntent = onIntent
            )
        }

        SettingMenuId.ALARM -> {
            alarmSection(
                deviceProperty = deviceProperty,
                pendingSettingValues = pendingSettingValues,
                level = level,
                supportScore = alarmFlag1,
                supportIr = alarmFlag2,
                alarmEnabled = alarmFlag3,
                supportEnergyMode = alarmFlag4,
                onIntent = onIntent
            )
        }

        SettingMenuId.PUSH -> {
            PushSection(
                deviceProperty = deviceProperty,
                option1Supported = pushFlag1,
                option2Supported = pushFlag2,
                option3Supported = pushFlag3,
                option4Supported = pushFlag4,
                onIntent = onIntent
            )
        }

        SettingMenuId.PIR -> {
            // With personTrackEnabled the PIR menu shows the person-tracking section instead,
            // which takes none of the push or pir flags.
            if (personTrackEnabled) {
                personTrackSection(
                    deviceProperty = deviceProperty,
                    level = level,
                    pendingSettingValues = pendingSettingValues,
                    onIntent = onIntent
                )
            } else {
                // showPirSwitch and showHuman reuse the push support flags.
                PirSection(
                    deviceProperty = deviceProperty,
                    seekBarMode = level,
                    originalValueMap = pendingSettingValues,
                    showPirSwitch = pushFlag4,
                    showHuman = pushFlag1,
                    hideHumanIndicator = pirFlag,
                    onIntent = onIntent
                )
            }
        }

        SettingMenuId.SD_CARD -> {
            // infoEditable is passed as the formatting state here, so it drives both INFO editing
            // and SD formatting.
            SdCardSection(
                deviceProperty = deviceProperty,
                sdStatus = sdCardValue,
                sdReady = sdCardEnabled,
                sdFormatting =infoEditable,
                hideAllDayRecord = sdCardFlag,
                onIntent = onIntent
            )
        }
        SettingMenuId.SYSTEM -> {
            // SYSTEM takes the most inputs: networkEnabled doubles as cloud-upload presence, and
            // the two raw integers carry reboot mode and zoom timeout.
            systemSection(
                deviceProperty = deviceProperty,
                map = pendingSettingValues,
                volumeMax = level,
                zoomVisible = deviceEnabled,
                hasCloudUpload = networkEnabled,
                hasUploadToggle = systemFlag1,
                upsideDown = systemFlag2,
                hideVideoFlip = systemFlag3,
                hideLed = systemFlag4,
                hideVolume = systemFlag5,
                zoomSupported = systemFlag6,
                zoomCalibrated = systemFlag7,
                rebootMode = systemValue1,
                zoomTimeoutRaw = systemValue2,
                onIntent = onIntent
            )
        }
    }
}
