/*
 * Whether a recording started, plus any paths, defaulting to an empty list.
 */
package libm.cameraapp.main.stream.data

data class RecordStartResult(
    val started: Boolean,
    val paths: List<String> = emptyList()
)
