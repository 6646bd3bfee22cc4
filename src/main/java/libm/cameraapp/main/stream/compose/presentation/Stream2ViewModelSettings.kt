/*
 * Turns live-view settings intents into property writes, server calls and UI state, and builds the
 * settings sheet and shortcuts from the device's properties. applyDeviceProperty is the single
 * place where PropertyData becomes UI state; it then hands the same data to the PTZ, preset and
 * zoom branches. Property writes show a pending value at once and then either store the value in
 * the cached PropertyData and re-apply it, or roll the sheet back. Rename, delete, reboot, SD
 * format, the sound-light alarm and the trinocular controls each run one coroutine on
 * viewModelScope, showing a loading or pending flag until the device or server answers, and report
 * failures through toasts.
 */
package libm.cameraapp.main.stream.compose.presentation

import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.presentation.mapper.AllSettingMenuBuilder
import libm.cameraapp.main.stream.compose.presentation.mapper.ShortcutItemBuilder
import libm.cameraapp.main.stream.compose.ui.ActionPanelTab
import libm.cameraapp.main.stream.compose.ui.SdFormatDialog
import libm.cameraapp.main.stream.compose.ui.Stream2Effect
import libm.cameraapp.main.stream.compose.ui.Stream2Intent
import libm.cameraapp.main.stream.compose.ui.state.PropertyDataUiState
import libm.cameraapp.main.stream.compose.ui.state.SettingDialog
import libm.cameraapp.main.stream.compose.ui.state.SettingMenuId
import libm.cameraapp.main.stream.data.LightControlResult
import libm.cameraapp.main.stream.data.LightControlType
import libm.cameraapp.main.stream.data.NPlayerCommandResult
import libm.cameraapp.main.stream.domain.DevicePropertyPath
import libm.cameraapp.main.stream.domain.LegacyStreamProfile
import libm.cameraapp.main.stream.domain.SlModeProtocol
import libm.cameraapp.main.stream.domain.StreamDeviceCheckUseCase
import libm.cameraapp.main.stream.util.PropertyResult
import libp.camera.player.AlarmState
import libp.camera.player.data.PropertyData
import libp.camera.player.type.SdState

/**
 * The settings side of the live view: the all-settings sheet (info, rename, delete, reboot and
 * the property sections), quick settings, SD format, the sound-light alarm, the trinocular
 * lights, wiper and lens, and the device-state dialogs. Returns false for intents it leaves to
 * the view model's other branches.
 */
