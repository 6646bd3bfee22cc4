/*
 * Converts an integer bit field and tests numeric strings for particular bits. convertAiType
 * copies only the six low bits 0x01 to 0x20 into its result, so any higher bits are dropped. Each
 * hasFlag method trims the string, parses it as an Int, passes it through convertAiType, then
 * checks one group of bits.
 */
package libp.camera.tool

import kotlin.text.trim

object AITypeConverter {

    // 将 MPP AI 类型的每一位转换成对应的结果类型位
    fun convertAiType(mppAiType: Int): Int {
        // Example: 0x45 (69) gives 0x05, because 0x40 is not copied; -1 gives 0x3F.
        var convertedType = 0x00

        if ((mppAiType and 0x01) != 0) {
            convertedType = convertedType or 0x01
        }
        if ((mppAiType and 0x02) != 0) {
            convertedType = convertedType or 0x02
        }
        if ((mppAiType and 0x04) != 0) {
            convertedType = convertedType or 0x04
        }
        if ((mppAiType and 0x08) != 0) {
            convertedType = convertedType or 0x08
        }
        if((mppAiType and 0x10) != 0){
            convertedType = convertedType or 0x10
        }
        if((mppAiType and 0x20) != 0){
            convertedType = convertedType or 0x20
        }
        return convertedType
    }

    fun hasFlagTwoFourEight(data: String): Boolean{
        try {
            // Example: " 6 " parses to 6, whose bits 0x02 and 0x04 make this true, while "1" gives
            // false.
            return (convertAiType(data.trim().toInt()) and 0x02) != 0
                    || (convertAiType(data.trim().toInt()) and 0x04) != 0
                    || (convertAiType(data.trim().toInt()) and 0x08) != 0
        } catch (_: Exception) {
            // Text that is not an integer, or is outside the Int range, throws
            // NumberFormatException here and yields false.
            return false
        }
    }
    fun hasFlagOne(data: String): Boolean{
        try {
            return (convertAiType(data.trim().toInt()) and 0x01) != 0
        } catch (_: Exception) {
            return false
        }
    }

    fun hasFlagSixteenThirtyTwo(data: String): Boolean{
        try {
            // Example: "48" is true; "64" becomes 0 after conversion, so it is false.
            return (convertAiType(data.trim().toInt()) and 0x10) != 0
                    || (convertAiType(data.trim().toInt()) and 0x20) != 0
        } catch (_: Exception) {
            return false
        }
    }
}
