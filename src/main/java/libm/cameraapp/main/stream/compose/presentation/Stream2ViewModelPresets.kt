/*
 * Extension functions on Stream2ViewModel run the preset panel of a camera. Intents enter through
 * onPresetIntent, which either changes uiState directly or starts coroutines that call the camera,
 * the server and the device property. The editor fields in uiState (mode, index, pos, name,
 * preview bitmap) are filled when the editor opens and read back on confirm. The delete dialog
 * likewise stores presetDeleteIndex for deletePreset to read. isPresetOperationLoading blocks a
 * second write while one is running, and applyPresetProperty rebuilds the slot strip whenever
 * property data arrives.
 */
package libm.cameraapp.main.stream.compose.presentation

import android.graphics.Bitmap
import androidx.lifecycle.viewModelScope
import java.io.ByteArrayOutputStream
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import libm.cameraapp.main.R
import libm.cameraapp.main.stream.compose.ui.PresetEditMode
import libm.cameraapp.main.stream.compose.ui.PresetImageLoadState
import libm.cameraapp.main.stream.compose.ui.PresetUiItem
import libm.cameraapp.main.stream.compose.ui.Stream2Effect
import libm.cameraapp.main.stream.compose.ui.Stream2Intent
import libm.cameraapp.main.stream.data.NPlayerCommandResult
import libp.camera.data.data.UserDevice
import libp.camera.player.NPlayer
import libp.camera.player.data.PresetData
import libp.camera.player.data.PropertyData

/**
 * The presets of a PTZ camera: the panel of slots, going to a preset, adding one where the camera
 * points now (the camera saves the position, a snapshot goes to the server and the name to the
 * camera's preset property), renaming and deleting. The panel's cards send their index in the
 * strip of slots 1..n, which presetItems holds whole (empty slots as default items).
 * Returns false for intents it leaves to the view model's other branches.
 */
internal fun Stream2ViewModel.onPresetIntent(intent: Stream2Intent): Boolean {
    when (intent) {
        // Opening the panel always starts outside edit mode.
        Stream2Intent.PresetClick -> uiState.update { it.copy(isPresetPanelVisible = true, isPresetEditMode = false) }
        Stream2Intent.DismissPresetPanel -> uiState.update { it.copy(isPresetPanelVisible = false, isPresetEditMode = false) }
        is Stream2Intent.PresetEditModeClick -> uiState.update { it.copy(isPresetEditMode = intent.enabled) }
        is Stream2Intent.PresetItemClick -> gotoPreset(intent.index)
        is Stream2Intent.PresetDefaultClick -> openPresetCreator(intent.item.pos)
        // The rocker's button in edit mode saves the checked preset where the camera points now.
        Stream2Intent.PresetAddClick -> uiState.value.presetItems.firstOrNull { it.isChecked }?.let { openPresetCreator(it.pos) }
        is Stream2Intent.PresetEditClick -> {
            // An index out of range or a default slot is ignored. The intent still counts as
            // handled, so the branch returns true.
            val item = uiState.value.presetItems.getOrNull(intent.index)?.takeUnless { it.isDefault } ?: return true
            uiState.update {
                it.copy(
                    isPresetEditorVisible = true,
                    presetEditorMode = PresetEditMode.UPDATE,
                    presetEditorIndex = intent.index,
                    presetEditorPos = item.pos,
                    presetEditorName = item.name,
                    presetEditorPreviewBitmap = null,
                )
            }
        }
        is Stream2Intent.PresetNameChanged -> uiState.update { it.copy(presetEditorName = intent.name) }
        Stream2Intent.DismissPresetEditorDialog ->
            uiState.update { it.copy(isPresetEditorVisible = false, presetEditorPreviewBitmap = null) }
        Stream2Intent.ConfirmPresetEditor -> confirmPresetEditor()
        is Stream2Intent.PresetDeleteClick -> {
            // `?.isDefault != false` is true both for a missing index (null) and for a default
            // slot, so only a named slot opens the dialog.
            if (uiState.value.presetItems.getOrNull(intent.index)?.isDefault != false) return true
            uiState.update { it.copy(isPresetDeleteDialogVisible = true, presetDeleteIndex = intent.index) }
        }
        Stream2Intent.DismissPresetDeleteDialog -> uiState.update { it.copy(isPresetDeleteDialogVisible = false) }
        Stream2Intent.ConfirmPresetDelete -> deletePreset()
        is Stream2Intent.PresetImageLoadChanged -> uiState.update { state ->
            state.copy(presetItems = state.presetItems.map { if (it.pos == intent.pos) it.copy(imageLoadState = intent.state) else it })
        }
        else -> return false
    }
    // Every matched branch reaches this line or returns true early; only the else branch returns
    // false.
    return true
}

/**
 * The device's properties are known: a camera with a preset property (its guard position) shows
 * the preset entry, and its named presets fill the strip of slots.
 */