internal fun Stream2ViewModel.onSettingIntent(intent: Stream2Intent): Boolean {
    // Every branch that handles an intent falls through to return true; only the else branch gives
    // the intent back to the caller.
    when (intent) {
        Stream2Intent.AllSettingClick -> updateAllSetting { it.copy(visibleDialog = SettingDialog.ALL) }
        Stream2Intent.DismissAllSetting -> updateAllSetting { it.copy(visibleDialog = SettingDialog.NONE) }
        is Stream2Intent.AllSettingMenuClick -> selectSettingMenu(intent.menuId)
        // The sheet is opened first, then the consumption menu is selected if the device's menus
        // include it.
        Stream2Intent.ConsumptionSettingClick -> {
            updateAllSetting { it.copy(visibleDialog = SettingDialog.ALL) }
            selectSettingMenu(SettingMenuId.CONSUMPTION)
        }
        Stream2Intent.ShortcutsClick ->
            uiState.update { it.copy(isActionPanelOpen = true, actionPanelTab = ActionPanelTab.SHORTCUTS) }

        // Property writes from the sheet and the quick settings.
        is Stream2Intent.WriteToggle -> writeSetting(intent.path, if (intent.value) 1 else 0)
        is Stream2Intent.WriteShortcutToggle -> writeSetting(intent.path, if (intent.value) 1 else 0)
        is Stream2Intent.WriteInt -> writeSetting(intent.path, intent.value)
        is Stream2Intent.WriteShortcutInt -> writeSetting(intent.path, intent.value)
        is Stream2Intent.WritePirSensit -> writeSetting(DevicePropertyPath.PirSensit, intent.value)
        is Stream2Intent.WriteTalkVolume -> writeSetting(DevicePropertyPath.TalkVolume, intent.value)
        is Stream2Intent.WriteAlarmVolume -> writeSetting(DevicePropertyPath.RingVolume, intent.value)
        is Stream2Intent.WriteAovSecondPerFrame -> writeSetting(DevicePropertyPath.AovSecondPerFrame, intent.value)
        is Stream2Intent.WritePowerMode -> writeSetting(DevicePropertyPath.PowerMode, intent.mode)
        is Stream2Intent.WriteRecordingTime -> writeSetting(DevicePropertyPath.RecordingTime, intent.value)
        is Stream2Intent.WriteHumanTracking -> writeSetting(DevicePropertyPath.HumanTracking, intent.value)
        is Stream2Intent.WriteSlMode -> {
            // Without a low part the device's current low part is kept.
            val current = SlModeProtocol.parseState(uiState.value.deviceProperty.slMode)
            // The new high part is combined with either the given low part or the sound mode
            // parsed from the current slMode.
            writeSetting(DevicePropertyPath.SlMode, SlModeProtocol.combine(intent.high, intent.low ?: current.soundMode))
        }
        is Stream2Intent.WriteDetection -> writeSetting(
            when (intent.type) {
                Stream2Intent.DetectionType.HUMAN -> DevicePropertyPath.HumanDetection
                Stream2Intent.DetectionType.VEHICLE -> DevicePropertyPath.VehicleDetection
                Stream2Intent.DetectionType.PET -> DevicePropertyPath.PetDetection
            },
            if (intent.enabled) 1 else 0,
        )

        // Info: rename, delete, reboot.
        Stream2Intent.ShowRenameDialog ->
            updateAllSetting { it.copy(isRenameDialogVisible = true, renameValue = uiState.value.title) }
        // The rename value is filled from the current title each time the dialog is shown.
        Stream2Intent.DismissRenameDialog -> updateAllSetting { it.copy(isRenameDialogVisible = false) }
        is Stream2Intent.RenameDevice -> renameDevice(intent.name.trim())
        Stream2Intent.RequestDeleteDevice -> updateAllSetting { it.copy(isDeleteDeviceDialogVisible = true) }
        Stream2Intent.DismissDeleteDeviceDialog -> updateAllSetting { it.copy(isDeleteDeviceDialogVisible = false) }
        // Deleting, rebooting and renaming close their dialogs and show the sheet's loading flag
        // until the request ends.
        Stream2Intent.ConfirmDeleteDevice -> deleteDevice()
        Stream2Intent.ShowDevRebootConfirm -> updateAllSetting { it.copy(isDevRebootDialogVisible = true) }
        Stream2Intent.DismissDevRebootDialog -> updateAllSetting { it.copy(isDevRebootDialogVisible = false) }
        Stream2Intent.ConfirmDevReboot -> rebootDevice()

        // SD card format: asked for from the sheet or the action dialog, then confirmed.
        Stream2Intent.RequestSdFormat, Stream2Intent.SdFormatActionClick -> requestSdFormat()
        // Both the action dialog and the confirm dialog close the same way.
        Stream2Intent.DismissSdFormatAction, Stream2Intent.DismissSdFormatDialogClick ->
            uiState.update { it.copy(sdFormatDialog = SdFormatDialog.NONE) }
        // Formatting starts only from the confirm dialog, which requestSdFormat opens.
        Stream2Intent.SdFormatConfirmClick -> formatSdCard()

        // Sound-light alarm: stopping is direct, starting is confirmed first.
        Stream2Intent.SlAlarmClick -> onSlAlarmClick()
        Stream2Intent.DismissSlAlarmConfirmDialog -> uiState.update { it.copy(isSlAlarmConfirmDialogVisible = false) }
        // Starting the alarm is reached only from the confirm dialog that onSlAlarmClick opens
        // when the alarm is not ringing.
        Stream2Intent.SlAlarmConfirmClick -> startSlAlarm()

        // Trinocular extras.
        Stream2Intent.TrinocularWhiteLightClick -> toggleLight(LightControlType.WHITE)
        // Both lights share toggleLight, which works out the new state from the current one.
        Stream2Intent.TrinocularLaserLightClick -> toggleLight(LightControlType.LASER)
        is Stream2Intent.TrinocularWiperClick -> runWiper(intent.sensorId)
        is Stream2Intent.TrinocularLensSelected -> uiState.update { it.copy(selectedTrinocularLens = intent.index) }

        // Device-state dialogs.
        Stream2Intent.DismissWarrantyHint -> uiState.update { it.copy(isWarrantyHintVisible = false) }
        is Stream2Intent.ReminderContinueClick ->
            uiState.update { it.copy(isLongWatchReminderDialogVisible = false, isShowLongTimeDialog = !intent.doNotRemind) }
        Stream2Intent.ReminderExitClick -> {
            uiState.update { it.copy(isLongWatchReminderDialogVisible = false) }
            // The dialog is hidden before Finish is emitted.
            effects.tryEmit(Stream2Effect.Finish)
        }
        else -> return false
    }
    return true
}

