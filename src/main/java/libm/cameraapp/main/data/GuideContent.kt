/*
 * Pairs a View with a content string; both fields are immutable.
 */
package libm.cameraapp.main.data

import android.view.View

data class GuideContent(
    val view: View,
    val content: String,
)
