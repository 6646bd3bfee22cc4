/*
 * Describes a device's recorded-file list parsed by Gson; each field accepts either a camelCase or
 * a snake_case JSON key.
 */
package libp.camera.player.data

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * The list is nullable, so a response without either list key leaves fileList null rather than
 * empty.
 */
data class DevVideoHistory(
    @SerializedName(
        value = "fileList",
        alternate = ["file_list"]
    )
    var fileList: ArrayList<DevTimeBlock>? = null
) {

    /**
     * Describes one recorded segment; a missing key keeps the zero or empty default.
     */
    data class DevTimeBlock(
        @SerializedName(
            value = "startTime",
            alternate = ["start_time"]
        )
        var startTime: Long = 0,

        @SerializedName(
            value = "endTime",
            alternate = ["end_time"]
        )
        var endTime: Long = 0,

        @SerializedName(
            value = "fileType",
            alternate = ["file_type"]
        )
        var fileType: Int = 0,

        @SerializedName(
            value = "fileName",
            alternate = ["file_name"]
        )
        var fileName: String = "",

        @SerializedName(
            value = "fileSize",
            alternate = ["file_size"]
        )
        var fileSize: Int = 0
    )
}