internal fun Stream2ViewModel.applyPresetProperty(data: PropertyData) {
    // Entries with pos 0 or below are dropped, and a null name becomes empty. For a repeated pos,
    // associate keeps the last entry.
    val names = data.presetDataList.orEmpty().filter { it.pos > 0 }.associate { it.pos to it.name.orEmpty() }
    val title = appContext.getString(R.string.equipment_rocker_preset)
    uiState.update { state ->
        val old = state.presetItems.associateBy { it.pos }
        // Named slots at 2 and 6 give slots 1..6. With no names, the strip still holds slots 1..4.
        val slots = (1..maxOf(PRESET_MIN_SLOTS, names.keys.maxOrNull() ?: 0)).map { pos ->
            val before = old[pos]
            val name = names[pos]
            if (name != null) {
                // Image path and load state carry over only from a slot that was already named, so
                // a newly named slot starts IDLE with no image.
                PresetUiItem(
                    pos = pos,
                    name = name,
                    isChecked = before?.isChecked == true,
                    isDefault = false,
                    imagePath = before?.takeUnless { it.isDefault }?.imagePath,
                    imageLoadState = before?.takeUnless { it.isDefault }?.imageLoadState ?: PresetImageLoadState.IDLE,
                )
            } else {
                // A default slot keeps its checked flag, and its name is the title followed by the
                // number, e.g. title + "3".
                PresetUiItem(pos = pos, name = title + pos, isChecked = before?.isChecked == true, isDefault = true)
            }
        }
        // The entry's visibility depends only on guard being non-null, not on how many presets are
        // named.
        state.copy(isPresetEntryVisible = data.guard != null, presetItems = slots)
    }
}

private fun Stream2ViewModel.gotoPreset(index: Int) {
    // Default slots and bad indexes do nothing.
    val item = uiState.value.presetItems.getOrNull(index)?.takeUnless { it.isDefault } ?: return
    // The card becomes the only checked one before the camera answers, and it stays checked if the
    // command fails.
    uiState.update { state -> state.copy(presetItems = state.presetItems.map { it.copy(isChecked = it.pos == item.pos) }) }
    viewModelScope.launch {
        if (commandUseCase.gotoPreset(item.pos) is NPlayerCommandResult.Success) {
            // After a successful move, the zoom position is queried again when zoom is shown.
            if (uiState.value.isZoom) queryZoomPosition(null)
        } else {
            effects.emit(Stream2Effect.ShowToastResL(R.string.equipment_other_err))
        }
    }
}

/** Opens the editor for a new preset in slot pos, with the picture the camera shows now. */
private fun Stream2ViewModel.openPresetCreator(pos: Int) {
    val items = uiState.value.presetItems
    // The editor keeps both the list index and the slot pos, so the slot is found by pos.
    val index = items.indexOfFirst { it.pos == pos }
    if (index < 0) return
    // The name is read from the item as it is now, before the snapshot coroutine runs.
    val existing = items[index]
    viewModelScope.launch {
        // The dialog opens only after capture ends, and the preview may be null.
        val preview = capturePresetBitmap()
        uiState.update {
            it.copy(
                isPresetEditorVisible = true,
                presetEditorMode = PresetEditMode.CREATE,
                presetEditorIndex = index,
                presetEditorPos = pos,
                presetEditorName = if (existing.isDefault) "" else existing.name,
                presetEditorPreviewBitmap = preview,
            )
        }
    }
}

private suspend fun Stream2ViewModel.capturePresetBitmap(): Bitmap? {
    // Every failure gives null: a snapshot that is not an NPlayer, no current device, or an
    // exception while rendering.
    val player = repository.takeSnapshot() as? NPlayer ?: return null
    val device = currentUserDevice() ?: return null
    return runCatching { renderPresetBitmap(capturePresetCaptureInfo(player, device, uiState.value.isMoreChannel)) }.getOrNull()
}

private fun Stream2ViewModel.confirmPresetEditor() {
    val state = uiState.value
    // A confirm with the editor closed, or while a write runs, does nothing.
    if (!state.isPresetEditorVisible || state.isPresetOperationLoading) return
    val device = currentUserDevice() ?: return
    val pos = state.presetEditorPos
    // A blank name is kept as the slot's default name: an empty one would clear the slot.
    val name = state.presetEditorName.trim().ifEmpty { appContext.getString(R.string.equipment_rocker_preset) + pos }
    // The flag is set before the launch, so a quick second confirm fails the check above.
    uiState.update { it.copy(isPresetOperationLoading = true) }
    viewModelScope.launch {
        // The mode, name and preview come from the state read on entry, so later edits during the
        // write are not used.
        val done = if (state.presetEditorMode == PresetEditMode.CREATE) {
            createPreset(device, pos, name, state.presetEditorPreviewBitmap)
        } else {
            writePresetName(device, pos, name)
        }
        // On failure the editor stays open with its fields, ready to confirm again.
        uiState.update {
            if (done) {
                it.copy(isPresetOperationLoading = false, isPresetEditorVisible = false, presetEditorPreviewBitmap = null)
            } else {
                it.copy(isPresetOperationLoading = false)
            }
        }
        if (!done) effects.emit(Stream2Effect.ShowToastResL(R.string.setting_failed))
    }
}

