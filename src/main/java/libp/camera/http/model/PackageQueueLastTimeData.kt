/*
 * Gson model carrying a single lastTime value as a Long, defaulting to -1.
 */
package libp.camera.http.model

import com.google.gson.annotations.SerializedName

data class PackageQueueLastTimeData(
    @SerializedName("lastTime")
    val lastTime: Long = -1
)