/**
 * Replaces the nested all-settings state in a single atomic update of the UI state.
 */
private inline fun Stream2ViewModel.updateAllSetting(
    crossinline change: (libm.cameraapp.main.stream.compose.ui.state.AllSettingUiState) -> libm.cameraapp.main.stream.compose.ui.state.AllSettingUiState,
) {
    // The change runs inside update, so it always sees the latest all-settings state, even under
    // concurrent writes.
    uiState.update { it.copy(allSetting = change(it.allSetting)) }
}

private fun Stream2ViewModel.selectSettingMenu(menuId: SettingMenuId) {
    // A menu the device's capabilities left out gives -1, and the selection then stays as it was.
    val index = uiState.value.allSetting.menus.indexOfFirst { it.id == menuId }
    if (index >= 0) updateAllSetting { it.copy(selectedMenuIndex = index) }
}

// ---------------------------------------------------------------- properties

/**
 * Shows the device's properties: the sheet's values, the menus and shortcuts its capabilities
 * allow. Capabilities come from the function bits the device reports (funcList) and from the
 * properties its model has.
 */
internal fun Stream2ViewModel.applyDeviceProperty(data: PropertyData) {
    // A missing function list counts as no bits set.
    val funcList = data.funcList ?: 0L
    val property = data.toUiState()
    uiState.update { state ->
        val isPir = data.pirSensit != null
        // Either motion detection or human tracking being reported enables the person-track
        // section.
        val isPersonTrack = data.smdActive != null || data.humanTracking != null
        val isSlalarm = data.slMode != null
        val isConsumption = data.powerMode != null
        val isCall = data.keyPostCfg != null
        val isAov = data.aovSecondPerFrame != null
        // Each capability is one bit of funcList: 0x28000, for example, has both FUNC_UPSIDE_DOWN
        // and FUNC_ZOOM set.
        val isUpSideDown = funcList and FUNC_UPSIDE_DOWN != 0L
        val isFlipNotSupport = funcList and FUNC_NO_VIDEO_FLIP != 0L
        val isLedNotSupport = funcList and FUNC_NO_LED != 0L
        val isTalkUnsupported = funcList and FUNC_NO_TALK != 0L
        // The menus and shortcuts are built for the splicing or the normal stream profile.
        val profile = if (state.isSplicing) LegacyStreamProfile.Splicing else LegacyStreamProfile.Normal
        // An SD format in progress keeps the effective SD state at formatting, whatever the device
        // reports meanwhile.
        val formatting = state.isSdFormatting
        state.copy(
            deviceProperty = property,
            isPir = isPir,
            isPersonTrack = isPersonTrack,
            isSlalarm = isSlalarm,
            isSlAlarmVisible = isSlalarm,
            isConsumption = isConsumption,
            isCall = isCall,
            isAovDevice = isAov,
            isEnergySaving = data.lpProtect != null,
            isUpSideDown = isUpSideDown,
            isFlipNotSupport = isFlipNotSupport,
            isSettingLedNotSupport = isLedNotSupport,
            isZoom = funcList and FUNC_ZOOM != 0L,
            isSystemTalkUnsupported = isTalkUnsupported,
            isAlarmControlSupported = funcList and FUNC_ALARM != 0L,
            isAllSettingVisible = true,
            isCapabilitySetReady = true,
            isShortcutsVisible = true,
            curSdState = data.sdState ?: state.curSdState,
            effectiveSdState = SdState.effective(data.sdState, formatting).code,
            showSdUsedPercent = (data.sdTotal ?: 0L) > 0L,
            allSetting = state.allSetting.copy(
                menus = AllSettingMenuBuilder.buildMenuItems(profile, isAov, isSlalarm, state.isInfrared, isConsumption, isPir, isPersonTrack),
            ),
            shortcuts = state.shortcuts.copy(
                items = ShortcutItemBuilder.buildShortcutItems(
                    profile, property, isAov, isTalkUnsupported, state.isLPR, isUpSideDown, isFlipNotSupport,
                    isLedNotSupport, isConsumption, isPersonTrack, isPir, isCall, state.isAiRectDoNotShow,
                ),
            ),
        )
    }
    // These run after the update above, so the PTZ branch reads the host and binocular flags from
    // the state that was just written.
    applyPtzProperty(data)
    applyPresetProperty(data)
    onZoomProperty()
}

