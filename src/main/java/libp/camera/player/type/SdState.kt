/*
 * Maps integer SD card status codes to named states. The Int, Long and alias lookups all reach one
 * switch, and effective lets a local formatting flag override the reported code.
 */
package libp.camera.player.type

/**
 * SD 卡状态枚举
 */
enum class SdState(val code: Int) {

    /** 无卡 */
    NO_CARD(0),

    /** 已插卡 */
    INSERTED(1),

    /** 需要格式化 */
    NEED_FORMAT(2),

    /** 格式化失败 */
    FORMAT_FAILED(3),

    /** 格式化中 */
    FORMATTING(4),

    /** 格式化成功 */
    FORMAT_SUCCESS(5),

    /** 其他用户正在回放 */
    OTHER_USER_PLAYBACK(6),

    /** 只读 */
    READ_ONLY(7),

    /** 未知 */
    UNKNOWN(-1);

    companion object {

        /**
         * Null and any code outside 0 to 7 yield UNKNOWN.
         */
        @JvmStatic
        fun fromCode(code: Int?): SdState {
            return when (code) {
                0 -> NO_CARD
                1 -> INSERTED
                2 -> NEED_FORMAT
                3 -> FORMAT_FAILED
                4 -> FORMATTING
                5 -> FORMAT_SUCCESS
                6 -> OTHER_USER_PLAYBACK
                7 -> READ_ONLY
                else -> UNKNOWN
            }
        }

        /** fromCode 的调用名 */
        @JvmStatic
        fun fromIntCode(code: Int?): SdState = fromCode(code)

        /**
         * Null passes through toInt as null and so resolves to UNKNOWN.
         */
        @JvmStatic
        fun fromCode(code: Long?): SdState = fromCode(code?.toInt())

        /**
         * 返回给业务层使用的 SD 卡状态：本地处于格式化中时返回 FORMATTING，
         * 否则按 sdState 转换。
         */
        @JvmStatic
        fun effective(sdState: Long?, isTfFormatting: Boolean): SdState {
            // The local flag wins, so a reported code 1 still returns FORMATTING while formatting
            // is flagged.
            if (isTfFormatting) {
                return FORMATTING
            }
            return fromCode(sdState)
        }
    }
}
