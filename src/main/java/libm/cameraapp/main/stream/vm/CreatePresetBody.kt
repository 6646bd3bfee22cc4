/*
 * Creates a preset by first uploading an optional snapshot for the slot pos and then emitting the
 * preset property result. If the upload returns a non-zero code, a CREATE failure event with that
 * code and message is emitted instead, and the property step is skipped.
 */
package libm.cameraapp.main.stream.vm

import libm.cameraapp.main.stream.vm.StreamViewModel.DeviceRequestEvent
import libm.cameraapp.main.stream.vm.StreamViewModel.PresetOperation
import libp.camera.player.data.PropertyData

internal suspend fun StreamViewModel.createPresetBody(
    snapshotBytes: ByteArray?,
    pos: Int,
    posName: String,
    position: Int,
    currentPropertyData: PropertyData,
) {
    // Without snapshot bytes, the upload is skipped and creation goes straight to the property
    // result.
    if (snapshotBytes != null) {
        val uploadResult = uploadSnapshot(pos, snapshotBytes)
        if (uploadResult.code != 0) {
            deviceRequestEvents.emit(
                DeviceRequestEvent.PresetOperationFailed(
                    operation = PresetOperation.CREATE,
                    code = uploadResult.code,
                    msg = uploadResult.msg,
                ),
            )
            return
        }
    }

    emitPresetPropertyResult(
        operation = PresetOperation.CREATE,
        pos = pos,
        posName = posName,
        position = position,
        currentPropertyData = currentPropertyData,
    )
}