/** Shows the player's current properties again, after a write or a report of the device. */
internal fun Stream2ViewModel.refreshDeviceProperty() {
    // With no cached properties nothing is shown or changed.
    repository.getPropertyData()?.let { applyDeviceProperty(it) }
}

/**
 * Copies the player's properties into the UI state, with a null funcList as 0.
 */
private fun PropertyData.toUiState() = PropertyDataUiState(
    online = online, funcList = funcList ?: 0L, batteryStat = batteryStat, batteryPercent = batteryPercent,
    timezone = timezone, swVer = swVer, fwVer = fwVer, nid = nid, wirelessMac = wirelessMac, wirelessIp = wirelessIp,
    wifiName = wifiName, ethInforMac = ethInforMac, ethInforIp = ethInforIp, imei = imei, iccid = iccid,
    operator = operator, mod4g = mod4g, modWifi = modWifi, mcuVersion = mcuVersion, rssi4g = rssi4g, rssiWifi = rssiWifi,
    sdState = sdState, sdTotal = sdTotal, sdRemain = sdRemain, ledIndicator = ledIndicator, videoFlip = videoFlip,
    allDayRecord = allDayRecord, smdActive = smdActive, humanIndicator = humanIndicator, humanTracking = humanTracking,
    humanDetection = humanDetection, vehicleDetection = vehicleDetection, petDetection = petDetection,
    antiFlicker = antiFlicker, pirPostCfg = pirPostCfg, keyPostCfg = keyPostCfg, lowpowerPostCfg = lowpowerPostCfg,
    pirSensit = pirSensit, slMode = slMode, ringVolume = ringVolume, talkVolume = talkVolume, powerMode = powerMode,
    lpProtect = lpProtect, csUpload = csUpload, guard = guard, devReboot = (devReboot as? Number)?.toInt(),
    recordingTime = recordingTime, aovSecondPerFrame = aovSecondPerFrame, lowBatteryProtectval = lowBatteryProtectval,
    hostState = hostState, deviceNetMode = deviceNetMode, presetDataList = presetDataList,
)

/** Keeps a written value in the player's properties, so the next compound write carries it. */
private fun PropertyData.put(path: DevicePropertyPath, value: Int) {
    // Only the one field for the path is set; every other property keeps its cached value.
    when (path) {
        DevicePropertyPath.LedIndicator -> ledIndicator = value
        DevicePropertyPath.VideoFlip -> videoFlip = value
        DevicePropertyPath.AllDayRecord -> allDayRecord = value
        DevicePropertyPath.SmdActive -> smdActive = value
        DevicePropertyPath.HumanTracking -> humanTracking = value
        DevicePropertyPath.HumanIndicator -> humanIndicator = value
        DevicePropertyPath.AntiFlicker -> antiFlicker = value
        DevicePropertyPath.PirPostCfg -> pirPostCfg = value
        DevicePropertyPath.KeyPostCfg -> keyPostCfg = value
        DevicePropertyPath.LowpowerPostCfg -> lowpowerPostCfg = value
        DevicePropertyPath.PirSensit -> pirSensit = value
        DevicePropertyPath.TalkVolume -> talkVolume = value
        DevicePropertyPath.RingVolume -> ringVolume = value
        DevicePropertyPath.SlMode -> slMode = value
        DevicePropertyPath.PowerMode -> powerMode = value
        DevicePropertyPath.LpProtect -> lpProtect = value
        DevicePropertyPath.CsUpload -> csUpload = value
        DevicePropertyPath.RecordingTime -> recordingTime = value
        DevicePropertyPath.AovSecondPerFrame -> aovSecondPerFrame = value
        DevicePropertyPath.HumanDetection -> humanDetection = value
        DevicePropertyPath.VehicleDetection -> vehicleDetection = value
        DevicePropertyPath.PetDetection -> petDetection = value
    }
}

