/*
 * Stateless checks for the consumption settings page: whether battery data is ready, which
 * lowest-battery-protection key to query, whether a reported percent is usable, and power-mode
 * tests. Each function depends only on its arguments.
 */
package libm.cameraapp.main.stream.compose.presentation.mapper

/**
 * 功耗设置页策略。
 */
object ConsumptionSettingPolicy {
    /**
     * 在功耗数据未真正就绪前不允许展示内容。
     */
    fun hasValidBatteryData(
        isLpr: Boolean,
        batteryPercent: Float?,
        batteryStat: Int?
    ): Boolean {
        // LPR devices never count as ready, and -1 is treated like null for both the percent and
        // the status.
        return if (isLpr) {
            false
        } else {
            if (batteryPercent == null || batteryPercent == -1F) false else !(batteryStat == null || batteryStat == -1)
        }
    }

    /**
     * 构建当前模式下真正的“最低电量保护”查询 key。
     */
    fun buildBatteryProtectKey(
        isSplicing: Boolean,
        tid: String,
        tVersion: Int
    ): String {
        // The tid is appended only when not splicing and tVersion is exactly 1. For example,
        // (false, "a", 1) gives the key ending in _a, and (false, "a", 2) gives the bare prefix.
        val shouldAppendTid = !(isSplicing || tVersion != 1)
        return if (shouldAppendTid) {
            "SHARE_GETBATTERYPROTECTPERCENT_$tid"
        } else {
            "SHARE_GETBATTERYPROTECTPERCENT_"
        }
    }

    /**
     * 在分屏和非分屏模式下各自使用最合适的父 key。
     */
    fun buildBatteryProtectKeyForMode(
        isSplicing: Boolean,
        tid: String
    ): String {
        // Unlike buildBatteryProtectKey, tVersion is ignored here, so non-splicing always gets the
        // tid appended.
        return if (isSplicing) {
            "SHARE_GETBATTERYPROTECTPERCENT_"
        } else {
            "SHARE_GETBATTERYPROTECTPERCENT_$tid"
        }
    }

    /**
     * 判断最低电量保护响应是否返回了可用于后续切换的 percent。
     */
    fun isReportedPercentMissing(
        isSplicing: Boolean,
        tVersion: Int,
        reportedPercent: Int?
    ): Boolean {
        // tVersion 1 counts as missing whatever percent arrived; 0 counts as missing only outside
        // splicing.
        if (tVersion == 1) return true
        return if (isSplicing) {
            reportedPercent == null
        } else {
            reportedPercent == null || reportedPercent == 0
        }
    }

    /**
     * 判断最低电量保护能力是否以旧接口的 devType 契约为准。
     */
    fun isJ3C7P1Device(devType: String?): Boolean {
        // A null devType gives false because the safe call yields null, which is not equal to
        // true.
        return devType?.contains("J3C7P1") == true
    }

    /**
     * powerMode 为 2 且未启用时返回 true。
     */
    fun isPowerMode2Disabled(
        powerMode: Int?,
        enabled: Boolean
    ): Boolean {
        return if (powerMode != null && powerMode == 2) {
            !enabled
        } else {
            false
        }
    }
}
