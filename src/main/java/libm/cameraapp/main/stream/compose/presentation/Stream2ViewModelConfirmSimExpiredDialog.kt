/*
 * Closes the screen once the SIM-expired dialog is confirmed; for the host, a cloud-purchase
 * effect is emitted first.
 */
package libm.cameraapp.main.stream.compose.presentation

import libm.cameraapp.main.stream.compose.ui.Stream2Effect

internal suspend fun Stream2ViewModel.confirmSimExpiredDialog(host: Boolean) {
    if (host) {
        effects.emit(Stream2Effect.OpenBuyCloud(true))
    }
    effects.emit(Stream2Effect.Finish)
}
