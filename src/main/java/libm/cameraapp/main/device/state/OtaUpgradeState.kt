/*
 * States of an OTA upgrade, covering wake failure, update fetch, new version prompt, progress,
 * failure and finish.
 */
package libm.cameraapp.main.device.state

sealed class OtaUpgradeState {
    data object WakeFailed : OtaUpgradeState()
    data object FetchingUpdate : OtaUpgradeState()
    data class PromptNewVersion(val version: String) : OtaUpgradeState()
    data class Upgrading(val progress: Int) : OtaUpgradeState()
    /**
     * The message defaults to null, so a failure can be reported without a reason.
     */
    data class UpgradeFailed(val message: String? = null) : OtaUpgradeState()
    data class UpgradeFinish(val message: String?, val newVersion: String?) : OtaUpgradeState()
}
