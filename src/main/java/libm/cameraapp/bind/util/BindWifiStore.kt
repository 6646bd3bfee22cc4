/*
 * Keeps a Wi-Fi password per SSID in shared preferences, keyed by the trimmed SSID, so that the
 * surrounding whitespace of an SSID does not change its key.
 */
package libm.cameraapp.bind.util

import libp.camera.tool.UtilSharedPre

internal object BindWifiStore {
    @JvmStatic
    fun getPassword(ssid: String?): String {
        // A null or blank SSID has no stored entry, so it reads as an empty password.
        if (ssid.isNullOrBlank()) return ""
        return UtilSharedPre.getString2(passwordKey(ssid), "")
    }

    @JvmStatic
    fun savePassword(ssid: String?, password: String?) {
        // A null or blank SSID is not stored, and a null password is stored as an empty string.
        if (ssid.isNullOrBlank()) return
        UtilSharedPre.putString(passwordKey(ssid), password ?: "")
    }

    private fun passwordKey(ssid: String): String {
        return "bind_wifi_pwd_${ssid.trim()}"
    }
}
