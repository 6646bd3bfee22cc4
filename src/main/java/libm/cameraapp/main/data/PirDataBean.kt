/*
 * Mutable holder for an optional title, a selection flag and an optional Int icon.
 */
package libm.cameraapp.main.data

data class PirDataBean(var title: String? = null, var isSelect: Boolean = false, var icon: Int? = null)
