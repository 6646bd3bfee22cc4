/*
 * Whether a preset edit creates a new preset or updates one.
 */
package libm.cameraapp.main.stream.compose.ui

enum class PresetEditMode { CREATE, UPDATE }