/**
 * The camera saves where it points in slot pos; the snapshot is uploaded (its result is not
 * awaited for the preset to count) and kept locally so the card shows it at once; then the name.
 */
private suspend fun Stream2ViewModel.createPreset(device: UserDevice, pos: Int, name: String, preview: Bitmap?): Boolean {
    // If the camera does not save, nothing is uploaded and no name is written.
    if (commandUseCase.savePreset(pos) !is NPlayerCommandResult.Success) return false
    val tid = device.device.tid
    val imagePath = preview?.let { bitmap ->
        val bytes = withContext(Dispatchers.Default) {
            // The preview is compressed as a JPEG at quality 80 on the Default dispatcher.
            ByteArrayOutputStream().also { bitmap.compress(Bitmap.CompressFormat.JPEG, 80, it) }.toByteArray()
        }
        // Upload errors are swallowed; the local file is written either way.
        runCatching { networkRepository.uploadPresetSnapshot(tid, pos, bytes) }
        withContext(Dispatchers.IO) {
            // The timestamp in the file name gives every save a new path, e.g.
            // tid-pos-3-<millis>.jpg under cache/preset.
            File(appContext.cacheDir, "preset").apply { mkdirs() }
                .resolve("$tid-pos-$pos-${System.currentTimeMillis()}.jpg").apply { writeBytes(bytes) }.path
        }
    }
    // A failed name write returns false even though the camera has already saved the position.
    if (!writePresetName(device, pos, name)) return false
    uiState.update { state ->
        state.copy(presetItems = state.presetItems.map {
            // The saved slot becomes the only checked one. Without a preview it keeps its old
            // image.
            if (it.pos == pos) it.copy(imagePath = imagePath ?: it.imagePath, isChecked = true) else it.copy(isChecked = false)
        })
    }
    return true
}

/** Writes the name of slot pos to the camera's preset property (the other slots are sent along). */
private suspend fun Stream2ViewModel.writePresetName(device: UserDevice, pos: Int, name: String): Boolean {
    val data = repository.getPropertyData()
    // The key is built from the slot number, e.g. PresetPos3 for pos 3, and the current property
    // data is passed with it.
    val result = repository.updateProperty(device.device.tid, "PresetPos$pos", name, data, device.device.tVersion)
    if (result !is NPlayerCommandResult.Success) return false
    // The local property data changes only after success. The entry for pos is replaced, so the
    // list holds at most one entry per pos. A missing guard becomes 0, which applyPresetProperty
    // reads as a camera with presets.
    data?.let {
        val list = it.presetDataList ?: ArrayList<PresetData>().also { created -> it.presetDataList = created }
        list.removeAll { preset -> preset.pos == pos }
        list.add(PresetData().apply { this.name = name; this.pos = pos })
        if (it.guard == null) it.guard = 0
    }
    // The refresh runs after the local data has been changed.
    refreshDeviceProperty()
    return true
}

/** A preset is cleared in the property by a single space; then the camera and the server forget it. */
private fun Stream2ViewModel.deletePreset() {
    val state = uiState.value
    // The index comes from the delete dialog's state, and the slot must still be named.
    val item = state.presetItems.getOrNull(state.presetDeleteIndex)?.takeUnless { it.isDefault } ?: return
    val device = currentUserDevice() ?: return
    // The loading check comes after the lookups; the flag is set before the launch, so overlapping
    // deletes are refused.
    if (state.isPresetOperationLoading) return
    uiState.update { it.copy(isPresetOperationLoading = true) }
    viewModelScope.launch {
        val data = repository.getPropertyData()
        val result = repository.updateProperty(device.device.tid, "PresetPos${item.pos}", " ", data, device.device.tVersion)
        if (result is NPlayerCommandResult.Success) {
            data?.presetDataList?.removeAll { it.pos == item.pos }
            // The results of the camera delete and the server delete are not checked; success of
            // the property write alone closes the dialog.
            commandUseCase.deletePreset(item.pos)
            runCatching { networkRepository.deletePresetSnapshot(device.device.tid, item.pos) }
            refreshDeviceProperty()
            uiState.update { it.copy(isPresetOperationLoading = false, isPresetDeleteDialogVisible = false) }
        } else {
            // On failure the dialog stays open, so the delete can be confirmed again.
            uiState.update { it.copy(isPresetOperationLoading = false) }
            effects.emit(Stream2Effect.ShowToastResL(R.string.setting_failed))
        }
    }
}

/**
 * The smallest strip length, whatever the property holds.
 */
private const val PRESET_MIN_SLOTS = 4
