package libm.cameraapp.main.stream.domain

/**
 * Packs two 4-bit fields into one int and splits them back; for example, 0x35 splits into 3 and 5.
 */
object SlModeProtocol {
    fun parseState(raw: Int?): SlModeState {
        // A null input is treated as 0, giving both fields 0.
        val value = raw ?: 0
        return SlModeState(
            (value ushr 4) and 0x0F,
            value and 0x0F,
        )
    }

    fun combine(high: Int, low: Int): Int {
        // Only low is masked, so a high value above 15 carries into bits above the first byte.
        return (high shl 4) or (low and 0x0F)
    }
}
