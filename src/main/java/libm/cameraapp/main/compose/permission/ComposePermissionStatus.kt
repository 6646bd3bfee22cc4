/*
 * Lists the two outcomes that checking a permission group can report.
 */
package libm.cameraapp.main.compose.permission

enum class ComposePermissionStatus {
    GRANTED,
    RATIONALE_REQUIRED,
}