/**
 * Writes one property: the sheet shows the value at once (pending), the device is told, and on
 * success the value stays; on failure the sheet rolls back to the device's value.
 */
private fun Stream2ViewModel.writeSetting(path: DevicePropertyPath, value: Int) {
    // Without a current device nothing is written and no pending value is shown.
    val userDevice = currentUserDevice() ?: return
    // The pending map has one entry per path, so a second write to the same path replaces the
    // first.
    updateAllSetting { it.copy(pendingSettingValues = it.pendingSettingValues + (path to value)) }
    viewModelScope.launch {
        // The whole cached PropertyData goes with the write, so a compound write carries the other
        // values that put has already stored.
        val result = repository.updateProperty(
            userDevice.device.tid, path.path, value, repository.getPropertyData(), userDevice.device.tVersion,
        )
        if (result is NPlayerCommandResult.Success) {
            // The value is stored and re-applied before the pending entry is removed, so the sheet
            // moves straight from the pending value to the stored one without briefly showing the
            // old value.
            repository.getPropertyData()?.put(path, value)
            refreshDeviceProperty()
            updateAllSetting { it.copy(pendingSettingValues = it.pendingSettingValues - path) }
        } else {
            updateAllSetting {
                it.copy(
                    pendingSettingValues = it.pendingSettingValues - path,
                    operationRollbackVersion = it.operationRollbackVersion + 1,
                )
            }
            effects.emit(Stream2Effect.ShowToastResL(R.string.setting_failed))
        }
    }
}

// ---------------------------------------------------------------- info

private fun Stream2ViewModel.renameDevice(name: String) {
    val userDevice = currentUserDevice() ?: return
    // The name was trimmed by the caller, so a name of only spaces also gets this toast.
    if (name.isEmpty()) {
        effects.tryEmit(Stream2Effect.ShowToastResL(R.string.equipment_info_name))
        return
    }
    updateAllSetting { it.copy(isRenameDialogVisible = false, isOperationLoading = true) }
    viewModelScope.launch {
        // A thrown exception counts as a failure, like any response code other than 0.
        val ok = runCatching { networkRepository.updateDeviceName(userDevice.device.id.toString(), name).code == 0 }
            .getOrDefault(false)
        updateAllSetting { it.copy(isOperationLoading = false) }
        if (ok) {
            // The in-memory device takes the new name, and the title and the DeviceRenamed effect
            // follow it.
            userDevice.device.devName = name
            uiState.update { it.copy(title = name) }
            effects.emit(Stream2Effect.DeviceRenamed(name))
        } else {
            effects.emit(Stream2Effect.ShowToastResL(R.string.equipment_other_err))
        }
    }
}

/** Unbinds the device on the server; the camera is told too, whatever it answers. */
private fun Stream2ViewModel.deleteDevice() {
    val userDevice = currentUserDevice() ?: return
    updateAllSetting { it.copy(isDeleteDeviceDialogVisible = false, isOperationLoading = true) }
    viewModelScope.launch {
        val device = userDevice.device
        val ok = runCatching {
            // Unbinding on the server passes the user, access, device and role as strings.
            networkRepository.deleteBind(
                uid.toString(), accessId.toString(), device.tid, device.id.toString(), device.role.toString(),
            ).code == 0
        }.getOrDefault(false)
        // Only the host, and only after the server accepted the unbind, tells the camera;
        // runCatching keeps a failure there from changing the result.
        if (ok && userDevice.isHost()) runCatching { sendUnbindCommandBestEffort(userDevice, this@deleteDevice) }
        updateAllSetting { it.copy(isOperationLoading = false) }
        if (ok) {
            effects.emit(Stream2Effect.DeviceDeleted)
        } else {
            effects.emit(Stream2Effect.ShowToastResL(R.string.equipment_other_err))
        }
    }
}

