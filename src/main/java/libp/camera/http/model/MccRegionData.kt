/*
 * Gson model with three MCC region strings, one each for SIM, package and device, each defaulting
 * to an empty string.
 */
package libp.camera.http.model

import com.google.gson.annotations.SerializedName

data class MccRegionData(
    @SerializedName("simMccRegion")
    val simMccRegion: String = "",
    @SerializedName("packageMccRegion")
    val packageMccRegion: String = "",
    @SerializedName("deviceMccRegion")
    val deviceMccRegion: String = ""
)
