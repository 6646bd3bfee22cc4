/*
 * Loading stages, declared in order from resolving source to completing.
 */
package libm.cameraapp.main.stream.compose.ui

enum class PlaybackLoadingStage { RESOLVING_SOURCE, STARTING_PLAYER, PREPARING, COMPLETING }