private fun Stream2ViewModel.rebootDevice() {
    val userDevice = currentUserDevice() ?: return
    updateAllSetting { it.copy(isDevRebootDialogVisible = false, isOperationLoading = true) }
    viewModelScope.launch {
        // Reboot is a property write of 1 to dev_reboot with the cached properties, just like
        // writeSetting, but with no pending value and no rollback.
        val result = repository.updateProperty(
            userDevice.device.tid, "dev_reboot", 1, repository.getPropertyData(), userDevice.device.tVersion,
        )
        updateAllSetting { it.copy(isOperationLoading = false) }
        effects.emit(
            Stream2Effect.ShowToastResL(
                if (result is NPlayerCommandResult.Success) R.string.setting_success else R.string.setting_failed,
            ),
        )
    }
}

// ---------------------------------------------------------------- SD card

private fun Stream2ViewModel.requestSdFormat() {
    val state = uiState.value
    // The effective state is used, so a card being formatted by this screen is reported as
    // formatting.
    when (SdState.fromCode(state.effectiveSdState)) {
        SdState.NO_CARD -> effects.tryEmit(Stream2Effect.ShowToastResL(R.string.no_sd))
        SdState.FORMATTING -> effects.tryEmit(Stream2Effect.ShowToastResL(R.string.sd_formatting))
        // A card that needs formatting gets its own confirm dialog; any other state gets the
        // manual one.
        SdState.NEED_FORMAT -> uiState.update { it.copy(sdFormatDialog = SdFormatDialog.NEED_FORMAT_CONFIRM) }
        else -> uiState.update { it.copy(sdFormatDialog = SdFormatDialog.MANUAL_CONFIRM) }
    }
}

/**
 * Formats the card: the card shows formatting until the device reports it again, read every
 * second for up to SD_FORMAT_POLLS reads; a card that is back (inserted) is formatted.
 */
private fun Stream2ViewModel.formatSdCard() {
    val userDevice = currentUserDevice() ?: return
    uiState.update {
        // The card shows as formatting at once, before the command is even sent.
        it.copy(sdFormatDialog = SdFormatDialog.NONE, isSdFormatting = true, effectiveSdState = SdState.FORMATTING.code)
    }
    viewModelScope.launch {
        val result = repository.formatSdCard(userDevice, uiState.value.isFunLiveChannelCheckTf)
        // The result stays failed when the command fails, when 30 reads pass with the card still
        // formatting or unreadable, or when the card comes back in any other state.
        var outcome = SdState.FORMAT_FAILED
        if (result is NPlayerCommandResult.Success) {
            for (i in 0 until SD_FORMAT_POLLS) {
                delay(1000L)
                // A failed read is skipped and the loop goes on to the next second.
                val read = repository.readAllProperty() as? PropertyResult.Success ?: continue
                when (SdState.fromCode(read.data.sdState)) {
                    // Still formatting: wait another second.
                    SdState.FORMATTING -> continue
                    SdState.INSERTED, SdState.FORMAT_SUCCESS -> outcome = SdState.FORMAT_SUCCESS
                    else -> Unit
                }
                // Any read that is not formatting ends the polling, as a success only for an
                // inserted or successfully formatted card.
                break
            }
        }
        // The formatting flag is cleared before the refresh, so applyDeviceProperty takes the SD
        // state from the device report again.
        uiState.update { it.copy(isSdFormatting = false) }
        refreshDeviceProperty()
        handleDeviceSdState(this@formatSdCard, outcome)
    }
}

// ---------------------------------------------------------------- sound-light alarm

private fun Stream2ViewModel.onSlAlarmClick() {
    val userDevice = currentUserDevice() ?: return
    // A silent alarm first asks for confirmation; a ringing one is stopped straight away.
    if (!uiState.value.isSlAlarmRinging) {
        uiState.update { it.copy(isSlAlarmConfirmDialogVisible = true) }
        return
    }
    viewModelScope.launch {
        if (repository.stopSlAlarm(userDevice)) {
            uiState.update { it.copy(isSlAlarmRinging = false) }
        } else {
            effects.emit(Stream2Effect.ShowToastResL(R.string.setting_failed))
        }
    }
}

