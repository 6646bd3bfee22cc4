/*
 * Multiplies dp by the system display density; at density 2.0, 8 dp becomes 16 px.
 */
package libp.camera.com.util

import android.content.res.Resources

/**
 * dp 与 px 换算（按当前屏幕密度）。
 */
object DpPxUtils {
    fun dpToPx(dp: Float): Float = dp * Resources.getSystem().displayMetrics.density
}
