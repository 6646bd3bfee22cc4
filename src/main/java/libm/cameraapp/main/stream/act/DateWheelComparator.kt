/*
 * Orders wheel dates ascending by their date value, using compareValues on the two date fields.
 */
package libm.cameraapp.main.stream.act

import libp.camera.ui.wheel.data.DataWheelDate

/**
 * 按日期排序
 */
internal class DateWheelComparator : Comparator<DataWheelDate> {
    override fun compare(o1: DataWheelDate, o2: DataWheelDate): Int {
        return compareValues(o1.date, o2.date)
    }
}