private fun Stream2ViewModel.startSlAlarm() {
    val userDevice = currentUserDevice() ?: return
    uiState.update { it.copy(isSlAlarmConfirmDialogVisible = false) }
    viewModelScope.launch {
        // Running marks the alarm as ringing; low power gets its own message; every other state is
        // a failure.
        when (repository.startSlAlarm(userDevice)) {
            AlarmState.Running -> uiState.update { it.copy(isSlAlarmRinging = true) }
            AlarmState.LOW_POWER -> effects.emit(Stream2Effect.ShowToastResL(R.string.ver_up_lowpower))
            else -> effects.emit(Stream2Effect.ShowToastResL(R.string.setting_failed))
        }
    }
}

// ---------------------------------------------------------------- trinocular

private fun Stream2ViewModel.toggleLight(type: LightControlType) {
    val state = uiState.value
    // The current state is read before the pending flag is set, and the request asks for its
    // opposite.
    val isOn = if (type == LightControlType.WHITE) state.isTrinocularWhiteLightOn else state.isTrinocularLaserLightOn
    uiState.update {
        if (type == LightControlType.WHITE) it.copy(isTrinocularWhiteLightPending = true)
        else it.copy(isTrinocularLaserLightPending = true)
    }
    viewModelScope.launch {
        when (val result = repository.setLightEnabled(type, !isOn)) {
            is LightControlResult.Success -> applyLightStatus(type, result.isOn)
            is LightControlResult.Failure -> {
                // On failure the state from before the tap is applied again.
                applyLightStatus(type, isOn)
                effects.emit(Stream2Effect.ShowToastResL(R.string.setting_failed))
            }
        }
    }
}

/** Runs the wiper of one lens once; it shows running until the device answers. */
private fun Stream2ViewModel.runWiper(sensorId: Int) {
    // One bit per lens: sensorId 2 gives bit 4 in the pending and running masks.
    val bit = 1 shl sensorId
    // A second tap while the same lens is still waiting is ignored.
    if (uiState.value.trinocularWiperPendingMask and bit != 0) return
    uiState.update { it.copy(trinocularWiperPendingMask = it.trinocularWiperPendingMask or bit) }
    viewModelScope.launch {
        // Only the response code is used; 0 means the device accepted the wiper run.
        val (code, _) = repository.sendLiveUserData("{\"data\":{\"wiper\":\"once\",\"s_id\":$sensorId}}")
        uiState.update {
            it.copy(
                trinocularWiperPendingMask = it.trinocularWiperPendingMask and bit.inv(),
                trinocularWiperRunningMask = if (code == 0) it.trinocularWiperRunningMask or bit else it.trinocularWiperRunningMask,
            )
        }
        if (code != 0) effects.emit(Stream2Effect.ShowToastResL(R.string.setting_failed))
    }
}

// ---------------------------------------------------------------- device checks

/** The SIM's region check of a 4G device: a mismatch is told in a toast. */
internal fun Stream2ViewModel.checkMccRegion() {
    val userDevice = currentUserDevice() ?: return
    // Only a 4G device that reports an ICCID is checked.
    if (!userDevice.device.is4G() || userDevice.device.iccid.isNullOrEmpty()) return
    viewModelScope.launch {
        val state = deviceCheckUseCase.checkMcc(userDevice)
        // Only a NeedToast result is shown; every other result stays silent.
        if (state is StreamDeviceCheckUseCase.MccState.NeedToast) showToast(state.message)
    }
}

/**
 * Reads of the SD state after a format, one a second, before it counts as failed.
 */
private const val SD_FORMAT_POLLS = 30

// funcList bits (the classic settings pages read the same ones)
private const val FUNC_UPSIDE_DOWN = 0x8000L
private const val FUNC_ZOOM = 0x20000L
private const val FUNC_NO_VIDEO_FLIP = 0x80000L
private const val FUNC_NO_LED = 0x100000L
private const val FUNC_NO_TALK = 0x200000L
private const val FUNC_ALARM = 0x10000000L

