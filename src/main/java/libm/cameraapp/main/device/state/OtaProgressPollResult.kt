package libm.cameraapp.main.device.state

/**
 * Result of one OTA progress poll.
 */
sealed class OtaProgressPollResult {

    /** Device has not entered upgrading yet */
    data class NotInUpgradeYet(val progress: Int) : OtaProgressPollResult()

    /** Device is upgrading, with the current progress */
    data class InUpgrade(val progress: Int) : OtaProgressPollResult()

    /** Upgrading ended in failure */
    data class Failed(val progress: Int) : OtaProgressPollResult()

    /** Reading the progress itself failed */
    data class ReadFailed(val code: Int, val msg: String) : OtaProgressPollResult()
}
