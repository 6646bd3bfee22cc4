package libm.cameraapp.main.stream.compose.ui.component.ptz

/**
 * Marks a preset image URL whose body is AES-encrypted, so Coil hands it to
 * PresetEncryptedImageFetcher instead of its own URL fetcher.
 */
data class EncryptedPresetImage(val url: String)
