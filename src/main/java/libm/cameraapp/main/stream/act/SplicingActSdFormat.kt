/*
 * Calls sendTfFormatSet on the controller and returns its Int and String pair unchanged.
 */
package libm.cameraapp.main.stream.act

import libm.cameraapp.main.stream.domain.LivePlayerController

internal suspend fun LivePlayerController.callFormatSdCardChained(): Pair<Int, String> = sendTfFormatSet()
