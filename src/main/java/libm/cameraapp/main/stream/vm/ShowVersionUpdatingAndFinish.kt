/*
 * Emits the version-updating toast effect and then the Finish effect, in that order.
 */
package libm.cameraapp.main.stream.vm

import libm.cameraapp.main.R
import libm.cameraapp.main.stream.state.StreamEffect

internal suspend fun StreamViewModel.showVersionUpdatingAndFinish() {
    emitStreamEffect(StreamEffect.ShowToastResL(R.string.ver_uping))
    emitStreamEffect(StreamEffect.Finish)
}
