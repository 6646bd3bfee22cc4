/*
 * Forwards a recorded file path to the activity's onRecordingFile handler, returning its result.
 */
package libm.cameraapp.main.stream.act

internal suspend fun SplicingAct.handleRecordedFile(file: String) = onRecordingFile(file)
