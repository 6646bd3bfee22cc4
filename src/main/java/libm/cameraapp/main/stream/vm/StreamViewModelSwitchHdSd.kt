/*
 * Sends the HD/SD choice; any non-zero code emits HdSdSwitchFailed carrying code and message.
 */
package libm.cameraapp.main.stream.vm

private suspend fun StreamViewModel.switchHdSd(
    sendCommand: suspend (Boolean) -> Pair<Int, String>,
    isHd: Boolean
) {
    val (code, msg) = sendCommand(isHd)
    if (code != 0) {
        deviceRequestEvents.emit(StreamViewModel.DeviceRequestEvent.HdSdSwitchFailed(code, msg))
    }
}
