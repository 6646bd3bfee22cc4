/*
 * Declares an empty controller class that has no members or behavior.
 */
package libm.cameraapp.main.stream.domain

class PlaybackPlayerController
