/*
 * Two outcomes: the NeedFinish singleton, or Started, which carries an initial property state that
 * may be null.
 */
package libm.cameraapp.main.stream.data

sealed interface NPlayerStartResult {
    data object NeedFinish : NPlayerStartResult

    data class Started(
        val initialState: NPlayerInitialPropertyState?,
    ) : NPlayerStartResult
}
