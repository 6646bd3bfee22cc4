/*
 * Clears the intercom busy flag after a 500 ms delay.
 */
package libm.cameraapp.main.stream.act

import kotlinx.coroutines.delay

internal suspend fun SplicingAct.resetSpeakBusyAfterDelay() {
    delay(500)
    sTvIntercomBusy = false
}
