package libm.cameraapp.main.stream.domain

/**
 * slMode split into its nibbles: the light mode (high) and the sound switch (low).
 */
data class SlModeState(val lightMode: Int, val soundMode: Int)
